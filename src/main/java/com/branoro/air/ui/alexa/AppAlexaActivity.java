/*
 * Lets a signed-in user grant or refuse an Alexa account link that arrives as a link whose query
 * carries client_id, response_type, state, scope and redirect_uri. onCreate keeps those values,
 * loadData sends a user who is not signed in to sign-in, and initView wires the buttons and the
 * terms checkbox. Agreeing with the checkbox ticked asks the cloud SDK for an authorization code;
 * refusing, going back or a failed request ends in an access_denied reply. Either way the answer
 * goes out by opening redirect_uri with state and the code or error in its query, and then this
 * screen closes.
 */
package com.branoro.air.ui.alexa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.branoro.util.L;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Alexa 语音控制授权界面
 */
public class AppAlexaActivity extends JBaseActivity {

    /**
     * Query parameter names read from the incoming link in onCreate.
     */
    private String QUERY_PARAMETER_KEY_CLIENT_ID = "client_id";
    private String QUERY_PARAMETER_KEY_RESPONSE_TYPE = "response_type";
    private String QUERY_PARAMETER_KEY_STATE = "state";
    private String QUERY_PARAMETER_KEY_SCOPE = "scope";
    private String QUERY_PARAMETER_KEY_REDIRECT_URI = "redirect_uri";
    private String USER_ACCEPT = "ACCEPT";
    private String USER_DENY = "DENY";

    // Kept across the sign-in that a user who is not signed in goes through: HomeActivity starts this screen
    // again by its action alone, without the link.
    private static String clientId = null;
    private static String responseType = null;
    private static String state = null;
    private static String scope = null;
    private static String redirectUri = null;
    private String url = null;

    private Button mAgreeBtn, mCancelBtn;
    private TextView mInfoText, mInfoText1, mInfoText2, mInfoText3, tv_policy;
    private ImageView iv_policy;
    private LinearLayout ll_policy;
    /**
     * Whether the terms checkbox is ticked. Until it is, the agree button only shakes the terms
     * text.
     */
    private boolean isSelectPolicy = false;
    private TranslateAnimation translateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        // Only a link overwrites the stored values; a launch without one keeps them.
        if (data != null) {
            clientId = data.getQueryParameter(QUERY_PARAMETER_KEY_CLIENT_ID);
            responseType = data.getQueryParameter(QUERY_PARAMETER_KEY_RESPONSE_TYPE);
            state = data.getQueryParameter(QUERY_PARAMETER_KEY_STATE);
            scope = data.getQueryParameter(QUERY_PARAMETER_KEY_SCOPE);
            redirectUri = data.getQueryParameter(QUERY_PARAMETER_KEY_REDIRECT_URI);
        }

    }

    @Override
    public int setLayout() {
        return R.layout.activity_app_alexa;
    }

    @Override
    public void loadData() {
        // A missing App instance and a signed-out user are handled alike: this screen closes and
        // sign-in starts, given the action that opens this screen.
        if (App.getInstance() == null) {
            finish();
            LoginActivity.toSignInByAuthorization(this, "com.branoro.appAlexa-action");
        } else if (!App.getInstance().isLogin()) {
            finish();
            LoginActivity.toSignInByAuthorization(this, "com.branoro.appAlexa-action");
        }

    }

    @Override
    public void initBar() {
        initTitle(R.string.flip_title);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void initView() {

        mAgreeBtn = (Button) findViewById(R.id.btn_agree);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mAgreeBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mInfoText = (TextView) findViewById(R.id.flip_info);
        mInfoText1 = (TextView) findViewById(R.id.flip_info_1);
        mInfoText2 = (TextView) findViewById(R.id.flip_info_2);
        mInfoText3 = (TextView) findViewById(R.id.flip_info_3);

        tv_policy = (TextView) findViewById(R.id.tv_policy);
        ll_policy = (LinearLayout) findViewById(R.id.ll_policy);
        iv_policy = (ImageView) findViewById(R.id.iv_policy);

        String appName = AppUtil.getAppName(this);
        mInfoText.setText(String.format(getString(R.string.alexa_info), appName));
        mInfoText1.setText(String.format(getString(R.string.alexa_info_1), appName));
        mInfoText2.setText(String.format(getString(R.string.alexa_info_2), appName));
        mInfoText3.setText(String.format(getString(R.string.alexa_info_3), appName));

        // The shake moves the text from 10 px right to 10 px left over 100 ms. Four repeats in
        // reverse give five passes, about 500 ms back and forth.
        translateAnimation = new TranslateAnimation(10, -10, 0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(100);
        translateAnimation.setRepeatCount(4);
        /*REVERSE	动画重复模式*/
        translateAnimation.setRepeatMode(Animation.REVERSE);

        // The terms title is wrapped in a font tag so that Html.fromHtml shows it in the given
        // color after the plain lead-in text.
        String privacyPolicy = getString(R.string.i_have_read_and_agree_to) + "<font color='#649AFF'>" + getString(R.string.flip_the_terms_of_service) + "</font>";
        tv_policy.setText(Html.fromHtml(privacyPolicy));
        tv_policy.setOnClickListener(v -> JumpUtils.gotoPrivacyPage(this));

        // Tapping the row flips the flag and swaps the check image to match the new state.
        ll_policy.setOnClickListener(v -> {
            if (isSelectPolicy) {
                iv_policy.setBackgroundResource(R.drawable.icon_policy_nor);
            } else {
                iv_policy.setBackgroundResource(R.drawable.icon_policy_sel);
            }
            isSelectPolicy = !isSelectPolicy;
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_agree) {
            // 通过sdk获取authCode，并且用户同意授权
            if (isSelectPolicy) {
                getAuthCodeAndResponse(clientId);
            } else {
                if (translateAnimation != null && tv_policy != null)
                    tv_policy.startAnimation(translateAnimation);
            }
        } else if (id == R.id.btn_cancel || id == R.id.layout_top_left) {
            responseErrorResult(null);
        }
    }

    @Override
    public void onBackPressed() {
        responseErrorResult(null);
    }

    /**
     * Builds a request id from a random UUID and a 14-digit local timestamp in yyyyMMddHHmmss
     * form. It then asks the SDK for a third-party code for clientId, passing the app id and the
     * current session. The loading indicator stays up until either callback runs.
     */
    private void getAuthCodeAndResponse(String clientId) {
        showLoad();
        String requestId = UUID.randomUUID().toString();

        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.getDefault());
        String requestTime = localSimpleDateFormat.format(Long.valueOf(System
                .currentTimeMillis()));

        MSmartSDKHelper.getUserManager().getThirdAuthcode(requestId, Constant.APPID, requestTime,
                Content.SessionID,
                clientId, new MSmartDataCallback() {
                    @Override
                    public void onComplete(Object o) {
                        hideLoad();
                        // The result is cast to ThirdAuthcodeResult. A null or empty code still
                        // leads to the denial URL in responseSuccessResult.
                        ThirdAuthcodeResult authcodeResult = (ThirdAuthcodeResult) o;
                        L.d("Alexa", authcodeResult.toString());
                        responseSuccessResult(authcodeResult);
                    }

                    @Override
                    public void onError(MSmartErrorMessage errorMessage) {
                        hideLoad();
                        L.d("Alexa", errorMessage.toString());
                        // The SDK's error text becomes the error description sent back.
                        responseErrorResult(errorMessage.errorMessage);
                    }
                });
    }

    /**
     * With a code, the reply is redirectUri?state=S&source=app&code=C, with state and redirect_uri
     * inserted as received and not encoded. A null result or an empty code falls back to the
     * denial reply.
     */
    private void responseSuccessResult(ThirdAuthcodeResult result) {
        String denyUrl = redirectUri + "?state=" + state
                + "&error=access_denied&" +
                "error_description=The%20user%20denied%20the%20request.%20";
        String url = redirectUri + "?state=" + state
                + "&source=app" + "&";

        String urlFinal = null;
        if (result == null || TextUtils.isEmpty(result.authcode)) {
            urlFinal = denyUrl;
        } else {
            urlFinal = url + "code=" + result.authcode;
        }
        openUrl(urlFinal);
    }

    /**
     * A null or empty message gives the fixed denial description, which is already
     * percent-encoded. Any other message goes through Uri.encode, so "Net error" becomes
     * Net%20error.
     */
    private void responseErrorResult(String errorMsg) {
        String urlFinal = redirectUri + "?state=" + state
                + "&error=access_denied";
        if (TextUtils.isEmpty(errorMsg)) {
            urlFinal = urlFinal + "&" +
                    "error_description=The%20user%20denied%20the%20request.%20";
        } else {
            urlFinal = urlFinal + "&" +
                    "error_description=" + Uri.encode(errorMsg);
        }
        openUrl(urlFinal);

    }

    /**
     * Opens the reply URL in whatever app handles it, and FLAG_ACTIVITY_NEW_TASK lets that app
     * start in its own task. The screen then reports RESULT_OK and closes, whether the reply
     * grants or denies.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        setResult(RESULT_OK);
        finish();
    }


}
