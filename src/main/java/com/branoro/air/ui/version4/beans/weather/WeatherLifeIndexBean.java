package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * #### 生活指标 当天
 * Quality of life indicators
 */
public class WeatherLifeIndexBean extends BaseBean {

    /**
     * Daily life indices, split into outdoor and indoor groups.
     */
    public WeatherOutSideBean outSide;

    public WeatherInSideBean inSide;
}
