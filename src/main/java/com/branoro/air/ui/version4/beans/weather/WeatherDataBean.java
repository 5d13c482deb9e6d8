package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

import java.util.List;

/**
 * #### 组合数据
 */
public class WeatherDataBean extends BaseBean {

    /**
     * 地理位置
     * Geographic location
     */
    public WeatherLocationBean location;

    /**
     * 天气实时数据
     * Weather real-time data
     */
    public WeatherObserveBean observe;

    /**
     * 未来3-15日预报
     */
    public List<WeatherDaysBean> days;

    /**
     * 24 小时每小时预报  逐小时
     */
    public List<WeatherHoulysBean> houlys;

    /**
     * 空气数据指标
     * AQI Index or air quality indicators
     */
    public WeatherAirQualBean airQual;

    /**
     * 生活指标
     */
    public WeatherLifeIndexBean lifeIndex;

    /**
     * 报警
     */
    public List<WeatherAlarmsBean> alarms;
}
