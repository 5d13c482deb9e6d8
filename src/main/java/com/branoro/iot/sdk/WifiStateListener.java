/*
 * Callback pair for Wi-Fi connect and disconnect, each handed the WifiInfo.
 */
package com.branoro.iot.sdk;

import android.net.wifi.WifiInfo;

public interface WifiStateListener {
    void onWifiConnected(WifiInfo wifiInfo);

    void onWifiDisconnected(WifiInfo wifiInfo);
}
