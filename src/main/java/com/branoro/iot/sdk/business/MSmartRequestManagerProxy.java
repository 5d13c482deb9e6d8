/*
 * Puts argument and login checks in front of an SdkRequestManager held in manager for device
 * activation, encryption helpers, local lists and generic HTTP requests. The synchronous getters
 * call checkLogin with no callback and return an empty list or null when no user is logged in. The
 * callback-based operations log the call, throw IllegalArgumentException for missing required
 * values or a null callback, and usually pass through checkLogin. They then call manager on the
 * main thread: directly when already there, otherwise by posting to mainHandler. getLoginSession
 * and submitHttpPostRequest reach manager without calling checkLogin.
 */
package com.branoro.iot.sdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.DeviceIdUtils;
import com.branoro.iot.sdk.SdkLogger;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.SdkRequestManager;
import com.branoro.iot.sdk.openapi.MSmartRequestManager;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MSmartRequestManagerProxy implements MSmartRequestManager {


    /**
     * One SdkRequestManager is created per proxy. Every forwarded call, synchronous or posted,
     * uses this same instance.
     */
    public final MSmartRequestManager manager = new SdkRequestManager();

    /**
     * The handler is bound to the main looper. Every posted operation and every not-logged-in
     * error raised off the main thread is queued here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public String getLoginSession() {
        // The call is passed straight through with no login check, so it can be made in any login
        // state.
        return manager.getLoginSession();
    }

    @Override
    public List<Bundle> getDeviceListFromLocal() {

        // With a null callback, checkLogin only logs. A new empty ArrayList is returned each time,
        // so callers can iterate without a null check and changing the list affects nothing else.
        if (!checkLogin(null)) {
            return new ArrayList<>();
        }

        return manager.getDeviceListFromLocal();
    }

    @Override
    public List<Bundle> getFamilyListFromLocal() {

        if (!checkLogin(null)) {
            return new ArrayList<>();
        }

        return manager.getFamilyListFromLocal();
    }

    @Override
    public String decodeByAESByDataKey(String data) {

        // When logged out this returns null without throwing. data is not checked here and goes to
        // manager as given.
        if (!checkLogin(null)) {
            return null;
        }

        return manager.decodeByAESByDataKey(data);
    }

    @Override
    public String encodeByAESByDataKey(String data) {

        // This mirrors decodeByAESByDataKey: a logged-out caller gets null, and data is not
        // checked here.
        if (!checkLogin(null)) {
            return null;
        }

        return manager.encodeByAESByDataKey(data);
    }

    @Override
    public void activeDeviceByActiveCode(
            final String productId,
            final String deviceId,
            final String cuc,
            final String deviceType,
            final String code,
            final String sn,
            final String applianceList,
            final String macIdHead,
            final String wifiVersion,
            final String extraInfo,
            final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("activeDeviceByActiveCode");

        // deviceId, productId, applianceList and macIdHead are required. cuc, deviceType, code,
        // sn, wifiVersion and extraInfo may be null or empty. The check runs before the login
        // gate, so a missing required value throws even for a logged-out caller.
        if (TextUtils.isEmpty(deviceId) ||
                TextUtils.isEmpty(productId) ||
                TextUtils.isEmpty(applianceList) ||
                TextUtils.isEmpty(macIdHead)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            // Arguments are forwarded in declared order, with code before sn, to the overload that
            // takes extraInfo.
            manager.activeDeviceByActiveCode(
                    productId,
                    deviceId,
                    cuc,
                    deviceType,
                    code,
                    sn,
                    applianceList,
                    macIdHead,
                    wifiVersion,
                    extraInfo,
                    callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.activeDeviceByActiveCode(
                            productId,
                            deviceId,
                            cuc,
                            deviceType,
                            code,
                            sn,
                            applianceList,
                            macIdHead,
                            wifiVersion,
                            extraInfo,
                            callback);
                }
            });
        }
    }

    @Override
    public void activeDeviceByActiveCode(
            final String productId,
            final String deviceId,
            final String cuc,
            final String deviceType,
            final String sn,
            final String code,
            final String applianceList,
            final String macIdHead,
            final String wifiVersion,
            final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("activeDeviceByActiveCode");

        // This overload requires productId, code and applianceList, and leaves deviceId and
        // macIdHead optional. Its parameter list puts sn before code, the reverse of the
        // eleven-argument form, so callers moving between the two must swap those positions.
        if (TextUtils.isEmpty(productId) ||
                TextUtils.isEmpty(code) ||
                TextUtils.isEmpty(applianceList)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            // sn and code are forwarded in this overload's own order, with sn first.
            manager.activeDeviceByActiveCode(
                    productId,
                    deviceId,
                    cuc,
                    deviceType,
                    sn,
                    code,
                    applianceList,
                    macIdHead,
                    wifiVersion,
                    callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.activeDeviceByActiveCode(
                            productId,
                            deviceId,
                            cuc,
                            deviceType,
                            sn,
                            code,
                            applianceList,
                            macIdHead,
                            wifiVersion,
                            callback);
                }
            });
        }
    }

    @Override
    public void activeDeviceBySN(
            final String productId,
            final String deviceId,
            final String cuc,
            final String deviceType,
            final String sn,
            final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("activeDeviceBySN");

        // productId, deviceId, cuc and sn are all required. deviceType may be null or empty.
        if (TextUtils.isEmpty(productId) ||
                TextUtils.isEmpty(deviceId) ||
                TextUtils.isEmpty(cuc) ||
                TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.activeDeviceBySN(
                    productId,
                    deviceId,
                    cuc,
                    deviceType,
                    sn,
                    callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.activeDeviceBySN(
                            productId,
                            deviceId,
                            cuc,
                            deviceType,
                            sn,
                            callback);
                }
            });
        }
    }

    @Override
    public void activeDeviceBySN(
            final String productId,
            final String deviceId,
            final String cuc,
            final String deviceType,
            final String sn,
            final Bundle extras,
            final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("activeDeviceBySN");

        // The required set is the same as the overload without extras. extras may be null and is
        // forwarded untouched.
        if (TextUtils.isEmpty(productId) ||
                TextUtils.isEmpty(deviceId) ||
                TextUtils.isEmpty(cuc) ||
                TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.activeDeviceBySN(
                    productId,
                    deviceId,
                    cuc,
                    deviceType,
                    sn,
                    extras,
                    callback);
        } else {
            // The extras Bundle is captured by reference, so changes the caller makes to it before
            // the posted call runs are seen by manager.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.activeDeviceBySN(
                            productId,
                            deviceId,
                            cuc,
                            deviceType,
                            sn,
                            extras,
                            callback);
                }
            });
        }
    }

    @Override
    public void activeDeviceByActiveCode(
            final String appID,
            final String applianceLocaID,
            final String deviceName,
            final String homeId,
            final String sn8,
            final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("activeDeviceByActiveCode");

        // appID, applianceLocaID, homeId and sn8 are required. deviceName may be null.
        if (TextUtils.isEmpty(appID) ||
                TextUtils.isEmpty(applianceLocaID) ||
                TextUtils.isEmpty(homeId) ||
                TextUtils.isEmpty(sn8)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.activeDeviceByActiveCode(
                    appID,
                    applianceLocaID,
                    deviceName,
                    homeId,
                    sn8,
                    callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.activeDeviceByActiveCode(
                            appID,
                            applianceLocaID,
                            deviceName,
                            homeId,
                            sn8,
                            callback);
                }
            });
        }
    }

    @Override
    public void activeDeviceBySN(
            final String appID,
            final String applianceLocaID,
            final String deviceName,
            final String sn8,
            final Bundle ssids,
            final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("activeDeviceBySN");

        // appID, applianceLocaID and sn8 are required. deviceName and the ssids Bundle are
        // optional and forwarded as given.
        if (TextUtils.isEmpty(appID) ||
                TextUtils.isEmpty(applianceLocaID) ||
                TextUtils.isEmpty(sn8)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.activeDeviceBySN(
                    appID,
                    applianceLocaID,
                    deviceName,
                    sn8,
                    ssids,
                    callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.activeDeviceBySN(
                            appID,
                            applianceLocaID,
                            deviceName,
                            sn8,
                            ssids,
                            callback);
                }
            });
        }
    }

    @Override
    public void submitGetRequest(final String serviceUrl, final Map<String, String> params,
                                 final MSmartDataCallback<String> callback) {

        SdkLogger.logDebug("getUserInfo");

        // Only the callback is validated. serviceUrl and params reach manager even when null or
        // empty.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.submitGetRequest(serviceUrl, params, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.submitGetRequest(serviceUrl, params, callback);
                }
            });
        }
    }


    /**
     * 功能简介：提交post请求
     */
    @Override
    public void submitHttpPostRequest(final String serviceUrl, final Map<String, String> params,
                                      final MSmartDataCallback<String> callback) {

        SdkLogger.logDebug("getUserInfo");

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // There is no login gate here: the request goes to manager.submitPostRequest whether or
        // not a user is logged in. Only a null callback is rejected.
        if (DeviceIdUtils.isMainThread()) {
            manager.submitPostRequest(serviceUrl, params, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.submitPostRequest(serviceUrl, params, callback);
                }
            });
        }
    }

    @Override
    public void submitPostRequest(final String serviceUrl, final Map<String, String> params,
                                  final MSmartDataCallback<String> callback) {

        SdkLogger.logDebug("getUserInfo");

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // This path is gated by login, and it reaches the same manager.submitPostRequest as
        // submitHttpPostRequest.
        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.submitPostRequest(serviceUrl, params, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.submitPostRequest(serviceUrl, params, callback);
                }
            });
        }
    }

    /**
     * 功能简介：提交post请求，参数包括文件参数。
     */
    @Override
    public void submitUploadFileRequest(final String serviceUrl,
                                        final Map<String, String> params,
                                        final Map<String, File> files,
                                        final MSmartDataCallback<String> callback) {

        SdkLogger.logDebug("getUserInfo");

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // Neither params nor files is checked here. Both maps, including their File entries, go to
        // manager as given.
        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.submitUploadFileRequest(serviceUrl, params, files, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.submitUploadFileRequest(serviceUrl, params, files, callback);
                }
            });
        }
    }

    /**
     * Called with null by the synchronous getters, where a logged-out state only logs and returns
     * false. Called with a callback by the asynchronous operations, where it also sends
     * CODE_USER_NOT_LOGGED to that callback on the main thread.
     */
    public final boolean checkLogin(final MSmartErrorCallback callback) {

        if (!SdkConfig.getInstance().isLoggedIn()) {
            SdkLogger.logWarn("User not login,please login first!");
            if (callback != null) {
                if (DeviceIdUtils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(
                            MSmartErrorCode.CODE_USER_NOT_LOGGED, "User not login, please login first!", null));
                } else {
                    // On a background thread, false is returned before onError runs. The calling
                    // operation stops at once, and the error arrives later on the main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new MSmartErrorMessage(
                                    MSmartErrorCode.CODE_USER_NOT_LOGGED, "User not login, please login first!", null));
                        }
                    });
                }

            }
            return false;
        }

        return true;
    }
}
