/*
 * Wraps a user-account manager so that its callback-based calls, plus the two logout calls, reach
 * it on the Android main thread after argument and login checks have run on the caller's thread.
 * Most methods follow one path. First they reject empty required strings or a null callback with
 * IllegalArgumentException. Some then consult the shared login flag through checkLoggedIn and
 * report a not-logged-in error to the callback. Finally they call the delegate at once when
 * already on the main thread, or post the call to a main-looper Handler. Four methods
 * (getLoginSuccessEM, setLogout, getUserID, uploadRecord) skip checks and the thread switch and
 * call the delegate directly on whatever thread invokes them.
 */
package com.branoro.iot.sdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.DeviceIdUtils;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.SlkLogger;
import com.branoro.iot.sdk.UserManagerImpl;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.io.File;

/**
 * @desc 用户管理相关操作方法集合
 **/

public class MSmartUserManagerProxy implements MSmartUserManager {
    /**
     * Implementation that every call forwards to. It is created in the constructor, so each proxy
     * instance holds its own UserManagerImpl.
     */
    public final MSmartUserManager delegate;
    /**
     * Handler bound to the main looper. Runnables posted to it run on the main thread in posting
     * order, which is how calls made off the main thread are moved across before reaching the
     * delegate.
     */
    public final Handler mainHandler;

    public MSmartUserManagerProxy() {
        // Looper.getMainLooper() is used rather than the current thread's looper, so the proxy can
        // be constructed on any thread, even one without a looper, and still dispatch to the main
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        delegate = new UserManagerImpl();
    }

    /**
     * Returns true when the shared SdkConfig singleton reports a logged-in user. Otherwise it logs
     * a warning, reports CODE_USER_NOT_LOGGED to the callback if one is given, and returns false.
     * The error reaches the callback on the main thread, the same thread the delegate calls run
     * on. A null callback, as passed by the logout methods, makes the failure silent apart from
     * the log. Callers must return as soon as it yields false.
     */
    public final boolean checkLoggedIn(final MSmartErrorCallback statusCallback) {
        // The flag is read once, at call time on the calling thread. A delegate call that is
        // posted afterwards does not read it again.
        if (!SdkConfig.getInstance().isLoggedIn()) {
            SlkLogger.logWarn("User not login,please login first!");
            if (null != statusCallback) {
                if (DeviceIdUtils.isMainThread()) {
                    statusCallback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_USER_NOT_LOGGED, "User not login, please login first!", null));
                } else {
                    // Posting means this method returns false before the callback runs. From a
                    // background thread, the error therefore arrives after the public method has
                    // already returned.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusCallback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_USER_NOT_LOGGED, "User not login, please login first!", null));
                        }
                    });
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Requires non-empty mobile and type and a non-null callback, and throws on the caller's
     * thread before any dispatch if one is missing. No login check is made.
     */
    @Override
    public void getVerifyCodeBySMS(final String mobile, final String type, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("getVerifyCodeBySMS");
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(type) || null == statusCallback) {
            // Unlike the other validators, this message echoes the mobile and type values that
            // were passed in.
            throw new IllegalArgumentException("Illegal params:" + mobile + " type:" + type);
        }
        // Dispatch pattern used by every forwarding method here. On the main thread the delegate
        // is entered before this method returns. On any other thread the call is queued and this
        // method returns at once, so callers must not assume the delegate has started.
        if (DeviceIdUtils.isMainThread()) {
            delegate.getVerifyCodeBySMS(mobile, type, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getVerifyCodeBySMS(mobile, type, statusCallback);
                }
            });
        }
    }

    /**
     * No argument or login checks: all six values, even a null callback, go to the delegate
     * unchanged, and only the thread switch applies.
     */
    @Override
    public void getEmailVerifyCode(final String email, final String password, final String userId, final String type, final String secret, final MSmartCallback statusCallback) {
        if (DeviceIdUtils.isMainThread()) {
            delegate.getEmailVerifyCode(email, password, userId, type, secret, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getEmailVerifyCode(email, password, userId, type, secret, statusCallback);
                }
            });
        }
    }

    /**
     * Forwards unchecked, like getEmailVerifyCode. The callback is a raw MSmartDataCallback, so
     * its result type is not fixed here.
     */
    @Override
    public void authEmailVerifyCode(final String email, final String vCode, final String userId, final String type, final String secret, final MSmartDataCallback statusCallback) {
        if (DeviceIdUtils.isMainThread()) {
            delegate.authEmailVerifyCode(email, vCode, userId, type, secret, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.authEmailVerifyCode(email, vCode, userId, type, secret, statusCallback);
                }
            });
        }
    }


    /**
     * Needs a non-empty mobile and a callback. No login check is made.
     */
    @Override
    public void registerGetCode(final String mobile, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("registerGetCode");
        if (TextUtils.isEmpty(mobile) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.registerGetCode(mobile, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.registerGetCode(mobile, statusCallback);
                }
            });
        }
    }

    /**
     * Validates userInfo and the callback only. The delegate's result comes back through the
     * String-typed data callback.
     */
    @Override
    public void getLoginId(final String userInfo, final MSmartDataCallback<String> dataCallback) {
        SlkLogger.logDebug("getLoginId");
        if (TextUtils.isEmpty(userInfo) || null == dataCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getLoginId(userInfo, dataCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getLoginId(userInfo, dataCallback);
                }
            });
        }
    }

    /**
     * Requires a non-empty email and a callback, and works without a session.
     */
    @Override
    public void emailExist(final String email, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("emailExist");
        if (TextUtils.isEmpty(email) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.emailExist(email, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.emailExist(email, statusCallback);
                }
            });
        }
    }

    /**
     * Argument checks run first and throw; the login check runs second and reports through the
     * callback instead of throwing. Example: a null callback while logged out throws
     * IllegalArgumentException, while a valid email and callback with no session deliver
     * CODE_USER_NOT_LOGGED to the callback and never reach the delegate.
     */
    @Override
    public void changeEmailGetCode(final String email, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("changeEmailGetCode");
        if (TextUtils.isEmpty(email) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // When this returns false, the error has already been sent or queued to the callback.
        // Returning here keeps the delegate from running without a session.
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.changeEmailGetCode(email, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.changeEmailGetCode(email, statusCallback);
                }
            });
        }
    }

    /**
     * Both mobile and code must be non-empty. No session is required.
     */
    @Override
    public void checkCode(final String mobile, final String code, final MSmartDataCallback<String> statusCallback) {
        SlkLogger.logDebug("changeEmail");
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.checkCode(mobile, code, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.checkCode(mobile, code, statusCallback);
                }
            });
        }
    }

    /**
     * All three strings, including oldDomain, must be non-empty. No login check is made.
     */
    @Override
    public void checkPwd(final String password, final String email, final String oldDomain, final MSmartDataCallback<String> statusCallback) {
        SlkLogger.logDebug("checkPwd");
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(email) || TextUtils.isEmpty(oldDomain) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.checkPwd(password, email, oldDomain, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.checkPwd(password, email, oldDomain, statusCallback);
                }
            });
        }
    }

    /**
     * All four strings must be non-empty and a session must exist. As in changeEmailGetCode, the
     * login check follows validation.
     */
    @Override
    public void changeEmail(final String email, final String code, final String uid, final String newEmail, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("changeEmail");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(email) || TextUtils.isEmpty(newEmail) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.changeEmail(email, code, uid, newEmail, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.changeEmail(email, code, uid, newEmail, statusCallback);
                }
            });
        }
    }

    /**
     * Synchronous pass-through: no checks and no thread switch. The delegate runs on the caller's
     * thread and its return value is handed straight back.
     */
    @Override
    public MSmartErrorMessage getLoginSuccessEM(String dongleId, String siteId, String emailNum, String accountType) {
        return delegate.getLoginSuccessEM(dongleId, siteId, emailNum, accountType);
    }

    /**
     * The parameters are not declared final, yet the anonymous Runnable can still capture them
     * because none is reassigned (they are effectively final). Nothing is validated.
     */
    @Override
    public void migrateAccount(String account, String type, String softVersion, String data, final MSmartCallback statusCallback) {
        if (DeviceIdUtils.isMainThread()) {
            delegate.migrateAccount(account, type, softVersion, data, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.migrateAccount(account, type, softVersion, data, statusCallback);
                }
            });
        }
    }

    /**
     * Forwards all five strings and the raw data callback unchecked, switching to the main thread
     * when needed.
     */
    @Override
    public void getMigrateAccountStatus(String account, String type, String softVersion, String data, String extra, final MSmartDataCallback statusCallback) {
        if (DeviceIdUtils.isMainThread()) {
            delegate.getMigrateAccountStatus(account, type, softVersion, data, extra, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getMigrateAccountStatus(account, type, softVersion, data, extra, statusCallback);
                }
            });
        }
    }


    /**
     * Needs only email and a callback, with no session. The email is written to the debug log in
     * full.
     */
    @Override
    public void resetPwdByEmail(final String email, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("resetPwdByEmail: " + email);
        if (TextUtils.isEmpty(email) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.resetPwdByEmail(email, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.resetPwdByEmail(email, statusCallback);
                }
            });
        }
    }

    /**
     * mobile, password and code must all be non-empty. No session is required.
     */
    @Override
    public void resetPwdByMobile(final String mobile, final String password, final String code, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("resetPwdByMobile: " + mobile);
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.resetPwdByMobile(mobile, password, code, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.resetPwdByMobile(mobile, password, code, statusCallback);
                }
            });
        }
    }

    /**
     * Requires a session. Results arrive as a Bundle through the data callback, which is also the
     * one that receives the not-logged-in error.
     */
    @Override
    public void searchUserByAccount(final String account, final MSmartDataCallback<Bundle> statusCallback) {
        SlkLogger.logDebug("searchUserByAccount: " + account);
        if (TextUtils.isEmpty(account) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.searchUserByAccount(account, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.searchUserByAccount(account, statusCallback);
                }
            });
        }
    }

    /**
     * Both passwords must be non-empty and a session must exist. The proxy does not compare the
     * old and new values.
     */
    @Override
    public void modifyPassword(final String oldPwd, final String newPwd, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("modifyPassword");
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.modifyPassword(oldPwd, newPwd, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyPassword(oldPwd, newPwd, statusCallback);
                }
            });
        }
    }

    /**
     * mobile, password and code are required. data may be empty or null and is forwarded as given.
     */
    @Override
    public void registerWithMobileNum(final String mobile, final String password, final String code, final String data, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("registerWithMobileNum");
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.registerWithMobileNum(mobile, password, code, data, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.registerWithMobileNum(mobile, password, code, data, statusCallback);
                }
            });
        }
    }

    /**
     * email and password are required. data is passed through unchecked.
     */
    @Override
    public void registerWithEmail(final String email, final String password, final String data, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("registerWithEmail");
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.registerWithEmail(email, password, data, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.registerWithEmail(email, password, data, statusCallback);
                }
            });
        }
    }


    /**
     * account and password are required and info is not inspected. No login check is made.
     */
    @Override
    public void loginWithAccount(final String account, final String password, final Bundle info, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("loginWithAccount: " + account);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.loginWithAccount(account, password, info, statusCallback);
        } else {
            // info is captured by reference, so any edits the caller makes to the Bundle before
            // this Runnable runs are visible to the delegate.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginWithAccount(account, password, info, statusCallback);
                }
            });
        }
    }

    /**
     * When no one is logged in, this only logs a warning, because checkLoggedIn gets a null
     * callback and there is no caller to notify. Otherwise delegate.logout runs on the main
     * thread, either immediately or queued.
     */
    @Override
    public void logout() {
        SlkLogger.logDebug("logout");
        if (!checkLoggedIn(null)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.logout();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.logout();
                }
            });
        }
    }

    /**
     * Same guard and dispatch as logout, but calls the delegate's no-event variant. Both methods
     * log the same debug tag.
     */
    @Override
    public void logoutWithNoEvent() {
        SlkLogger.logDebug("logout");
        if (!checkLoggedIn(null)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.logoutWithNoEvent();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.logoutWithNoEvent();
                }
            });
        }
    }

    /**
     * Unlike logout, this has no login guard and no thread switch. The delegate is called directly
     * on the caller's thread.
     */
    @Override
    public void setLogout() {
        delegate.setLogout();
    }

    /**
     * Only the callback is required. A missing session is reported through it rather than thrown.
     */
    @Override
    public void getUserInfo(final MSmartDataCallback<Bundle> statusCallback) {
        SlkLogger.logDebug("getUserInfo");
        if (null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.getUserInfo(statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getUserInfo(statusCallback);
                }
            });
        }
    }

    /**
     * Checks run in three stages: argument emptiness, then login, then file existence. Example:
     * for a missing file with no session, the callback gets CODE_USER_NOT_LOGGED and nothing is
     * thrown; with a session, the same path throws IllegalArgumentException.
     */
    @Override
    public void uploadUserProfilePhoto(final String photo, final MSmartDataCallback<Bundle> statusCallback) {
        SlkLogger.logDebug("uploadUserProfilePhoto");
        if (TextUtils.isEmpty(photo) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        // The path is only tested for existence on the caller's thread and is not read here.
        // File.exists() is true for directories as well as regular files, and only the path string
        // is passed to the delegate.
        File file = new File(photo);
        if (!file.exists()) {
            throw new IllegalArgumentException("File not exists!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.uploadUserProfilePhoto(photo, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.uploadUserProfilePhoto(photo, statusCallback);
                }
            });
        }
    }

    /**
     * The token must be non-empty and a session must exist.
     */
    @Override
    public void updatePushToken(final String token, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("updatePushToken");
        if (TextUtils.isEmpty(token) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.updatePushToken(token, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.updatePushToken(token, statusCallback);
                }
            });
        }
    }

    /**
     * Only the callback is checked. Every profile field, including null or empty strings and the
     * gender boolean, is forwarded as is once the login check passes.
     */
    @Override
    public void modifyUserInfo(final String userName, final boolean gender, final String birthday, final String address, final String appId, final String extras, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("modifyUserInfo");
        if (null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.modifyUserInfo(userName, gender, birthday, address, appId, extras, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyUserInfo(userName, gender, birthday, address, appId, extras, statusCallback);
                }
            });
        }
    }

    /**
     * No validation or login check. The six arguments are captured as effectively final values and
     * handed to the delegate on the main thread.
     */
    @Override
    public void getThirdAuthcode(String id, String thirdPart, String siteId, String domain, String context, MSmartDataCallback dataCallback) {
        if (DeviceIdUtils.isMainThread()) {
            delegate.getThirdAuthcode(id, thirdPart, siteId, domain, context, dataCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getThirdAuthcode(id, thirdPart, siteId, domain, context, dataCallback);
                }
            });
        }
    }

    /**
     * account, password and siteId must all be non-empty. No login check is made.
     */
    @Override
    public void loginWithMideaAccount(final String account, final String password, final String siteId, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("loginWithMideaAccount");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(siteId) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.loginWithMideaAccount(account, password, siteId, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginWithMideaAccount(account, password, siteId, statusCallback);
                }
            });
        }
    }

    /**
     * domain is the only string not validated and may be empty or null. account, password and
     * siteId are required.
     */
    @Override
    public void registerWithMideaAccount(final String account, final String password, final String domain, final String siteId, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("registerWithMideaAccount");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(siteId) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.registerWithMideaAccount(account, password, domain, siteId, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.registerWithMideaAccount(account, password, domain, siteId, statusCallback);
                }
            });
        }
    }

    /**
     * code and account are required. The int siteId has no range check and accountBudle may be
     * null. siteId is the only argument written to the debug log.
     */
    @Override
    public void loginWithThirdAccessToken(final String code, final String account, final int siteId, final Bundle accountBudle, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("loginWithThirdAccessToken: " + siteId);
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(account) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.loginWithThirdAccessToken(code, account, siteId, accountBudle, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginWithThirdAccessToken(code, account, siteId, accountBudle, statusCallback);
                }
            });
        }
    }

    @Override
    public void openLogin(String mobileNum, String verifyCode, String nickName, String headImgUrl, String openId, MSmartDataCallback<String> callback) {
        SlkLogger.logDebug("openLogin");
        // Here headImgUrl is the only string allowed to be empty. Every other string and the
        // callback are required.
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(openId) || null == callback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.openLogin(mobileNum, verifyCode, nickName, headImgUrl, openId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.openLogin(mobileNum, verifyCode, nickName, headImgUrl, openId, callback);
                }
            });
        }
    }

    @Override
    public void openBind(String param, String nickname, String headImgUrl, String gender, String openId, boolean isManualRegister, String accessToken, String platformCode, String password, MSmartCallback statusCallback) {
        SlkLogger.logDebug("openLogin");
        // Only headImgUrl, gender, openId and the callback are required. The remaining strings and
        // the boolean pass through unchecked. The log tag reads openLogin.
        if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(headImgUrl) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.openBind(param, nickname, headImgUrl, gender, openId, isManualRegister, accessToken, platformCode, password, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.openBind(param, nickname, headImgUrl, gender, openId, isManualRegister, accessToken, platformCode, password, statusCallback);
                }
            });
        }

    }

    /**
     * Read directly from the delegate on the caller's thread with no login check, so whatever the
     * delegate holds while logged out is returned as is.
     */
    @Override
    public String getUserID() {
        return delegate.getUserID();
    }

    /**
     * The String dataCallback is required non-empty, along with account and mobile, and a session
     * must also exist. Only mobile is written to the debug log.
     */
    @Override
    public void modifyUserMobile(final String account, final String mobile, final String dataCallback, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("modifyUserMobile: " + mobile);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(dataCallback) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.modifyUserMobile(account, mobile, dataCallback, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.modifyUserMobile(account, mobile, dataCallback, statusCallback);
                }
            });
        }
    }

    /**
     * Requires only the callback and an existing session.
     */
    @Override
    public void updateUserSession(final MSmartCallback statusCallback) {
        SlkLogger.logDebug("updateUserSession");
        if (null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.updateUserSession(statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.updateUserSession(statusCallback);
                }
            });
        }
    }

    /**
     * Direct, unchecked call on the caller's thread. This proxy places no condition on message.
     */
    @Override
    public void uploadRecord(MSmartErrorMessage message) {
        delegate.uploadRecord(message);
    }

    /**
     * No checks at all, not even for a null callback. Only the main-thread switch is applied.
     */
    @Override
    public void getVirtualDevices(final MSmartDataCallback<String> dataCallback) {
        if (DeviceIdUtils.isMainThread()) {
            delegate.getVirtualDevices(dataCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.getVirtualDevices(dataCallback);
                }
            });
        }
    }

    /**
     * Both names are required and a session must exist. This is the only sub-account method here
     * that checks login.
     */
    @Override
    public void bindSubAccount(final String parentAccount, final String userName, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("bind Sub Account");
        if (TextUtils.isEmpty(parentAccount) || TextUtils.isEmpty(userName) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(statusCallback)) {
            return;
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.bindSubAccount(parentAccount, userName, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.bindSubAccount(parentAccount, userName, statusCallback);
                }
            });
        }
    }

    /**
     * The argument order is userName, parentAccount, password, which swaps the first two relative
     * to bindSubAccount. All three strings are required. No login check is made.
     */
    @Override
    public void loginWithSubAccount(final String userName, final String parentAccount, final String password, final MSmartCallback statusCallback) {
        SlkLogger.logDebug("bind Sub Account");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(parentAccount) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.loginWithSubAccount(userName, parentAccount, password, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.loginWithSubAccount(userName, parentAccount, password, statusCallback);
                }
            });
        }
    }

    /**
     * Takes the same required strings in the same order as loginWithSubAccount, but the result
     * comes back as a Bundle through the data callback.
     */
    @Override
    public void checkSubAccountState(final String userName, final String parentAccount, final String password, final MSmartDataCallback<Bundle> statusCallback) {
        SlkLogger.logDebug("bind Sub Account");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(parentAccount) || TextUtils.isEmpty(password) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.checkSubAccountState(userName, parentAccount, password, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.checkSubAccountState(userName, parentAccount, password, statusCallback);
                }
            });
        }
    }

    /**
     * Needs only a non-empty account and a callback, and no session.
     */
    @Override
    public void createSubAccount(final String account, final MSmartDataCallback<Bundle> statusCallback) {
        SlkLogger.logDebug("bind Sub Account");
        if (TextUtils.isEmpty(account) || null == statusCallback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (DeviceIdUtils.isMainThread()) {
            delegate.createSubAccount(account, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.createSubAccount(account, statusCallback);
                }
            });
        }
    }

    /**
     * Forwards gwId and pwd with no validation or login check. A null callback reaches the
     * delegate as is.
     */
    @Override
    public void unRegisterAccount(String gwId, String pwd, MSmartCallback statusCallback) {
        if (DeviceIdUtils.isMainThread()) {
            delegate.unRegisterAccount(gwId, pwd, statusCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.unRegisterAccount(gwId, pwd, statusCallback);
                }
            });
        }
    }
}
