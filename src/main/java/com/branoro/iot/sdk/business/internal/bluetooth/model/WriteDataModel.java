/*
 * Carries the MAC, characteristic UUID, bytes and success flag of one write as public fields;
 * there are setters but no getters, so readers use the fields.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.model;

/**
 * The outcome of one characteristic write.
 */
public class WriteDataModel {
    public String mac;
    public String uuid;
    public byte[] data;
    public boolean success;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Keeps the array reference itself, so later changes to the caller's array show here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
