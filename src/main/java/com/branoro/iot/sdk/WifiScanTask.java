/*
 * Looks for a Wi-Fi access point accepted by a caller-supplied matcher. run checks the current
 * scan list first and finishes at once on a match; otherwise it registers a receiver for
 * scan-result broadcasts and sends message 2, which starts a scan. Each broadcast without a match
 * sends message 2 again, counting one retry, until the count passes maxRetries and the task fails.
 * Both outcomes clear pending messages, unregister the receiver and deliver the callback, posting
 * through the handler when not on the main thread.
 */
package com.branoro.iot.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.List;

/**
 * Task for scanning designated WiFi network.
 *
 */
public class WifiScanTask extends MessageHandlerTask {
    public final int maxRetries;
    public final ScanResultMatcher matcher;
    public final MSmartDataCallback<ScanResult> callback;
    public int retryCount;
    /**
     * Guards register and unregister so each happens only once per pairing, since
     * Context.unregisterReceiver throws if the receiver is not registered.
     */
    public boolean receiverRegistered = false;
    public Context context;

    public interface ScanResultMatcher {
        /**
         * Whether a designated result matches your criteria or not.
         *
         * @param result designated result.
         * @return true if matches, false otherwise.
         */
        boolean matches(ScanResult result);
    }

    public WifiScanTask(Context context, int maxRetries, ScanResultMatcher matcher, MSmartDataCallback<ScanResult> callback) {
        this.context = context;
        this.maxRetries = maxRetries;
        this.matcher = matcher;
        this.callback = callback;
        this.retryCount = 0;
    }

    public final void registerScanReceiver() {
        if (!receiverRegistered) {
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            context.registerReceiver(scanReceiver, receiverFilter);
            receiverRegistered = true;
        }
    }

    public final void unregisterScanReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
    }

    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only scan-results broadcasts are handled; when none matches, message 2 is sent
            // again, so each completed scan triggers the next one.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                List<ScanResult> scanResults = NetworkManager.getInstance().getWifiManagerHelper().getScanResults();
                if (scanResults != null) {
                    for (ScanResult scanResult : scanResults) {
                        // The first matching entry in list order wins.
                        if (matcher.matches(scanResult)) {
                            // scan result found
                            finishWithResult(scanResult);
                            return;
                        }
                    }
                }
                // retry scan
                handler.sendEmptyMessage(2);
            }
        }
    };

    @Override
    public void run() {
        List<ScanResult> scanResults = NetworkManager.getInstance().getWifiManagerHelper().getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (matcher.matches(scanResult)) {
                    // scan result found
                    finishWithResult(scanResult);
                    return;
                }
            }
        }
        registerScanReceiver();
        handler.sendEmptyMessage(2);
    }

    @Override
    public boolean handleTaskMessage(Message msg) {
        if (msg.what == 2) {
            // retryCount starts at 0 and grows before each scan, so maxRetries + 1 scans run
            // before the error; with maxRetries 2, scans start at counts 0, 1 and 2, and the
            // message after the third scan finds 3 > 2 and fails.
            if (retryCount > maxRetries) {
                // timeout error
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(-1);
                errorMessage.setErrorMessage("Enable wifi timeout!");
                finishWithError(errorMessage);

                return true;
            }
            // retry
            retryCount++;
            WifiManagerHelper wifiManager = NetworkManager.getInstance().getWifiManagerHelper();
            wifiManager.startScan();
            return true;
        }
        return super.handleTaskMessage(msg);
    }

    public void finishWithResult(final ScanResult result) {
        final MSmartDataCallback<ScanResult> cb = callback;
        // Removing pending messages first stops a queued retry from starting another scan after
        // the task has finished.
        handler.removeCallbacksAndMessages(null);
        unregisterScanReceiver();
        if (cb != null) {
            // isMainThread comes from the parent class; off the main thread the callback is posted
            // to handler instead of run directly.
            if (isMainThread()) {
                cb.onComplete(result);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onComplete(result);
                    }
                });
            }
        }
    }

    /**
     * Same cleanup order as finishWithResult, with the error delivered through onError.
     */
    public void finishWithError(final MSmartErrorMessage error) {
        final MSmartDataCallback<ScanResult> cb = callback;
        handler.removeCallbacksAndMessages(null);
        unregisterScanReceiver();
        if (cb != null) {
            if (isMainThread()) {
                cb.onError(error);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(error);
                    }
                });
            }
        }
    }
}
