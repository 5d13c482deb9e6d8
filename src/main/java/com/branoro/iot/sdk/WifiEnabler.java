/*
 * run makes one pass. If Wi-Fi is already on, it reports success at once. Otherwise it asks the
 * controller to enable Wi-Fi, then arms a delayed message 1 and registers a state-change receiver.
 * The volatile wifiReceiving flag is shared between that receiver and handleTaskMessage. Whichever
 * of them acts first clears the flag, unregisters the receiver and reports, so the other side does
 * nothing. Results reach the callback directly on the main thread, or are posted to the handler
 * from any other thread.
 */
package com.branoro.iot.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Turns Wi-Fi on if needed and reports success when it is enabled, or error -1 when the system
 * refuses to turn it on or once timeoutMillis passes first.
 */
public class WifiEnabler extends MessageHandlerTask {
    public Context context;
    public volatile boolean wifiReceiving;
    public volatile MSmartCallback callback;
    public final int timeoutMillis;

    public WifiEnabler(Context context, int timeoutMillis) {
        // The application context is used so the registration is not tied to the caller's
        // component, and the receiver is later unregistered on this same context.
        this.context = context.getApplicationContext();
        this.timeoutMillis = timeoutMillis;
    }

    public void setCallback(MSmartCallback callback) {
        this.callback = callback;
    }

    public void notifySuccess() {
        final MSmartCallback currentCallback = callback;
        if (currentCallback != null) {
            // Calls the listener immediately when already on the main thread. Otherwise it posts,
            // so the callback always runs on the handler's thread.
            if (isMainThread()) {
                currentCallback.onComplete();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentCallback.onComplete();
                    }
                });
            }
        }
    }

    @Override
    public void run() {
        if (NetworkManager.getInstance().getWifiController().isWifiEnabled()) {
            // No receiver is registered on this path, so neither the receiver nor the timeout will
            // fire.
            wifiReceiving = false;
            notifySuccess();
        } else if (NetworkManager.getInstance().getWifiController().enableWifi()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            // message 1 signals that wifi was not enabled in time
            if (timeoutMillis > 0) {
                // With timeoutMillis of 0 or less, no timeout is armed, and the task waits for the
                // broadcast indefinitely.
                handler.sendEmptyMessageDelayed(1, timeoutMillis);
            }
            // The flag is set before registering, so the first broadcast delivered is not ignored.
            wifiReceiving = true;
            context.registerReceiver(wifiReceiver, intentFilter);
        } else {
            // Reached when the controller refuses the request. Nothing is registered and no
            // timeout is pending.
            notifyError(new MSmartErrorMessage(-1, "Enable wifi failed!", null));
        }
    }

    public void notifyError(final MSmartErrorMessage error) {
        final MSmartCallback currentCallback = callback;
        if (null != currentCallback) {
            if (isMainThread()) {
                currentCallback.onError(error);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentCallback.onError(error);
                    }
                });
            }
        }
    }

    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wifiReceiving) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // A missing extra yields -1, which never equals WIFI_STATE_ENABLED.
                    // Intermediate states such as enabling are ignored in the same way.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                        // Cancels the pending timeout so an error cannot follow this success.
                        handler.removeMessages(1);
                        wifiReceiving = false;
                        WifiEnabler.this.context.unregisterReceiver(this);
                        notifySuccess();
                    }
                }
            }
        }
    };

    @Override
    public boolean handleTaskMessage(Message msg) {
        if (msg.what == 1) {
            // Clearing the flag makes a broadcast already on its way a no-op.
            wifiReceiving = false;
            // The timeout path unregisters the receiver itself, because the receiver only
            // unregisters on success.
            context.unregisterReceiver(wifiReceiver);
            MSmartErrorMessage error = new MSmartErrorMessage();
            error.setErrorCode(-1);
            error.setErrorMessage("Enable wifi timeout!");
            notifyError(error);
            return true;
        }
        // Messages other than 1 are left to the base task handler.
        return super.handleTaskMessage(msg);
    }
}
