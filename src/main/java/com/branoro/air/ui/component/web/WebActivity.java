/*
 * Shows a web page in a WebView, taking the address from the KEY_URL intent extra. The base
 * activity hooks supply the layout, read the URL, set up the back button and find the view;
 * initWeb then configures the WebView, installs clients that show the loading indicator when a
 * page starts, hide it when it finishes and copy the page title into the bar, and loads the URL.
 * Links clicked in the page open in the same WebView.
 */
package com.branoro.air.ui.component.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.activity.JBaseActivity;

public class WebActivity extends JBaseActivity {

    /**
     * Intent extra key under which callers pass the address to open.
     */
    public static final String KEY_URL = "KEY_URL";
    private WebView mWebView;
    private String mUrl;

    @Override
    public int setLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void loadData() {
        mUrl = getIntent().getStringExtra(KEY_URL);
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void initView() {
        mWebView = findViewById(R.id.web_view);
        initWeb();
        showLoad();
    }

    private void initWeb() {
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();

            //启用数据库
            settings.setDatabaseEnabled(true);
            // 保存填写的密码
            settings.setSavePassword(true);

            // 弹窗自适应
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebView.setInitialScale(25);//初始缩放为25%

            settings.setJavaScriptEnabled(true);   //支持JavaScript

            //将图片调整到适合WebView的大小
            settings.setUseWideViewPort(true);//缩放至屏幕的大小
            settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

            //设置缩放
            settings.setSupportZoom(true); //支持缩放
            settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
            settings.setDisplayZoomControls(false);  //隐藏原生的缩放控件

            settings.setAllowFileAccess(true);// 设置可以访问文件
            settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
            settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
            settings.setDefaultTextEncodingName("utf-8");//设置编码格式

            //支持本地存储
            settings.setDomStorageEnabled(true);
            // 8 * 1024 * 1024 = 8,388,608 bytes for the app cache, stored under the app's cache
            // directory.
            settings.setAppCacheMaxSize(8 * 1024 * 1024);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            settings.setAppCachePath(appCachePath);
            settings.setAppCacheEnabled(true);

            //缓存处理
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoad();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideLoad();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Addresses starting with mailto: are neither loaded nor passed on; returning
                    // true in every case stops the WebView from handling the link itself, so other
                    // links load here.
                    if (!url.startsWith("mailto:")) {
                        view.loadUrl(url);
                    }
                    return true;
                }

                // Defers to the WebViewClient default, which cancels the load on a certificate
                // error.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });


            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page's title becomes the activity title each time the WebView reports
                    // one.
                    initTitle(title);
                }
            });
        }
        // Loads the address read from the intent in loadData.
        mWebView.loadUrl(mUrl);
    }
}
