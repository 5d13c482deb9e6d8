/*
 * Wraps a device-manager implementation so that calls are checked first and, for most methods, run
 * on the Android main thread. A typical method logs its name, checks its arguments and throws
 * IllegalArgumentException on bad input, then asks checkLoggedIn whether a user session exists,
 * and only then forwards to the delegate. The delegate call runs inline when the caller is already
 * on the main thread, and is otherwise posted to the main looper through mainHandler. A missing
 * login is reported through the caller's error callback, not thrown, and some device-state methods
 * also require test mode in SdkConfig. A few methods skip parts of this path: startScan and
 * stopScan forward directly, and the listener-removal and configure resume/stop methods skip the
 * login check.
 */
package com.branoro.iot.sdk.business;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.DeviceIdUtils;
import com.branoro.iot.sdk.SdkLogger;
import com.branoro.iot.sdk.MSmartUserDeviceManagerImpl;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartCountryChannel;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartTimeZone;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主线程调用封装代理
 */
public class MSmartUserDeviceManagerProxy implements MSmartUserDeviceManager {



    /**
     * Handler bound to the main looper, created once per proxy. It is the only way
     * background-thread calls and deferred login errors reach the main thread. All of its work
     * goes to that one looper, so Runnables posted from the same thread run in the order they were
     * posted.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The implementation that does the real work. Every forwarded call reaches it with the
     * caller's arguments unchanged and in the same order. The proxy makes no copies of arrays,
     * lists or maps on the way.
     */
    public final MSmartUserDeviceManager delegate;
    public MSmartUserDeviceManagerProxy() {
        // The delegate is fixed here and never replaced. Every call made through one proxy
        // therefore shares whatever state this single implementation object keeps.
        delegate = new MSmartUserDeviceManagerImpl();
    }

    /**
     * Argument checks come first and throw on the caller's thread, so an empty id or a null
     * callback fails even when no user is logged in. TextUtils.isEmpty treats both null and "" as
     * empty.
     */
    @Override
    public void activeDevice(final String deviceId, final MSmartCallback callback) {
        SdkLogger.logDebug( "activeDevice: " + deviceId);

        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // When checkLoggedIn returns false it has already delivered or queued the not-logged-in
        // error for this callback. Returning here is all that is left, and the delegate is never
        // called.
        if (!checkLoggedIn(callback)) {
            return;
        }
        // On the main thread the delegate runs inline and has finished by the time this method
        // returns. Such an inline call can run before Runnables that were posted earlier from
        // other threads but have not run yet.
        if (DeviceIdUtils.isMainThread()) {
            delegate.activeDevice(deviceId, callback);
        } else {
            // From any other thread the call is posted and this method returns at once, before the
            // delegate has run. The login check above ran on the calling thread at call time, and
            // the posted Runnable does not repeat it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.activeDevice(deviceId, callback);
                }
            });
        }
    }

    /**
     * Only deviceId, deviceType, deviceSubType and the callback are required. param1 and param2
     * are not validated and may be null or empty. All six values are forwarded in the same order.
     */
    @Override
    public void activeDevice(
            final String deviceId,
            final String deviceType,
            final String deviceSubType,
            final String param1,
            final String param2,
            final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug( "activeDevice: "
                + deviceId + " ,deviecType"
                + deviceType + " ,deviceSubType"
                + deviceSubType
        );

        // The three ids are checked together. For example, deviceType "" throws before the login
        // check, even when deviceId and deviceSubType are set.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceType)
                || TextUtils.isEmpty(deviceSubType) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.activeDevice(deviceId, deviceType, deviceSubType, param1,param2, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.activeDevice(deviceId, deviceType, deviceSubType,param1,param2, callback);
                }
            });
        }
    }

    /**
     * The step-data callback and deviceID are required. additionInfo is not checked, so it may be
     * null or empty and is forwarded as given.
     */
    @Override
    public void addDevice(
            final String deviceID,
            final String additionInfo,
            final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("addDevice");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.addDevice(deviceID, additionInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.addDevice(deviceID, additionInfo, callback);
                }
            });
        }
    }

    /**
     * Both deviceID and applyInfo must be non-empty. For example, applyInfo "" throws
     * IllegalArgumentException before any login check, whatever the deviceID.
     */
    @Override
    public void applyDevice(
            final String deviceID,
            final String applyInfo,
            final MSmartCallback callback) {
        SdkLogger.logDebug( "applyDevice: " + applyInfo +  "  deviceID:" + deviceID);

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(applyInfo) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.applyDevice(deviceID, applyInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.applyDevice(deviceID, applyInfo, callback);
                }
            });
        }
    }

    /**
     * Only deviceID is checked here; the callback may be null. If it is null and no user is logged
     * in, checkLoggedIn only logs a warning, and the call ends with no notice to the caller.
     */
    @Override
    public void checkOTAFirmware(
            final String deviceID,
            final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug( "checkOTAFirmware");

        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.checkOTAFirmware(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.checkOTAFirmware(deviceID, callback);
                }
            });
        }
    }

    /**
     * Same required fields as applyDevice. The approved flag is a primitive, so it needs no check
     * and is forwarded as true or false.
     */
    @Override
    public void confirmDeviceApply(
            final String deviceID,
            final String applyInfo,
            final boolean approved,
            final MSmartCallback callback) {
        SdkLogger.logDebug( "confirmDeviceApply: " + applyInfo +  "  deviceID:" + deviceID);

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(applyInfo) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.confirmDeviceApply(deviceID, applyInfo, approved, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.confirmDeviceApply(deviceID, applyInfo, approved, callback);
                }
            });
        }
    }

    /**
     * deviceID, inviteInfo and the callback are required. The accepted flag is passed through
     * unchanged, and inviteInfo is validated before login, so an empty value throws even when
     * logged out.
     */
    @Override
    public void confirmDeviceInvitation(
            final String deviceID,
            final String inviteInfo,
            final boolean accepted,
            final MSmartCallback callback) {
        SdkLogger.logDebug( "confirmDeviceInvitation: " + inviteInfo +  "  deviceID:" + deviceID);

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(inviteInfo) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.confirmDeviceInvitation(deviceID, inviteInfo, accepted, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.confirmDeviceInvitation(deviceID, inviteInfo, accepted, callback);
                }
            });
        }
    }

    /**
     * Needs a non-empty deviceID and a callback. Errors from the delete itself come from the
     * delegate, and the proxy only reports a missing login.
     */
    @Override
    public void deleteDevice(
            final String deviceID, final MSmartCallback callback) {
        SdkLogger.logDebug( "deleteDevice: " + deviceID);

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.deleteDevice(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.deleteDevice(deviceID, callback);
                }
            });
        }
    }

    /**
     * The userID comes before the deviceID in both this signature and the delegate call. Both must
     * be non-empty, and swapping them would not be caught here.
     */
    @Override
    public void deleteDeviceUser(
            final String userID,
            final String deviceID,
            final MSmartCallback callback) {
        SdkLogger.logDebug( "deleteDeviceUser: " + userID +  "  deviceID:" + deviceID);

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(userID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.deleteDeviceUser(userID, deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.deleteDeviceUser(userID, deviceID, callback);
                }
            });
        }
    }

    /**
     * isCreator is a boxed Boolean and is not checked, so it may be null and is forwarded as is.
     * The other checks match the three-argument overload.
     */
    @Override
    public void deleteDeviceUser(
            final Boolean isCreator,
            final String userID,
            final String deviceID,
            final MSmartCallback callback) {
        SdkLogger.logDebug( "deleteDeviceUser: " + userID +  "  deviceID:" + deviceID);

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(userID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.deleteDeviceUser(isCreator,userID, deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.deleteDeviceUser(isCreator,userID, deviceID, callback);
                }
            });
        }
    }

    /**
     * Only the callback is required. isForced is forwarded unchanged, and no decision about cached
     * or fresh data is made in this proxy.
     */
    @Override
    public void getAllDeviceList(
            final MSmartDataCallback<List<Bundle>> callback,
            final boolean isForced) {
        SdkLogger.logDebug("getAllDeviceList");

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getAllDeviceList(callback, isForced);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getAllDeviceList(callback, isForced);
                }
            });
        }
    }


    /**
     * Calls the delegate's one-argument overload directly rather than this proxy's two-argument
     * version, so no isForced value is picked here.
     */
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

    /**
     * Synchronous: the delegate's int result is returned on the caller's thread. There is no login
     * check and no thread switch, so the proxy does not block this call when logged out. Only an
     * empty qrcodeContent is rejected.
     */
    @Override
    public int getConfigureTypeByQRCode(final String qrcodeContent) {
        SdkLogger.logDebug("getConfigureTypeByQRCode: " + qrcodeContent);

        if (TextUtils.isEmpty(qrcodeContent)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        return delegate.getConfigureTypeByQRCode(qrcodeContent);
    }

    /**
     * The method name is kept as declared by the interface. deviceID and the callback are
     * required, and the checks and thread handling match the other single-id lookups.
     */
    @Override
    public void getDeiceBindInfo(
            final String deviceID,
            final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("getDeiceBindInfo: " + deviceID);

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeiceBindInfo(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeiceBindInfo(deviceID, callback);
                }
            });
        }
    }

    /**
     * Looks up one device by id. A non-empty deviceID and a callback are required before login is
     * checked.
     */
    @Override
    public void getDeviceByID(
            final String deviceID,
            final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("getDeviceByID");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeviceByID(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeviceByID(deviceID, callback);
                }
            });
        }
    }

    /**
     * The checks run in a fixed order here. Outside test mode it throws
     * UnsupportedOperationException whatever the arguments, then an empty deviceID throws
     * IllegalArgumentException, and only then is login checked.
     */
    @Override
    public MSmartDeviceState getDeviceState(final String deviceID) {
        SdkLogger.logDebug("getDeviceState");

        if (!SdkConfig.getInstance().isTestMode()) {
            throw new UnsupportedOperationException("Method not supported in current version");
        }
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        //this method is sync and has no callback to report the login error to,
        //so it only returns null when the user is not logged in
        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return null;
        }
        // Unlike the callback-based methods, this runs the delegate on the caller's thread with no
        // main-thread hop and returns its result directly.
        return delegate.getDeviceState(deviceID);
    }

    /**
     * Requires deviceID and a callback. The checks and thread handling are the same as
     * getDeviceByID.
     */
    @Override
    public void getDeviceTypeName(
            final String deviceID,
            final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("getDeviceTypeName");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeviceTypeName(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeviceTypeName(deviceID, callback);
                }
            });
        }
    }

    /**
     * This single-id overload requires a non-empty deviceID. It differs from the list overload
     * below only in what it validates and forwards.
     */
    @Override
    public void getDeviceUserList(
            final String deviceID,
            final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("getDevicesUserList");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeviceUserList(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeviceUserList(deviceID, callback);
                }
            });
        }
    }
    /**
     * The list must be non-null and non-empty, but its elements are not inspected, so a list like
     * [""] or [null] passes. The same list reference reaches the delegate, so changes the caller
     * makes before a posted Runnable runs are seen by it.
     */
    @Override
    public void getDeviceUserList(
            final List<String> deviceIDs,
            final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("getDeviceUserList");

        if (deviceIDs == null || deviceIDs.isEmpty() || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getDeviceUserList(deviceIDs, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getDeviceUserList(deviceIDs, callback);
                }
            });
        }
    }

    /**
     * Both ids must be non-empty, with userID first, as in deleteDeviceUser.
     */
    @Override
    public void inviteDeviceUser(
            final String userID,
            final String deviceID,
            final MSmartCallback callback) {
        SdkLogger.logDebug( "inviteDeviceUser: " + userID +  "  deviceID:" + deviceID);

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(userID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.inviteDeviceUser(userID, deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.inviteDeviceUser(userID, deviceID, callback);
                }
            });
        }
    }

    /**
     * customName and devicePhoto are optional and may be null or empty. Only deviceID and the
     * callback are required before forwarding.
     */
    @Override
    public void modifyDeviceInfo(
            final String deviceID,
            final String customName,
            final String devicePhoto,
            final MSmartCallback callback) {
        SdkLogger.logDebug("modifyDeviceInfo");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.modifyDeviceInfo(deviceID, customName, devicePhoto, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyDeviceInfo(deviceID, customName, devicePhoto, callback);
                }
            });
        }
    }

    /**
     * Requires deviceID and a step callback. No test-mode gate applies here, unlike the
     * device-state queries.
     */
    @Override
    public void queryDeviceCurrentVer(
            final String deviceID,
            final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("queryDeviceCurrentVer");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceCurrentVer(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceCurrentVer(deviceID, callback);
                }
            });
        }
    }
    /**
     * There are no argument checks, and login is checked with a null callback. When logged out,
     * only a warning is logged, and the callback passed in is never told. deviceID may be null or
     * empty.
     */
    @Override
    public void queryDeviceOTAVersion(
            final String deviceID,
            final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("queryDeviceOTAVersion");

        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceOTAVersion(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceOTAVersion(deviceID, callback);
                }
            });
        }
    }

    /**
     * Arguments are checked before the test-mode gate, the reverse of getDeviceState. For example,
     * an empty deviceID outside test mode gives IllegalArgumentException, not
     * UnsupportedOperationException.
     */
    @Override
    public void queryDeviceState(
            final String deviceID,
            final boolean slave,
            final MSmartDataCallback<MSmartDeviceState> callback) {
        SdkLogger.logDebug("queryDeviceState");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!SdkConfig.getInstance().isTestMode()) {
            throw new UnsupportedOperationException("Method not supported in current version");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceState(deviceID, slave, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceState(deviceID, slave, callback);
                }
            });
        }
    }

    /**
     * designer_input is not checked and may be null. The same map reference is handed to the
     * delegate. Check order and thread handling match the three-argument overload.
     */
    @Override
    public void queryDeviceState(
            final String deviceID,
            final boolean slave,
            final Map<String, Object> designer_input,
            final MSmartDataCallback<MSmartDeviceState> callback) {
        SdkLogger.logDebug("queryDeviceState");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!SdkConfig.getInstance().isTestMode()) {
            throw new UnsupportedOperationException("Method not supported in current version");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.queryDeviceState(deviceID, slave, designer_input, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.queryDeviceState(deviceID, slave, designer_input, callback);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread with no main-thread hop. A logged-out call is dropped after a
     * warning. A null listener is skipped silently rather than rejected.
     */
    @Override
    public void registerDeviceScanListener(final MSmartDeviceScanListener l) {
        SdkLogger.logDebug("registerDeviceScanListener");

        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return;
        }
        if (l != null) {
            delegate.registerDeviceScanListener(l);
        }
    }

    /**
     * There is no login check, so a listener registered earlier can still be removed after logout.
     * A null listener is ignored, and the removal runs on the caller's thread.
     */
    @Override
    public void removeDeviceScanListener(final MSmartDeviceScanListener l) {
        SdkLogger.logDebug("removeDeviceScanListener");

        if (l != null) {
            delegate.removeDeviceScanListener(l);
        }
    }

    /**
     * Takes no arguments and has no login check. It only makes sure the delegate is called on the
     * main thread.
     */
    @Override
    public void resumeConfigureDevice() {
        SdkLogger.logDebug("resumeConfigureDevice");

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

    /**
     * None of url, version, body or the callback is checked. Login is checked without a callback,
     * so a logged-out call returns silently after a warning.
     */
    @Override
    public void sendDataToBaseServer(
            final String url,
            final String version,
            final String body,
            final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("sendDataToBaseServer");

        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.sendDataToBaseServer(url, version, body, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.sendDataToBaseServer(url, version, body, callback);
                }
            });
        }
    }

    /**
     * Only deviceID is validated. The data array may be null or empty and is forwarded by
     * reference. A null callback combined with no login produces only a log warning.
     */
    @Override
    public void sendDeviceData(
            final String deviceID,
            final byte[] data,
            final MSmartDataCallback<byte[]> callback) {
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

    /**
     * Only the callback is required. sortInfo may be null or empty and is forwarded unchanged.
     */
    @Override
    public void sortDevices(final String sortInfo, final MSmartDataCallback<Bundle> callback) {
        SdkLogger.logDebug("getAllDeviceList");

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.sortDevices(sortInfo, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.sortDevices(sortInfo, callback);
                }
            });
        }
    }

    /**
     * This overload needs a non-null ScanResult and callback. Unlike the other
     * startConfigureDevice overloads, it does not check ssid, so ssid may be null or empty here.
     */
    @Override
    public void startConfigureDevice(
            final ScanResult device,
            final String ssid,
            final int encryption,
            final String password,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice");

        if (device == null || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // The password rule used by every startConfigureDevice overload: 6102 is the only
        // encryption value that allows an empty password. For example, encryption 6102 with
        // password null passes; encryption 3 with password "" throws; encryption 3 with "abc"
        // passes.
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            // options is a varargs array. When the caller passes no maps, Java supplies an empty
            // array, and the array given is forwarded as the delegate's varargs argument without
            // copying.
            delegate.startConfigureDevice(device, ssid, encryption, password, callback, options);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(device, ssid, encryption, password, callback, options);
                }
            });
        }
    }

    /**
     * The ssid-based overloads differ only in the extra network fields they carry. Each requires a
     * non-empty ssid and a callback and applies the same password rule. deviceID and sn are not
     * checked and may be null.
     */
    @Override
    public void startConfigureDevice(
            final String ssid,
            final String deviceID,
            final String sn,
            final int encryption,
            final String password,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice");

        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(
                    ssid, deviceID, sn, encryption, password, callback, options
            );
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(
                            ssid, deviceID, sn, encryption, password, callback, options
                    );
                }
            });
        }
    }

    /**
     * subnetMask may be null and dhcp is any int. Neither is checked; both are only inserted in
     * their positions in the delegate call.
     */
    @Override
    public void startConfigureDevice(
            final String ssid,
            final String deviceID,
            final String sn,
            final int encryption,
            final String password,
            final String subnetMask,
            final int dhcp,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice");

        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(
                    ssid, deviceID, sn, encryption, password, subnetMask, dhcp, callback, options
            );
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(
                            ssid, deviceID, sn, encryption, password, subnetMask, dhcp, callback,
                            options
                    );
                }
            });
        }
    }

    /**
     * addressMode is an unchecked int placed after dhcp. When changing a signature, keep the
     * argument order identical in the inline and the posted call.
     */
    @Override
    public void startConfigureDevice(
            final String ssid,
            final String deviceID,
            final String sn,
            final int encryption,
            final String password,
            final String subnetMask,
            final int dhcp,
            final int addressMode,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice");

        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(
                    ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, callback, options
            );
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(
                            ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, callback,
                            options
                    );
                }
            });
        }
    }

    /**
     * hour_system is an unchecked int, placed between addressMode and the callback in the
     * forwarded argument list.
     */
    @Override
    public void startConfigureDevice(
            final String ssid,
            final String deviceID,
            final String sn,
            final int encryption,
            final String password,
            final String subnetMask,
            final int dhcp,
            final int addressMode,
            final int hour_system,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice");

        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(
                    ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, hour_system, callback, options
            );
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(
                            ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, hour_system, callback,
                            options
                    );
                }
            });
        }
    }

    /**
     * dns, tz and countryChannel are not validated, so tz and the countryChannel array may be
     * null. The array is passed by reference.
     */
    @Override
    public void startConfigureDevice(
            final String ssid,
            final String deviceID,
            final String sn,
            final int encryption,
            final String password,
            final String subnetMask,
            final int dhcp,
            final String dns,
            final MSmartTimeZone tz,
            final MSmartCountryChannel[] countryChannel,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice DDDDDDDDD=");

        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(
                    ssid, deviceID, sn, encryption, password, subnetMask, dhcp, dns, tz, countryChannel, callback, options
            );
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(
                            ssid, deviceID, sn, encryption, password, subnetMask, dhcp, dns, tz, countryChannel, callback, options
                    );
                }
            });
        }
    }

    /**
     * Combines addressMode with the dns, time-zone and channel fields. The checks are the same as
     * in the other ssid-based overloads.
     */
    @Override
    public void startConfigureDevice(
            final String ssid,
            final String deviceID,
            final String sn,
            final int encryption,
            final String password,
            final String subnetMask,
            final int dhcp,
            final int addressMode,
            final String dns,
            final MSmartTimeZone tz,
            final MSmartCountryChannel[] countryChannel,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice");

        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(
                    ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, dns, tz, countryChannel, callback, options
            );
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(
                            ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, dns, tz, countryChannel, callback, options
                    );
                }
            });
        }
    }

    /**
     * The widest overload carries both addressMode and hour_system plus the dns, time-zone and
     * channel fields. Its validation is unchanged from the others.
     */
    @Override
    public void startConfigureDevice(
            final String ssid,
            final String deviceID,
            final String sn,
            final int encryption,
            final String password,
            final String subnetMask,
            final int dhcp,
            final int addressMode,
            final int hour_system,
            final String dns,
            final MSmartTimeZone tz,
            final MSmartCountryChannel[] countryChannel,
            final MSmartStepDataCallback<Bundle> callback,
            final HashMap<String, String>... options) {
        SdkLogger.logDebug("startConfigureDevice");

        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (encryption != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startConfigureDevice(
                    ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, hour_system, dns, tz, countryChannel, callback, options
            );
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startConfigureDevice(
                            ssid, deviceID, sn, encryption, password, subnetMask, dhcp, addressMode, hour_system, dns, tz, countryChannel, callback, options
                    );
                }
            });
        }
    }

    /**
     * There are no argument checks, and login is checked without a callback. A logged-out call
     * only logs a warning, and the callback given is not told.
     */
    @Override
    public void startDeviceOTA(final String deviceID, final MSmartCallback callback) {
        SdkLogger.logDebug("startDeviceOTA");

        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startDeviceOTA(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startDeviceOTA(deviceID, callback);
                }
            });
        }
    }

    /**
     * deviceID, deviceType and the callback must be present. isForce is forwarded as given.
     */
    @Override
    public void startOTAUpdate(
            final String deviceID,
            final String deviceType,
            final boolean isForce,
            final MSmartStepDataCallback<Bundle> callback) {
        SdkLogger.logDebug("startOTAUpdate");

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(deviceType) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.startOTAUpdate(deviceID, deviceType, isForce, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.startOTAUpdate(deviceID, deviceType, isForce, callback);
                }
            });
        }
    }

    /**
     * Forwards at once on the calling thread, with no logging, validation, login check or
     * main-thread hop. timeout and callback reach the delegate exactly as given.
     */
    @Override
    public void startScan(final int timeout, final MSmartDataCallback<BleScanInfo> callback) {
        delegate.startScan(timeout, callback);
    }

    /**
     * timeout is not range-checked, so 0 or a negative value is forwarded unchanged. A logged-out
     * call is dropped after a warning, with no callback notice.
     */
    @Override
    public void startScanLanDevice(
            final int timeout, final MSmartDataCallback<List<Bundle>> callback) {
        SdkLogger.logDebug("startScanLanDevice");

        if (!checkLoggedIn((MSmartErrorCallback) null)) {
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

    /**
     * Login-gated with no callback: when logged out, the stop request never reaches the delegate,
     * and only a warning is logged.
     */
    @Override
    public void stopAddDevice() {
        SdkLogger.logDebug("stopAddDevice");

        if (!checkLoggedIn((MSmartErrorCallback) null)) {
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

    /**
     * There is no login check, so the stop reaches the delegate even after logout. It is still
     * moved to the main thread like the other configure calls.
     */
    @Override
    public void stopConfigureDevice() {
        SdkLogger.logDebug("stopConfigureDevice");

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

    /**
     * Like startScan, this calls the delegate directly on the caller's thread, with no checks or
     * logging.
     */
    @Override
    public void stopScan() {
        delegate.stopScan();
    }

    /**
     * The callback is not null-checked. If it is null and no user is logged in, checkLoggedIn only
     * logs, and the call returns silently.
     */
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

    /**
     * The check order matches queryDeviceState: arguments first, then the test-mode gate, then
     * login. designer_input may be null and is forwarded unchanged.
     */
    @Override
    public void updateDeviceState(
            final String deviceID,
            final Map<String, Object> designer_input,
            final MSmartDataCallback<MSmartDeviceState> callback) {
        SdkLogger.logDebug("updateDeviceState");

        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!SdkConfig.getInstance().isTestMode()) {
            throw new UnsupportedOperationException("Method not supported in current version");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.updateDeviceState(deviceID, designer_input, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.updateDeviceState(deviceID, designer_input, callback);
                }
            });
        }
    }

    /**
     * Returns true when SdkConfig reports a logged-in user. Otherwise it logs a warning, reports
     * CODE_USER_NOT_LOGGED through the callback when one is given, and returns false. A null
     * callback gets only the log entry. The state is read once, at call time.
     */
    public final boolean checkLoggedIn(final MSmartErrorCallback callback) {
        if (!SdkConfig.getInstance().isLoggedIn()) {
            SdkLogger.logWarn("User not login,please login first!");
            if (callback != null) {
                // On the main thread, onError fires synchronously, so the caller sees the error
                // before checkLoggedIn returns false and before the public method returns.
                if (DeviceIdUtils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_USER_NOT_LOGGED,
                            "User not login, please login first!", null));
                } else {
                    // From other threads, the error is posted, so it is delivered on the main
                    // thread, the same thread this proxy calls the delegate on, and only after the
                    // public method has already returned.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_USER_NOT_LOGGED,
                                    "User not login, please login first!", null));
                        }
                    });
                }
            }
            // A false result tells every caller to stop. Each one returns immediately without
            // touching the delegate, and getDeviceState returns null.
            return false;
        }
        return true;
    }
}
