/*
 * Base for one step of device configuration: each subclass implements start, running check and
 * cancel, and reports through an MSmartStepDataCallback while the shared state, main-thread
 * handler and stepCallback fields hold its progress. A nested StepMonitor gathers a JSON
 * diagnostic report while active: startMonitoring opens a fresh report, onStepBegin registers a
 * scan listener and appends Wi-Fi connection, access point scan or device broadcast details
 * depending on the step, onStepEnd keeps or drops the listener, and stopMonitoring discards the
 * report and returns the elapsed time. Read the report with getReport before stopMonitoring, which
 * sets it to null.
 */
package com.branoro.iot.sdk;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for all config step. It provides some basic props and methods that all child step can use.
 *
 */
public abstract class BaseConfigStep implements BaseListener {
    public enum ConfigState {
        STATE_IDLE, STATE_RUNNING, STATE_WAITING, STATE_ERROR, STATE_COMPLETE
    }

    /**
     * Declared volatile so a state written on one thread is seen by other threads calling
     * getState.
     */
    public volatile ConfigState state;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DeviceTypeNameDao deviceTypeNameDao = DatabaseManager.getInstance().getDeviceTypeNameDao();
    public volatile MSmartStepDataCallback<Bundle> stepCallback;
    /**
     * Read by StepMonitor.onStepBegin: when it equals 1, the FIND_DEVICE_IN_ROUTER step also
     * records the access point scan list.
     */
    public int routerState;

    public final ConfigState getState() {
        return state;
    }

    public final BaseConfigStep.StepMonitor monitor= new BaseConfigStep.StepMonitor();

    public abstract boolean startConfig(ContextHolder initialParams, MSmartStepDataCallback<Bundle> callback);

    public abstract boolean isRunning();

    public abstract void cancel();

    public MSmartErrorMessage buildError(int errorCode, int subErrorCode, String errorMessage, Bundle extraMessage) {
        MSmartErrorMessage error = new MSmartErrorMessage();
        error.setErrorCode(errorCode).setSubErrorCode(subErrorCode).setErrorMessage(errorMessage).setExtras(extraMessage);
        return error;
    }



    /**
     * Passes errorCode as the sub-error code too, so both fields carry the same value; for example
     * 5 gives error 5 and sub-error 5.
     */
    public MSmartErrorMessage buildErrorWithCode(int errorCode, String errorMessage, Bundle extraMessage) {
        return buildError(errorCode, errorCode, errorMessage, extraMessage);
    }

    public class StepMonitor {
        public volatile boolean active;

        public long startTime;
        public JSONObject report;
        /**
         * Keyed by device serial number, so a later broadcast from the same device replaces its
         * earlier entry instead of adding a duplicate.
         */
        public Map<String, DeviceScanResult> scanResults = new HashMap<>();
        public DeviceScanner.ScanListener scanCallback = new DeviceScanner.ScanListener() {
            @Override
            public void onDeviceFound(DeviceScanResult result) {
                // Results arriving while inactive are dropped, because the listener may still be
                // registered with DeviceScanner until removed.
                if (active) {
                    // add new result into the map
                    scanResults.put(result.getDeviceSN(), result);
                }
            }
        };

        /**
         * add connection info.
         */
        public final void addConnectionInfo() {
            WifiInfo wifiInfo = NetworkManager.getInstance().getWifiManagerHelper().getConnectionInfo();
            if (wifiInfo != null) {
                // Failures inside this block, including a null report when monitoring is inactive,
                // are caught and printed, so reporting does not abort the step.
                try {
                    JSONObject jsonObject = new JSONObject();
                    String state = wifiInfo.getSupplicantState() == null ? "none": wifiInfo.getSupplicantState().name();
                    jsonObject.put("SSID", wifiInfo.getSSID()).put("BSSID", wifiInfo.getBSSID()).put("State", state).put("RSSI", wifiInfo.getRssi());
                    report.put("Connection", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * add scan result info
         */
        public final void addApScanInfo() {
            try {
                // One object per visible access point with its SSID, capabilities string and
                // signal level; the whole list replaces any earlier ApScanResults entry in the
                // report.
                List<ScanResult> scanResults = NetworkManager.getInstance().getWifiManagerHelper().getScanResults();
                JSONArray jsonArray = new JSONArray();
                for (ScanResult result : scanResults) {
                    JSONObject jo = new JSONObject();
                    jo.put("SSID", result.SSID).put("cap", result.capabilities).put("level", result.level);
                    jsonArray.put(jo);
                }
                report.put("ApScanResults", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * add broadcast info
         */
        public final void addBroadcastInfo() {
            try {
                JSONArray jsonArray = new JSONArray();
                for (DeviceScanResult result : scanResults.values()) {
                    JSONObject jo = new JSONObject();
                    jo.put("devSSID", result.getDeviceSSID()).put("devID", result.getDeviceID()).put("devType", result.getDeviceType()).put("randomStr", result.getRandomCode()).put("udpVersion", result.getUdpVersion());
                    jsonArray.put(jo);
                }
                report.put("BroadcastReceive", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public JSONObject getReport() {
            return report;
        }

        public void startMonitoring() {
            // Calling again while active keeps the current report, map and start time instead of
            // restarting them.
            if (!active) {
                active = true;
                report = new JSONObject();
                scanResults.clear();
                startTime = System.currentTimeMillis();
            }
        }

        public long stopMonitoring() {
            // Returns elapsed milliseconds since startMonitoring, or 0 when monitoring was not
            // active; started at 1000 and stopped at 4500 gives 3500.
            if (active) {
                active = false;
                report = null;
                DeviceScanner.getInstance().removeListener(scanCallback);
                scanResults.clear();
                return System.currentTimeMillis() - startTime;
            }
            return 0;
        }

        public void onStepBegin(MSmartDeviceConfigStep step) {
            if (active) {
                DeviceScanner.getInstance().addSlowListener(scanCallback);
                addConnectionInfo();
                // CONFIG adds nothing beyond the connection info; FIND_DEVICE_IN_ROUTER adds the
                // AP list only when routerState is 1, then the collected broadcasts.
                switch (step) {
                    case CONNECT_ROUTER:
                        addApScanInfo();
                        break;
                    case RECONNECT_ROUTER:
                        addApScanInfo();
                        break;
                    case CONNECT_DEVICE_AP:
                        addApScanInfo();
                        break;
                    case FIND_DEVICE_IN_AP:
                        addBroadcastInfo();
                        break;
                    case CONFIG:
                        break;
                    case FIND_DEVICE_IN_ROUTER:
                        if (1 == routerState) {
                            addApScanInfo();
                        }
                        addBroadcastInfo();
                }
            }
        }

        public void onStepEnd(MSmartDeviceConfigStep step) {
            if (active) {
                // The two device-finding steps clear the map and re-register the listener so
                // collection keeps running into the next step; every other step unregisters it and
                // empties the map.
                switch (step) {
                    case FIND_DEVICE_IN_ROUTER:
                    case FIND_DEVICE_IN_AP:
                        scanResults.clear();
                        DeviceScanner.getInstance().addSlowListener(scanCallback);
                        break;
                    default:
                        DeviceScanner.getInstance().removeListener(scanCallback);
                        if (scanResults.size() > 0) {
                            scanResults.clear();
                        }
                        break;
                }
            }
        }
    }
}
