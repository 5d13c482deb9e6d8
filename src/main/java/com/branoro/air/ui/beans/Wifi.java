package com.branoro.air.ui.beans;

import android.net.wifi.ScanResult;

/**
 * A scanned Wi-Fi network in the network list, and whether the user picked it.
 */
public class Wifi {
    private ScanResult scanResult;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;

    /**
     * Null until setScanResult is called.
     */
    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
