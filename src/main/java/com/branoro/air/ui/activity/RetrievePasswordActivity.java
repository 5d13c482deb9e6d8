/*
 * Lets a user request a password reset by email. Tapping the resend button runs findPassWord. It
 * trims the address and rejects an empty or badly formed one with a toast. For a valid address it
 * shows the loading dialog and calls resetPwdSLK, which asks the SDK user manager to reset by
 * email. Both callback outcomes close the dialog. On success the user is sent to sign-in and this
 * screen finishes; on error a message is shown built by StringUtils.handleErrorMessage.
 */
package com.branoro.air.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.view.edittext.ClearEditText;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * 找回密码页面
 */

public class RetrievePasswordActivity extends JBaseActivity {
    /**
     * Bound in initView; findPassWord and sendActiveEmail read its trimmed text, so initView must
     * run before either is reached.
     */
    private ClearEditText et_find_email;// 找回密码邮箱地址编辑框

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.forgot_password_title);
        setTitleSize(18);
        initTopRight(false, 0, 0);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_retrievepassword;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView() {
        // 初始化输入邮箱账号编辑框
        this.et_find_email = (ClearEditText) findViewById(R.id.findemail);
        // 初始化点击监听
        findViewById(R.id.resend_active_email).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 确认找回密码
            case R.id.resend_active_email:
                findPassWord();
                break;
            // Any view other than the resend button whose clicks reach this method closes the
            // screen.
            default:
                finish();
                break;
        }
    }

    /**
     * Expects findPassWord to have shown the loading dialog already; each callback branch
     * dismisses it first, so the spinner never outlives the request.
     */
    public void resetPwdSLK(String email) {
        MSmartSDKHelper.getUserManager().resetPwdByEmail(email, new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                dismissLoadDialog();
                String error = StringUtils.handleErrorMessage(mSmartErrorMessage);
                Toast.makeText(RetrievePasswordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                dismissLoadDialog();
                Toast.makeText(getApplicationContext(), R.string.Passwordresetsuccessfullypleaseloginemailchangepassword, Toast.LENGTH_SHORT).show();
                // Sign-in is started before finish(), so this screen leaves the back stack and
                // Back from sign-in does not return here.
                LoginActivity.toSignInActivity(RetrievePasswordActivity.this);
                finish();
            }
        });
    }

    // 找回密码
    private void findPassWord() {
        // 获取输入的邮箱账号信息
        String email = et_find_email.getText().toString().trim();
        // 检查邮箱账号是否为空
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.Emailaccountcannotbeempty, Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查邮箱账号的格式是否合法
        if (!StringUtils.isEmail(email)) {
            // 邮箱账号的格式不合法就提示用户
            Toast.makeText(getApplicationContext(), R.string.Emailaccountformatisnotcorrect, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after both checks pass, so an invalid address never leaves a loading dialog
        // on screen.
        showLoadDialog();
        resetPwdSLK(email);
    }

    // 重新发送激活邮件
    private void sendActiveEmail() {
        // 获取输入的邮箱账号信息
        String email = et_find_email.getText().toString().trim();
        // 检查邮箱账号是否为空
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.Emailaccountcannotbeempty, Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查邮箱账号的格式是否合法
        if (!StringUtils.isEmail(email)) {
            // 邮箱账号的格式不合法就提示用户
            Toast.makeText(getApplicationContext(), R.string.Emailaccountformatisnotcorrect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        unrestReceiver();
    }
}
