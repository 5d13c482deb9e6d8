/*
 * Declares a Retrofit GET for weather data, whose JSON answer is parsed into an HttpResult that
 * wraps a WeatherDataBean.
 */
package com.branoro.air.ui.tools.retrofit;

import com.branoro.air.ui.version4.beans.HttpResult;
import com.branoro.air.ui.version4.beans.weather.WeatherDataBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

/**
 * 获取天气
 */
public interface WeatherServiceApi {

    /**
     * Every entry of the sign map goes out as a request header; reqId, location, lang and type
     * become query parameters, and Retrofit leaves out any that is null.
     */
    @GET("/weather/v1/weather")
    Call<HttpResult<WeatherDataBean>> getWeather(@HeaderMap Map<String,String> sign, @Query("reqId") String reqId,
                                                 @Query("location") String location, @Query("lang") String lang, @Query("type") String type);
}
