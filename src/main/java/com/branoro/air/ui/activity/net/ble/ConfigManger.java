/*
 * Keeps one lazily created instance that owns the found appliances, the Wi-Fi scan results and a
 * single ConfigBean shared by the screens of the add flow. A BLE scan starts with
 * startScanBleDevices and ends on an SDK error, on the local timer or on stopScanBleDevices. Scan
 * results are posted to the main looper before they touch the list. startConfig stops any scan
 * first, then passes each SDK step, the completion and any error to every registered CallBack.
 */
package com.branoro.air.ui.activity.net.ble;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.beans.Wifi;
import com.branoro.air.ui.tools.WifiSearcher;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.common.MSmartConstant;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Bluetooth quick add: scans through the SDK for appliances waiting to be set up and for the phone's Wi-Fi
 * networks, then hands one appliance the home Wi-Fi (ConfigBean) through the SDK's Wi-Fi+BLE configuration. Every
 * registered CallBack hears each phase.
 */
public class ConfigManger {

    /**
     * Serves as both the SDK scan length and, times 1000, the local timer (30 × 1000L = 30000 ms),
     * so the scan stops here even if the SDK never reports an end.
     */
    private static final int BLE_SCAN_SECONDS = 30;

    private static ConfigManger sInstance;

    private final List<CallBack> mCallBacks = new ArrayList<>();
    private final List<BleScanInfo> mBleInfoList = new ArrayList<>();
    private final List<Wifi> mWifiList = new ArrayList<>();
    private final ConfigBean mConfigBean = new ConfigBean();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks cancels exactly the timeout that
     * startScanBleDevices posted.
     */
    private final Runnable mScanEnd = this::stopScanBleDevices;
    /**
     * True from startScanBleDevices until the first stopScanBleDevices; found drops results
     * outside that window, and the stop work runs only once per scan.
     */
    private boolean mScanning;

    public static synchronized ConfigManger getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManger();
        }
        return sInstance;
    }

    /**
     * Returns the live list; callers register and unregister by adding to and removing from it
     * directly.
     */
    public List<CallBack> getCallBacks() {
        return mCallBacks;
    }

    public void removeAllCallbacks() {
        mCallBacks.clear();
    }

    public ConfigBean getConfigBean() {
        return mConfigBean;
    }

    public List<BleScanInfo> getBleInfoList() {
        return mBleInfoList;
    }

    public List<Wifi> getWifiList() {
        return mWifiList;
    }

    /**
     * Notifications loop over a copy, so a callback that removes itself or clears the list during
     * the loop does not cause ConcurrentModificationException.
     */
    private List<CallBack> callBacks() {
        return new ArrayList<>(mCallBacks);
    }

    /**
     * Scans for BLE_SCAN_SECONDS; each appliance found for the first time is told with onBleScanDone.
     */
    public void startScanBleDevices() {
        // Cancels a timeout left by an earlier scan, so a restart is not cut short by the old
        // timer.
        mHandler.removeCallbacks(mScanEnd);
        mScanning = true;
        for (CallBack callBack : callBacks()) {
            callBack.onBleScanStart();
        }
        MSmartSDKHelper.getUserDeviceManager().startScan(BLE_SCAN_SECONDS, new MSmartDataCallback<BleScanInfo>() {
            @Override
            public void onComplete(final BleScanInfo info) {
                // Posting to the main looper means found changes mBleInfoList on the main thread.
                mHandler.post(() -> found(info));
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                // An SDK scan error ends the scan the same way the timeout does, so callbacks
                // still get onBleScanStop and onScanDone.
                mHandler.post(ConfigManger.this::stopScanBleDevices);
            }
        });
        mHandler.postDelayed(mScanEnd, BLE_SCAN_SECONDS * 1000L);
    }

    private void found(BleScanInfo info) {
        // Results that arrive after the scan stopped are dropped, including posts that were
        // already queued when it stopped.
        if (info == null || !mScanning) {
            return;
        }
        // Duplicates are matched by MAC only. A result with a null MAC never matches, so two
        // null-MAC reports of the same appliance are both added.
        for (BleScanInfo known : mBleInfoList) {
            if (known.getMac() != null && known.getMac().equals(info.getMac())) {
                return;
            }
        }
        // The list is not cleared when a new scan starts, so entries from earlier scans stay until
        // startConfig removes a configured one.
        mBleInfoList.add(info);
        for (CallBack callBack : callBacks()) {
            callBack.onBleScanDone();
        }
    }

    public void stopScanBleDevices() {
        mHandler.removeCallbacks(mScanEnd);
        // A repeated call only cancels the timer, so the SDK stopScan and the callbacks run once
        // per scan.
        if (!mScanning) {
            return;
        }
        mScanning = false;
        MSmartSDKHelper.getUserDeviceManager().stopScan();
        for (CallBack callBack : callBacks()) {
            // Each callback gets onBleScanStop, then onScanDone.
            callBack.onBleScanStop();
            callBack.onScanDone();
        }
    }

    public void startScanWifiList() {
        new WifiSearcher(App.getInstance(), new WifiSearcher.SearchWifiListener() {
            @Override
            public void onSearchWifiSuccess(List<ScanResult> results) {
                // A successful search replaces the whole list. A failure keeps the previous list
                // but still sends onWifiScanDone, so the callback alone does not tell the two
                // outcomes apart.
                mWifiList.clear();
                for (ScanResult result : results) {
                    Wifi wifi = new Wifi();
                    wifi.setScanResult(result);
                    mWifiList.add(wifi);
                }
                for (CallBack callBack : callBacks()) {
                    callBack.onWifiScanDone();
                }
            }

            @Override
            public void onSearchWifiFailed(WifiSearcher.ErrorType type) {
                for (CallBack callBack : callBacks()) {
                    callBack.onWifiScanDone();
                }
            }
        }).search();
    }

    /**
     * Hands the appliance the home Wi-Fi of the ConfigBean (name, password, security). The steps reach
     * onStepChanged; the added appliance is kept in the ConfigBean before onConfigDone. An error reaches
     * onConfigError; unless it asks for the Wi-Fi password again (12802, 14850, 13059) onConfigFail follows.
     */
    public void startConfig(BleScanInfo info) {
        // Stopping first also sends onBleScanStop and onScanDone if a scan was running.
        stopScanBleDevices();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceName", info.name);
        // The Wi-Fi name, password and security type are read from the shared ConfigBean, so they
        // must be filled before this call; info.name goes both as an argument and in params.
        MSmartSDKHelper.getUserDeviceManager().startConfigureDevice(mConfigBean.getRouterSSID(), mConfigBean.getWifiPd(),
                mConfigBean.getCapabilities(), MSmartConstant.CONFIGURE_TYPE_WIFI_BLE, info.name,
                new MSmartStepDataCallback<Bundle>() {
                    @Override
                    public void onStepChanged(int step, int optional, Bundle bundle) {
                        for (CallBack callBack : callBacks()) {
                            callBack.onStepChanged(step, optional, bundle);
                        }
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        ApplianceInfo appliance = new ApplianceInfo();
                        appliance.setApplianceId(bundle.getString("deviceID"));
                        appliance.setName(bundle.getString("deviceName"));
                        appliance.setApplianceType(bundle.getString("deviceType"));
                        appliance.setApplianceSN(bundle.getString("deviceSN"));
                        // A missing isOnline key reads as false, and missing string keys give null
                        // fields.
                        appliance.setOnlineStatus(bundle.getBoolean("isOnline"));
                        mConfigBean.setApplianceInfo(appliance);
                        mConfigBean.setDeviceId(appliance.getApplianceId());
                        // Removal uses the same info object that was passed in. The app's device
                        // list is then refreshed before any callback hears onConfigDone.
                        mBleInfoList.remove(info);
                        App.getInstance().updateSDKDeviceList(null);
                        for (CallBack callBack : callBacks()) {
                            callBack.onConfigDone();
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage error) {
                        int code = error.getErrorCode();
                        for (CallBack callBack : callBacks()) {
                            callBack.onConfigError(error);
                            // Each callback gets onConfigError before any onConfigFail; code
                            // 12802, for example, gives onConfigError alone.
                            if (code != 12802 && code != 14850 && code != 13059) {
                                callBack.onConfigFail();
                            }
                        }
                    }
                }, params);
    }

    public void stopConfig() {
        // Only asks the SDK to stop: no callback is sent, and the ConfigBean keeps what it held.
        MSmartSDKHelper.getUserDeviceManager().stopConfigureDevice();
    }
}
