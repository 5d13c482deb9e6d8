/*
 * Collects devices reported by the shared DeviceScanner for a fixed window, then hands the
 * de-duplicated list to a callback on the main thread. run() registers the instance listener and
 * starts scanning, and the main-thread handler fires message 1 after timeout milliseconds.
 * handleTaskMessage then stops collecting, unregisters the listener and reports what was gathered.
 */
package com.branoro.iot.sdk;

import android.os.Message;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 局域网设备搜索器
 *
 */
public class DeviceSearchTask extends MessageHandlerTask {

    /**
     * Keyed by device SN, so a device reported twice keeps only its latest scan result.
     */
    public final Map<String, DeviceScanResult> devicesByKey;
    public volatile MSmartDataCallback<List<DeviceScanResult>> callback;
    public final int timeout;
    public volatile boolean running;
    public final DeviceSearcher.LanDeviceFilter discoveryConfig;

    public static final DeviceScanner.ScanListener EMPTY_LISTENER = new DeviceScanner.ScanListener() {
        @Override
        public void onDeviceFound(DeviceScanResult device) {

        }
    };

    public DeviceScanner.ScanListener listener = new DeviceScanner.ScanListener() {
        @Override
        public void onDeviceFound(DeviceScanResult device) {
            // Results arriving before run() or after the deadline are dropped; a null filter
            // accepts every device.
            if(running) {
                if(discoveryConfig == null || discoveryConfig.accept(device))
                devicesByKey.put(device.getDeviceSN(), device);
            }
        }
    };

    public DeviceSearchTask(DeviceSearcher.LanDeviceFilter discoveryConfig, int timeout) {
        this.discoveryConfig = discoveryConfig;
        this.timeout = timeout;
        devicesByKey = new HashMap<>();
    }

    @Override
    public void finalize() throws Throwable {
        DeviceScanner.getInstance().removeListener(listener);
        super.finalize();
    }

    @Override
    public void run() {
        devicesByKey.clear();
        // The timeout value selects the mode: a positive value collects for that many
        // milliseconds; 0 removes EMPTY_LISTENER and starts the scanner; -1 adds EMPTY_LISTENER
        // and starts it; anything below -1 removes EMPTY_LISTENER and stops the scanner. Only the
        // positive mode sets running and so ever reports to the callback.
        if (timeout > 0) {
            running = true;
            DeviceScanner.getInstance().removeListener(EMPTY_LISTENER);
            DeviceScanner.getInstance().addListener(listener);
            DeviceScanner.getInstance().start();
            handler.sendEmptyMessageDelayed(1, timeout);
        } else if (timeout == 0) {
            DeviceScanner.getInstance().removeListener(EMPTY_LISTENER);
            DeviceScanner.getInstance().start();
        } else if (timeout == -1) {
            DeviceScanner.getInstance().addListener(EMPTY_LISTENER);
            DeviceScanner.getInstance().start();
        } else if (timeout < -1) {
            DeviceScanner.getInstance().removeListener(EMPTY_LISTENER);
            DeviceScanner.getInstance().stop();
        }
    }

    public void setCallback(MSmartDataCallback<List<DeviceScanResult>> callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleTaskMessage(Message message) {
        if (message.what == 1 && running) {
            running = false;
            DeviceScanner.getInstance().removeListener(listener);
            if (callback != null) {
                // A copy of the values is passed, so a later clear by run() does not alter the
                // list the callback holds.
                callback.onComplete(new ArrayList<>(devicesByKey.values()));
            }
            return true;
        }
        return super.handleTaskMessage(message);
    }

}
