/*
 * Shows the GDPR agreement text, in which two phrases act as links to the service and notice
 * pages, and records whether the user accepts or rejects it. The intent extras pick the mode. When
 * the user is not logged in, the choice goes back to the caller as a RESULT_OK result under
 * HAS_SELECT_KEY, with no network call. When the user is logged in, the choice is posted to
 * "/privacy/insertAgree" with this activity as the callback. After a successful post, the activity
 * closes on accept or logs the user out on reject. mHasAccept is set before the request so
 * onSucceed knows which choice was sent, and onError restores it from the intent.
 */
package com.branoro.air.ui.activity.gdpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.base.JBaseActivity;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class GdprActivity extends JBaseActivity {
    /**
     * These intent extra keys are shared with callers. HAS_SELECT_KEY is also used in the result
     * Intent.
     */
    public static final String HAS_LOGIN_KEY = "has_login";
    public static final String HAS_ACCEPT_KEY = "has_accept";
    public static final String HAS_SELECT_KEY = "has_select";

    private TextView mTextView;
    private static final String TAG = "TermsAndPrivacyActivity";

    private boolean mHasLogin = false;
    private boolean mHasAccept = false;
    private boolean isShowBtn = true;
    private FrameLayout btn_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because the base onCreate runs initView,
        // which calls findViewById.
        setContentView(R.layout.activity_terms_and_privacy_gdpr);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.TermsandPrivacy);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        // Both buttons route to onClick below.
        findViewById(R.id.btn_reject_privacy).setOnClickListener(this);
        findViewById(R.id.btn_accept_privacy).setOnClickListener(this);
        mTextView = findViewById(R.id.tv_agreement_text);

        String str = getString(R.string.gdpr_main);

        String privacyService = getString(R.string.privacy_service);
        String privacyNotice = getString(R.string.privacy_notice);

        // Both phrases must appear in gdpr_main in every translation, otherwise indexOf gives -1
        // and setSpan rejects the negative start. For example, if the text is "Read the Terms and
        // the Notice" and the service phrase is "Terms", iq is 9 and the span covers 9 to 14.
        int iq = str.indexOf(privacyService);
        int ig = str.indexOf(privacyNotice);

        SpannableString spannableString = new SpannableString(str);

        spannableString.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(GdprActivity.this.getBaseContext(),
                        GdprServiceActivity.class);
                GdprActivity.this.startActivity(intent);
            }
        }), iq, iq + privacyService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(GdprActivity.this.getBaseContext(),
                        GdprNoticeActivity.class);
                GdprActivity.this.startActivity(intent);
            }
        }), ig, ig + privacyNotice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextView.setText(spannableString);
        // LinkMovementMethod is needed so that taps on the ClickableSpans reach their onClick.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        btn_parent = (FrameLayout) findViewById(R.id.btn_parent);
        // The "isShowBtn" extra defaults to true. When it is false, the accept and reject buttons
        // are hidden, leaving a read-only view.
        isShowBtn = getIntent().getBooleanExtra("isShowBtn", true);
        if (!isShowBtn) {
            btn_parent.setVisibility(View.GONE);
        }

    }

    @Override
    public void loadData() {
        super.loadData();
        // The base onCreate runs this before initView, so both flags are ready before any click
        // can occur.
        mHasLogin = getIntent().getBooleanExtra(HAS_LOGIN_KEY, false);
        mHasAccept = getIntent().getBooleanExtra(HAS_ACCEPT_KEY, false);
    }

    public void toSignInActivity()
    {
        Intent intent = new Intent(this,LoginActivity.class);
        // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
        // removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A logged-in user who has not accepted is sent back to sign-in. This rule is the same as
        // for the top-left back button below.
        if (mHasLogin && !mHasAccept) {
            toSignInActivity();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_top_left) {
            if (mHasLogin && !mHasAccept) {
                toSignInActivity();
            }
            finish();
        } else if (id == R.id.btn_accept_privacy) {
            // A logged-in user who has already accepted just closes the screen, with no request.
            if(mHasLogin) {
                if (!mHasAccept) {
                    updatePrivacyAgree(true);
                } else {
                    finish();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra(HAS_SELECT_KEY, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.btn_reject_privacy) {
            if(mHasLogin) {
                // Rejecting while logged in always sends a request, even if the user had accepted
                // before.
                updatePrivacyAgree(false);
            } else {
                Intent intent = new Intent();
                intent.putExtra(HAS_SELECT_KEY, false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    private void updatePrivacyAgree(boolean isAccpet) {
        // onSucceed reads this value to choose between closing and logging out, so it must be set
        // before the request starts.
        mHasAccept = isAccpet;
        showLoad();
        // The user id comes from the "userLogin" preference and falls back to "0".
        String mUserId = SharedPreferencesTool.getStringBySharedPreferences(getApplicationContext(), "userLogin", "0");
        // The user info joins the app name, app id and version with commas, followed by the device
        // model, SDK level and build display.
        String userInfo = AppUtil.getAppName(getApplicationContext()) + ", " + Constant.APPID + ", " + AppUtil.getVersionName(getApplicationContext()) + ", " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + Build.DISPLAY;
        GDPR gdpr = new GDPR();
        // The server value is "1" for accept and "2" for reject.
        gdpr.setIsAgree(isAccpet ? "1" : "2");
        gdpr.setUserName(mUserId);
        gdpr.setAppId(Constant.APPID);
        gdpr.setUserInfo(userInfo);
        gdpr.setPrivacyVersion("2.0");
        // The result arrives through onComplete, which calls onSucceed for a Bundle with "data",
        // or through onError.
        RequestUtils.request("/privacy/insertAgree", gdpr, this);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel){
        super.onSucceed(url, resultModel);
        hideLoad();
        // Any parsed result counts as success here, because the ResultModel content is not
        // checked.
        if (mHasAccept) {
            finish();
        } else { // 拒绝隐私协议，退出登陆
            LoginActivity.logout(this);
            finish();
        }
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        super.onError(error);
        // The choice is reverted to the value the activity was started with, so a later back press
        // applies the original rule.
        mHasAccept = getIntent().getBooleanExtra(HAS_ACCEPT_KEY, false);
        hideLoad();
    }

    /**
     * This span forwards taps to a View.OnClickListener, so each phrase can open its own page.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * super is not called, so ClickableSpan's default link colouring is skipped. The text
         * keeps its own colour and only gains an underline, without a shadow.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);        // 设置下划线
            ds.clearShadowLayer();
        }
    }

}
