/*
 * Carries one device's MAC with two separate int codes, state and status, as public fields with
 * getters and setters; the ints read 0 and the MAC null until set.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.model;

/**
 * A GATT connection state change of one device.
 */
public class StateModel {
    public String mac;
    public int state;
    public int status;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
