/*
 * Shows the weather page at the URL passed as the 'weatherUrl' extra in a WebView, together with a
 * WeatherUnitLayout toggle. The activity registers with EventBus in initView and unregisters in
 * onDestroy. While registered, MessageEvent 10013, posted by the toggle or by
 * WeatherNetworkHelper.getTemperatureUnit, makes it call the page's changeDeg function with the
 * current unit name. Page loads and unit saves both drive the shared loading indicator.
 */
package com.branoro.air.ui.version4.activity.weather;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.air.ui.R;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;
import com.branoro.util.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherWebActivity extends JBaseActivity {

    private String weatherUrl;
    private WebView mWebView;
    private WeatherUnitLayout weather_unit_layout;

    @Override
    public void loadData() {

    }

    @Override
    public void initBar() {
        initTitle(R.string.weather);
        initTopLeft(true, R.drawable.icon_back);
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, which the WebView calls in loadJS need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        // Only code 10013 is handled, passing the enum name to the page, e.g.
        // changeDeg('CELSIUS'); other codes are ignored.
        switch (event.msg) {
            case 10013:
                loadJS("javascript:changeDeg('" + Content.temperatureUnitEnum.toString() + "')");
                break;

        }

    }

    /**
     * Before KitKat the script runs as a javascript: URL through loadUrl.
     */
    private void loadJS(String url) {
        // evaluateJavascript is only available from KitKat on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl(url);
        } else {
            // The script's return value is not used.
            mWebView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }

    }

    @Override
    public void initView() {

        EventBus.getDefault().register(this);
        weatherUrl = getIntent().getStringExtra("weatherUrl");

        mWebView = findViewById(R.id.web_view);
        weather_unit_layout = findViewById(R.id.weather_unit_layout);
        // Unit changes show the loading indicator from onStart until the server answers, whether
        // it succeeds or fails.
        weather_unit_layout.setOnSetWeatherTemperatureUnit(new WeatherNetworkHelper.OnSetWeatherTemperatureUnit() {
            @Override
            public void onStart() {
                showLoad();
            }
            @Override
            public void onSuccess() {
                hideLoad();
            }
            @Override
            public void onFail() {
                hideLoad();
            }
        });

        initWeb();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_weather_web;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {

        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setDatabaseEnabled(true);
            settings.setSavePassword(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Initial scale 25 opens the page at 25 percent zoom.
            mWebView.setInitialScale(25);
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDomStorageEnabled(true);
            settings.setAppCacheMaxSize(1024 * 1024 * 8);
            String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
            settings.setAppCachePath(appCacheDir);
            settings.setAppCacheEnabled(true);
            // LOAD_NO_CACHE fetches resources from the network instead of reading cached copies.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // showLoad at page start and hideLoad at page finish pair up for each page
                    // load.
                    super.onPageStarted(view, url, favicon);
                    showLoad();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideLoad();
                }

                // Every navigation stays inside this WebView instead of handing the link to
                // another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Calling super keeps the WebView default for SSL errors, which cancels the
                    // load.
                    super.onReceivedSslError(view, handler, error);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            // With no connection only the first 20 characters of weatherUrl are loaded, so
            // substring needs weatherUrl to have at least that many.
            if (NetUtils.isConnected(this)) {
                mWebView.loadUrl(weatherUrl);
            } else {
                mWebView.loadUrl(weatherUrl.substring(0, 20));
            }
        }
    }
}
