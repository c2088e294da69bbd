/*
 * Root object Gson builds from the current-weather JSON, nesting Main, Sys and a list of Weather.
 * Any block missing from the response is left null, so callers must check it before reading it.
 */
package co.caldevo.library.mobile.weather.openweathermap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The current-weather response: city name, temperatures, sunrise/sunset and weather conditions.
 */
public class WeatherForecast {

    @SerializedName("name")
    private String mName;

    @SerializedName("main")
    private Main mMain;

    @SerializedName("sys")
    private Sys mSys;

    @SerializedName("weather")
    private List<Weather> mWeather;

    public String getName() {
        return mName;
    }

    public Main getMain() {
        return mMain;
    }

    public Sys getSys() {
        return mSys;
    }

    public List<Weather> getWeather() {
        return mWeather;
    }
}
