/*
 * Holds what one scan advertisement told about a device: its type and ID fields, serial parts,
 * radio values and the configuration, bind, auth and transport states. Most fields have only a
 * setter, so callers read them directly as public fields. Being Serializable, an instance can
 * travel through Java serialization.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.model;

import java.io.Serializable;

/**
 * A device found in a BLE scan, as read from its advertisement (ScanMideaDeviceObserver).
 */
public class BleScanInfo implements Serializable {
    /**
     * Fields keep Java defaults until set: null strings, 0 ints and false flags.
     */
    public String deviceType;
    public String deviceSubType;
    public String deviceId;
    public String mac;
    public String name;
    public int rssi;
    public String sn8;
    public String lastFourForSn;
    public int proVersion;
    public int deviceBletype;
    public boolean canTranport;
    public boolean configable;
    public boolean configed;
    public int bindState;
    public int authState;
    public int bleTransportState;
    public int otaState;
    /**
     * Unlike the other states, this one is text.
     */
    public String meshState;
    public int proRssi;
    public String wifiMac;

    /**
     * Getters exist only for type, mac, sn8 and lastFourForSn.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSn8() {
        return sn8;
    }

    public void setSn8(String sn8) {
        this.sn8 = sn8;
    }

    public String getLastFourForSn() {
        return lastFourForSn;
    }

    public void setLastFourForSn(String lastFourForSn) {
        this.lastFourForSn = lastFourForSn;
    }

    public void setProVersion(int proVersion) {
        this.proVersion = proVersion;
    }

    public void setDeviceBletype(int deviceBletype) {
        this.deviceBletype = deviceBletype;
    }

    public void setCanTranport(boolean canTranport) {
        this.canTranport = canTranport;
    }

    public void setConfigable(boolean configable) {
        this.configable = configable;
    }

    public void setConfiged(boolean configed) {
        this.configed = configed;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }

    public void setBleTransportState(int bleTransportState) {
        this.bleTransportState = bleTransportState;
    }

    public void setOtaState(int otaState) {
        this.otaState = otaState;
    }

    public void setMeshState(String meshState) {
        this.meshState = meshState;
    }

    public void setProRssi(int proRssi) {
        this.proRssi = proRssi;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Prints a subset for logs: name, mac, type, subType, sn8, rssi, proVersion and configed.
     */
    @Override
    public String toString() {
        return "BleScanInfo{name=" + name + ", mac=" + mac + ", type=" + deviceType + ", subType=" + deviceSubType
                + ", sn8=" + sn8 + ", rssi=" + rssi + ", proVersion=" + proVersion + ", configed=" + configed + "}";
    }
}
