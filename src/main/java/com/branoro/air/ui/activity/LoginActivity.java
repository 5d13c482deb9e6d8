package com.branoro.air.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.gdpr.GdprActivity;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.region.RegionHelper;
import com.branoro.air.ui.report.LogReportHelper;
import com.branoro.air.ui.service.PollingService;
import com.branoro.air.ui.tools.PasswordUtils;
import com.branoro.air.ui.tools.PollingUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.User;
import com.branoro.api.model.UserInfo;
import com.branoro.cons.Content;
import com.branoro.event.ReportEvent;
import com.branoro.fcm.MyFirebaseMessagingService;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面: signs in with e-mail and password through the SDK, keeps who signed in (preferences "userLogin" and
 * "userLoginpass", Content.userInfo and Content.currUser) and opens the home page. A user who signed in before and
 * did not sign out is signed in again at once. The static helpers bring any screen back here.
 */
public class LoginActivity extends JBaseActivity {

    /**
     * An action to start once signed in (voice-assistant account linking); HomeActivity starts it and clears it.
     */
    public static String mNeedAuthorizationAction;

    private static final String USER_LOGIN = "userLogin";
    private static final String USER_PASSWORD = "userLoginpass";
    private static final int REQUEST_TERMS = 1;

    private EditText mEmailEdit;
    private EditText mPasswordEdit;

    @Override
    public int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initBar() {
        initTopLeft(false);
        initTitle(R.string.sign_in);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        mEmailEdit = findViewById(R.id.login_email);
        mPasswordEdit = findViewById(R.id.login_password);
        findViewById(R.id.login_sign_in).setOnClickListener(this);
        findViewById(R.id.login_forgot_password).setOnClickListener(this);
        findViewById(R.id.login_sign_up).setOnClickListener(this);

        // Sign-out blanks only the password, so after it just the e-mail is filled in and nothing
        // is sent.
        String email = SharedPreferencesTool.getStringBySharedPreferences(this, USER_LOGIN, "");
        String password = SharedPreferencesTool.getStringBySharedPreferences(this, USER_PASSWORD, "");
        mEmailEdit.setText(email);
        // Both stored values mean the last session was never signed out, so sign in again without
        // a tap.
        if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(password)) {
            mPasswordEdit.setText(password);
            signIn(email, password);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The e-mail is trimmed but the password is not, so spaces in a password count.
        String email = mEmailEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString();
        switch (v.getId()) {
            case R.id.login_sign_in:
                if (PasswordUtils.checkAccount(this, email)) {
                    if (StringUtils.isNullOrEmpty(password)) {
                        showToast(R.string.please_enter_password);
                    } else {
                        signIn(email, password);
                    }
                }
                break;
            case R.id.login_forgot_password:
                navigate(RetrievePasswordActivity.class);
                break;
            case R.id.login_sign_up:
                // The terms come first; a new account is made only when they are accepted.
                if (PasswordUtils.checkAccount(this, email) && PasswordUtils.checkPassword(this, password, password)) {
                    Intent intent = new Intent(this, GdprActivity.class);
                    intent.putExtra(GdprActivity.HAS_LOGIN_KEY, false);
                    startActivityForResult(intent, REQUEST_TERMS);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign up only when the terms page returned OK and said they were accepted.
        if (requestCode == REQUEST_TERMS && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra(GdprActivity.HAS_SELECT_KEY, false)) {
            // The fields are read again here because the user may have edited them while the terms
            // were open.
            signUp(mEmailEdit.getText().toString().trim(), mPasswordEdit.getText().toString());
        }
    }

    private void signUp(final String email, final String password) {
        showLoad();
        MSmartSDKHelper.getUserManager().registerWithEmail(email, password, email, new MSmartCallback() {
            @Override
            public void onComplete() {
                hideLoad();
                // Kept before the verification page so the next launch signs in with this account
                // on its own.
                SharedPreferencesTool.saveStringBySharedPreferences(LoginActivity.this, USER_LOGIN, email);
                SharedPreferencesTool.saveStringBySharedPreferences(LoginActivity.this, USER_PASSWORD, password);
                navigate(AccountVerifyActivity.class);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                hideLoad();
                showToast(StringUtils.handleErrorMessage(error));
            }
        });
    }

    private void signIn(final String email, final String password) {
        showLoad();
        // The phone's push token, once Firebase has given one, goes to the cloud with the sign-in.
        Bundle params = new Bundle();
        if (StringUtils.isNotEmpty(MyFirebaseMessagingService.getToken())) {
            params.putString("pushToken", MyFirebaseMessagingService.getToken());
        }
        MSmartSDKHelper.getUserManager().loginWithAccount(email, password, params, new MSmartCallback() {
            @Override
            public void onComplete() {
                // The loading indicator stays up; toHome hides it once the profile is kept.
                SharedPreferencesTool.saveStringBySharedPreferences(LoginActivity.this, USER_LOGIN, email);
                SharedPreferencesTool.saveStringBySharedPreferences(LoginActivity.this, USER_PASSWORD, password);
                // Set before loadUserInfo because keepUserInfo falls back to this user id.
                Content.currUser = new User();
                Content.currUser.setUserId(MSmartSDKHelper.getUserManager().getUserID());
                Content.SessionID = SdkConfig.getInstance().getSessionId();
                loadUserInfo(email);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                hideLoad();
                // 3103 and 3202: the account's e-mail is not confirmed yet.
                if (error.getSubErrorCode() == 3103 || error.getSubErrorCode() == 3202) {
                    // The credentials are kept so a later launch tries again once the e-mail is
                    // confirmed. The toast below is shown on this path as well.
                    SharedPreferencesTool.saveStringBySharedPreferences(LoginActivity.this, USER_LOGIN, email);
                    SharedPreferencesTool.saveStringBySharedPreferences(LoginActivity.this, USER_PASSWORD, password);
                    navigate(AccountVerifyActivity.class);
                }
                showToast(StringUtils.handleErrorMessage(error));
            }
        });
    }

    /**
     * Who signed in, from the SDK's cached profile; without one (or on an error) the SDK's user id and the e-mail
     * typed.
     */
    private void loadUserInfo(final String email) {
        MSmartSDKHelper.getUserManager().getUserInfo(new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                // A null profile is treated like an empty one, so every value falls back.
                keepUserInfo(data != null ? data : new Bundle(), email);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                keepUserInfo(new Bundle(), email);
            }
        });
    }

    private void keepUserInfo(Bundle data, String email) {
        UserInfo userInfo = new UserInfo();
        // Bundle.getString with a default gives the default when the key is missing or null, e.g.
        // no "userEmail" gives the typed e-mail.
        userInfo.setId(data.getString("userID", Content.currUser.getUserId()));
        userInfo.setNickName(data.getString("userNickName"));
        userInfo.setEmail(data.getString("userEmail", email));
        userInfo.setProfilePicUrl(data.getString("profilePicUrl"));
        Content.userInfo = userInfo;
        // Content.userInfo must be set before toHome, which reads its e-mail for the report.
        RegionHelper.fetchUserRegion();
        toHome();
    }

    private void toHome() {
        hideLoad();
        App.getInstance().queryDeviceList();
        EventBus.getDefault().post(new ReportEvent(LogReportHelper.LOGIN_ACTION, Content.userInfo.getEmail()));
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK drops the sign-in page and everything under it, so Back from
        // home leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The action is only passed on here; it stays set until HomeActivity clears it.
        if (mNeedAuthorizationAction != null) {
            intent.putExtra("NEED_AUTHORIZATION_KEY", mNeedAuthorizationAction);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Signs out: the SDK session, the stored password, who signed in, the device list and the heartbeat end, the home
     * page closes and the sign-in page opens with the e-mail filled in.
     */
    public static void logout(Context context) {
        // The SDK session ends before the local state is cleared.
        MSmartSDKHelper.getUserManager().logout();
        toSignIn(context, false);
    }

    /**
     * Back to sign in when the session is gone (expired, kicked out, a request timed out).
     */
    public static void toSignInActivity(Activity activity) {
        toSignIn(activity, false);
    }

    /**
     * As toSignInActivity, from a service.
     */
    public static void toSignInActivityByService(Context context) {
        toSignIn(context, false);
    }

    /**
     * After the account was deleted: its e-mail is forgotten too.
     */
    public static void toSignInActivityByDeleteAccount(Context context) {
        toSignIn(context, true);
    }

    /**
     * Sign in first, then HomeActivity starts the action (AppAlexaActivity's or AppFlipActivity's account linking).
     */
    public static void toSignInByAuthorization(Activity activity, String action) {
        // No task is cleared, so the sign-in page opens on top of the calling screen.
        mNeedAuthorizationAction = action;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    private static void toSignIn(Context context, boolean forgetEmail) {
        // A blank password stops initView from signing in again on its own.
        SharedPreferencesTool.saveStringBySharedPreferences(context, USER_PASSWORD, "");
        if (forgetEmail) {
            SharedPreferencesTool.saveStringBySharedPreferences(context, USER_LOGIN, "");
        }
        Content.userInfo = null;
        Content.currUser = null;
        Content.mRegion = null;
        App app = App.getInstance();
        // The list is emptied in place, so anyone holding it sees it empty.
        if (app.getDeviceList() != null) {
            app.getDeviceList().clear();
        }
        app.setCurrentDevice(null);
        PollingUtils.stopPolling(context, PollingService.class, PollingService.ACTION);
        EventBus.getDefault().post(new MessageEvent(10015));
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because the context may be a service rather than an activity;
        // CLEAR_TASK closes every open screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
