package com.branoro.iot.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * Reads the Wi-Fi the phone is joined to and sorts a scan result's capability string
 * ("[WPA2-PSK-CCMP][ESS]") into the security classes a join needs.
 */
public class WifiSecurity {

    public enum SecurityType {
        SECURITY_TYPE_NONE, SECURITY_TYPE_WEP, SECURITY_TYPE_PSK, SECURITY_TYPE_EAP
    }

    public final WifiManager wifiManager;

    public WifiSecurity(Context context) {
        // The application context keeps the manager from holding an Activity alive.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * Null when there are no capabilities to read.
     */
    public SecurityType getSecurityType(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) {
            return null;
        }
        // EAP is checked first, so a network offering both EAP and PSK is treated as EAP.
        if (capabilities.contains("EAP")) {
            return SecurityType.SECURITY_TYPE_EAP;
        }
        // SAE is WPA3 personal and is joined with a passphrase, as PSK is.
        if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return SecurityType.SECURITY_TYPE_PSK;
        }
        if (capabilities.contains("WEP")) {
            return SecurityType.SECURITY_TYPE_WEP;
        }
        // Any non-empty string without these markers, such as "[ESS]", is an open network.
        return SecurityType.SECURITY_TYPE_NONE;
    }
}
