/*
 * Contract for HTTP calls that report through a ResponseCallback: post and get with a URL and a
 * data string, variants that also take an explicit Header array, and a post with RequestParams
 * that reports to a ResponseFileHandler instead.
 */
package com.branoro.util;

import com.loopj.android.http.RequestParams;
import com.branoro.api.handler.ResponseFileHandler;

import cz.msebera.android.httpclient.Header;

public interface IHandler {
    public void post(String url, String data, ResponseCallback responseCallback);

    public void post(String host, Header[] headers, String data, ResponseCallback responseCallback);//多添加一个头

    public void get(String url, String data, ResponseCallback responseCallback);

    public void get(String url, Header[] headers, RequestParams params, ResponseCallback responseCallback);

    public void post(String url, RequestParams params, ResponseFileHandler responseCallback);
}
