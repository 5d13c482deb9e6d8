package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * 逐小时预报
 * Hourly forecast
 */
public class WeatherHoulysBean extends BaseBean {

    //天气
    public String weatherStatusIcon;

    //天气文本
    public String weatherText;

    //0-100
    public String rainPercentage;

    //降雨量
    public String rainAmout;

    //隐藏 风向
    public String windDirection;

    //隐藏 风速
    public String windForce;

    //温度，摄氏度，温度后辍：度
    public String temperature;

    //湿度
    public String wetness;

    //公布时间
    public String publicTime;

}
