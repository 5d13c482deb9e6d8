/*
 * Plain holder for user preferences: temperature unit, user id, and debug and message-centre
 * switches. Every value is a string with a plain getter and setter. No value is checked or
 * converted, so callers decide which strings mean enabled.
 */
package com.branoro.air.ui.version4.beans;

public class PreferencesModel {

    /**
     * 温度单位  : F C
     */
    private String temperatureUnit;
    private String userId;
    /**
     * 调试
     */
    private String debugEnable;
    /**
     * 消息中心
     */
    private String messageEnable;

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDebugEnable() {
        return debugEnable;
    }

    public void setDebugEnable(String debugEnable) {
        this.debugEnable = debugEnable;
    }

    public String getMessageEnable() {
        return messageEnable;
    }

    public void setMessageEnable(String messageEnable) {
        this.messageEnable = messageEnable;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes after the label Preferences; a null field prints
        // as 'null'.
        return "Preferences{" +
                "temperatureUnit='" + temperatureUnit + '\'' +
                ", userId='" + userId + '\'' +
                ", debugEnable='" + debugEnable + '\'' +
                ", messageEnable='" + messageEnable + '\'' +
                '}';
    }
}
