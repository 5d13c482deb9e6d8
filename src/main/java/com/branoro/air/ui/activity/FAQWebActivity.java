/*
 * Shows the app's FAQ page in a WebView whose address is fetched from the server. loadData posts
 * the app id and server language to /faq/getPage, and onSucceed parses the reply as a GDPRURL. It
 * stores the reply's url in web_url and sends message 0, which handleMsg turns into loadUrl.
 * initView configures the WebView and also calls loadUrl, so the page loads on whichever path
 * finds both the URL set and the view configured. The system back key and the top-left bar button
 * both walk the WebView history before closing the screen.
 */
package com.branoro.air.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.GDPRURL;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.LanguageUtils;

import java.util.HashMap;
import java.util.Map;

public class FAQWebActivity extends JBaseActivity {
    private WebView mWebView;

    /**
     * Empty until a server reply supplies the page address; loadUrl skips loading while it is
     * empty.
     */
    private String web_url = "";

    /**
     * Set only at the end of initWeb; together with a non-empty web_url it gates loadUrl.
     */
    private boolean isWebViewInit = false;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

        // 0：FAQ地址已获取，加载页面
        if (msg.what == 0) {
            loadUrl();
        }

    }

    /**
     * Loads only when the WebView exists, initWeb has finished and web_url is non-empty; it is
     * called from both initWeb and message 0, and only a call that meets all three conditions
     * loads anything.
     */
    private void loadUrl() {
        if (mWebView != null && StringUtils.isNotEmpty(web_url)) {
            if (isWebViewInit == true) {
                mWebView.loadUrl(web_url);
                printLog(web_url);
            }
        }
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.me_faq);
        initTopRight(false, 0, 0);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_faq_web;
    }

    @Override
    public void initView() {
        mWebView = (WebView) findViewById(R.id.web);
        initWeb();

    }

    private void initWeb() {
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();

            settings.setUseWideViewPort(true);//缩放至屏幕的大小

            settings.setSupportZoom(true);//设置放大缩小功能
            settings.setBuiltInZoomControls(true);//设置显示缩放工具
            // The initial scale is given in percent, so 25 starts the page at a quarter of its
            // size before overview mode fits it.
            mWebView.setInitialScale(25);

            settings.setJavaScriptEnabled(true);//设置支持js
            settings.setUseWideViewPort(true);//缩放至屏幕的大小
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);//设置放大缩小功能
            settings.setBuiltInZoomControls(true);//设置显示缩放工具
            settings.setDisplayZoomControls(false);//缩放控件隐藏,自适应大小
            // Uses cached resources whenever they are present, even expired ones, and goes to the
            // network only otherwise.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");

            // 优先使用缓存:
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            mWebView.setWebViewClient(new WebViewClient() { // 设置WebViewClient对象
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) { // 开始加载页面
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) { // 页面加载完成
                    super.onPageFinished(view, url);

                    // Hides the loading indicator that loadData showed, once the page has
                    // rendered.
                    hideLoad();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (!url.startsWith("mailto:")) { // 非mailto链接在当前WebView内加载，mailto链接忽略
                        view.loadUrl(url);
                    }
                    // Returning true tells the WebView the app has handled the link itself, so a
                    // mailto link is dropped rather than opened anywhere.
                    return true;

                }
            });

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) { // 标题
                    super.onReceivedTitle(view, title);
                }
            });

            isWebViewInit = true;

        }

        // Covers the case where the URL arrived before the view was configured; on a first pass
        // with web_url still empty it does nothing.
        loadUrl();

    }

    @Override
    public void loadData() {
        // The body carries Constant.APPID under both appId and app, plus the language code from
        // LanguageUtils under lang.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", Constant.APPID);
        paramsMap.put("app", Constant.APPID);
        paramsMap.put("lang", LanguageUtils.getACServerLan());
        showLoad();
        RequestUtils.request("/faq/getPage", JSON.toJSONString(paramsMap), this);
    }

    //获取本地应用程序名称
    public static String getAppName(Context context){
        // Looks up this package's label resource id and returns its string; returns null when the
        // package lookup throws NameNotFoundException.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            int stringId = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(stringId);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Steps back one page while the WebView has history, so the back key leaves the screen
        // only from the first page.
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the top-left bar button is handled here, with the same history-first behaviour as
        // onBackPressed.
        if(view.getId() == R.id.layout_top_left) {
            if (mWebView != null) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSucceed(String apiName, ResultModel result) {
        super.onSucceed(apiName, result);

        // A reply with an empty result string leaves the loading indicator showing; a parsed
        // object without a url hides it but loads nothing.
        if (StringUtils.isNotEmpty(result.getResult())) {
            GDPRURL gdpr = JSON.parseObject(result.getResult(), GDPRURL.class);
            if (gdpr != null) {
                if (StringUtils.isNotEmpty(gdpr.getUrl())) {
                    web_url = gdpr.getUrl();
                    // Message 0 makes handleMsg call loadUrl, so the page is loaded from the
                    // handler rather than inside this callback.
                    getUIHandler().sendEmptyMessage(0);
                }
            }
            hideLoad();
        }
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        super.onError(error);
        hideLoad();
    }
}
