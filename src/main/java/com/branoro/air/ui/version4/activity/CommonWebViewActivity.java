/*
 * Shows a web page in a WebView. newInstance puts a title, a URL and an optional cancel flag into
 * the Intent, and the base onCreate calls initView, which reads them, sets the title, and then
 * configures and loads the page. The page client shows the loading dialog when a page starts and
 * hides it when the page finishes. Every link except mailto ones stays inside this WebView, and an
 * empty URL ends the activity with a toast.
 */
package com.branoro.air.ui.version4.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.air.ui.R;

/**
 * 描述：显示公共的WebView
 */
public class CommonWebViewActivity extends JBaseActivity {

    private WebView mWebView;
    private String str_url, str_title;

    /**
     * cancelLoading is left out here, so initView reads it as false.
     */
    public static void newInstance(Context c, String title, String url) {
        Intent i = new Intent(c, CommonWebViewActivity.class);
        i.putExtra("str_title", title);
        i.putExtra("str_url", url);
        c.startActivity(i);
    }


    /**
     * A true cancelLoading lets a touch outside the loading dialog dismiss it.
     */
    public static void newInstance(Context c, String title, String url, boolean cancelLoading) {
        Intent i = new Intent(c, CommonWebViewActivity.class);
        i.putExtra("str_title", title);
        i.putExtra("str_url", url);
        i.putExtra("cancelLoading", cancelLoading);
        c.startActivity(i);
    }

    private boolean cancelLoading;

    @Override
    public int setLayout() {
        return R.layout.activity_common_webview;
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        str_url = getIntent().getStringExtra("str_url");
        str_title = getIntent().getStringExtra("str_title");
        cancelLoading = getIntent().getBooleanExtra("cancelLoading", false);
        if (!TextUtils.isEmpty(str_title)) {
            initTitle(str_title);
        }
        // The flag takes effect only if the base class has already created the loading dialog by
        // the time initView runs.
        if (mMyLoadingDialog != null) {
            mMyLoadingDialog.setCanceledOnTouchOutside(cancelLoading);
        }
        mWebView = findViewById(R.id.web_view);
        initWeb();
    }


    private void initWeb() {


        // If the layout has no web_view, the page is not loaded and the activity is not finished.
        if (mWebView != null) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setDatabaseEnabled(true);
            webSettings.setSavePassword(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            //设置WebView的缩放级别
            mWebView.setInitialScale(25);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDomStorageEnabled(true);
            // 8 * 1024 * 1024 = 8,388,608 bytes for the app cache, which is kept in the app's
            // cache directory.
            int cacheSize = 8 * 1024 * 1024;
            webSettings.setAppCacheMaxSize(cacheSize);
            webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            webSettings.setAppCacheEnabled(true);
            // LOAD_NO_CACHE makes normal loads go to the network instead of the HTTP cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page start, including each link followed below, shows the loading
                    // dialog, and onPageFinished hides it again.
                    showLoad();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideLoad();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true in every case means the WebView never loads a URL on its own.
                    // Every link but a mailto one is loaded here, and a mailto link is dropped
                    // without opening anything.
                    if (!url.startsWith("mailto:")) {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Calling super keeps the default handling, which cancels the load on a
                    // certificate error.
                    super.onReceivedSslError(view, handler, error);
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The page title is not used, so the bar keeps the title from the Intent.
                    super.onReceivedTitle(view, title);
                }
            });
            if (!TextUtils.isEmpty(str_url)) {

                mWebView.loadUrl(str_url);
            } else {
                showToast("url is empty");
                finish();
            }
        }

    }
}
