package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * 空气数据指标
 * AQI Index or air quality indicators
 */
public class WeatherAirQualBean extends BaseBean {

//    "aqi":pm2.5 <35 是优秀，100 内良好（优良），150（轻度污染），
//            200（中度污染），300（重度污染），大于 300 严重污染
    public String aqiValue;

    //细颗粒物(PM2.5)单位为 μg/m3
    public String pm25;

    //可吸入肺颗粒物可吸入颗粒物(PM10)单位为 μg/m3
    public String pm10;

    //当天的二氧化硫（SO2）单位 ha/m3
    public String so2;

    //当天的二氧化氮（NO2）单位 ha/m3
    public String no2;

    //当天的一氧化碳（CO）单位 mg/m3
    public String co;

    //公布时间
    public String publicTime;


}
