/*
 * Shows a device description page in a WebView, with the page address fetched from the server.
 * loadData posts appId, type "AC" and the server language to the description endpoint. onSucceed
 * parses the url from the reply into web_url and sends message 0 to the UI handler, whose
 * handleMsg calls loadUrl. loadUrl acts only once the WebView is configured and the address is
 * known, so both initWeb and the handler call it and whichever runs last does the load. The back
 * key and the top-left button step back through web history before closing the screen.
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

public class DeviceDesWebActivity extends JBaseActivity {
    private WebView mWebView;


    private String web_url="";
    /**
     * Becomes true once initWeb has configured the WebView. loadUrl checks it.
     */
    private boolean isWebViewInit=false;
   @Override
   public void handleMsg(Message msg){
       super.handleMsg(msg);
       // Message 0 is sent from onSucceed once web_url is set.
       if(msg.what==0){
           loadUrl();
       }
   }
    private void loadUrl(){
       if(mWebView!=null&&StringUtils.isNotEmpty(web_url)&&isWebViewInit) {
           mWebView.loadUrl(web_url);
           printLog(web_url);
       }
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.device_description);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {

        mWebView = (WebView) findViewById(R.id.web);
        initWeb();
    }

    private void initWeb() {
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            // An initial scale of 25 percent with a wide viewport and overview mode starts pages
            // zoomed out. Zoom works, but the on-screen controls are hidden.
            mWebView.setInitialScale(25);
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // Uses a cached copy whenever one exists, even a stale one, and goes to the network
            // only when nothing is cached.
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
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Ends the loading indicator that loadData started.
                    hideLoad();
                }

                // Keeps link navigation inside this WebView instead of handing it to another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            isWebViewInit=true;
        }
        loadUrl();
    }

    @Override
    public void loadData() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("appId", Constant.APPID);
        param.put("type", "AC");
        param.put("lang", LanguageUtils.getACServerLan());

        showLoad();
        RequestUtils.request("/appliance/aboutDeviceDescription", JSON.toJSONString(param), this);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_faq_web;
    }

    /**
     * Returns the app's label string from its label resource, or null when the package lookup
     * throws NameNotFoundException.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;

            return context.getResources().getString(labelRes);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and closes the screen only when there is
        // nothing to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left: {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
            break;

        }
    }

    @Override
    public void onSucceed(String regionUrl, ResultModel resultModel) {
        super.onSucceed(regionUrl, resultModel);
        // web_url is set and the load is posted only when the reply has a non-empty url.
        if (StringUtils.isNotEmpty(resultModel.getResult())) {
            GDPRURL model = JSON.parseObject(resultModel.getResult(), GDPRURL.class);
            if (model != null && StringUtils.isNotEmpty(model.getUrl())) {
                web_url = model.getUrl();
                getUIHandler().sendEmptyMessage(0);
            }
            hideLoad();
        }
    }

    @Override
    public void onError(MSmartErrorMessage errorMsg) {
        super.onError(errorMsg);
        // On error web_url stays as it was, so nothing new is loaded.
        hideLoad();
    }
}
