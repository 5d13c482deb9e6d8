/*
 * Shows a privacy-terms page in a WebView and records whether the user accepts or rejects it.
 * loadData posts the app id and language to the privacy endpoint, reads a page URL from the nested
 * reply, and sends message 0 to the activity's handler. handleMsg then calls loadUrl. loadUrl only
 * loads once initWeb has configured the view and a URL is known, so whichever of the two finishes
 * last starts the page. When the launching intent marks the user as logged in, a choice is sent to
 * the server by updatePrivacyAgree and settled in onSucceed or onError. Otherwise the choice goes
 * back to the caller under HAS_SELECT_KEY. The button bar shows only on the first page of the
 * WebView history, and only if the intent allows it.
 */
package com.branoro.air.ui.activity.gdpr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.ac.oversea.beans.GDPRURL;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.LanguageUtils;
import com.branoro.util.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class GdprWebActivity extends JBaseActivity {
    private WebView mWebView;
    private View mBtnParent;
    /**
     * Both flags are read from the launching intent in loadData. updatePrivacyAgree overwrites
     * mHasAccept with the pending choice, and onError restores it from the intent.
     */
    private boolean mHasLogin = false;
    private boolean mHasAccept = false;
    /**
     * Stays empty until the server reply supplies a page URL; loadUrl skips loading while it is
     * empty.
     */
    private String web_url = "";

    /**
     * The reply from this endpoint carries the address of the page to show, not the page itself.
     */
    private String gdpr_url = "http://privacy.example:28700/privacy/getPage";
    /**
     * Set at the end of initWeb, so a URL that arrives earlier is not loaded into an unconfigured
     * view.
     */
    private boolean isWebViewInit = false;
    /**
     * Read from the "isShowBtn" extra with default true. When it is false, the page callbacks
     * never make the bar visible.
     */
    private boolean isShowBtn = true;

    /**
     * HAS_ACCEPT_KEY and HAS_LOGIN_KEY are read from the launching intent; HAS_SELECT_KEY carries
     * the user's choice back in the result intent.
     */
    public static final String HAS_ACCEPT_KEY = "has_accept";
    public static final String HAS_SELECT_KEY = "has_select";
    public static final String HAS_LOGIN_KEY = "has_login";

    @Override
    public int setLayout() {
        return R.layout.activity_terms_and_privacy_gdpr_web;
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // What 0 is sent only by DataReceive, after web_url has been set.
        switch (msg.what) {
            case 0:
                loadUrl();
                break;
        }
    }

    private void loadUrl() {
        // All three checks are needed because this runs both from initWeb and from the handler, in
        // either order.
        if (mWebView != null && StringUtils.isNotEmpty(web_url) && isWebViewInit) {
            mWebView.loadUrl(web_url);
            printLog(web_url);
        }
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.TermsandPrivacy);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_reject_privacy).setOnClickListener(this);
        findViewById(R.id.btn_accept_privacy).setOnClickListener(this);
        mBtnParent = findViewById(R.id.btn_parent);
        mWebView = findViewById(R.id.web);
        isShowBtn = getIntent().getBooleanExtra("isShowBtn", true);
        if (!isShowBtn) {
            mBtnParent.setVisibility(View.GONE);
        }
        initWeb();
    }

    private void initWeb() {
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            //支持javascript
            settings.setJavaScriptEnabled(true);
            // Wide viewport with overview mode lays the page out at full width, then fits it to
            // the screen.
            settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);//设置可以支持缩放
            settings.setBuiltInZoomControls(true);// 设置出现放大缩小按钮需要同时使用setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);// 设置隐藏原生的缩放控件
            // A cached copy is used whenever one exists, even a stale one; the network is used
            // only otherwise.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Once the user has followed a link there is history, so the bar hides. The
                    // choice can only be made from the first page.
                    if (view != null) {
                        if (view.canGoBack()) {
                            mBtnParent.setVisibility(View.GONE);
                        } else {
                            if (isShowBtn) {
                                mBtnParent.setVisibility(View.VISIBLE);
                            }

                        }

                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (view != null) {
                        if (view.canGoBack()) {
                            mBtnParent.setVisibility(View.GONE);
                        } else {
                            if (isShowBtn) {
                                mBtnParent.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Closes the indicator opened by showLoad in loadData; onError of that request
                    // closes it too.
                    hideLoad();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //取消发送邮箱的链接
                    if (!url.startsWith("mailto:")) {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The title bar follows the page title, replacing the string set in initBar.
                    initTitle(title);
                }
            });
            isWebViewInit = true;
        }
        loadUrl();
    }


    @Override
    public void loadData() {

        // Without a connection, only a toast is shown; showLoad is not called, so there is nothing
        // to hide.
        if (NetUtils.isConnected(getApplicationContext())) {
            showLoad();
            mHasLogin = getIntent().getBooleanExtra(HAS_LOGIN_KEY, false);
            mHasAccept = getIntent().getBooleanExtra(HAS_ACCEPT_KEY, false);
            Map<String, String> map = new HashMap<>();
            // Both keys carry the same app id.
            map.put("appId", Constant.APPID);
            map.put("app", Constant.APPID);
            map.put("lang", LanguageUtils.getACServerLan());
            RequestUtils.request(this, gdpr_url, JSON.toJSONString(map), new ResponseIncludeErrorHandler() {
                @Override
                public void onError(String error) {
                    hideLoad();
                    showToast(error);
                }

                @Override
                public void DataReceive(String json) {
                    printLog("json=" + json);
                    ResultModel model = JSON.parseObject(json, ResultModel.class);
                    // The reply is parsed twice: its result field is itself JSON holding the URL.
                    // If either level is missing or empty, nothing is loaded.
                    if (model != null && StringUtils.isNotEmpty(model.getResult())) {
                        GDPRURL gdpr = JSON.parseObject(model.getResult(), GDPRURL.class);
                        if (gdpr != null && StringUtils.isNotEmpty(gdpr.getUrl())) {
                            web_url = gdpr.getUrl();
                            getUIHandler().sendEmptyMessage(0);
                        }
                    }
                }
            });
        } else {
            showToast(R.string.network_not_good);
        }
    }

    /**
     * Resolves the application label from its resource id. Returns null when the package lookup
     * throws NameNotFoundException.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void toSignInActivity() {
        Intent intent = new Intent(GdprWebActivity.this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing LoginActivity in the task come forward, and
        // the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first. From the first page, a logged-in user who has not
        // accepted is sent to sign-in before this screen closes.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mHasLogin && !mHasAccept) {
                toSignInActivity();
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reject_privacy:
                // Logged-in users have the rejection recorded on the server. Otherwise it only
                // goes back to the caller as false.
                if (mHasLogin) {
                    updatePrivacyAgree(false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(HAS_SELECT_KEY, false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.btn_accept_privacy:
                if (mHasLogin) {
                    // A logged-in user who already accepted just leaves, with no request and no
                    // result set.
                    if (!mHasAccept) {
                        updatePrivacyAgree(true);
                    } else {
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(HAS_SELECT_KEY, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // The top-left back control applies the same rule as onBackPressed.
            case R.id.layout_top_left:
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    if (mHasLogin && !mHasAccept) {
                        toSignInActivity();
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void updatePrivacyAgree(boolean isAgree) {
        // Set before the request so onSucceed can report the choice; onError puts the intent value
        // back.
        mHasAccept = isAgree;
        showLoad();
        // User name stored under "userLogin", or "0" when none is saved.
        String user = SharedPreferencesTool.getStringBySharedPreferences(getApplicationContext(), "userLogin", "0");
        String android_id = AppUtil.getAppName(getApplicationContext()) + ", " + Constant.APPID + ", " + AppUtil.getVersionName(getApplicationContext());
        // For example, model "X1" on SDK 30 with display "B1" ends the string with ", X1 30 B1"
        // after the app name, app id and version name.
        String userInfo = android_id + ", " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + Build.DISPLAY;

        GDPR g = new GDPR();
        // The server expects "1" for accept and "2" for reject.
        g.setIsAgree(isAgree ? "1" : "2");
        g.setAppId(Constant.APPID);
        g.setUserName(user);
        g.setUserInfo(userInfo);
        g.setPrivacyVersion("2.0");
        String insertAgree = "/privacy/insertAgree";
        setUrl(insertAgree);
        // This activity is passed as the callback, so the outcome arrives in onSucceed or onError
        // below.
        RequestUtils.request(insertAgree, g, this);
    }

    @Override
    public void onSucceed(String mUrl, ResultModel resultModel) {
        super.onSucceed(mUrl, resultModel);
        Intent intent = new Intent();
        intent.putExtra(HAS_SELECT_KEY, mHasAccept);
        setResult(RESULT_OK, intent);
        if (!mHasAccept) {
            //退出登录
            LoginActivity.logout(GdprWebActivity.this);
        }
        finish();
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        super.onError(error);
        // Undoes the pending choice from updatePrivacyAgree and keeps the screen open, so the user
        // can try again.
        mHasAccept = getIntent().getBooleanExtra(HAS_ACCEPT_KEY, false);
        hideLoad();
    }

}
