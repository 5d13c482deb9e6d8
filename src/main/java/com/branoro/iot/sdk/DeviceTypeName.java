/*
 * Serializable bean pairing a device type code with its display name, with public fields also
 * reachable through getters and setters, and a toString that quotes both values.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

public class DeviceTypeName implements Serializable {
    public String deviceType;
    public String deviceTypeName;


    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    @Override
    public String toString() {
        // Null fields print as null inside the quotes, for example deviceType='null'.
        return "DeviceTypeName{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceTypeName='" + deviceTypeName + '\'' +
                '}';
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }
}
