/*
 * Carries one device's MAC and version string as public fields, which stay null until their
 * setters run; readers of mac use the field directly.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.model;

/**
 * The firmware version a device reported (FirmwareParser).
 */
public class ReciverFirmwareDataModel {
    public String mac;
    public String version;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
