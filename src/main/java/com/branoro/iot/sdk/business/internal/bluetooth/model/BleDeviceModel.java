/*
 * Plain holder filled through setters and read through getters, carrying the BluetoothDevice, its
 * signal strength, its MAC text and its raw advertisement bytes.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.model;

import android.bluetooth.BluetoothDevice;

/**
 * One scan hit as BleBluetoothManager hands it to its observers; a code other than 0 is a failed scan.
 */
public class BleDeviceModel {
    public int code;
    public BluetoothDevice device;
    public int rssi;
    public String mac;
    public byte[] scanRecord;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * Keeps the caller's array itself, so later writes to that array show here.
     */
    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
