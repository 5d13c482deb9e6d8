package com.branoro.ac.oversea.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.branoro.api.handler.ResponseFileHandler;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.util.L;
import com.branoro.util.NetUtils;
import com.branoro.util.ResponseCallback;

import cz.msebera.android.httpclient.Header;

/**
 * The type Base request utils.
 */
public class BaseRequestUtils {

    /**
     * 使用post传递请求参数
     *
     * @param context     the context
     * @param path        the path
     * @param requestData the request data
     * @param mHandler    the m handler
     */
    public static void request(final Context context, final String path, final RequestParams requestData,
                                  final ResponseFileHandler mHandler) {

        // The URL and the parameters are logged before the connectivity check, so they are logged
        // even when no request is sent.
        L.i("JUNE", "request  url=" + path);
        if (requestData != null) {
            L.i("JUNE", "requestParams json=" + requestData.toString());
        }
        if (NetUtils.isConnected(context)) {
            // The network call runs on a new thread, so the handler is called back off the calling
            // thread. Callers must switch to the UI thread themselves.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    NetUtils.getInstance(context).post(path, requestData, mHandler);
                }
            }).start();
        } else {
            // When offline, the error is reported right away on the caller's thread.
            mHandler.onError("Network exception, please check the network");
        }

    }

    /**
     * 使用get传递请求参数
     *
     * @param context     the context
     * @param path        the path
     * @param header      the header
     * @param requestData the request data
     * @param mHandler    the m handler
     */
    public static void getRequest(final Context context, final String path, final Header[] header,
                                  final RequestParams requestData, final ResponseCallback mHandler) {

        L.i("JUNE", "request  url=" + path);
        if (requestData != null) {
            L.i("JUNE", "requestParams json=" + requestData.toString());
        }
        if (NetUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    NetUtils.getInstance(context).get(path, header, requestData, mHandler);
                }
            }).start();
        } else {
            mHandler.onError("Network exception, please check the network");
        }

    }


    /**
     * Request.
     *
     * @param context the context
     * @param path    the path
     * @param header  the header
     * @param json    the json
     * @param mHandler   the m handler
     */
    public static void request(final Context context, final String path, final Header[] header, final String json,
                                  final ResponseCallback mHandler) {

        L.i("JUNE", "request  url=" + path);
        L.i("JUNE", "requestParams json=" + json);
        // When offline, the error is reported right away on the caller's thread.
        if (NetUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    NetUtils.getInstance(context).post(path, header, json, mHandler);
                }
            }).start();
        } else {
            mHandler.onError("Network exception, please check the network");
        }

    }


    /**
     * Request.
     *
     * @param context  the context
     * @param path     the path
     * @param json     the json
     * @param mHandler the m handler
     */
    public static void request(final Context context, final String path, final String json,
                                  final ResponseIncludeErrorHandler mHandler) {

        L.i("JUNE", "request  url=" + path);
        L.i("JUNE", "request json=" + json);
        // When offline, the error is reported right away on the caller's thread.
        if (NetUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // Wraps the callback so that responses reach DataReceive and failures reach
                    // onError on the caller's handler.
                    NetUtils.getInstance(context).post(path, json, new ResponseCallback() {
                        @Override
                        public void receiveMessage(String response) {
                            mHandler.DataReceive(response);
                        }

                        @Override
                        public void onError(String response) {
                            mHandler.onError(response);
                        }
                    });
                }
            }).start();
        } else {
            mHandler.onError("Network exception, please check the network");
        }

    }

    /**
     * Unlike the other overloads, this one skips the connectivity check. Offline failures come
     * only from the post itself.
     */
    public static void request(final Context context, final String path, final Header[] header, final String json,
                                  final ResponseIncludeErrorHandler mHandler) {

        L.i("HttpRequest", "http request  url=" + path);
        L.i("HttpRequest", "http request json=" + json);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                NetUtils.getInstance(context).post(path, header, json, new ResponseCallback() {

                    @Override
                    public void receiveMessage(String response) {
                        mHandler.DataReceive(response);
                    }

                    @Override
                    public void onError(String response) {
                        mHandler.onError(response);
                    }
                });
            }
        }).start();

    }

    /**
     * Send obtain params
     *
     * @param deviceId the device id
     * @param params   fixed data type
     * @param callback the get callback
     */
    protected static void send(final String deviceId, final byte[] params, MSmartDataCallback<byte[]> callback) {
        ((MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager")).sendDeviceData(deviceId, params, callback);
    }

    /**
     * Request obtain data from the base.
     *
     * @param commandId the command id
     * @param path      the path
     * @param params    the params
     * @param callback  the get callback
     */
    protected static void request(final String commandId, final String path, final String params, MSmartDataCallback<Bundle> callback) {
        ((MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager")).sendDataToBaseServer(commandId, path, params, callback);
    }

    /**
     * Request obtain data from the base.
     * The default use 0x01 as commandId.
     * Invoke the method is same as {@link #request(String, String, String, MSmartDataCallback)}
     *
     * @param path     the path
     * @param params   the params
     * @param callback the get callback
     */
    protected static void request(final String path, final String params, MSmartDataCallback<Bundle> callback) {
        // "0x01" is passed as a string, not as a number.
        request("0x01", path, params, callback);
    }
}
