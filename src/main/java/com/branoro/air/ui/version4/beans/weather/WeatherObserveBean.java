package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * #### 天气实时数据
 * Real time data of weather
 */
public class WeatherObserveBean extends BaseBean {
    //天气
    public String weatherStatusIcon;

    //天气文本
    public String weatherText;

    //观测时的温度（摄氏度，温度后辍：度）
    public String temperature;

    //隐藏 观测时的湿度
    public String wetness;

    //隐藏 观测时的风向
    public String windDirection;

    //隐藏 观测时的风速
    public String windForce;

    //隐藏 观测时的大气压
    public String pressure;

    //公布时间
    public String publicTime;


}
