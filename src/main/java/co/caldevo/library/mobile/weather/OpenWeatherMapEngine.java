/*
 * Fetches current weather for a latitude and longitude through a Retrofit REST adapter and copies
 * the result into a WeatherStore. The constructor builds the adapter with an interceptor that
 * attaches the API key to every request and an error handler that logs failures with the key
 * masked. setupWeatherData then makes the call, maps the returned icon code to a WeatherIcon and
 * stores the temperatures, city, location, fetch time, and sunrise and sunset as HHMM integers.
 */
package co.caldevo.library.mobile.weather;

import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.weather.openweathermap.Main;
import co.caldevo.library.mobile.weather.openweathermap.OpenWeatherMapService;
import co.caldevo.library.mobile.weather.openweathermap.Sys;
import co.caldevo.library.mobile.weather.openweathermap.Weather;
import co.caldevo.library.mobile.weather.openweathermap.WeatherForecast;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.model.datastores.WeatherStore;

import java.util.Calendar;
import java.util.HashMap;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class OpenWeatherMapEngine implements WeatherEngine {

    private static final String TAG = "OpenWeatherMapEngine";
    /**
     * Day ("d") and night ("n") variants of each code map to the same WeatherIcon, so the store
     * does not tell day from night; a code missing from this table yields null.
     */
    private static final HashMap<String, WeatherIcon> ICON_NAME_TO_ENUM = new HashMap<>();

    static {
        ICON_NAME_TO_ENUM.put("01d", WeatherIcon.CLEAR_SKY);
        ICON_NAME_TO_ENUM.put("01n", WeatherIcon.CLEAR_SKY);
        ICON_NAME_TO_ENUM.put("02d", WeatherIcon.FEW_CLOUDS);
        ICON_NAME_TO_ENUM.put("02n", WeatherIcon.FEW_CLOUDS);
        ICON_NAME_TO_ENUM.put("03d", WeatherIcon.SCATTERED_CLOUDS);
        ICON_NAME_TO_ENUM.put("03n", WeatherIcon.SCATTERED_CLOUDS);
        ICON_NAME_TO_ENUM.put("04d", WeatherIcon.BROKEN_CLOUDS);
        ICON_NAME_TO_ENUM.put("04n", WeatherIcon.BROKEN_CLOUDS);
        ICON_NAME_TO_ENUM.put("09d", WeatherIcon.SHOWER_RAIN);
        ICON_NAME_TO_ENUM.put("09n", WeatherIcon.SHOWER_RAIN);
        ICON_NAME_TO_ENUM.put("10d", WeatherIcon.RAIN);
        ICON_NAME_TO_ENUM.put("10n", WeatherIcon.RAIN);
        ICON_NAME_TO_ENUM.put("11d", WeatherIcon.THUNDERSTORM);
        ICON_NAME_TO_ENUM.put("11n", WeatherIcon.THUNDERSTORM);
        ICON_NAME_TO_ENUM.put("13d", WeatherIcon.SNOW);
        ICON_NAME_TO_ENUM.put("13n", WeatherIcon.SNOW);
        ICON_NAME_TO_ENUM.put("50d", WeatherIcon.MIST);
        ICON_NAME_TO_ENUM.put("50n", WeatherIcon.MIST);
    }

    /**
     * Shared by every setupWeatherData call on this engine and changed in place, so those calls
     * must not run concurrently.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private final RequestInterceptor mRequestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // The key is sent both as a header and as the APPID query parameter on every request
            // made through this adapter.
            request.addHeader("x-api-key",
                    "YOUR_OPENWEATHERMAP_API_KEY");
            request.addQueryParam("APPID","YOUR_OPENWEATHERMAP_API_KEY");
        }
    };
        /**
         * Retrofit service for the weather API.
         */
        private final OpenWeatherMapService mWeatherService;

    public OpenWeatherMapEngine() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("openweathermap.endpoint", "http://api.openweathermap.org/"))
                .setRequestInterceptor(mRequestInterceptor)
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        String url = cause.getUrl();
                        // keep the API key out of the log
                        if (url != null) {
                            // Masks the key value up to the next "&": "...&APPID=xyz&lat=1" is
                            // logged as "...&APPID=***&lat=1".
                            url = url.replaceAll("APPID=[^&]*", "APPID=***");
                        }
                        Log.e(TAG, "URL:" + url);
                        // A response exists only when the server answered; network failures log
                        // just the URL and the error text.
                        if (cause.getResponse() != null) {
                            Log.e(TAG, "Status:" + cause.getResponse().getStatus());
                            Log.e(TAG, "Reason:" + cause.getResponse().getReason());
                            Log.e(TAG, "Headers:" + cause.getResponse().getHeaders());
                            Log.e(TAG, "Headers:" + cause.getResponse().getBody());
                        }
                        Log.e(TAG, "To String:" + cause.toString());
                        return null;
                    }
                })
                .build();
        Log.i(TAG, "Interceptor in restAdapter: \n" + mRequestInterceptor.toString());
        mWeatherService = restAdapter.create(OpenWeatherMapService.class);

        if (mWeatherService == null) {
            throw new NullPointerException("Created null weather service.");
        }

    }
    @Override
    public void setupWeatherData(double lat, double lon, WeatherStore store) {
        Log.i(TAG, "Checking weather from OpenWeatherMapEngine");
        WeatherForecast forecast = null;

        try {
            // The service method returns the parsed forecast directly, so this blocks the calling
            // thread until the request finishes.
            forecast = mWeatherService.getWeather(lat, lon);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "Error in getWeather() Method");
            // On IllegalStateException the store is left untouched.
            return;
        }

        SmartWatchMobileApplication.getInstance().getPreferences();

        if (forecast != null) {
            Main wMain = forecast.getMain();
            Sys wSys = forecast.getSys();
            // Only the first weather entry supplies the icon.
            Weather wWeather = forecast.getWeather().get(0);

            Log.d(TAG, "    ...received weather forecast." +
                            " Temp: " + forecast.getMain().getTemp() +
                            " max: " + wMain.getTempMax() +
                            " min: " + wMain.getTempMin() +
                            " icon: " + wWeather.getIcon()
            );

            store.setTemperature(wMain.getTemp());
            store.setMaxTemperature(wMain.getTempMax());
            store.setMinTemperature(wMain.getTempMin());
            store.setWeatherIcon(ICON_NAME_TO_ENUM.get(wWeather.getIcon()));
            // The forecast date is the local fetch time, not a time taken from the response.
            store.setForecastDate(System.currentTimeMillis());
            store.setCity(forecast.getName());
            store.setWeatherLocation(lat, lon);

            // Keep track of the sunrise and sunset. These are in hours and minutes, in 24-hour format.
            // Example: If the sunrise is at 17:30, this will be "1730".

            mCalendar.setTimeInMillis(wSys.getSunrise() * 1000L);
            // Sunrise arrives in seconds since the epoch, hence the * 1000L; hour and minute are
            // read in the device's default time zone and packed as hour * 100 + minute, so 06:05
            // becomes 605.
            store.setSunrise(mCalendar.get(Calendar.HOUR_OF_DAY) * 100 + mCalendar.get(Calendar.MINUTE));
            mCalendar.setTimeInMillis(wSys.getSunset() * 1000L);
            // Sunset uses the same conversion, so 20:45 becomes 2045.
            store.setSunset(mCalendar.get(Calendar.HOUR_OF_DAY) * 100 + mCalendar.get(Calendar.MINUTE));
        } else {
            // A null forecast leaves the store unchanged.
            Log.d(TAG, "    ...weather == null");
        }
    }
}
