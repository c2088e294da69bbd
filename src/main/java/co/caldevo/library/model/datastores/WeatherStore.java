/*
 * Holds weather data and refresh bookkeeping in the store at a fixed path. This covers location,
 * current, min and max temperatures, icon, city, sunrise and sunset, forecast time, and timestamps
 * for when a position arrived and when an alarm ran. Each value has a setter and a getter with a
 * built-in default. The temperatures also have clear and contains methods, because their -1
 * default cannot be told apart from a stored -1. Icons are stored by integer key and temperature
 * formats by string key, and both are mapped back through the model types' getByKey.
 */
package co.caldevo.library.model.datastores;

import android.content.Context;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherIcon;

public class WeatherStore extends DataItemStore {
    private static final String PATH = "/smartwatch_library_weather";

    public static final String KEY_WEATHER_LONGITUDE = "weather_longitude";
    public static final String KEY_WEATHER_LATITUDE = "weather_latitude";
    public static final String KEY_WEATHER_POSITION_RECEIVED_DATE = "weather_position_received";
    public static final String KEY_WEATHER_ALARM_CALLED_DATE = "weather_alarm_called";
    private static final String KEY_MIN_TEMPERATURE = "min_temperature";
    private static final String KEY_MAX_TEMPERATURE = "max_temperature";
    private static final String KEY_TEMPERATURE = "temperature";
    private static final String KEY_WEATHER_ICON = "icon_v2";
    private static final String KEY_CITY = "city";
    public static final String KEY_TEMPERATURE_FORMAT = "temperature_format";
    private static final String KEY_SUNRISE = "sunrise";
    private static final String KEY_SUNSET = "sunset";
    private static final String KEY_FORECAST_DATE = "forecastDate";

    public WeatherStore(Context context) {
        super(context, PATH);
    }

    /**
     * The arguments are latitude first, but they are stored under separate keys.
     * containsWeatherLocation needs both keys present.
     */
    public void setWeatherLocation(double latitude, double longitude) {
        putDouble(KEY_WEATHER_LONGITUDE, longitude);
        putDouble(KEY_WEATHER_LATITUDE, latitude);
    }

    /**
     * No default is given here, so call containsWeatherLocation first to tell a missing value
     * from a stored one.
     */
    public double getWeatherLocationLat() {
        return getDouble(KEY_WEATHER_LATITUDE);
    }

    /**
     * Like getWeatherLocationLat, this has no default, so check containsWeatherLocation first.
     */
    public double getWeatherLocationLon() {
        return getDouble(KEY_WEATHER_LONGITUDE);
    }

    /**
     * True only when both coordinates exist. A lone latitude or longitude counts as no location.
     */
    public boolean containsWeatherLocation() {
        return containsKey(KEY_WEATHER_LATITUDE) && containsKey(KEY_WEATHER_LONGITUDE);
    }

    public void setTemperature(double temperature) {
        putDouble(KEY_TEMPERATURE, temperature);
    }

    /**
     * Returns -1 when the key is missing. Since -1 is also a valid reading, use
     * containsTemperature to tell the two apart.
     */
    public double getTemperature() {
        return getDouble(KEY_TEMPERATURE, -1);
    }

    /**
     * Removing the key makes containsTemperature false, and getTemperature then falls back to -1.
     */
    public void clearTemperature() {
        remove(KEY_TEMPERATURE);
    }

    public boolean containsTemperature() {
        return containsKey(KEY_TEMPERATURE);
    }

    public void setMaxTemperature(double maxTemperature) {
        putDouble(KEY_MAX_TEMPERATURE, maxTemperature);
    }

    /**
     * Uses the same -1 fallback as getTemperature, so check containsMaxTemperature first.
     */
    public double getMaxTemperature() {
        return getDouble(KEY_MAX_TEMPERATURE, -1);
    }

    public void clearMaxTemperature() {
        remove(KEY_MAX_TEMPERATURE);
    }

    public boolean containsMaxTemperature() {
        return containsKey(KEY_MAX_TEMPERATURE);
    }

    public void setMinTemperature(double minTemperature) {
        putDouble(KEY_MIN_TEMPERATURE, minTemperature);
    }

    /**
     * Uses the same -1 fallback, so check containsMinTemperature first.
     */
    public double getMinTemperature() {
        return getDouble(KEY_MIN_TEMPERATURE, -1);
    }

    public void clearMinTemperature() {
        remove(KEY_MIN_TEMPERATURE);
    }

    public boolean containsMinTemperature() {
        return containsKey(KEY_MIN_TEMPERATURE);
    }

    public void setWeatherIcon(WeatherIcon weatherIcon) {
        // A null icon is stored as -1, which is also the fallback getWeatherIcon reads when the
        // key is missing. A cleared icon and one that was never set therefore read back the same.
        putInt(KEY_WEATHER_ICON, weatherIcon == null ? -1 : weatherIcon.getKey());
    }

    public WeatherIcon getWeatherIcon(WeatherIcon defaultIcon) {
        return WeatherIcon.getByKey(getInt(KEY_WEATHER_ICON, -1), defaultIcon);
    }

    public void setForecastDate(long date) {
        putLong(KEY_FORECAST_DATE, date);
    }

    /**
     * Returns 0 when no forecast time has been stored. The two timestamp getters below use the
     * same 0 fallback.
     */
    public long getForecastDate() {
        return getLong(KEY_FORECAST_DATE, 0);
    }

    public void setWeatherPositionReceivedDate(long date) {
        putLong(KEY_WEATHER_POSITION_RECEIVED_DATE, date);
    }

    public long getWeatherPositionReceivedDate() {
        return getLong(KEY_WEATHER_POSITION_RECEIVED_DATE, 0);
    }

    public void setWeatherAlarmCalledDate(long date) {
        putLong(KEY_WEATHER_ALARM_CALLED_DATE, date);
    }

    public long getWeatherAlarmCalledDate() {
        return getLong(KEY_WEATHER_ALARM_CALLED_DATE, 0);
    }

    public void setCity(String city) {
        putString(KEY_CITY, city);
    }

    public String getCity() {
        return getString(KEY_CITY);
    }

    public void setSunrise(int sunrise) {
        putInt(KEY_SUNRISE, sunrise);
    }

    /**
     * Falls back to 600 when unset, and getSunset falls back to 1800.
     */
    public int getSunrise() {
        return getInt(KEY_SUNRISE, 600);
    }

    public void setSunset(int sunset) {
        putInt(KEY_SUNSET, sunset);
    }

    public int getSunset() {
        return getInt(KEY_SUNSET, 1800);
    }

    public void setTemperatureFormat(TemperatureFormat temperatureFormat) {
        putString(KEY_TEMPERATURE_FORMAT, temperatureFormat == null ? null : temperatureFormat.getKey());
    }

    /**
     * Falls back to FAHRENHEIT, whereas DefaultSettingsStore.getTemperatureFormat takes its
     * fallback from the caller. The two stores keep the format under different keys.
     */
    public TemperatureFormat getTemperatureFormat() {
        return TemperatureFormat.getByKey(getString(KEY_TEMPERATURE_FORMAT), TemperatureFormat.FAHRENHEIT);
    }
}
