/*
 * Holds one weather alarm, one entry of WeatherDataBean.alarms, as plain strings.
 */
package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * 报警数据
 */
public class WeatherAlarmsBean extends BaseBean {

    public String typeName;

    public String levelName;

    public String colorNo;

    public String content;

    public String publicTime;
}
