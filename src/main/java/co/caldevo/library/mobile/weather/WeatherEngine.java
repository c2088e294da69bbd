package co.caldevo.library.mobile.weather;

import co.caldevo.library.model.datastores.WeatherStore;

/**
 * A source of current weather. WeatherCheckingService picks one by its id.
 */
public interface WeatherEngine {

    /**
     * Fetches the weather at the position and copies it into the store. Runs off the main thread.
     */
    void setupWeatherData(double lat, double lon, WeatherStore store);
}
