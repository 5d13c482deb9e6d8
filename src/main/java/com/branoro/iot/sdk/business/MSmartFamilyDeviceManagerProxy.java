/*
 * Wraps a FamilyDeviceManagerImpl behind the public MSmartFamilyDeviceManager interface and adds a
 * gate in front of most calls. Most forwarding methods run the same steps in order: log the call,
 * check the arguments (throwing IllegalArgumentException on the caller's thread), check the login
 * flag in SdkConfig, then call the delegate. That delegate call happens directly when already on
 * the main thread, or is posted to a Handler on the main looper otherwise. The delegate and that
 * Handler are the only state, and checkLoggedIn shares the Handler to deliver its not-logged-in
 * error on the main thread. A few methods skip some of these steps, as noted at each one.
 */
package com.branoro.iot.sdk.business;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.DeviceIdUtils;
import com.branoro.iot.sdk.FamilyDeviceManagerImpl;
import com.branoro.iot.sdk.SdkLogger;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;

import java.util.List;
import java.util.Map;

public class MSmartFamilyDeviceManagerProxy implements MSmartFamilyDeviceManager {
    /**
     * Receives every forwarded call; it is final and set only in the constructor, so one proxy
     * always talks to the same implementation instance.
     */
    public final MSmartFamilyDeviceManager delegate;
    /**
     * Bound to the main looper, so posted Runnables run on the main thread in the order they were
     * posted; checkLoggedIn posts its error callbacks here too.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each proxy builds its own FamilyDeviceManagerImpl rather than receiving one, so there is no
     * way to pass in a different delegate.
     */
    public MSmartFamilyDeviceManagerProxy() {
        delegate = new FamilyDeviceManagerImpl();
    }

    @Override
    public void activeDevice(final String deviceID, final String randomSign, final MSmartCallback callback) {
        SdkLogger.logDebug("activeDevice: " + deviceID);
        // Argument checks come before the login check, so a null callback or an empty id surfaces
        // as an exception on the caller's thread and never as a callback error; for example an
        // empty randomSign throws even when logged out.
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(randomSign) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // When this returns false, checkLoggedIn has already called, or queued, callback.onError,
        // so returning here is the whole logged-out handling.
        if (!checkLoggedIn(callback)) {
            return;
        }

        // On the main thread the delegate runs synchronously inside this call; otherwise it is
        // deferred to the next turn of the main looper.
        if (DeviceIdUtils.isMainThread()) {
            delegate.activeDevice(deviceID, randomSign, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.activeDevice(deviceID, randomSign, callback);
                }
            });
        }
    }

    @Override
    public void add2GDeviceByQRCode(final String qrCode, final String deviceCode, final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("add2GDeviceByQRCode: " + qrCode);
        if (TextUtils.isEmpty(qrCode) || TextUtils.isEmpty(deviceCode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.add2GDeviceByQRCode(qrCode, deviceCode, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.add2GDeviceByQRCode(qrCode, deviceCode, callback);
                }
            });
        }
    }

    @Override
    public void addDevice(final String deviceId, final String deviceName, final String randomSign, final MSmartStepDataCallback<Bundle> callback) {
        // The log line shows deviceName, which is not validated and may be null or empty; only
        // deviceId, randomSign and callback are required.
        SdkLogger.logDebug("addDevice: " + deviceName);
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(randomSign) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.addDevice(deviceId, deviceName, randomSign, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.addDevice(deviceId, deviceName, randomSign, callback);
                }
            });
        }
    }

    @Override
    public void checkOTAFirmware(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("checkOTAFirmware");
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.checkOTAFirmware(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.checkOTAFirmware(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void deleteDevice(final String deviceId, final MSmartCallback callback) {
        SdkLogger.logDebug("deleteDevice: " + deviceId);
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.deleteDevice(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.deleteDevice(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("getAllDeviceList");
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.getAllDeviceList(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getAllDeviceList(callback);
                }
            });
        }
    }

    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        SdkLogger.logDebug("getConfigureTypeByQRCode: " + qrCode);
        if (TextUtils.isEmpty(qrCode)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        return delegate.getConfigureTypeByQRCode(qrCode);
    }

    @Override
    public void getDeviceActiveInfo(final String deviceSN, final MSmartDataCallback<Bundle> callback) {
        // The serial number must be non-empty; unlike the id-based lookups it is logged without
        // its value.
        SdkLogger.logDebug("getDeviceActiveInfo");
        if (TextUtils.isEmpty(deviceSN) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeviceActiveInfo(deviceSN, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeviceActiveInfo(deviceSN, callback);
                }
            });
        }
    }

    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("getDeviceByID");
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeviceByID(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeviceByID(deviceId, callback);
                }
            });
        }
    }

    @Override
    public MSmartDeviceState getDeviceState(String deviceID) {
        SdkLogger.logDebug("getDeviceState");
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(null)) {
            return null;
        }

        return delegate.getDeviceState(deviceID);
    }

    @Override
    public void getDeviceTypeName(final String deviceTypeCode, final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("getDeviceTypeName");
        if (TextUtils.isEmpty(deviceTypeCode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeviceTypeName(deviceTypeCode, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeviceTypeName(deviceTypeCode, callback);
                }
            });
        }
    }

    @Override
    public void getFamilyDeviceList(final String familyID, final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("getFamilyDeviceList");
        if (TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.getFamilyDeviceList(familyID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getFamilyDeviceList(familyID, callback);
                }
            });
        }
    }

    @Override
    public void modifyDeviceInfo(final String deviceId, final String deviceName, final String deviceIcon, final MSmartCallback callback) {
        SdkLogger.logDebug("modifyDeviceInfo");
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.modifyDeviceInfo(deviceId, deviceName, deviceIcon, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyDeviceInfo(deviceId, deviceName, deviceIcon, callback);
                }
            });
        }
    }

    @Override
    public void queryDeviceCurrentVer(final String deviceId, final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("queryDeviceCurrentVer");
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceCurrentVer(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceCurrentVer(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void queryDeviceOTAVersion(final String deviceId, final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("queryDeviceOTAVersion");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceOTAVersion(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceOTAVersion(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void queryDeviceState(final String deviceID, final boolean refresh, final MSmartDataCallback<MSmartDeviceState> callback) {
        SdkLogger.logDebug("queryDeviceState");
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceState(deviceID, refresh, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceState(deviceID, refresh, callback);
                }
            });

        }
    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceScanListener listener) {
        SdkLogger.logDebug("registerDeviceScanListener");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (listener != null) {
            delegate.registerDeviceScanListener(listener);
        }
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceScanListener listener) {
        SdkLogger.logDebug("removeDeviceScanListener");
        if (listener != null) {
            delegate.removeDeviceScanListener(listener);
        }
    }

    @Override
    public void resumeConfigureDevice() {
        SdkLogger.logDebug("resumeConfigureDevice");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.resumeConfigureDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.resumeConfigureDevice();
                }
            });
        }
    }

    @Override
    public void sendDataToBaseServer(final String uri, final String method, final String data, final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("sendDataToBaseServer");
        if (!checkLoggedIn(null)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.sendDataToBaseServer(uri, method, data, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.sendDataToBaseServer(uri, method, data, callback);
                }
            });
        }
    }

    @Override
    public void sendDeviceData(final String deviceID, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        SdkLogger.logDebug("sendDeviceData");
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.sendDeviceData(deviceID, data, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.sendDeviceData(deviceID, data, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String deviceCode, final int configureType, final String ssid, final String password, final Bundle additionalInfo, final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("startConfigureDevice");
        if (scanResult == null || TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(scanResult, deviceCode, configureType, ssid, password, additionalInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(scanResult, deviceCode, configureType, ssid, password, additionalInfo, callback);
                }
            });
        }
    }

    @Override
    public void startDeviceOTA(final String deviceId, final MSmartCallback callback) {
        SdkLogger.logDebug("startDeviceOTA");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.startDeviceOTA(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startDeviceOTA(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void startOTAUpdate(final String deviceId, final String version, final boolean force, final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("startOTAUpdate");
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(version) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.startOTAUpdate(deviceId, version, force, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startOTAUpdate(deviceId, version, force, callback);
                }
            });
        }
    }

    @Override
    public void startScan(int scanType, MSmartDataCallback<BleScanInfo> callback) {
        delegate.startScan(scanType, callback);
    }

    @Override
    public void startScanLanDevice(final int timeout, final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("startScanLanDevice");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.startScanLanDevice(timeout, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startScanLanDevice(timeout, callback);
                }
            });
        }
    }

    @Override
    public void stopAddDevice() {
        SdkLogger.logDebug("stopAddDevice");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.stopAddDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.stopAddDevice();
                }
            });
        }
    }

    @Override
    public void stopConfigureDevice() {
        SdkLogger.logDebug("stopConfigureDevice");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.stopConfigureDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.stopConfigureDevice();
                }
            });
        }
    }

    @Override
    public void stopScan() {
        delegate.stopScan();
    }

    @Override
    public void syncCloudData(final MSmartCallback callback) {
        SdkLogger.logDebug("syncCloudData");
        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.syncCloudData(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.syncCloudData(callback);
                }
            });
        }
    }

    @Override
    public void updateDeviceState(final String deviceID, final Map<String, Object> featureUpdateBundle, final MSmartDataCallback<MSmartDeviceState> callback) {
        SdkLogger.logDebug("updateDeviceState");
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.updateDeviceState(deviceID, featureUpdateBundle, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.updateDeviceState(deviceID, featureUpdateBundle, callback);
                }
            });
        }
    }

    @Override
    public void uploadDeviceProductCode(final String semiDeviceId, final String productCode, final MSmartCallback callback) {
        SdkLogger.logDebug("uploadDeviceProductCode");
        if (!checkLoggedIn(null)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.uploadDeviceProductCode(semiDeviceId, productCode, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.uploadDeviceProductCode(semiDeviceId, productCode ,callback);
                }
            });
        }
    }

    /**
     * Reads the login flag from the SdkConfig singleton on every call and returns true when logged
     * in. Otherwise it logs a warning, reports CODE_USER_NOT_LOGGED to callback.onError when a
     * callback is given, and returns false. Typed as MSmartErrorCallback so each kind of callback
     * used above can be passed in; final so subclasses cannot replace it.
     */
    public final boolean checkLoggedIn(final MSmartErrorCallback callback) {
        if (!SdkConfig.getInstance().isLoggedIn()) {
            SdkLogger.logWarn("User not login,please login first!");
            if (callback != null) {
                // On the main thread onError runs before this method returns false; off it, the
                // error is queued and arrives after the calling method has already returned.
                if (DeviceIdUtils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_USER_NOT_LOGGED, "User not login, please login first!", null));
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_USER_NOT_LOGGED, "User not login, please login first!", null));
                        }
                    });
                }

            }
            // Callers treat false as "stop now"; the one with a return value (getDeviceState)
            // turns it into null.
            return false;
        }
        return true;
    }

    @Override
    public void queryDeviceState(final String deviceID, final boolean refresh, final Map<String, Object> deviceStatusBundle, final MSmartDataCallback<MSmartDeviceState> callback) {
        SdkLogger.logDebug("queryDeviceState");
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceState(deviceID, refresh, deviceStatusBundle, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceState(deviceID, refresh, deviceStatusBundle, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDevice(final String deviceId, final String deviceCode, final String randomSign, final int configureType, final String ssid, final String password, final Bundle additionalInfo, final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("startConfigureDevice");
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // configure type 6102 may go without an ssid
        if (configureType != 6102 &&
                TextUtils.isEmpty(ssid)) {
            // Worked cases: configureType 6102 with a null ssid passes this check, while any other
            // type with an ssid of "" throws here, before the login check.
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(deviceId, deviceCode, randomSign, configureType, ssid, password, additionalInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(deviceId, deviceCode, randomSign, configureType, ssid, password, additionalInfo, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDevice(final String deviceId, final String deviceCode, final String randomSign, final int configureType, final String ssid, final String password, final String linkType, final int linkChannel, final Bundle additionalInfo, final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("startConfigureDevice");
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // configure type 6102 may go without an ssid
        if (configureType != 6102 &&
                TextUtils.isEmpty(ssid)) {
            // This ssid rule duplicates the one in the eight-argument overload; both must change
            // together to keep the two entry points consistent.
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLoggedIn(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(deviceId, deviceCode, randomSign, configureType, ssid, password, linkType, linkChannel, additionalInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(deviceId, deviceCode, randomSign, configureType, ssid, password, linkType, linkChannel, additionalInfo, callback);
                }
            });
        }
    }
}
