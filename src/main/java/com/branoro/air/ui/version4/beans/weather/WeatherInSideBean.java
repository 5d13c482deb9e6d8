package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * #### 室内
 */
public class WeatherInSideBean extends BaseBean {

    /**
     * 风寒指数
     * Wind chill index
     */
    public String windChill;

    /**
     * 过敏指数
     * Allergy index
     */
    public String allergy;

    /**
     * 穿衣指数
     * Dressing index
     */
    public String dressing;

    /**
     * 着凉指数
     * Feeling cold index
     */
    public String cold;

    /**
     * 紫外线辐射强度
     * Ultraviolet radiation intensity
     */
    public String uvIntensity;

    /**
     * 中暑指数
     * Heat stroke index
     */
    public String heatStroke;

    /**
     * 雨伞指数
     * Umbrella index
     */
    public String umbrella;

    /**
     * The remaining indices have no notes. Like the ones above, each holds the service's index
     * text for the current day and is never converted here.
     */
    public String comfort;

    public String sunProtection;

    public String makeUp;

    public String mood;

    public String hair;

    public String rowing;

    public String shopping;

    public String fishing;

    public String kiteFlying;

    public String nightlife;

    public String tourism;

    public String sport;

    public String dating;

    public String beer;

    public String morningExercise;

    public String roadCondition;

    public String airPollution;

    public String carWashing;

    public String airDrying;

    /**
     * Index text for running air conditioning, stored as received.
     */
    public String airConditioningOn;

    public String traffic;
}
