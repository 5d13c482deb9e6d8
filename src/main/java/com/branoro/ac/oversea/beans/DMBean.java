package com.branoro.ac.oversea.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Carries an appliance id, a location and a model as strings. isEu derives a region check from the
 * location, and toString prints all three fields. It is Serializable, so it can be passed whole in
 * a Bundle.
 */
public class DMBean implements Serializable {

    private String applianceId;

    private String location;

    private String model;

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }


    /**
     * True only for the exact, case-sensitive value "eu"; null, empty or "EU" all give false.
     */
    public boolean isEu() {
        return !TextUtils.isEmpty(getLocation()) && "eu".equals(getLocation());
    }

    @Override
    public String toString() {
        return "DMBean{" +
                "applianceId='" + applianceId + '\'' +
                ", location='" + location + '\'' +
                ", model='" + model + '\'' +
                '}';
    }

}
