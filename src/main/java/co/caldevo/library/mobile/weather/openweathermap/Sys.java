/*
 * Gson fills the two fields from their annotated keys, and a missing key leaves 0. Multiply by
 * 1000 for millisecond APIs.
 */
package co.caldevo.library.mobile.weather.openweathermap;

import com.google.gson.annotations.SerializedName;

/**
 * The "sys" part of a forecast. Sunrise and sunset are Unix times in seconds.
 */
public class Sys {

    @SerializedName("sunrise")
    private long mSunrise;

    @SerializedName("sunset")
    private long mSunset;

    public long getSunrise() {
        return mSunrise;
    }

    public long getSunset() {
        return mSunset;
    }
}
