/*
 * Shows a web page in a WebView whose address is fetched from the server. onCreate starts the
 * request through loadData and passes this fragment as the callback. onSucceed reads the "url"
 * field of the result JSON, stores it and calls refresh, which loads the address only once the
 * WebView exists and the address is not empty. The root view is inflated once and reused, while
 * the title and the WebView lookup run on each onCreateView.
 */
package com.branoro.air.ui.version4.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.fragment.JBaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页的发现
 */
public class DiscoverFragment extends JBaseFragment {
    private WebView mWebView;
    private String mUrlStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getRtView() == null) {
            setRtView(inflater.inflate(R.layout.fragment_main_discover, container, false));
        }
        initBar();
        initView();
        return getRtView();
    }

    @Override
    public void loadData() {
        super.loadData();
        queryDiscoverUrl();
    }

    @Override
    public void initBar() {
        super.initBar();
        ((TextView) getRtView().findViewById(R.id.layout_top_title)).setText(R.string.Discover);
    }

    @Override
    public void initView() {
        super.initView();
        mWebView = getRtView().findViewById(R.id.web);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript
    }

    @Override
    public void refresh() {
        super.refresh();
        // The server reply can arrive before onCreateView has set mWebView, and in that case
        // nothing is loaded here even though the address has been stored.
        if (mWebView != null && StringUtils.isNotEmpty(getUrlStr())) {
            mWebView.loadUrl(getUrlStr());
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }

    public String getUrlStr() {
        return mUrlStr;
    }

    public void setUrlStr(String mUrlStr) {
        this.mUrlStr = mUrlStr;
    }

    //region    query data
    private void queryDiscoverUrl() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", getResources().getString(R.string.appId));
        // Only the first page of results is requested, with appId taken from a string resource.
        map.put("page", 1);
        RequestUtils.request("/product/getMainPage", map, this);
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        super.onSucceed(url, result);
        try {
            setUrlStr(JSONObject.parseObject(result.getResult()).getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissLoadDialog();
            refresh();
        }
    }

    //endregion
}
