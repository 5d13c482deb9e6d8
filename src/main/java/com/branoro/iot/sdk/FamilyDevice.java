/*
 * Serializable record linking a device serial number to a family ID with an activation flag; it
 * has no logic beyond getters, setters and a toString for logging.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

public class FamilyDevice implements Serializable {

    public String familyID;
    public String deviceSN;
    /**
     * Read by isActivated and written by setActivated; it is false after the no-argument
     * constructor.
     */
    public boolean isActivated;

    public FamilyDevice() {}

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getFamilyID() {
        return familyID;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    @Override
    public String toString() {
        return "FamilyDevice{" +
                "deviceSN='" + deviceSN + '\'' +
                ", familyID='" + familyID + '\'' +
                ", isActivated=" + isActivated +
                '}';
    }
}
