/*
 * Holds one forecast day, one entry of WeatherDataBean.days, as plain strings. It splits weather
 * text, icon, temperature, wind direction and wind force into day and night values. It adds
 * sunrise, sunset, rain probability and publish time.
 */
package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * 未来3-15日预报
 * 3～15 day forecast
 */
public class WeatherDaysBean extends BaseBean {

    public String dayWeatherText;

    public String nightWeatherText;

    public String dayWeatherStatusIcon;

    public String nightWeatherStatusIcon;

    //白天最高温度，摄氏度，温度后辍：度
    public String dayHighTemperature;

    //夜间最低温度，摄氏度，温度后辍：度）
    public String nightLowTemperature;

    public String dayWindDirection;

    public String nightWindDirection;

    public String dayWindForce;

    public String nightWindForce;

    public String sunrise;

    public String sunset;

    public String rainProbability;

    //预报时间
    public String publicTime;

}
