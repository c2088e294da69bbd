/*
 * Gson-mapped holder for the forecast's main block; each field is read from the JSON key in its
 * annotation and stays 0.0 when that key is absent.
 */
package co.caldevo.library.mobile.weather.openweathermap;

import com.google.gson.annotations.SerializedName;

/**
 * The "main" part of a forecast. Temperatures are in Kelvin.
 */
public class Main {

    @SerializedName("temp")
    private double mTemp;

    @SerializedName("temp_min")
    private double mTempMin;

    @SerializedName("temp_max")
    private double mTempMax;

    public double getTemp() {
        return mTemp;
    }

    public double getTempMin() {
        return mTempMin;
    }

    public double getTempMax() {
        return mTempMax;
    }
}
