/*
 * Static network calls for the weather feature: building the weather details page URL, saving and
 * loading the user's temperature unit through the settings endpoints, and fetching weather data
 * with Retrofit. All of them read shared values from Content, such as the access token,
 * coordinates, language, current user and Content.temperatureUnitEnum, the app-wide unit.
 * getTemperatureUnit writes that field from the server's stored preference, saves it under
 * WEATHER_UNIT and posts MessageEvent 10013. setTemperatureUnit saves the field's current value
 * only after the server call completes, so callers set the field before calling it. Results reach
 * callers through the two listener interfaces at the end.
 */
package com.branoro.air.ui.version4.activity.weather;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.retrofit.HttpChannel;
import com.branoro.air.ui.tools.retrofit.WeatherServiceApi;
import com.branoro.air.ui.version4.beans.HttpResult;
import com.branoro.air.ui.version4.beans.PreferencesModel;
import com.branoro.air.ui.version4.beans.TemperatureUnitModel;
import com.branoro.air.ui.version4.beans.weather.WeatherDataBean;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherNetworkHelper {

    public static final String UAT_BASE_URL = "https://weather.example/static/nethome-plus/weather-uat/index.html#/";
    public static final String SIT_BASE_URL = "https://weather.example/static/nethome-plus/weather-sit/index.html#/";

    /**
     * Every details URL is built on UAT_BASE_URL.
     */
    private static String getBaseUrl() {
        return UAT_BASE_URL;
    }

    /**
     * Returns an empty string when there is no weather bean or no location in it. Otherwise it
     * appends the token, coordinates, the location's countryEn, provinceEn and cityEn, the
     * language and the unit as a query after the base's '#/' fragment, with the unit as the enum
     * name, e.g. "&temperatureUnit=FAHRENHEIT".
     */
    public static String getWeatherDetailsUrl(WeatherDataBean weatherDataBean) {
        if (weatherDataBean == null || weatherDataBean.location == null) {
            return "";
        }
        return getBaseUrl() +
                "?accessToken=" + Content.AccessToken +
                "&location=" + Content.longitudeAndLatitude +
                "&country=" + weatherDataBean.location.countryEn +
                "&province=" + weatherDataBean.location.provinceEn +
                "&city=" + weatherDataBean.location.cityEn +
                "&lang=" + Content.language +
                "&temperatureUnit=" + Content.temperatureUnitEnum;
    }

    /**
     * 设置温度单位  华氏 摄氏
     */
    public static void setTemperatureUnit(String unit, final OnSetWeatherTemperatureUnit onSetWeatherTemperatureUnit) {

        // With no listener the method returns before sending anything, so the unit is neither sent
        // nor saved.
        if (onSetWeatherTemperatureUnit == null) {
            return;
        }

        try {
            // onStart fires before the request is built, letting the caller show a loading state.
            onSetWeatherTemperatureUnit.onStart();
            Map<String, Object> map = new HashMap<>();
            map.put("userId", Content.currUser.getUserId());
            map.put("temperatureUnit", unit);
            RequestUtils.request("/settings/userPreferences/set", JSON.toJSONString(map), new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {
                    if (onSetWeatherTemperatureUnit == null) {
                        return;
                    }
                    // Any completion counts as success, since the bundle is not inspected. The
                    // value saved under WEATHER_UNIT is Content.temperatureUnitEnum, not the unit
                    // argument, so it matches the request only if the caller set the field to the
                    // same unit first.
                    onSetWeatherTemperatureUnit.onSuccess();
                    SharedPreferencesTool.put(App.getInstance(), "WEATHER_UNIT", Content.temperatureUnitEnum.toString());
                    Log.e("devlog", "setTemperatureUnit success");
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    if (onSetWeatherTemperatureUnit == null) {
                        return;
                    }
                    // A failed request reports onFail and leaves Content and the saved preference
                    // as they were.
                    onSetWeatherTemperatureUnit.onFail();
                    Log.e("devlog", "setTemperatureUnit error:" + errorMessage.errorMessage);
                }
            });


        } catch (Exception e) {

            // An exception while building the request, for example with no current user, is only
            // logged; onStart has then already run, and neither onSuccess nor onFail follows.
            e.printStackTrace();
            L.e("getTemperatureUnit catch:", e.getMessage());
        }


    }


    /**
     * 获取温度单位  华氏 摄氏
     */
    public static void getTemperatureUnit() {

        try {

            Map<String, Object> map = new HashMap<>();
            map.put("userId", Content.currUser.getUserId());
            RequestUtils.request("/settings/userPreferences/get", JSON.toJSONString(map), new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {

                    try {
                        // The reply is unwrapped in three JSON layers: the bundle's 'data' string
                        // into ResultModel, its result into TemperatureUnitModel, then its
                        // preferences into PreferencesModel. A missing 'data' key or any null
                        // layer leaves the current unit unchanged.
                        if (bundle.containsKey("data")) {
                            String data = bundle.getString("data");
                            ResultModel resultModel = JSON.parseObject(data, ResultModel.class);
                            if (resultModel == null || resultModel.getResult() == null) {
                                return;
                            }
                            TemperatureUnitModel modelData = JSON.parseObject(resultModel.getResult(), TemperatureUnitModel.class);
                            if (modelData == null || modelData.getPreferences() == null) {
                                return;
                            }
                            PreferencesModel preferencesModel = JSON.parseObject(modelData.getPreferences(), PreferencesModel.class);
                            if (preferencesModel == null || preferencesModel.getTemperatureUnit() == null) {
                                return;
                            }

                            // Case is ignored only on the server's value, so "fahrenheit" becomes
                            // FAHRENHEIT, while "celsius" or any other text becomes CELSIUS.
                            if (preferencesModel.getTemperatureUnit().toUpperCase().equals(TemperatureUnitEnum.FAHRENHEIT.toString())) {

                                Content.temperatureUnitEnum = TemperatureUnitEnum.FAHRENHEIT;
                            } else {
                                Content.temperatureUnitEnum = TemperatureUnitEnum.CELSIUS;
                            }
                            // The unit is saved locally and MessageEvent 10013 is posted, so
                            // subscribers such as WeatherWebActivity redraw with it.
                            SharedPreferencesTool.put(App.getInstance(), "WEATHER_UNIT", Content.temperatureUnitEnum.toString());
                            EventBus.getDefault().post(new MessageEvent(10013));
                        }

                    } catch (Exception e) {
                        // Parse errors are logged and the unit stays as it was; the success log
                        // below runs either way.
                        Log.e("devlog", "getTemperatureUnit error:" + e.toString());
                    }


                    Log.e("devlog", "getTemperatureUnit success");
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    Log.e("devlog", "getTemperatureUnit error:" + errorMessage.errorMessage);
                }
            });


        } catch (Exception e) {

            e.printStackTrace();
            L.e("getTemperatureUnit catch:", e.getMessage());
        }

    }

    /**
     * 获取天气
     */
    public static void getWeatherInfo(final  OnWeatherInfoResult onWeatherInfoResult) {

        if (onWeatherInfoResult == null) {
            return;
        }
        try {
            /*
             * 构造请求头
             * */
            Map<String, String> headers = new HashMap<>();

            // The weather service takes the access token as a Bearer Authorization header.
            headers.put("Authorization", "Bearer " + Content.AccessToken);
            /*
             * 构造请求结构接口
             * */
            WeatherServiceApi weatherApi = HttpChannel.getInstance().getRetrofit().create(WeatherServiceApi.class);
            // The query uses the user id, Content.longitudeAndLatitude, the language and the
            // literal "all"; enqueue runs the call asynchronously.
            Call<HttpResult<WeatherDataBean>> call = weatherApi.getWeather(headers, Content.userInfo.getId(), Content.longitudeAndLatitude, Content.language, "all");
            call.enqueue(new Callback<HttpResult<WeatherDataBean>>() {
                @Override
                public void onResponse(Call<HttpResult<WeatherDataBean>> call, Response<HttpResult<WeatherDataBean>> response) {
                    if (onWeatherInfoResult == null) {
                        return;
                    }
                    // HTTP 401 asks the caller to fetch a new token. Every other status, errors
                    // included, is passed on as response.body(), which Retrofit leaves null for
                    // unsuccessful responses, so listeners must handle a null result.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        onWeatherInfoResult.getTokenAgain();
                    } else {
                        onWeatherInfoResult.getWeatherInfoResult(response.body());
                    }
                }
                @Override
                public void onFailure(Call<HttpResult<WeatherDataBean>> call, Throwable t) {
                    if (onWeatherInfoResult == null) {
                        return;
                    }
                    // onFailure covers calls with no usable HTTP response, such as network errors,
                    // and hands the Throwable to the listener.
                    onWeatherInfoResult.getWeatherInfoError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress callbacks for setTemperatureUnit: onStart before the request, then onSuccess or
     * onFail when it ends.
     */
    public interface OnSetWeatherTemperatureUnit {
        void onStart();
        void onSuccess();
        void onFail();
    }
    /**
     * Outcome callbacks for getWeatherInfo: a response body, a 401 needing a new token, or a
     * failure with no response.
     */
    public interface OnWeatherInfoResult {
        void getWeatherInfoResult(HttpResult<WeatherDataBean> response);
        void getTokenAgain();
        void getWeatherInfoError(Throwable e);
    }
}
