/*
 * Typed settings kept in the store at a fixed path. Each setter writes one key through the base
 * store's put methods, and each getter reads it back with a default. Temperature format and steps
 * source are kept as their key strings and mapped back through getByKey, and a null value is
 * stored as a null string.
 */
package co.caldevo.library.model.datastores;

import android.content.Context;

import co.caldevo.library.model.StepsSource;
import co.caldevo.library.model.TemperatureFormat;

@SuppressWarnings("unused")
public class DefaultSettingsStore extends DataItemStore {
    private static final String PATH = "/smartwatch_library_settings";

    public static final String KEY_SELECTED_APP_PACKAGE_NAME = "key_selected_app_package_name";
    public static final String KEY_SELECTED_APP_CLASS_NAME = "key_selected_app_class_name";
    public static final String KEY_STEPS_COUNT = "steps_count";
    public static final String KEY_TEMPERATURE_TYPE = "temperature_type";
    public static final String KEY_MINIMAL_DIMMED_MODE = "minimal_dimmed_mode";
    public static final String KEY_WEATHER_ENGINE = "weather_engine";
    public static final String KEY_STEPS_SOURCE = "steps_source";

    public DefaultSettingsStore(Context context) {
        super(context, PATH);
    }

    /**
     * The two names are written under separate keys and read back by separate getters, so pass
     * both together.
     */
    public void setSelectedApp(String packageName, String className) {
        putString(KEY_SELECTED_APP_PACKAGE_NAME, packageName);
        putString(KEY_SELECTED_APP_CLASS_NAME, className);
    }

    public String getSelectedAppPackageName() {
        return getString(KEY_SELECTED_APP_PACKAGE_NAME);
    }

    public String getSelectedAppClassName() {
        return getString(KEY_SELECTED_APP_CLASS_NAME);
    }

    public void setStepsCount(int count) {
        putInt(KEY_STEPS_COUNT, count);
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getStepsCount() {
        return getInt(KEY_STEPS_COUNT, 0);
    }

    public void setTemperatureFormat(TemperatureFormat temperatureFormat) {
        putString(KEY_TEMPERATURE_TYPE, temperatureFormat == null ? null : temperatureFormat.getKey());
    }

    /**
     * The caller's default is passed to getByKey for the case where the stored key does not
     * resolve to a format.
     */
    public TemperatureFormat getTemperatureFormat(TemperatureFormat defaultFormat) {
        return TemperatureFormat.getByKey(getString(KEY_TEMPERATURE_TYPE), defaultFormat);
    }

    /**
     * Lets callers tell a stored format from the default that getTemperatureFormat would fall back
     * to.
     */
    public boolean containsTemperatureFormat() {
        return containsKey(KEY_TEMPERATURE_TYPE);
    }

    public void setMinimalDimmedMode(boolean minimalDimmedMode) {
        putBoolean(KEY_MINIMAL_DIMMED_MODE, minimalDimmedMode);
    }

    /**
     * Defaults to true, so minimal dimmed mode stays on until it is explicitly set to false.
     */
    public boolean isMinimalDimmedMode() {
        return getBoolean(KEY_MINIMAL_DIMMED_MODE, true);
    }

    public void setWeatherEngine(int weatherEngine) {
        putInt(KEY_WEATHER_ENGINE, weatherEngine);
    }

    /**
     * Unlike the other int getter here, the fallback comes from the caller.
     */
    public int getWeatherEngine(int defaultEngine) {
        return getInt(KEY_WEATHER_ENGINE, defaultEngine);
    }

    public void setStepsSource(StepsSource stepsSource) {
        putString(KEY_STEPS_SOURCE, stepsSource == null ? null : stepsSource.getKey());
    }

    /**
     * Unlike getTemperatureFormat, no default is passed, so the result for a missing key depends
     * on StepsSource.getByKey.
     */
    public StepsSource getStepsSource() {
        return StepsSource.getByKey(getString(KEY_STEPS_SOURCE));
    }
}
