package com.branoro.iot.sdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over the system WifiManager: scan results, the joined network and the radio state.
 */
public class WifiManagerHelper extends WifiSecurity {

    public WifiManagerHelper(Context context) {
        super(context);
    }

    /**
     * Never null; empty when the system gives no results.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // Callers can iterate the result without a null check.
        return results != null ? results : new ArrayList<ScanResult>();
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    public WifiInfo getWifiInfo() {
        return getConnectionInfo();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean enableWifi() {
        // False when the system refuses the change; recent Android releases refuse it for most
        // apps.
        return wifiManager.setWifiEnabled(true);
    }

    /**
     * Joined means a network id has been assigned to the current connection.
     */
    public boolean isWifiConnected() {
        WifiInfo info = getConnectionInfo();
        // getNetworkId gives -1 when the phone is not joined to a network.
        return isWifiEnabled() && info != null && info.getNetworkId() != -1;
    }
}
