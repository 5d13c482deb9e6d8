/*
 * Checks the arguments of each family-management request and passes it to a FamilyManagerImpl held
 * in manager. Every operation follows the same order: log the call, throw IllegalArgumentException
 * for an empty required string or a null callback, stop at checkLogin when no user is logged in,
 * then call the matching manager method on the main thread. A call made on the main thread reaches
 * manager synchronously. A call from any other thread is queued on mainHandler and runs later, so
 * that caller returns before the work starts. All operations share checkLogin, manager and
 * mainHandler.
 */
package com.branoro.iot.sdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.DeviceIdUtils;
import com.branoro.iot.sdk.FamilyManagerImpl;
import com.branoro.iot.sdk.SdkLogger;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.openapi.MSmartFamilyManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.io.File;
import java.util.List;

/**
 * None of the operations returns a value. Results and the not-logged-in error reach the caller
 * only through the callback it passes in.
 */
public class MSmartFamilyManagerProxy implements MSmartFamilyManager {

    /**
     * One delegate is created per proxy. Every forwarded call, whether made directly or posted,
     * goes to this same instance, so any state it keeps is shared by all calls made through one
     * proxy.
     */
    public final MSmartFamilyManager manager = new FamilyManagerImpl();

    /**
     * The handler is bound to the main looper when the proxy is built, so posted Runnables run on
     * the main thread whichever thread built the proxy. The field is public and not final, so
     * reassigning it changes where all later posted calls and not-logged-in errors go.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void createFamily(final String familyName, final String familyPhoto,
                             final String user_latitude, final String user_longitude,
                             final MSmartDataCallback<Bundle> callback) {

        // Logging happens before validation, so even a call that goes on to throw leaves a debug
        // line. A null familyName is printed as "null".
        SdkLogger.logDebug("createFamily: " + familyName);

        // TextUtils.isEmpty rejects both null and zero-length strings, but a name made only of
        // spaces passes. familyPhoto and the two coordinates are not checked and may be null.
        if (TextUtils.isEmpty(familyName)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // The callback is checked before the login gate because checkLogin has nowhere to report
        // to without one. A missing callback therefore always shows up as an exception to the
        // caller.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // When the user is logged out, checkLogin has already reported CODE_USER_NOT_LOGGED to the
        // callback, so returning here means manager is never reached.
        if (!checkLogin(callback)) {
            return;
        }

        // On the main thread the call goes straight through. Any other thread hands it to
        // mainHandler, so this proxy invokes manager only from the main looper.
        if (DeviceIdUtils.isMainThread()) {
            manager.createFamily(familyName, familyPhoto, user_latitude, user_longitude, callback);
        } else {
            // The parameters are final so the anonymous Runnable can capture them. post returns at
            // once, so anything manager throws later is raised on the main thread, not to the
            // thread that called createFamily.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.createFamily(familyName, familyPhoto, user_latitude, user_longitude, callback);
                }
            });
        }
    }

    @Override
    public void deleteFamily(final String familyId, final MSmartCallback callback) {

        SdkLogger.logDebug("deleteFamily: " + familyId);

        // Only the id is required. This check runs before the login gate, so an empty id throws
        // even when no user is logged in.
        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.deleteFamily(familyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.deleteFamily(familyId, callback);
                }
            });
        }
    }

    @Override
    public void deleteFamilyMember(final String groupId, final String userAccount, final MSmartCallback callback) {

        // Only groupId is logged. userAccount is checked below but is not written to the log.
        SdkLogger.logDebug("deleteFamilyMember: " + groupId);

        // Both identifiers are required, and either one being null or zero-length throws before
        // anything reaches manager.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userAccount)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.deleteFamilyMember(groupId, userAccount, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.deleteFamilyMember(groupId, userAccount, callback);
                }
            });
        }
    }

    @Override
    public void getFamilyByID(final String familyId, final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("getFamilyByID: " + familyId);

        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.getFamilyByID(familyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.getFamilyByID(familyId, callback);
                }
            });
        }
    }

    @Override
    public void getFamilyList(final MSmartDataCallback<List<Bundle>> callback) {

        SdkLogger.logDebug("getFamilyList");

        // Without an id, the callback is the only argument checked. A logged-out caller gets the
        // not-logged-in error instead of a list.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.getFamilyList(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.getFamilyList(callback);
                }
            });
        }
    }

    @Override
    public void getFamilyMemberList(final String familyId,
                                    final MSmartDataCallback<List<Bundle>> callback) {

        // Unlike the other id-based calls, this log line does not include familyId.
        SdkLogger.logDebug("getFamilyMemberList");

        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.getFamilyMemberList(familyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.getFamilyMemberList(familyId, callback);
                }
            });
        }
    }

    @Override
    public void inviteFamilyMember(final String familyId,
                                   final String userAccount,
                                   final MSmartCallback callback) {

        // Both the family id and the invited account appear in the log.
        SdkLogger.logDebug("inviteFamilyMember: " + familyId + " account: " + userAccount);

        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(userAccount)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.inviteFamilyMember(familyId, userAccount, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.inviteFamilyMember(familyId, userAccount, callback);
                }
            });
        }
    }

    @Override
    public void inviteFamilyMemberResponse(final String familyId,
                                           boolean isAgreed,
                                           final MSmartCallback callback) {

        SdkLogger.logDebug("inviteFamilyMemberResponse: " + familyId +
                " accept: " + isAgreed);

        // Only familyId is validated. The boolean answer needs no check and is forwarded as given.
        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.inviteFamilyMemberResponse(familyId, isAgreed, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // isAgreed has no final modifier, yet it can be captured here because it is
                    // never reassigned, which makes it effectively final.
                    manager.inviteFamilyMemberResponse(familyId, isAgreed, callback);
                }
            });
        }
    }

    @Override
    public void joinFamily(final String familyId, final MSmartCallback callback) {

        SdkLogger.logDebug("joinFamily: " + familyId);

        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.joinFamily(familyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.joinFamily(familyId, callback);
                }
            });
        }
    }

    @Override
    public void joinFamilyResponse(final boolean isAgreed, final String homeId, final String userAccount, final MSmartCallback callback) {

        SdkLogger.logDebug("joinFamilyResponse: " + homeId + "  accept: " + isAgreed + "  account: " + userAccount);

        // Here the family is identified by homeId. homeId and userAccount must both be non-empty,
        // while isAgreed needs no check.
        if (TextUtils.isEmpty(homeId) || TextUtils.isEmpty(userAccount)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            // Arguments are forwarded in the interface's order, with isAgreed first.
            manager.joinFamilyResponse(isAgreed, homeId, userAccount, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.joinFamilyResponse(isAgreed, homeId, userAccount, callback);
                }
            });
        }
    }

    @Override
    public void modifyFamilyInfo(final String familyId, final String familyName,
                                 final String familyPhoto,
                                 final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("modifyFamilyInfo: " + familyId);

        // familyName is required alongside familyId. familyPhoto is not checked and is passed
        // through unchanged, including null.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyName)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.modifyFamilyInfo(familyId, familyName, familyPhoto, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.modifyFamilyInfo(familyId, familyName, familyPhoto, callback);
                }
            });
        }
    }

    @Override
    public void quitFamily(final String familyId, final MSmartCallback callback) {

        SdkLogger.logDebug("quitFamily: " + familyId);

        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.quitFamily(familyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.quitFamily(familyId, callback);
                }
            });
        }
    }

    @Override
    public void searchFamilyByFamilyId(final String familyId,
                                       final MSmartDataCallback<Bundle> callback) {

        // The log line omits familyId, although the id is still required below.
        SdkLogger.logDebug("searchFamilyByFamilyId");

        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.searchFamilyByFamilyId(familyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.searchFamilyByFamilyId(familyId, callback);
                }
            });
        }
    }

    @Override
    public void setDefaultFamily(final String familyId, final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("setDefaultFamily: " + familyId);

        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // Once the login gate passes, the dispatch here is the same as in every other operation.
        if (DeviceIdUtils.isMainThread()) {
            manager.setDefaultFamily(familyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.setDefaultFamily(familyId, callback);
                }
            });
        }
    }

    /**
     * 上传背景图片
     *
     * @param filePath 文件地址
     * @param homeId   家庭ID
     * @param callback 回调
     */
    @Override
    public void uploadFamilyBGPhoto(final String filePath, final String homeId,
                                    final MSmartDataCallback<Bundle> callback) {

        SdkLogger.logDebug("uploadFamilyBGPhoto");

        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(homeId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // The file check comes after the login gate. For example, a logged-out call with a missing
        // file gets CODE_USER_NOT_LOGGED through the callback and no exception. The check runs on
        // the calling thread, and only the path string is forwarded, not the File.
        File file = new File(filePath);

        // File.exists() is also true for a directory, so a directory path passes this check.
        if (!file.exists()) {
            throw new IllegalArgumentException("File not exists!");
        }

        if (DeviceIdUtils.isMainThread()) {
            manager.uploadFamilyBGPhoto(filePath, homeId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.uploadFamilyBGPhoto(filePath, homeId, callback);
                }
            });
        }
    }

    /**
     * Returns true only when SdkConfig reports a logged-in user. Otherwise it logs a warning,
     * sends CODE_USER_NOT_LOGGED to the callback on the main thread and returns false. A null
     * callback gets only the warning. The method is public and final, so other code can use the
     * same gate.
     */
    public final boolean checkLogin(final MSmartErrorCallback callback) {

        if (!SdkConfig.getInstance().isLoggedIn()) {
            SdkLogger.logWarn("User not login,please login first!");
            if (callback != null) {
                // The error is delivered on the main thread, matching where manager is called. On
                // a background thread, false is returned before onError runs, so the caller has
                // already stopped by the time the error arrives.
                if (DeviceIdUtils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(
                            MSmartErrorCode.CODE_USER_NOT_LOGGED, "User not login, please login first!", null));
                } else {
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
