package com.branoro.air.ui.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * One Wi-Fi scan: asks the system to scan and hands the results to the listener on the main thread. When the
 * system refuses a new scan (it throttles them) the last results are used.
 */
public class WifiSearcher {

    private static final long TIMEOUT_MS = 15000;

    public enum ErrorType {
        NO_WIFI_FOUND, SEARCH_WIFI_TIMEOUT
    }

    public interface SearchWifiListener {
        void onSearchWifiSuccess(List<ScanResult> results);

        void onSearchWifiFailed(ErrorType type);
    }

    private final Context context;
    private final SearchWifiListener listener;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 15 s without a results broadcast reports SEARCH_WIFI_TIMEOUT.
     */
    private final Runnable timeout = () -> finish(null);
    private BroadcastReceiver receiver;

    public WifiSearcher(Context context, SearchWifiListener listener) {
        // The receiver is registered on the application context, so it is not tied to the caller's
        // lifetime.
        this.context = context.getApplicationContext();
        this.listener = listener;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void search() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                finish(wifiManager.getScanResults());
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        handler.postDelayed(timeout, TIMEOUT_MS);
        if (!wifiManager.startScan()) {
            // Posted rather than called, so the listener never runs inside search().
            handler.post(() -> finish(wifiManager.getScanResults()));
        }
    }

    /** results null means the scan timed out. */
    private void finish(List<ScanResult> results) {
        // Only the first of broadcast, timeout or refused-scan post gets through, because later
        // ones find receiver null.
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
        handler.removeCallbacks(timeout);
        if (results == null) {
            listener.onSearchWifiFailed(ErrorType.SEARCH_WIFI_TIMEOUT);
        } else if (results.isEmpty()) {
            // The scan finished but found nothing in range.
            listener.onSearchWifiFailed(ErrorType.NO_WIFI_FOUND);
        } else {
            listener.onSearchWifiSuccess(results);
        }
    }
}
