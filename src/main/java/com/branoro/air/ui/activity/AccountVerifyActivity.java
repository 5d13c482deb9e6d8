/*
 * Tells a user who registered by email that the account still needs verifying, showing the stored
 * login email and offering to resend. Resend calls registerWithEmail again with the stored
 * "userLogin" and "userLoginpass" values, passing the email as the third argument as well. The
 * result comes back as a UIHandler message, what 1 on success and 0 on error, which handleMsg
 * turns into a toast after hiding the loader.
 */
package com.branoro.air.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class AccountVerifyActivity extends JBaseActivity {

    String mEmail;
    String mPassword;
    TextView mEmailTxt;
    View mSendView;

    @Override
    public int setLayout() {
        return R.layout.activity_account_verify;
    }

    @Override
    public void loadData() {
        // Both values default to "0" when the keys are missing.
        mEmail = SharedPreferencesTool.getStringBySharedPreferences(AccountVerifyActivity.this, "userLogin", "0");
        mPassword = SharedPreferencesTool.getStringBySharedPreferences(AccountVerifyActivity.this, "userLoginpass", "0");
    }

    @Override
    public void initView() {
        mSendView = findViewById(R.id.send_again_parent);
        mEmailTxt = findViewById(R.id.email_txt);
        // The email is shown only when it is non-empty and the layout actually contains the text
        // view.
        if (StringUtils.isNotEmpty(mEmail)) {
            if (mEmailTxt != null) {
                mEmailTxt.setText(mEmail);
            }
        }

    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.account_verify_title);
        initTopRight(false, 0, 0);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok:
                finish();
                break;
            case R.id.send_again:
                // The send_again_parent row is hidden right after the request starts, whatever its
                // outcome.
                registerSLK(mEmail, mPassword);
                if (mSendView != null && mSendView.getVisibility() == View.VISIBLE) {
                    mSendView.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        hideLoad();
        // Success (1) and error (0) are handled the same way: msg.obj is cast to a String and
        // shown as a toast.
        switch (msg.what) {
            case 0:
            case 1:
                showToast((String) msg.obj);

                break;
            default:
                break;
        }

    }

    public void registerSLK(String loginName, String password) {
        MSmartSDKHelper.getUserManager().registerWithEmail(loginName, password, loginName, new MSmartCallback() {
            @Override
            public void onComplete() {
                // UIHandler comes from the base class; if it is null, the result is dropped
                // without any message.
                if (UIHandler != null) {
                    UIHandler.obtainMessage(1, getString(R.string.account_verify_try_send_success)).sendToTarget();
                }
            }

            @Override
            public void onError(MSmartErrorMessage iotErrorMessage) {
                if (UIHandler != null) {
                    UIHandler.obtainMessage(0, StringUtils.errorCodeToString(iotErrorMessage.getSubErrorCode())).sendToTarget();
                }
            }
        });
    }
}
