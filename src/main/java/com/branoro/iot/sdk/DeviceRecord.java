/*
 * Device record with type, version, MAC, name and token, kept as public fields with getters and
 * most setters.
 */
package com.branoro.iot.sdk;

/**
 * This class represent a device
 */
public class DeviceRecord extends ContextHolder {

    /**
     * Device type and version.
     */
    public String type;
    public String version;

    public String mac;

    public String getToken() {
        return token;
    }

    public String name;
    /**
     * Starts as null; this class offers a getter but no setter, so callers assign the field
     * directly.
     */
    public String token = null;

    public DeviceRecord() {
        super();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getMac() {
        return mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
