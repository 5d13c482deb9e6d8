package com.branoro.iot.sdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Joins the phone to one Wi-Fi network (a device's set-up AP, or back to the router) and calls back
 * once the phone is on it, or with error -1 when the time runs out. The password comes in the
 * extras under "password".
 */
public class ConnectApTask extends MessageHandlerTask {
    /**
     * The network this task last added, removed again when a later task releases the Wi-Fi.
     */
    public static volatile int addedNetworkId = -1;

    public final Context context;
    public final int timeoutMs;
    public final String ssid;
    public final WifiSecurity.SecurityType securityType;
    public final String password;
    public volatile MSmartCallback callback;
    /**
     * setAutoRetry and setRetryEnabled both set this one flag.
     */
    public boolean retry = true;
    public boolean autoConnect = true;
    public boolean releaseWifi;
    public boolean retried;
    public long deadline;

    public ConnectApTask(Context context, int timeoutMs, String ssid, WifiSecurity.SecurityType securityType, Bundle extras) {
        // The application context is kept so that the task does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.timeoutMs = timeoutMs;
        // Quotes are stripped here so that isJoined compares like with like against the stripped
        // SSID the system reports.
        this.ssid = DeviceIdUtils.stripQuotes(ssid);
        this.securityType = securityType;
        this.password = extras == null ? null : extras.getString("password");
    }

    public ConnectApTask(Context context, int timeoutMs, ScanResult scanResult, Bundle extras) {
        this(context, timeoutMs, scanResult.SSID,
                NetworkManager.getInstance().getWifiHelper().getSecurityType(scanResult.capabilities), extras);
    }

    public void setCallback(MSmartCallback callback) {
        this.callback = callback;
    }

    public void setAutoRetry(boolean retry) {
        this.retry = retry;
    }

    public void setRetryEnabled(boolean retry) {
        this.retry = retry;
    }

    /**
     * With false the task only waits for the phone to be joined by someone else.
     */
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setReleaseWifi(boolean releaseWifi) {
        this.releaseWifi = releaseWifi;
    }

    @Override
    public void run() {
        join();
        handler.sendEmptyMessage(1);
    }

    public final void join() {
        // The deadline restarts on every join, so the retry gets a full timeout of its own.
        deadline = SystemClock.elapsedRealtime() + timeoutMs;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only a network this class added is removed. -1 means none is held.
        if (releaseWifi && addedNetworkId != -1) {
            wifiManager.removeNetwork(addedNetworkId);
            addedNetworkId = -1;
        }
        // When the phone is already on the network, nothing is added, and the first check of
        // message 1 completes the task.
        if (!autoConnect || isJoined()) {
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (securityType == WifiSecurity.SecurityType.SECURITY_TYPE_PSK) {
            config.preSharedKey = "\"" + password + "\"";
        } else if (securityType == WifiSecurity.SecurityType.SECURITY_TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the system refuses the config. Then only the waiting runs,
        // and it ends in the timeout error.
        if (networkId != -1) {
            addedNetworkId = networkId;
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    public final boolean isJoined() {
        WifiInfo info = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
        return info != null && ssid.equals(DeviceIdUtils.stripQuotes(info.getSSID()));
    }

    /**
     * Message 1 checks the joined network once a second until the deadline; with retry on, the
     * join is tried once more before the error.
     */
    @Override
    public boolean handleTaskMessage(Message message) {
        if (message.what != 1) {
            return super.handleTaskMessage(message);
        }
        // The volatile field is read once, so the check and the call use the same callback.
        MSmartCallback cb = callback;
        if (isJoined()) {
            if (cb != null) {
                cb.onComplete();
            }
        } else if (SystemClock.elapsedRealtime() < deadline) {
            handler.sendEmptyMessageDelayed(1, 1000);
        } else if (retry && !retried) {
            // This is set before join so that a second timeout ends in the error instead of
            // another retry.
            retried = true;
            join();
            handler.sendEmptyMessage(1);
        } else if (cb != null) {
            cb.onError(new MSmartErrorMessage(-1, "Connect " + ssid + " timeout!", null));
        }
        return true;
    }
}
