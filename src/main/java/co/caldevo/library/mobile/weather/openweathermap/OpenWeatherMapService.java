/*
 * Retrofit turns the annotated method into a blocking GET that returns the parsed forecast, with
 * lat and lon appended as query parameters.
 */
package co.caldevo.library.mobile.weather.openweathermap;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit interface of the OpenWeatherMap current-weather endpoint. The APPID is added by the
 * engine's request interceptor.
 */
public interface OpenWeatherMapService {

    @GET("/data/2.5/weather")
    WeatherForecast getWeather(@Query("lat") double lat, @Query("lon") double lon);
}
