/*
 * Shows a web page given by a title and URL passed as extras, plus a button for leaving to a
 * matching external app. newInstance puts the extras into an Intent. initView reads them, sets the
 * title and the loading-dialog behaviour, configures and loads the WebView, and labels the button.
 * The button opens a confirmation dialog; its positive choice matches the title against three
 * string resources and opens the app with the matching package name through JumpUtils.
 */
package com.branoro.air.ui.thirdpartyweb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.view.utils.ResourseUtils;

/**
 * 功能描述:三方应用页面跳转界面
 */
public class ThirdPartyWebActivity extends JBaseActivity {

    private WebView mWebView;
    private String str_title;
    private String str_url;
    /**
     * Whether touching outside the loading dialog dismisses it; this is false unless the caller
     * passes true.
     */
    private boolean cancelLoading;

    private Button mJumpBtn;

    /**
     * Without the cancelLoading extra, initView reads false.
     */
    public static void newInstance(Context context, String title, String url) {
        Intent in = new Intent(context, ThirdPartyWebActivity.class);
        in.putExtra("str_title", title);
        in.putExtra("str_url", url);
        context.startActivity(in);
    }
    public static void newInstance(Context context, String title, String url, boolean cancelLoading) {
        Intent in = new Intent(context, ThirdPartyWebActivity.class);
        in.putExtra("str_title", title);
        in.putExtra("str_url", url);
        in.putExtra("cancelLoading", cancelLoading);//true可取消加载框
        context.startActivity(in);
    }


    @Override
    public void initBar() {
        initTopLeft(true,R.drawable.icon_back);
    }


    @Override
    public void initView() {
        str_url = getIntent().getStringExtra("str_url");
        str_title = getIntent().getStringExtra("str_title");
        cancelLoading = getIntent().getBooleanExtra("cancelLoading",false);
        if (!TextUtils.isEmpty(str_title)) {
            initTitle(str_title);
        }
        // mMyLoadingDialog comes from the base class. The cancel setting is applied only when that
        // dialog exists.
        if (mMyLoadingDialog != null) {
            mMyLoadingDialog.setCanceledOnTouchOutside(cancelLoading);
        }

        mWebView = (WebView)findViewById(R.id.web_view);

        mJumpBtn = (Button) findViewById(R.id.btn);

        // initWeb may finish the activity when the URL is empty, but the button below is still
        // labelled.
        initWeb();


        //适应amazon alexa return application name:alexa
        String appNameFormat = String.format(getString(R.string.go_to_third_app), str_title);
        String appName = appNameFormat;
        // When the title equals the amazon_alexa string, the button shows a fixed short name in
        // place of the full title. Any other title is inserted into the format as it is.
        if (getString(R.string.amazon_alexa).equals(str_title)){
            appName = String.format(getString(R.string.go_to_third_app), "Alexa");
        }
        mJumpBtn.setText(appName);
        mJumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpDialog();
            }
        });
    }






    /**
     * Configures the WebView settings and both clients before loading, so the first page load
     * already has the loading dialog hooks. The method returns early when the layout has no
     * web_view.
     */
    private void initWeb(){
        if (mWebView == null) {
            return;
        }
        String url;
        WebSettings settings = mWebView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setSavePassword(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Starts at 25% scale; with a wide viewport and overview mode, the page is then fitted to
        // the screen width.
        mWebView.setInitialScale(25);
        settings.setJavaScriptEnabled(true);//启用javascript
        settings.setUseWideViewPort(true);//此处用来扩大HTML中<meta>视窗的值。两个同时设置，HTML中的默认值会被WebView设置的值代替
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true);//设置内置的缩放控件，若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        settings.setAllowFileAccess(true);//允许访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setDomStorageEnabled(true);
        // Caps the app cache at 8 MiB (1024*1024*8 bytes) in the app's cache directory.
        // LOAD_NO_CACHE below still makes normal loads go to the network.
        settings.setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start shows the loading dialog and each finish hides it, so every
                // navigation or redirect shows it again.
                showLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoad();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links other than mailto load inside this WebView, and mailto links are dropped.
                // Returning true in both cases stops the WebView from handling the URL on its own.
                if (!url.startsWith("mailto:")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // A null or empty URL ends the activity with a toast instead of loading anything.
        if (!TextUtils.isEmpty(str_url)){
            url = str_url;
            mWebView.loadUrl(url);
        } else {
            showToast("url is empty");
            finish();
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_thirdparty_webview_layout;
    }


    @Override
    public void loadData() {

    }


    private void showJumpDialog(){

        // The message names this app via AppUtil.getAppName. Only the positive button leaves for
        // the other app, and the dialog is dismissed either way.
        String messageStr = String.format(getString(R.string.go_to_third_app_tip),AppUtil.getAppName(ThirdPartyWebActivity.this));
        new CustomDialog.Builder(this)
                .setMessage(messageStr)
                .setNegativeButton(ResourseUtils.getString(this,R.string.cancel_2),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(ResourseUtils.getString(this,R.string.continue_watch),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoThirdPartyApp();
                                dialog.dismiss();
                            }
                        })
                .create().show();

    }

    private void gotoThirdPartyApp(){
        // Without a title there is nothing to match, so nothing opens.
        if (TextUtils.isEmpty(str_title)){
            return;
        }

        String amazonAlexa = getString(R.string.amazon_alexa);
        String googleHome = getString(R.string.google_home);
        String IFTTT = getString(R.string.ifttt);

        // Each title resource maps to one fixed package name handed to JumpUtils.gotoThirdApp. A
        // title that matches none of the three opens nothing.
        if (amazonAlexa.equals(str_title)){
            JumpUtils.gotoThirdApp(this,"com.amazon.dee.app");
        } else if (googleHome.equals(str_title)){
            JumpUtils.gotoThirdApp(this,"com.google.android.apps.chromecast.app");
        } else if (IFTTT.equals(str_title)){
            JumpUtils.gotoThirdApp(this,"com.ifttt.ifttt");
        }

    }





}
