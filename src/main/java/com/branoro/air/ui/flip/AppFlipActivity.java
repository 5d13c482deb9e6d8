/*
 * Handles an account-linking request from another app. It reads the caller's client id, scopes and
 * redirect URI from the launching intent, and asks the user to tick a terms checkbox. It then
 * fetches an authorization code through the SDK and returns it as the activity result. If no user
 * is logged in, it finishes and opens sign-in instead. Back, cancel and SDK errors all end with an
 * error result and then try to launch another app by package name.
 */
package com.branoro.air.ui.flip;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.access.cloud.response.ThirdAuthcodeResult;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;
import com.branoro.util.L;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class AppFlipActivity extends JBaseActivity {

    /**
     * Extra keys in the launching intent; loadData reads all three only when CLIENT_ID is present.
     */
    public static final String EXTRA_APP_FLIP_CLIENT_ID = "CLIENT_ID";
    public static final String EXTRA_APP_FLIP_SCOPES = "SCOPE";
    public static final String EXTRA_APP_FLIP_REDIRECT_URI = "REDIRECT_URI";

    private static final String REQUEST_APP_FLIP_CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String SIGNATURE_DIGEST_ALGORITHM = "SHA-256";

    // Response
    private static final String EXTRA_APP_FLIP_AUTHORIZATION_CODE  = "AUTHORIZATION_CODE";
    private static final String EXTRA_APP_FLIP_ERROR_TYPE          = "ERROR_TYPE";
    private static final String EXTRA_APP_FLIP_ERROR_CODE          = "ERROR_CODE";
    private static final String EXTRA_APP_FLIP_ERROR_DESCRIPTION   = "ERROR_DESCRIPTION";

    /**
     * The result code set on every error exit; the caller reads the details from the ERROR_TYPE
     * and ERROR_CODE extras.
     */
    private static final int APP_FLIP_RESULT_ERROR                  = -2;
    private static final int APP_FLIP_RECOVERABLE_ERROR             = 1;
    private static final int APP_FLIP_UNRECOVERABLE_ERROR           = 2;
    private static final int APP_FLIP_INVALID_REQUEST_ERROR         = 3;
    private static final int APP_FLIP_CANCEL_BY_USER_ERROR_CODE     = 14;
    private static final int APP_FLIP_USER_DENIED_3P_CONSENT_ERROR_CODE = 13;

    private String clientId;
    private String scopes;
    private String redirectUri;

    private Button mAgreeBtn;
    private Button mCancelBtn;
    private TextView mLinkTextView;

    private TextView mInfoText, mInfoText1, mInfoText2, mInfoText3;
    /**
     * Starts false each time the screen opens, so Agree does nothing but shake the terms line
     * until the user ticks the box.
     */
    private boolean isSelectPolicy = false;
    private TranslateAnimation translateAnimation;
    private TextView tv_policy;
    private LinearLayout ll_policy;
    private ImageView iv_policy;

    @Override
    public int setLayout() {
        return R.layout.activity_app_flip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void loadData() {

        Intent intent = getIntent();
        // Without a client id extra, clientId stays null and is passed as null to
        // getThirdAuthcode.
        if(intent.hasExtra(EXTRA_APP_FLIP_CLIENT_ID)){
            clientId = intent.getExtras().getString(EXTRA_APP_FLIP_CLIENT_ID);
            scopes = intent.getExtras().getString(EXTRA_APP_FLIP_SCOPES);
            redirectUri = intent.getExtras().getString(EXTRA_APP_FLIP_REDIRECT_URI);
        }


        // No result is set on this path, so the caller receives the platform default
        // RESULT_CANCELED, and sign-in starts with the app-flip action string.
        if (!App.getInstance().isLogin()) {
            finish();
            LoginActivity.toSignInByAuthorization(this, "com.branoro.appflip-action");
        }
    }

    @Override
    public void initBar() {
        initTitle(R.string.flip_title);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void onBackPressed() {
        // Back counts as a user cancel, so the caller gets an error result with code 14 instead of
        // the platform default cancel.
        responseCancel();
    }

    @Override
    public void initView() {

        mAgreeBtn = findViewById(R.id.btn_agree);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mLinkTextView = findViewById(R.id.tv_link);

        mInfoText = findViewById(R.id.flip_info);
        mInfoText1 = findViewById(R.id.flip_info_1);
        mInfoText2 = findViewById(R.id.flip_info_2);
        mInfoText3 = findViewById(R.id.flip_info_3);

        mAgreeBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);


        tv_policy = findViewById(R.id.tv_policy);
        ll_policy = findViewById(R.id.ll_policy);
        iv_policy = findViewById(R.id.iv_policy);


        // Text before the first "Privacy" is grey; from there through the first period it is blue
        // and clickable. For example, in "Read our Privacy Policy." start is 9 and end is 23, so
        // the span covers 9 up to 24.
        String text = mLinkTextView.getText().toString();
        int start = text.indexOf("Privacy");
        int end = text.indexOf(".");
        // If "Privacy" is not found, the text keeps its plain form and has no click span.
        if (start >= 0) {
            SpannableString spannableString = new SpannableString(text);
            FlipClickSpan span = new FlipClickSpan();
            spannableString.setSpan(span, start, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_8e8e93)), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)), start, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mLinkTextView.setText(spannableString);
            // Without LinkMovementMethod, the click span would not receive taps.
            mLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }


        String appName = AppUtil.getAppName(this);
        mInfoText.setText(String.format(getString(R.string.flip_info), appName));
        mInfoText1.setText(String.format(getString(R.string.flip_info_1), appName));
        mInfoText2.setText(String.format(getString(R.string.flip_info_2), appName));
        mInfoText3.setText(String.format(getString(R.string.flip_info_3), appName));


        // The shake shown when Agree is tapped without the tick: it slides between 10 and -10
        // pixels horizontally, 100 ms per pass, and 4 reverse repeats give 5 passes in all.
        translateAnimation = new TranslateAnimation(10, -10, 0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(100);
        translateAnimation.setRepeatCount(4);
        translateAnimation.setRepeatMode(Animation.REVERSE);



        // Built as HTML so the terms part renders blue; tapping the text opens the privacy page,
        // while tapping the surrounding row toggles the tick.
        String policy = getString(R.string.i_have_read_and_agree_to)+"<font color='#649AFF'>"+getString(R.string.flip_the_terms_of_service)+"</font>";
        tv_policy.setText(Html.fromHtml(policy));
        tv_policy.setOnClickListener(v -> JumpUtils.gotoPrivacyPage(this));
        ll_policy.setOnClickListener(v -> {
            if (isSelectPolicy) {
                iv_policy.setBackgroundResource(R.drawable.icon_policy_nor);
            } else {
                iv_policy.setBackgroundResource(R.drawable.icon_policy_sel);
            }
            // The icon and the flag change together, so the image always matches isSelectPolicy.
            isSelectPolicy = !isSelectPolicy;
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_agree:
                if (isSelectPolicy) {
                    getAuthCodeAndResponse(clientId);
                } else {
                    if (translateAnimation!=null&&tv_policy!=null) {
                        tv_policy.startAnimation(translateAnimation);
                    }
                }
                break;

            case R.id.btn_cancel:
            // The top-left view takes the same cancel path as the Cancel button.
            case R.id.layout_top_left:
                responseCancel();
                break;

            default:
                break;
        }
    }

    private void getAuthCodeAndResponse(String thirdClientId) {

        // Both callbacks hide the loader before sending a result, so it never stays up after the
        // screen finishes.
        showLoad();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        // Each request uses a fresh random UUID and a 14-digit local timestamp, from year to
        // second, plus the stored session id.
        MSmartSDKHelper.getUserManager().getThirdAuthcode(UUID.randomUUID().toString(), Constant.APPID, simpleDateFormat.format(System.currentTimeMillis()), Content.SessionID, thirdClientId, new MSmartDataCallback<ThirdAuthcodeResult>() {
            @Override
            public void onComplete(ThirdAuthcodeResult thirdAuthcodeResult) {
                hideLoad();
                L.d("Flip", thirdAuthcodeResult.toString());
                L.d("Flip", "result.authcode:" + (thirdAuthcodeResult.authcode == null ? "null" : "***"));
                responseOK(thirdAuthcodeResult);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                hideLoad();
                L.d("Flip", error.toString());
                // The SDK error code is passed through unchanged as ERROR_CODE.
                responseError(error.errorCode);
            }
        });


    }

    private void responseOK(ThirdAuthcodeResult code) {
        // A null result sets no result and leaves the screen open.
        if (code==null) {
            return;
        }
        String accessToken = code.authcode;
        Intent data = new Intent();
        data.putExtra(EXTRA_APP_FLIP_AUTHORIZATION_CODE, accessToken);
        // Success returns RESULT_OK with the authcode under the AUTHORIZATION_CODE extra.
        setResult(Activity.RESULT_OK, data);
        finish();

    }

    private void responseCancel() {
        Intent data = new Intent();
        data.putExtra(EXTRA_APP_FLIP_ERROR_TYPE, APP_FLIP_UNRECOVERABLE_ERROR);
        data.putExtra(EXTRA_APP_FLIP_ERROR_CODE, APP_FLIP_CANCEL_BY_USER_ERROR_CODE);
        // Unrecoverable type 2 with cancel code 14, under result code -2.
        setResult(APP_FLIP_RESULT_ERROR, data);
        finish();
        // Runs after finish through the application context rather than this activity.
        callGoogleHome();
    }

    private void responseError(int errorCode) {
        Intent data = new Intent();
        data.putExtra(EXTRA_APP_FLIP_ERROR_TYPE, AppFlipActivity.APP_FLIP_UNRECOVERABLE_ERROR);
        data.putExtra(EXTRA_APP_FLIP_ERROR_CODE, errorCode);
        setResult(AppFlipActivity.APP_FLIP_RESULT_ERROR, data);
        finish();
        callGoogleHome();
    }


    /**
     * Any failure here, such as the target package not being installed, is caught and printed, so
     * the result already set stays in place.
     */
    private void callGoogleHome(){
        try {
            PackageManager packageManager = ContextUtil.getApplicationContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
            ContextUtil.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
