/*
 * Holds one appliance's water-level reading as seven plain strings: the level itself, the model,
 * the current and maximum stage, a full-time value and an absolute level. Nothing is parsed or
 * checked, so callers must convert and validate any numbers themselves. toString prints every
 * field for logging.
 */
package com.branoro.ac.oversea.beans;

import java.io.Serializable;

public class DMWaterLevel implements Serializable {

    private String applianceId;
    private String waterLevel;
    private String model;

    /**
     * Stage and time values are kept as strings, so a missing value stays null rather than 0.
     */
    private String currStage;
    private String maxStage;
    private String fullTime;
    private String absoluteWaterLevel;

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(String waterLevel) {
        this.waterLevel = waterLevel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCurrStage() {
        return currStage;
    }

    public void setCurrStage(String currStage) {
        this.currStage = currStage;
    }

    public String getMaxStage() {
        return maxStage;
    }

    public void setMaxStage(String maxStage) {
        this.maxStage = maxStage;
    }

    public String getFullTime() {
        return fullTime;
    }

    public void setFullTime(String fullTime) {
        this.fullTime = fullTime;
    }

    public String getAbsoluteWaterLevel() {
        return absoluteWaterLevel;
    }

    public void setAbsoluteWaterLevel(String absoluteWaterLevel) {
        this.absoluteWaterLevel = absoluteWaterLevel;
    }

    /**
     * Null fields print as the text null inside the quotes, e.g. waterLevel='null'.
     */
    @Override
    public String toString() {
        return "DMWaterLevel{" +
                "applianceId='" + applianceId + '\'' +
                ", waterLevel='" + waterLevel + '\'' +
                ", model='" + model + '\'' +
                ", currStage='" + currStage + '\'' +
                ", maxStage='" + maxStage + '\'' +
                ", fullTime='" + fullTime + '\'' +
                ", absoluteWaterLevel='" + absoluteWaterLevel + '\'' +
                '}';
    }

}
