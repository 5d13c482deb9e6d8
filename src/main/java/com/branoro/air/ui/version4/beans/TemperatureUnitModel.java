package com.branoro.air.ui.version4.beans;

/**
 * The cloud's answer to "/settings/userPreferences/get" (fastjson target): the preferences, as a JSON text of
 * PreferencesModel.
 */
public class TemperatureUnitModel {

    private String preferences;

    /**
     * Still JSON text to parse as PreferencesModel; null when the answer lacked it.
     */
    public String getPreferences() {
        return preferences;
    }

    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }
}
