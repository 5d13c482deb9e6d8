/*
 * Holds one notification from a device: its MAC, the characteristic UUID as text and the bytes
 * received.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.model;

/**
 * Bytes notified by a device on one characteristic.
 */
public class ReciverByteDataModel {
    public String mac;
    public String uuid;
    public byte[] data;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the given array itself.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
