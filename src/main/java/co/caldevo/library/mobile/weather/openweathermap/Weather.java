/*
 * Gson maps the icon key into the one field; a missing key leaves it null.
 */
package co.caldevo.library.mobile.weather.openweathermap;

import com.google.gson.annotations.SerializedName;

/**
 * One weather condition of a forecast; only its icon code (e.g. "10d") is read.
 */
public class Weather {

    @SerializedName("icon")
    private String mIcon;

    public String getIcon() {
        return mIcon;
    }
}
