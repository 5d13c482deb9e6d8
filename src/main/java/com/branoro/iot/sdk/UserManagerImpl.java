/*
 * Implements the SDK's user-account operations by turning each call into an AccountApi request and
 * reporting the outcome through the caller's callback. Single requests use execute with a
 * TaskListener: onSuccess hands data to the callback, and onFailure maps the response with
 * ErrorMessageMapper, in most methods queues a report on LogUploader, then calls onError.
 * Multi-step flows run in an AsyncTask on the shared executor, get a WanResult from execute(null)
 * inside doInBackground, and deliver the outcome in onPostExecute. Session state lives in
 * SdkConfig: login paths clear it, fill it from the server reply, then dispatch event 4097 through
 * SdkEventCenter.intercept.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.AccountMigrateStatusResult;
import com.branoro.iot.sdk.access.cloud.response.AuthEmailCodeResult;
import com.branoro.iot.sdk.access.cloud.response.CheckSubAccountBindStateResult;
import com.branoro.iot.sdk.access.cloud.response.CreateSubAccountResult;
import com.branoro.iot.sdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.iot.sdk.access.cloud.response.ThirdAuthcodeResult;
import com.branoro.iot.sdk.access.cloud.response.UserInfoResult;
import com.branoro.iot.sdk.access.cloud.response.UserLoginIDResult;
import com.branoro.iot.sdk.access.cloud.response.UserLoginIdResponse;
import com.branoro.iot.sdk.access.cloud.response.UserLoginResult;
import com.branoro.iot.sdk.access.cloud.response.UserPicUploadResult;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session values are not kept in fields here; every method reads and writes them through
 * SdkConfig.getInstance(), so the logged-in flag, user id, session id, session key and data IV
 * seen by one method are the ones set by another.
 */
public class UserManagerImpl implements MSmartUserManager {

    /**
     * Builds every cloud request in this class. It is public and not final, so it can be swapped
     * after construction, and each method reads it at call time (inside doInBackground for the
     * AsyncTask-based ones).
     */
    public AccountApi accessApi;
    /**
     * Local cache of UserInfo rows keyed by user id. getUserInfo reads it, and modifyUserInfo,
     * modifyUserMobile and uploadUserProfilePhoto update it, but only after the server has
     * accepted the change.
     */
    public UserDao userDao;
    /**
     * Static, so every instance shares it. Every AsyncTask in this class is started with
     * executeOnExecutor on this executor, so their doInBackground bodies run here rather than on
     * AsyncTask's default executor.
     */
    public static ExecutorService executor = ThreadPools.getSingleExecutor();

    /**
     * DatabaseManager.getInstance() is called here, so the database layer has to be ready before a
     * UserManagerImpl is created; the DAO is then held for the life of the instance.
     */
    public UserManagerImpl() {

        this.accessApi = new AccountApi();
        this.userDao = DatabaseManager.getInstance().getUserDao();
    }

    @Override
    public void authEmailVerifyCode(final String email, final String verifyCode, final String uid, String jyl,
                                    String mac, final MSmartDataCallback callback) {
        // jyl and mac are forwarded unchanged. On success the parsed AuthEmailCodeResult goes to
        // the callback as it is, so the callback may receive null if the response carried no data.
        accessApi.authEmailCode(email, verifyCode, uid, jyl,
                mac).execute(new TaskListener<AuthEmailCodeResult>() {
            @Override
            public void onSuccess(ApiResponse<AuthEmailCodeResult> response) {
                SlkLogger.logInfo("authEmailVerifyCode success!");
                AuthEmailCodeResult result = response.getData();
                callback.onComplete(result);
            }

            @Override
            public void onFailure(ApiResponse<AuthEmailCodeResult> response) {
                // The response's toString is logged before mapping, so the raw failure is visible
                // in the log even if mapping loses detail.
                SlkLogger.logInfo("authEmailVerifyCode failed: " + response.toString());

                // Failure pattern shared by most TaskListener methods: map the response, build a
                // failure report, queue it, and only then call onError. Because the report is
                // queued first, it is enqueued even if the caller's onError throws.
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void emailExist(String email, final MSmartCallback callback) {
        // The request returns no data; the result reaches the caller only as which of onComplete
        // or onError fires.
        accessApi.verifyEmailExist(email).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("emailExist success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("emailExist failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void logoutWithNoEvent() {
        // The flag and user id are cleared first so getUserID returns null from here on. The
        // logout request is started with a null listener and its result is discarded, devices are
        // released, and the session id is cleared last. Unlike logout, no event is sent.
        SdkConfig.getInstance().setLoggedIn(false);
        SdkConfig.getInstance().setUserId(null);
        accessApi.logout().execute(null);
        DeviceManager.getInstance().release();
        SdkConfig.getInstance().setSessionId(null);
    }

    @Override
    public void getMigrateAccountStatus(String opencmei_tk, String act, String type, String value, String mac, final MSmartDataCallback callback) {
        // All five arguments are passed straight to getMigrateStatus in the same order.
        accessApi.getMigrateStatus(opencmei_tk, act, type, value, mac).execute(new TaskListener<AccountMigrateStatusResult>() {
            @Override
            public void onSuccess(ApiResponse<AccountMigrateStatusResult> response) {
                SlkLogger.logInfo("getMigrateAccountStatus success!");
                AccountMigrateStatusResult result = response.getData();
                // The bundle is created before the null check, so onComplete is always called on
                // success, even when no data came back.
                Bundle params = new Bundle();
                // When data is null the bundle stays empty; a caller must treat a missing
                // "key_account_migrate_status" key as no status, not as an error, because onError
                // is not called in that case.
                if(result != null){
                    params.putString("key_account_migrate_status",response.getData().migrateStatus);
                }
                callback.onComplete(params);
            }

            @Override
            public void onFailure(ApiResponse<AccountMigrateStatusResult> response) {
                SlkLogger.logInfo("getMigrateAccountStatus failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void getThirdAuthcode(String type, String content, String plusLogo, String platform, String mac, final MSmartDataCallback callback) {
        // Arguments go through in order and the parsed ThirdAuthcodeResult is passed to the
        // callback unchanged.
        accessApi.getThirdAuthcode(type, content, plusLogo, platform, mac).execute(new TaskListener<ThirdAuthcodeResult>() {
            @Override
            public void onSuccess(ApiResponse<ThirdAuthcodeResult> response) {
                SlkLogger.logInfo("getThirdAuthcode success!");
                ThirdAuthcodeResult result = response.getData();
                callback.onComplete(result);
            }

            @Override
            public void onFailure(ApiResponse<ThirdAuthcodeResult> response) {
                SlkLogger.logInfo("getThirdAuthcode failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void openLogin(String openid, String openidTime, String uuid, String opencmei_tk, String osrc,
                          final MSmartDataCallback<String> callback) {
        // The listener is typed Void, so nothing is parsed here; on success the callback receives
        // getRawData(), the response text, and must parse it itself.
        accessApi.openThirdLogin(openid, openidTime, uuid, opencmei_tk
                , osrc).execute(new TaskListener<Void>() {

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("openLogin success!");
                callback.onComplete(response.getRawData());
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("openLogin failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    /**
     * isforce is passed as a boolean, unlike the string-typed fields beside it. Success carries no
     * data and does not change SdkConfig.
     */
    @Override
    public void openBind(String openid, String openid_access, String expires_in,
                         String refresh_token, String openid_nickname, boolean isforce, String openid_gender,
                         String openid_city, String openid_unionid, final MSmartCallback callback) {
        // the first argument is not sent with the request
        accessApi.thirdBind(openid_access, expires_in, refresh_token
                , openid_nickname, isforce, openid_gender, openid_city, openid_unionid).execute(new TaskListener<Void>() {

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("openBind success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("openBind failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }


    @Override
    public void changeEmail(String email, String verifyCode, String newEmail, String mac, final MSmartCallback callback) {
        // email, verifyCode, newEmail and mac go to the request in the same order; success changes
        // neither SdkConfig nor the UserDao cache.
        accessApi.changeEmail(email, verifyCode, newEmail, mac).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("changeEmail success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("changeEmail failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });

    }

    @Override
    public void changeEmailGetCode(String email, final MSmartCallback callback) {
        // Only the email is sent. The callback learns only whether the request was accepted.
        accessApi.sendChangeEmailVerifyCode(email).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("changeEmailGetCode success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("changeEmailGetCode failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });

    }

    @Override
    public void checkPwd(String email, String pwd, String mac, final MSmartDataCallback<String> callback) {
        // Like openLogin, success passes the raw response text to the callback. No session value
        // in SdkConfig is touched, whichever way the request ends.
        accessApi.passwordAuth(email, pwd, mac).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("openLogin success!");
                callback.onComplete(response.getRawData());
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("openLogin failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void checkCode(String email, String newPwd, final MSmartDataCallback<String> callback) {
        // The second argument is passed as the second parameter of authEmailVerifyCode, and
        // success yields the raw response text rather than a parsed object.
        accessApi.authEmailVerifyCode(email, newPwd).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("checkCode success!");
                callback.onComplete(response.getRawData());
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("checkCode failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void getVirtualDevices(final MSmartDataCallback<String> callback) {
        // Takes no input; the raw response text is handed to the callback without parsing.
        accessApi.getVirtualAppliance().execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("getVirtualDevices success!");
                callback.onComplete(response.getRawData());
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("getVirtualDevices failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void registerWithEmail(String email, String password, String uuid, final MSmartCallback callback) {
        // The arguments reach emailRegister as email, uuid, password, not in the order this method
        // receives them. Registration does not log in: SdkConfig is untouched on success.
        accessApi.emailRegister(email, uuid, password).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logError("Register with email success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                // This failure path calls onError directly with the mapped error and queues no
                // report.
                SlkLogger.logError("Register with email failed: " + response.toString());
                callback.onError(ErrorMessageMapper.toErrorMessage(response));
            }
        });
    }

    @Override
    public void registerWithMobileNum(String phone, String password, String uuid, String loginName,
                                      final MSmartCallback callback) {
        // mobileRegister receives phone, uuid, loginName, password in that order. As with email
        // registration, failure goes straight to onError with no report queued.
        accessApi.mobileRegister(phone, uuid, loginName, password).execute(new
                                                                                   TaskListener<Void>() {
                                                                                       @Override
                                                                                       public void onSuccess(ApiResponse<Void> response) {
                                                                                           SlkLogger.logError("Register with mobile success!");
                                                                                           callback.onComplete();
                                                                                       }

                                                                                       @Override
                                                                                       public void onFailure(ApiResponse<Void> response) {
                                                                                           SlkLogger.logError("Register with mobile failed: " + response.toString());
                                                                                           callback.onError(ErrorMessageMapper.toErrorMessage(response));
                                                                                       }
                                                                                   });
    }

    @Override
    public void registerWithMideaAccount(String midAccount, String password, String uuid,
                                         String loginName, final MSmartCallback callback) {
        // Arguments go through as account, password, uuid, loginName. Failure calls onError with
        // the mapped error and queues no report.
        accessApi.register(midAccount, password, uuid, loginName).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logError("Register with zentora account success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logError("Register with zentora account failed: " + response.toString());
                callback.onError(ErrorMessageMapper.toErrorMessage(response));
            }
        });
    }

    @Override
    public void registerGetCode(String email, final MSmartCallback callback) {

        // Only the email is sent; success has no payload and changes no local state.
        accessApi.sendEmailVerifyCode(email).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("registerGetCode success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("registerGetCode failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void getEmailVerifyCode(String loginName, String opencmei_tk, String account_type,
                                   String open_public_key,
                                   String mac, final MSmartCallback callback) {
        // All five arguments are forwarded in order; the callback only learns whether the request
        // was accepted.
        accessApi.getEmailCode(loginName, opencmei_tk, account_type, open_public_key,
                mac).execute(new
                                     TaskListener<Void>() {
                                         @Override
                                         public void onSuccess(ApiResponse<Void> response) {
                                             SlkLogger.logInfo("getEmailVerifyCode success!");
                                             callback.onComplete();
                                         }

                                         @Override
                                         public void onFailure(ApiResponse<Void> response) {
                                             SlkLogger.logInfo("getEmailVerifyCode failed: " + response.toString());
                                             MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                                             ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                                             LogUploader.getInstance().enqueue(report);
                                             callback.onError(error);
                                         }
                                     });
    }

    @Override
    public void getVerifyCodeBySMS(String phone, String mac, final MSmartCallback callback) {
        // Failure is logged at error level and passed to onError without a report being queued.
        accessApi.mobileVerifyCode(phone, mac).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logInfo("Request get SMS verify code success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logError("Request get SMS verify code failed: " + response.toString());
                callback.onError(ErrorMessageMapper.toErrorMessage(response));
            }
        });
    }

    @Override
    public void resetPwdByEmail(String email, final MSmartCallback callback) {
        // Only the email is sent. Success does not log in or change the cached profile.
        accessApi.resetPasswordEmail(email).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logInfo("Reset password with email success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logError("Reset password with email failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void migrateAccount(String userAccount, String oldPwd, String pwd, String oldAccount, final MSmartCallback callback) {
        // userAccount, oldPwd, pwd and oldAccount go through in order; the outcome is reported
        // without data.
        accessApi.migrateAccount(userAccount, oldPwd, pwd, oldAccount).execute(new
                                                                                TaskListener<Void>() {
                                                                                    @Override
                                                                                    public void onSuccess(ApiResponse<Void> response) {
                                                                                        SlkLogger.logInfo("migrate account success!");
                                                                                        callback.onComplete();
                                                                                    }

                                                                                    @Override
                                                                                    public void onFailure(ApiResponse<Void> response) {
                                                                                        SlkLogger.logInfo("migrate account failed: " + response.toString());
                                                                                        MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                                                                                        ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                                                                                        LogUploader.getInstance().enqueue(report);
                                                                                        callback.onError(error);
                                                                                    }
                                                                                });
    }

    /**
     * Two dependent requests run in sequence on the background thread. The first exchanges
     * loginName and verifyCode for a resetId, and the second sends loginName, that resetId and
     * newPwd. A failure in either step returns that step's mapped error, and if the first step
     * fails the second never runs.
     */
    @Override
    public void resetPwdByMobile(String loginName, String verifyCode, final String newPwd,
                                 final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                // execute(null) is the blocking form that returns a WanResult, which is why this
                // has to run inside doInBackground and not on the caller's thread.
                final WanResult result = accessApi.resetMobileVerify(loginName, verifyCode).execute(null);
                if (result.getResult().isSuccess()) {
                    SlkLogger.logInfo("Request reset ID success!");
                    // The WanResult here is raw, so the data is cast to ResetMobileVerifyResult to
                    // read resetId.
                    String resetId = ((ResetMobileVerifyResult) result.getResult().getData()).resetId;

                    final WanResult changeRes = accessApi.resetPasswordMobile(loginName, resetId, newPwd).execute(null);
                    if (changeRes.getResult().isSuccess()) {
                        SlkLogger.logError("Reset password with phone success!");
                    } else {
                        SlkLogger.logInfo("Reset password with phone failed: " + changeRes.getResult().toString());
                        return ErrorMessageMapper.toErrorMessage(changeRes.getResult());
                    }
                } else {
                    SlkLogger.logError("Request reset ID failed: " + result.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(result.getResult());
                }

                // Reached only when both steps succeeded; onPostExecute takes null to mean
                // success.
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                // A null error means success. Otherwise a failure report is queued before onError,
                // the same order as in the TaskListener methods.
                if (null == error) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void modifyPassword(String oldPwd, String newPwd, final MSmartCallback callback) {
        // Only the old and new passwords are sent; the session in SdkConfig is left as it is on
        // success.
        accessApi.changePassword(oldPwd, newPwd).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logInfo("Modify password success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logError("Modify password failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void loginWithMideaAccount(String midAccount, String mobileToken, String loginToken, final MSmartCallback callback) {
        // Logs in with an account and loginToken, then sets up the session and dispatches the
        // login event, all off the caller's thread. The outcome reaches the callback through
        // onPostExecute.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // First holds the start timestamp, then is overwritten with the elapsed time on
            // success. For example, a start at 1000 ms and success at 1350 ms leave 350, which
            // onPostExecute passes to buildAppReport.
            long startTime = 0;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                startTime = System.currentTimeMillis();
                // State is cleared before the request, so a failed login leaves the SDK logged out
                // instead of still holding the previous user's session.
                SdkConfig.getInstance().setLoggedIn(false);
                SdkConfig.getInstance().setUserId(null);
                SdkConfig.getInstance().setSessionId(null);
                WanResult<UserLoginResult> loginResult = accessApi
                        .mideaLogin(midAccount, loginToken).execute(null);
                if (loginResult.getResult().isSuccess()) {
                    // getUserID reads the userId back through SdkConfig.getUserId.
                    SdkConfig.getInstance().setSessionId(loginResult.getResult().getData().sessionId);
                    SdkConfig.getInstance().setUserId(loginResult.getResult().getData().userId);
                    // The session key is the reply's accessToken decrypted with the app key, so
                    // the app key must already be in SdkConfig before any login.
                    String sessionKey = CryptoUtils.decryptAesWithKey(loginResult.getResult().getData().accessToken,
                            SdkConfig.getInstance().getAppKey());
                    SdkConfig.getInstance().setSessionKey(sessionKey);
                    // The flag is set only after user id, session id and session key are stored,
                    // so when getUserID sees the flag as true the user id is already in place.
                    SdkConfig.getInstance().setLoggedIn(true);

                    Bundle params = new Bundle();
                    params.putString("userAccount", midAccount);
                    params.putString("userID", loginResult.getResult().getData().userId);
                    // Event 4097 with "userAccount" and "userID" is the same event every login
                    // path in this class builds.
                    MSmartEvent event = new MSmartEvent(4097,
                            "Login success", params);
                    // intercept returns an error synchronously. Only a non-null error with a
                    // non-zero code counts as failure; null or code 0 lets the login stand.
                    MSmartErrorMessage dispatchError = SdkEventCenter.getInstance().intercept(event);
                    if (dispatchError != null && dispatchError.getErrorCode() != 0) {
                        SlkLogger.logWarn("SLK initialization failure: " + dispatchError.toString());
                        // Rolls back the flag, user id and session id so the SDK is not left
                        // logged in after the event was refused; the interceptor's error is
                        // returned as the login error.
                        SdkConfig.getInstance().setLoggedIn(false);
                        SdkConfig.getInstance().setUserId(null);
                        SdkConfig.getInstance().setSessionId(null);
                        return dispatchError;
                    } else {
                        SlkLogger.logInfo("SLK initialization success");
                    }

                    // Elapsed time is computed only on full success, so a failed login never
                    // reports a duration.
                    startTime = System.currentTimeMillis() - startTime;
                    return null;
                } else {
                    // Server-side login failure: the session stays cleared from the start of
                    // doInBackground and the mapped error is returned.
                    SlkLogger.logWarn("Login failed: " + loginResult.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(loginResult.getResult());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    // On success an app report built from the account and elapsed time is queued.
                    // On error the report comes from buildErrorReport, not the buildFailureReport
                    // used by the simpler methods.
                    AppInfoParams params = ReportFactory.getInstance().buildAppReport(midAccount, startTime);
                    LogUploader.getInstance().enqueue(params);
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildErrorReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public String getUserID() {
        // getUserInfo passes this method's result to userDao.findById, so once the flag is false
        // its lookup key is null.
        SlkLogger.logDebug("isLogin=" + SdkConfig.getInstance().isLoggedIn());
        // Returns null whenever the SDK is not logged in, even if a user id is still stored.
        return SdkConfig.getInstance().isLoggedIn() ? SdkConfig.getInstance().getUserId() : null;
    }

    @Override
    public void loginWithAccount(String loginName, String pwd, Bundle params, final MSmartCallback callback) {
        // Three stages run in sequence in the background: resolve a loginId for loginName, log in
        // with name, password, loginId and the caller's params, then set up the session and
        // dispatch the login event. Each stage runs only if the previous one succeeded.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void,
                MSmartErrorMessage>() {

            long startTime = 0;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                startTime = System.currentTimeMillis();
                SdkConfig.getInstance().setLoggedIn(false);
                SdkConfig.getInstance().setUserId(null);
                SdkConfig.getInstance().setSessionId(null);
                // If the login id request fails, its mapped error is returned and no login request
                // is sent.
                WanResult<UserLoginIDResult> idResult = accessApi.getLoginId(loginName).execute(null);


                if (idResult.getResult().isSuccess()) {
                    String loginId = idResult.getResult().getData().loginId;
                    // The caller's params bundle is forwarded to accountLogin as received; it is
                    // used nowhere else in this method.
                    final WanResult<UserLoginResult> loginResult = accessApi.accountLogin
                            (loginName, pwd, loginId, params).execute(null);
                    if (loginResult.getResult().isSuccess()) {
                        // The same order as the other logins: session id and user id, then the
                        // session key decrypted with the app key, then the optional data IV, and
                        // the flag last.
                        SdkConfig.getInstance().setSessionId(loginResult.getResult().getData().sessionId);
                        SdkConfig.getInstance().setUserId(loginResult.getResult().getData().userId);
                        String sessionKey = CryptoUtils.decryptAesWithKey(loginResult.getResult().getData().accessToken,
                                SdkConfig.getInstance().getAppKey());
                        SdkConfig.getInstance().setSessionKey(sessionKey);
                        String randomData = loginResult.getResult().getData().randomData;
                        // randomData is optional. When it is present, it is decrypted with the app
                        // key and replaces the data IV. When it is absent, the current IV is
                        // kept.
                        if (randomData != null) {
                            String dataIv = CryptoUtils.decryptAesWithKey(randomData, SdkConfig.getInstance().getAppKey());
                            SdkConfig.getInstance().setDataIv(dataIv);
                        }

                        // The flag is set only after the data IV step, so a session is never
                        // marked logged in before its IV is settled.
                        SdkConfig.getInstance().setLoggedIn(true);

                        // This params is a new local bundle for the event and hides the method's
                        // params parameter inside this body; the caller's bundle was already used
                        // for accountLogin above.
                        Bundle params = new Bundle();
                        params.putString("userAccount", loginName);
                        params.putString("userID", loginResult.getResult().getData().userId);
                        MSmartEvent event = new MSmartEvent(4097,
                                "Login success", params);
                        MSmartErrorMessage dispatchError = SdkEventCenter.getInstance().intercept(event);
                        // As in the other logins, a non-zero error from intercept rolls back the
                        // flag, user id and session id, and that error becomes the login error.
                        if (dispatchError != null && dispatchError.getErrorCode() != 0) {
                            SlkLogger.logWarn("SLK initialization failure: " + dispatchError.toString());
                            SdkConfig.getInstance().setLoggedIn(false);
                            SdkConfig.getInstance().setUserId(null);
                            SdkConfig.getInstance().setSessionId(null);
                            return dispatchError;
                        } else {
                            SlkLogger.logInfo("SLK initialization success");
                        }
                        startTime = System.currentTimeMillis() - startTime;
                        return null;
                    } else {
                        SlkLogger.logWarn("Login failed: " + loginResult.getResult().toString());
                        // The error is mapped first, so it is returned even if the extra parsing
                        // below fails or finds nothing.
                        MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(loginResult.getResult());
                        // Extras are pulled only when the failure flag equals 3101 and the raw
                        // text exists and contains "result". The contains check is a quick filter;
                        // json.has below checks for the actual key.
                        if (loginResult.getResult().getFlags() == 3101 && loginResult.getResult().getRawData() != null
                                && loginResult.getResult().getRawData().contains("result")) {
                            try {
                                // A JSONException from parsing, or from getJSONObject when
                                // "result" is not an object, is caught and printed, and the plain
                                // mapped error is still returned.
                                JSONObject json = new JSONObject(loginResult.getResult().getRawData());
                                if (json.has("result")) {
                                    JSONObject json1 = json.getJSONObject("result");
                                    if (json1 != null) {
                                        // jsonToMap turns the "result" object into a map. An empty
                                        // or null map adds no extras, so the error keeps whatever
                                        // extras mapping gave it.
                                        Map<String, Object> map = ByteUtils.jsonToMap(json1);
                                        if (map != null && map.size() > 0) {
                                            Bundle bundle = new Bundle();
                                            Set<String> set = map.keySet();
                                            for (String key : set) {
                                                // Each value is turned into text with + "". For
                                                // example, {"result":{"count":3}} gives the extra
                                                // "count" = "3", and a null value becomes the text
                                                // "null".
                                                bundle.putString(key, map.get(key) + "");
                                                // The same bundle is passed on every pass of the
                                                // loop, so after it ends the error's extras hold
                                                // every key from the map.
                                                error.setExtras(bundle);
                                            }

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        return error;
                    }
                } else {
                    SlkLogger.logWarn("Request login id failed: " + idResult.getResult().toString());
                    // No login request was sent, so the only state change is the clearing done at
                    // the start of doInBackground.
                    return ErrorMessageMapper.toErrorMessage(idResult.getResult());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    // The report uses loginName as the account together with the elapsed time.
                    AppInfoParams params = ReportFactory.getInstance().buildAppReport(loginName, startTime);
                    LogUploader.getInstance().enqueue(params);
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildErrorReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void loginWithSubAccount(String mideaAccount, String mideaAccountPassword, String subAccount, final MSmartCallback callback) {
        // A single request, subAccountLogin, receives the first argument, the sub-account and the
        // password in that order. It differs from the method's parameter order, where the password
        // comes second.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            long startTime = 0;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                startTime = System.currentTimeMillis();
                SdkConfig.getInstance().setLoggedIn(false);
                SdkConfig.getInstance().setUserId(null);
                SdkConfig.getInstance().setSessionId(null);
                WanResult<UserLoginResult> loginResult = accessApi
                        .subAccountLogin(mideaAccount, subAccount, mideaAccountPassword).execute(null);
                if (loginResult.getResult().isSuccess()) {
                    SdkConfig.getInstance().setSessionId(loginResult.getResult().getData().sessionId);
                    SdkConfig.getInstance().setUserId(loginResult.getResult().getData().userId);
                    String sessionKey = CryptoUtils.decryptAesWithKey(loginResult.getResult().getData().accessToken,
                            SdkConfig.getInstance().getAppKey());
                    SdkConfig.getInstance().setSessionKey(sessionKey);
                    // This path has no randomData step, so the data IV keeps whatever value it had
                    // before.
                    SdkConfig.getInstance().setLoggedIn(true);

                    Bundle params = new Bundle();
                    // The event's userAccount is the sub-account, not the first argument, and
                    // onPostExecute reports under the same sub-account.
                    params.putString("userAccount", subAccount);
                    params.putString("userID", loginResult.getResult().getData().userId);
                    MSmartEvent event = new MSmartEvent(4097,
                            "Login success", params);
                    MSmartErrorMessage dispatchError = SdkEventCenter.getInstance().intercept(event);
                    // A non-zero interceptor error undoes the flag, user id and session id,
                    // exactly as in the other login tasks.
                    if (dispatchError != null && dispatchError.getErrorCode() != 0) {
                        SlkLogger.logWarn("SLK initialization failure: " + dispatchError.toString());
                        SdkConfig.getInstance().setLoggedIn(false);
                        SdkConfig.getInstance().setUserId(null);
                        SdkConfig.getInstance().setSessionId(null);
                        return dispatchError;
                    } else {
                        SlkLogger.logInfo("SLK initialization success");
                    }
                    startTime = System.currentTimeMillis() - startTime;
                    return null;
                } else {
                    SlkLogger.logWarn("Login failed: " + loginResult.getResult().toString());
                    MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(loginResult.getResult());
                    // Same extras handling as loginWithAccount: only flag 3101 with a "result"
                    // object, each value stored as text, and JSON errors caught so the mapped
                    // error still comes back.
                    if (loginResult.getResult().getFlags() == 3101 && loginResult.getResult().getRawData() != null
                            && loginResult.getResult().getRawData().contains("result")) {
                        try {
                            JSONObject json = new JSONObject(loginResult.getResult().getRawData());
                            if (json.has("result")) {
                                JSONObject json1 = json.getJSONObject("result");
                                if (json1 != null) {
                                    Map<String, Object> map = ByteUtils.jsonToMap(json1);
                                    if (map != null && map.size() > 0) {
                                        Bundle bundle = new Bundle();
                                        Set<String> set = map.keySet();
                                        for (String key : set) {
                                            bundle.putString(key, map.get(key) + "");
                                            error.setExtras(bundle);
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return error;
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    AppInfoParams params = ReportFactory.getInstance().buildAppReport(subAccount, startTime);
                    LogUploader.getInstance().enqueue(params);
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildErrorReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void loginWithThirdAccessToken(String loginName, String accessToken, int accountType, Bundle extra, final MSmartCallback callback) {
        // Logs in with a third-party access token. Unlike the other logins, the account name used
        // in the event and in the report comes from the server reply, not from loginName.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void,
                MSmartErrorMessage>() {

            private long startTime = 0;

            // Starts as "" and is set to the reply's email only on success; onPostExecute reads it
            // only when there was no error.
            private String accountName = "";

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                startTime = System.currentTimeMillis();
                SdkConfig.getInstance().setLoggedIn(false);
                SdkConfig.getInstance().setUserId(null);
                SdkConfig.getInstance().setSessionId(null);
                // accountType is sent as text, so 2 becomes "2"; loginName, accessToken and extra
                // go through as received.
                WanResult<UserLoginResult> loginResult = accessApi
                        .login(loginName, accessToken, accountType + "", extra).execute
                                (null);
                if (loginResult.getResult().isSuccess()) {
                    SdkConfig.getInstance().setSessionId(loginResult.getResult().getData().sessionId);
                    SdkConfig.getInstance().setUserId(loginResult.getResult().getData().userId);
                    String sessionKey = CryptoUtils.decryptAesWithKey(loginResult.getResult().getData().accessToken,
                            SdkConfig.getInstance().getAppKey());
                    SdkConfig.getInstance().setSessionKey(sessionKey);
                    String randomData = loginResult.getResult().getData().randomData;
                    // As in loginWithAccount, a present randomData is decrypted with the app key
                    // and replaces the data IV, and an absent one leaves the current IV.
                    if (randomData != null) {
                        String dataIv = CryptoUtils.decryptAesWithKey(randomData, SdkConfig.getInstance().getAppKey());
                        SdkConfig.getInstance().setDataIv(dataIv);
                    }

                    SdkConfig.getInstance().setLoggedIn(true);

                    Bundle params = new Bundle();
                    // The event's userAccount is the reply's email field, which may differ from
                    // the loginName the caller passed.
                    params.putString("userAccount", loginResult.getResult().getData().email);
                    params.putString("userID", loginResult.getResult().getData().userId);
                    MSmartEvent event = new MSmartEvent(4097,
                            "Login success", params);
                    MSmartErrorMessage dispatchError = SdkEventCenter.getInstance().intercept(event);
                    // A non-zero error from intercept rolls back the flag, user id and session id,
                    // and that error becomes the result.
                    if (dispatchError != null && dispatchError.getErrorCode() != 0) {
                        SlkLogger.logWarn("SLK initialization failure after third user logged in: " + dispatchError.toString());
                        SdkConfig.getInstance().setLoggedIn(false);
                        SdkConfig.getInstance().setUserId(null);
                        SdkConfig.getInstance().setSessionId(null);
                        return dispatchError;
                    } else {
                        SlkLogger.logInfo("SLK initialization success");
                    }
                    startTime = System.currentTimeMillis() - startTime;
                    // Set only after the interceptor accepted the login, so accountName is filled
                    // exactly when onPostExecute reports success.
                    accountName = loginResult.getResult().getData().email;
                    return null;
                } else {
                    SlkLogger.logWarn("Request login id failed: " + loginResult.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(loginResult.getResult());
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    // The app report carries the email taken from the reply and the elapsed time.
                    AppInfoParams params = ReportFactory.getInstance().buildAppReport(accountName, startTime);
                    LogUploader.getInstance().enqueue(params);
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildErrorReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void setLogout() {
        // Only clears the three session values. It sends no request, sends no event and does not
        // release devices, unlike logout and logoutWithNoEvent.
        SdkConfig.getInstance().setLoggedIn(false);
        SdkConfig.getInstance().setUserId(null);
        SdkConfig.getInstance().setSessionId(null);
    }

    @Override
    public void getUserInfo(final MSmartDataCallback<Bundle> callback) {
        // Reads only the local cache, never the server. doInBackground returns null on every path,
        // so the callback always gets onComplete, with a null bundle when no cached row matched.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void,
                MSmartErrorMessage>() {

            private Bundle bundle;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                SlkLogger.logDebug("userId=" + getUserID());
                // getUserID yields null while logged out, so the lookup key then is null.
                UserInfo info = userDao.findById(getUserID());
                if (info != null){
                    bundle = new Bundle();
                    // "userPhone" comes from telephone, which modifyUserInfo fills from its mobile
                    // argument, while "userMobile" comes from mobile, which modifyUserMobile
                    // writes.
                    bundle.putString("userID", info.getUserId());
                    bundle.putString("userNickName", info.getNickName());
                    bundle.putString("userMobile", info.getMobile());
                    bundle.putString("userEmail", info.getEmail());
                    bundle.putString("userSex", info.getSex());
                    bundle.putString("userAge", info.getAge());
                    bundle.putString("userAddress", info.getAddress());
                    bundle.putString("userPhone", info.getTelephone());
                    // The picture URL is kept in the extraInfo column, as written by
                    // uploadUserProfilePhoto.
                    bundle.putString("profilePicUrl", info.getExtraInfo());
                    // The signature is kept in the userName column, as written by modifyUserInfo.
                    bundle.putString("userSignature", info.getUserName());
                }
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    callback.onComplete(bundle);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void modifyUserInfo(String nickname, boolean isMale, String age, String address,
                               String mobile, String signature, final MSmartCallback callback) {
        // The server is updated first and the local cache only after success, so a refused change
        // leaves the cached profile as it was.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void,
                MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                // The blocking execute(null) result is reduced to its ApiResponse straight away,
                // since only success and the error are needed.
                ApiResponse result = accessApi.modifyUserInfo(nickname, isMale, age, address,
                        mobile, signature).execute(null).getResult();
                if (result.isSuccess()) {
                    SlkLogger.logInfo("Modify user information success!");
                    // SdkConfig's user id is read directly rather than through getUserID, so the
                    // lookup happens whatever the logged-in flag says. A missing row is skipped
                    // and the call still succeeds.
                    final UserInfo lastUserInfo = userDao.findById(SdkConfig.getInstance().getUserId());
                    if (lastUserInfo != null) {
                        lastUserInfo.setNickName(nickname);
                        // true is stored as "1" and false as "2".
                        lastUserInfo.setSex(isMale ? "1" : "2");
                        lastUserInfo.setAge(age);
                        lastUserInfo.setAddress(address);
                        // The mobile argument is written to the telephone column, not to mobile.
                        lastUserInfo.setTelephone(mobile);
                        lastUserInfo.setUserName(signature);
                        userDao.update(lastUserInfo);
                    }
                    return null;
                } else {
                    SlkLogger.logInfo("Modify user information failed: " + result.toString());
                    return ErrorMessageMapper.toErrorMessage(result);
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void modifyUserMobile(String userId, String newMobile, String code, final MSmartCallback callback) {

        // The userId argument goes to the server, but the local row updated afterwards is found by
        // SdkConfig's user id.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            protected MSmartErrorMessage doInBackground(final Void... params) {
                ApiResponse result = accessApi.modifyMobile(userId, newMobile, code).execute(null).getResult();
                if (result.isSuccess()) {
                    SlkLogger.logInfo("Modify user mobile phone success!");

                    final UserInfo lastUserInfo = userDao.findById(SdkConfig.getInstance().getUserId());
                    if (lastUserInfo != null) {
                        // Only the mobile column changes; the other cached fields keep their
                        // values.
                        lastUserInfo.setMobile(newMobile);
                        userDao.update(lastUserInfo);
                    }
                    return null;
                } else {
                    SlkLogger.logInfo("Modify user mobile phone failed: " + result.toString());
                    return ErrorMessageMapper.toErrorMessage(result);
                }
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void uploadUserProfilePhoto(final String url, final MSmartDataCallback<Bundle> callback) {
        // The URL goes to uploadProfilePic. On success the profilePicUrl from the reply is cached
        // in extraInfo and returned to the caller under "profilePicUrl".
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void,
                MSmartErrorMessage>() {

            private Bundle bundle;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                final WanResult<UserPicUploadResult> result = accessApi.uploadProfilePic(url).execute(null);
                if (result.getResult().isSuccess()) {
                    SlkLogger.logInfo("Request upload user profile photo success!");

                    // A missing cached row is skipped; the caller still gets the bundle with the
                    // new URL.
                    UserInfo info = userDao.findById(SdkConfig.getInstance().getUserId());
                    if (info != null) {
                        info.setExtraInfo(result.getResult().getData().profilePicUrl);
                        userDao.update(info);
                    }


                    bundle = new Bundle();
                    bundle.putString("profilePicUrl", result.getResult().getData().profilePicUrl);
                    return null;
                }
                // Reached only on failure, because the success branch returns early; bundle stays
                // null and is never passed to onComplete.
                SlkLogger.logInfo("Request upload user profile photo failed: " + result.getResult().toString());
                return ErrorMessageMapper.toErrorMessage(result.getResult());
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    callback.onComplete(bundle);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void getLoginId(String userName, final MSmartDataCallback<String> callback) {

        // The background step returns a UserLoginIdResponse holding either a login id or an error,
        // and onPostExecute picks the callback from it.
        AsyncTask<Void, Void, UserLoginIdResponse> asyncTask = new AsyncTask<Void, Void, UserLoginIdResponse>() {

            @Override
            protected UserLoginIdResponse doInBackground(Void... voids) {

                final WanResult<UserLoginIDResult> result = accessApi.getLoginId(userName).execute(null);
                UserLoginIdResponse rs = new UserLoginIdResponse();
                if (result.getResult().isSuccess()) {

                    rs.setLoginId(result.getResult().getData().loginId);
                } else {

                    rs.setLoginId(null);
                    // The error is built directly from the response flags and message with an
                    // empty bundle, not through ErrorMessageMapper, and no report is queued.
                    rs.setErrorMessage(new MSmartErrorMessage(result.getResult().getFlags(), result.getResult().getMessage(), new Bundle()));
                }
                return rs;
            }

            @Override
            protected void onPostExecute(UserLoginIdResponse rs) {

                // Success is decided by whether loginId is empty, not by the response flag, so a
                // successful reply whose loginId is empty also goes to onError.
                if (TextUtils.isEmpty(rs.getLoginId())) {
                    callback.onError(rs.getErrorMessage());
                } else {
                    callback.onComplete(rs.getLoginId());
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    /**
     * Sets up a logged-in session from values the caller already has. The first argument is stored
     * as the session id, the session key is decrypted from randStr, and the last argument
     * becomes the event's userAccount. Unlike the login tasks, this method does not undo the state
     * when intercept returns an error.
     */
    @Override
    public MSmartErrorMessage getLoginSuccessEM(String userAccount, String userId, String randStr,
                                                String pwd) {
        SdkConfig.getInstance().setSessionId(userAccount);
        SdkConfig.getInstance().setUserId(userId);
        String sessionKey = CryptoUtils.decryptAesWithKey(randStr,
                SdkConfig.getInstance().getAppKey());
        SdkConfig.getInstance().setSessionKey(sessionKey);
        // The flag is set before intercept, so listeners handling event 4097 already see a
        // logged-in session.
        SdkConfig.getInstance().setLoggedIn(true);

        Bundle params = new Bundle();
        params.putString("userAccount", pwd);
        params.putString("userID", userId);
        MSmartEvent event = new MSmartEvent(4097,
                "Login success", params);
        // No report is queued and no callback is made; the caller gets intercept's result, which
        // may be null, and decides what to do with it.
        return SdkEventCenter.getInstance().intercept(event);
    }

    @Override
    public void searchUserByAccount(String account, final MSmartDataCallback<Bundle> callback) {
        // The result is passed to the caller and not written to the UserDao cache.
        accessApi.searchAccount(account).execute(new TaskListener<UserInfoResult>() {
            @Override
            public void onSuccess(ApiResponse<UserInfoResult> response) {
                SlkLogger.logInfo("Request search user success!");
                UserInfoResult userInfoResult = response.getData();
                // The keys match those of getUserInfo, plus "userRegisterTime", so one bundle
                // reader can serve both methods.
                Bundle bundle = new Bundle();
                bundle.putString("userID", userInfoResult.id);
                bundle.putString("userNickName", userInfoResult.nickname);
                bundle.putString("userMobile", userInfoResult.mobile);
                bundle.putString("userEmail", userInfoResult.email);
                bundle.putString("userSex", userInfoResult.sex);
                bundle.putString("userAge", userInfoResult.age);
                bundle.putString("userAddress", userInfoResult.address);
                bundle.putString("userPhone", userInfoResult.phone);
                bundle.putString("userRegisterTime", userInfoResult.registerTime);
                bundle.putString("profilePicUrl", userInfoResult.profilePicUrl);
                bundle.putString("userSignature", userInfoResult.signature);
                callback.onComplete(bundle);
            }

            @Override
            public void onFailure(ApiResponse<UserInfoResult> response) {
                SlkLogger.logInfo("Request search user failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void unRegisterAccount(String accountName, String pwd, final MSmartCallback callback) {
        // Resolves the login id for accountName, then sends accountName, pwd and that id to
        // cancelAccount. A failed first step skips the second. Neither branch queues a report, and
        // SdkConfig is not touched even when the account is cancelled.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {
                System.currentTimeMillis();
                WanResult<UserLoginIDResult> idResult = accessApi.getLoginId(accountName).execute(null);
                if (idResult.getResult().isSuccess()) {
                    String loginId = idResult.getResult().getData().loginId;
                    SlkLogger.logDebug("Request login id success:" + loginId);

                    // The login id from the previous step is needed here, which is why the two
                    // requests cannot run in parallel.
                    ApiResponse result = accessApi.cancelAccount(accountName, pwd, loginId).execute(null).getResult();
                    if (result.isSuccess()) {
                        SlkLogger.logWarn("Request unregist success");
                    } else {
                        SlkLogger.logWarn("Request unregist failed: " + result.toString());
                        return ErrorMessageMapper.toErrorMessage(result);
                    }
                } else {
                    SlkLogger.logWarn("Request login id failed: " + idResult.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(idResult.getResult());
                }
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (null == error) {
                    callback.onComplete();
                } else {
                    // Errors go straight to the callback with no report, unlike most other
                    // AsyncTask flows here.
                    callback.onError(error);
                }
            }

        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void logout() {
        // The flag and user id are cleared before the logout event is sent, so listeners see
        // the user as already logged out. The session id is cleared last, after the logout
        // request is started and devices are released.
        SdkConfig.getInstance().setLoggedIn(false);
        SdkConfig.getInstance().setUserId(null);
        MSmartEvent event = new MSmartEvent(4098,
                "Logout success");
        // notifyEvent returns nothing, so listeners cannot block the logout the way intercept can
        // refuse a login.
        SdkEventCenter.getInstance().notifyEvent(event);
        // The logout request is started with a null listener and its returned result is discarded.
        accessApi.logout().execute(null);
        DeviceManager.getInstance().release();
        SdkConfig.getInstance().setSessionId(null);
    }

    @Override
    public void uploadRecord(MSmartErrorMessage error) {
        // Uses buildErrorReport, the same builder the login tasks use for their failures, so
        // callers can queue their own errors in that format.
        ErrorReport report = ReportFactory.getInstance().buildErrorReport(error);
        LogUploader.getInstance().enqueue(report);
    }

    @Override
    public void checkSubAccountState(String mideaAccount, final String subAccount, String
            mideaAccountPassword, final MSmartDataCallback<Bundle> callback) {
        // Arguments go to checkSubAccountBindState as first account, subAccount, password. On
        // success only the user id from the reply is returned, under "userID".
        accessApi.checkSubAccountBindState(mideaAccount, subAccount , mideaAccountPassword).execute(new TaskListener<CheckSubAccountBindStateResult>() {
            @Override
            public void onSuccess(ApiResponse<CheckSubAccountBindStateResult> response) {
                SlkLogger.logInfo("Check sub account state success!");
                Bundle bundle = new Bundle();
                bundle.putString("userID", response.getData().userId);
                callback.onComplete(bundle);
            }

            @Override
            public void onFailure(ApiResponse<CheckSubAccountBindStateResult> response) {
                SlkLogger.logInfo("Check sub account state failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void updateUserSession(final MSmartCallback callback) {
        // Sends no arguments; the outcome is reported without data.
        accessApi.updateSession().execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logInfo("Update user session success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logInfo("Update user session failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void updatePushToken(final String pushToken, final MSmartCallback callback) {
        // Only the token is sent; success returns no data and stores nothing locally.
        accessApi.updatePushToken(pushToken).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logInfo("Update user push token success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logInfo("Update user push token failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void createSubAccount(final String subAccount, final MSmartDataCallback<Bundle> callback) {
        // The reply gives the created sub-account and an rkey. The rkey is decrypted with the app
        // key into randomStr, which then serves as the key for encrypting the sub-account into the
        // QR code URL.
        accessApi.createSubAccount(subAccount).execute(new TaskListener<CreateSubAccountResult>() {
            @Override
            public void onSuccess(ApiResponse<CreateSubAccountResult> response) {
                SlkLogger.logInfo("Create sub account success!");
                Bundle bundle = new Bundle();
                bundle.putString("subAccount", response.getData().subAccount);

                String randomStr = CryptoUtils.decryptAesWithKey(response.getData().rkey,
                        SdkConfig.getInstance().getAppKey());
                bundle.putString("randomStr", randomStr);

                // The ciphertext is made from the caller's subAccount argument, while the URL's
                // first part uses the subAccount from the reply.
                String strCrypto = CryptoUtils.encryptAesWithKey(subAccount, randomStr);
                String url = DeviceIdUtils.buildDownloadUrl(response.getData().subAccount, strCrypto);
                // The bundle holds "subAccount", "randomStr" and "qrCode"; each comes from the
                // reply or is derived from it above.
                bundle.putString("qrCode", url);
                callback.onComplete(bundle);
            }

            @Override
            public void onFailure(ApiResponse<CreateSubAccountResult> response) {
                SlkLogger.logInfo("Create sub account failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

    @Override
    public void bindSubAccount(String mideaAccount, String subAccount, final MSmartCallback callback) {
        // The two accounts go through in the order received; success carries no data and changes
        // no session state.
        accessApi.bindSubAccount(mideaAccount, subAccount).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logInfo("Bind sub account success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logInfo("Bind sub account failed: " + response.toString());
                MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                LogUploader.getInstance().enqueue(report);
                callback.onError(error);
            }
        });
    }

}
