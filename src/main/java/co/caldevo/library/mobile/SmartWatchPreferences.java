/*
 * Typed getters and setters over one private SharedPreferences file holding weather,
 * temperature-format, location and battery settings, plus the time the watch was last awake. Each
 * setter writes its value, or for the city three values, and commits synchronously, so a getter
 * called right after sees the new value. The contains methods let callers tell an unset key from
 * one that merely holds the default, which the getters cannot do because they return a fallback.
 */
package co.caldevo.library.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import co.caldevo.library.model.TemperatureFormat;

/**
 * Lint's commit warning is silenced because every editor chain in this class ends in commit.
 */
@SuppressLint("CommitPrefEdits")
public class SmartWatchPreferences {

    private static final String PREFERENCES_NAME = "smart_watch_lib_preferences";

    /**
     * Keys are saved under these short strings, so changing one orphans any value already stored
     * under the old key.
     */
    public static final String KEY_IS_WEATHER_ON = "a";
    public static final String KEY_WATCH_MODEL = "b";

    public static final String KEY_IS_PHONE_BATTERY_CHECKING_ON = "c";
    public static final String KEY_WEATHER_UPDATES_ALARM_VERSION = "d";
    public static final String KEY_LAST_WATCH_AWAKE_RECEIVED_DATE = "e";
    public static final String KEY_WEATHER_ENGINE = "f";
    public static final String KEY_TEMPERATURE_FORMAT = "g";
    public static final String KEY_WEATHER_UPDATE_INTERVAL = "h";
    public static final String KEY_WEATHER_POSITION_AUTO = "i";
    public static final String KEY_WEATHER_CITY = "j";
    public static final String KEY_WEATHER_LATITUDE = "k";
    public static final String KEY_WEATHER_LONGITUDE = "l";

    private final SharedPreferences mPreferences;

    /**
     * Created by the applications: SmartWatchMobileApplication and SmartWatchWearApplication.
     */
    public SmartWatchPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setWeatherUpdateInterval(long interval) {
        mPreferences.edit()
                .putLong(KEY_WEATHER_UPDATE_INTERVAL, interval)
                .commit();
    }

    public long getWeatherUpdateInterval() {
        // Falls back to 2700000 when no interval was ever saved.
        return mPreferences.getLong(KEY_WEATHER_UPDATE_INTERVAL, 2700000L);
    }

    public boolean containsWeatherUpdatesOn() {
        return mPreferences.contains(KEY_IS_WEATHER_ON);
    }

    public boolean isWeatherUpdatesOn() {
        return mPreferences.getBoolean(KEY_IS_WEATHER_ON, false);
    }

    public void setWeatherUpdates(boolean isWeatherOn) {
        mPreferences.edit().putBoolean(KEY_IS_WEATHER_ON, isWeatherOn).commit();
    }

    public int getWeatherUpdatesAlarmVersion() {
        return mPreferences.getInt(KEY_WEATHER_UPDATES_ALARM_VERSION, 1);
    }

    public void setWeatherUpdatesAlarmVersion(int alarmVersion) {
        mPreferences.edit().putInt(KEY_WEATHER_UPDATES_ALARM_VERSION, alarmVersion).commit();
    }

    public long getLastWatchAwakeReceivedDate() {
        // A result of -1 means no awake time has been recorded; stored values come from
        // System.currentTimeMillis.
        return mPreferences.getLong(KEY_LAST_WATCH_AWAKE_RECEIVED_DATE, -1);
    }

    public void setLastWatchAwakeReceivedDate(long time) {
        mPreferences.edit().putLong(KEY_LAST_WATCH_AWAKE_RECEIVED_DATE, time).commit();
    }

    public boolean isPhoneBatteryCheckingOn() {
        return mPreferences.getBoolean(KEY_IS_PHONE_BATTERY_CHECKING_ON, false);
    }

    public void setWeatherEngine(int engineId) {
        mPreferences.edit().putInt(KEY_WEATHER_ENGINE, engineId).commit();
    }

    public int getWeatherEngine() {
        return mPreferences.getInt(KEY_WEATHER_ENGINE, 1);
    }

    public boolean containsWeatherEngine() {
        return mPreferences.contains(KEY_WEATHER_ENGINE);
    }

    public void setPhoneBatteryChecking(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_IS_PHONE_BATTERY_CHECKING_ON, isOn).commit();
    }

    public void setTemperatureFormat(TemperatureFormat tf) {
        // Putting a null string removes the key in SharedPreferences, so after
        // setTemperatureFormat(null) containsTemperatureFormat returns false.
        mPreferences.edit().putString(KEY_TEMPERATURE_FORMAT, tf == null ? null : tf.getKey()).commit();
    }

    public TemperatureFormat getTemperatureFormat() {
        // A missing key reads as null, and FAHRENHEIT is the fallback handed to getByKey for that
        // case.
        return TemperatureFormat.getByKey(mPreferences.getString(KEY_TEMPERATURE_FORMAT, null), TemperatureFormat.FAHRENHEIT);
    }

    public boolean containsTemperatureFormat() {
        return mPreferences.contains(KEY_TEMPERATURE_FORMAT);
    }

    public void setIsWeatherPositionAutomatic(boolean isAutomatic) {
        mPreferences.edit().putBoolean(KEY_WEATHER_POSITION_AUTO, isAutomatic).commit();
    }

    public boolean isWeatherPositionAutomatic() {
        // Defaults to true, so position stays automatic until it is explicitly set to false.
        return mPreferences.getBoolean(KEY_WEATHER_POSITION_AUTO, true);
    }

    public void updateWeatherCity(String city, double latitude, double longitude) {
        // Coordinates are kept as fixed-point longs with six decimal places: latitude 51.5074 is
        // stored as 51507400 and reads back as 51.5074. The cast truncates toward zero, dropping
        // digits past the sixth decimal. City and both coordinates go into one commit, so all
        // three are written together.
        mPreferences.edit()
                .putString(KEY_WEATHER_CITY, city)
                .putLong(KEY_WEATHER_LONGITUDE, (long) (longitude * 1e6))
                .putLong(KEY_WEATHER_LATITUDE, (long) (latitude * 1e6))
                .commit();
    }

    public String getWeatherCity() {
        return mPreferences.getString(KEY_WEATHER_CITY, null);
    }

    /**
     * The coordinate getters return 0.0 when unset, which is also a real coordinate, so check
     * these before reading.
     */
    public boolean containsWeatherLatitude() {
        return mPreferences.contains(KEY_WEATHER_LATITUDE);
    }

    public boolean containsWeatherLongitude() {
        return mPreferences.contains(KEY_WEATHER_LONGITUDE);
    }

    public double getWeatherLongitude() {
        return mPreferences.getLong(KEY_WEATHER_LONGITUDE, 0) / 1e6;
    }

    public double getWeatherLatitude() {
        return mPreferences.getLong(KEY_WEATHER_LATITUDE, 0) / 1e6;
    }
}
