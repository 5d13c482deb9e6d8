/*
 * Sends HTTP GET and POST requests through one shared loopj SyncHttpClient held by a lazily
 * created singleton. Before sending, every URL goes through host(), which can redirect all traffic
 * to another scheme and server. JSON calls turn the response into a string and pass it to
 * ResponseCallback.receiveMessage; any failure, including an exception while building or sending,
 * goes to onError. The params upload reports through ResponseFileHandler instead, including
 * percent progress. A sync client runs the request on the calling thread, so the callbacks fire
 * before each method returns and callers must not use the main thread.
 */
package com.branoro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.branoro.api.handler.ResponseFileHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import org.json.JSONObject;

public class NetUtils implements IHandler {
    public static final String TAG = "NetUtils";

    /**
     * Created on the first getInstance call; the context passed on later calls is ignored.
     */
    private static NetUtils instance;
    private Context context;
    SyncHttpClient syncClient;


    /**
     * Scheme and host (e.g. "http://127.0.0.1:8080") that replace those of every URL posted to here
     * and HttpChannel's base URL (weather and its token); null, the default, keeps the host each URL
     * names.
     */
    public static String host;

    static String host(String url) {
        return host == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", host);
    }

    public static NetUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetUtils(context);
        }
        return instance;
    }

    private NetUtils(Context context) {
        this.context = context;
        syncClient = new SyncHttpClient();
        initClient();
    }

    private void initClient() {
    }

    /**
     * Returns true only when a connectivity service and an active network both exist and that
     * network reports available; any exception gives false.
     */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (cm != null) {
                networkInfo = cm.getActiveNetworkInfo();
            }
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void get(String url, String json, ResponseCallback responseHandler) {
        try {
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
            L.i(TAG, "url = " + url + " json = " + json);
            syncClient.get(context, host(url), byteArrayEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    L.i(TAG, "onSuccess" + response.toString());
                    super.onSuccess(statusCode, headers, response);
                    responseHandler.receiveMessage(response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    responseHandler.onError(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    responseHandler.onError(errorResponse == null ? null : errorResponse.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "Exception = " + e.getMessage());
            responseHandler.onError(e.getMessage());
        }
    }

    @Override
    public void get(String url, Header[] headers, RequestParams requestParams, ResponseCallback responseHandler) {
        try {
            if (requestParams != null) {
                L.i(TAG, "url = " + url + " requestParams = " + requestParams.toString());
            }
            // The same three callbacks as the JSON GET above, but with no request body.
            syncClient.get(context, host(url), headers, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    L.i(TAG, "onSuccess" + response.toString());
                    super.onSuccess(statusCode, headers, response);
                    responseHandler.receiveMessage(response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    responseHandler.onError(responseString);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    responseHandler.onError(errorResponse == null ? null : errorResponse.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "Exception = " + e.getMessage());
            responseHandler.onError(e.getMessage());
        }
    }

    @Override
    public void post(String url, String json, ResponseCallback responseHandler) {
        try {
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
            L.i(TAG, "url = " + url + " json = " + json);
            syncClient.post(context, host(url), byteArrayEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    L.i(TAG, "onSuccess" + response.toString());
                    super.onSuccess(statusCode, headers, response);
                    responseHandler.receiveMessage(response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    responseHandler.onError(responseString);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    responseHandler.onError(errorResponse == null ? null : errorResponse.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "Exception = " + e.getMessage());
            responseHandler.onError(e.getMessage());
        }
    }

    @Override
    public void post(String url, Header[] headers, String json, ResponseCallback responseHandler) {
        try {
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
            L.i(TAG, "url = " + url + " json = " + json);
            syncClient.post(context, host(url), headers, byteArrayEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    L.i(TAG, "onSuccess" + response.toString());
                    super.onSuccess(statusCode, headers, response);
                    responseHandler.receiveMessage(response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, responseString, throwable);
                    responseHandler.onError(responseString);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    L.i(TAG, "onFailure" + statusCode + "   " + throwable);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    responseHandler.onError(errorResponse == null ? null : errorResponse.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "Exception = " + e.getMessage());
            responseHandler.onError(e.getMessage());
        }
    }

    @Override
    public void post(final String url, RequestParams params, final ResponseFileHandler responseFileHandler) {
        try {
            syncClient.post(context, host(url), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Success with an empty or missing body is still reported as an error with a
                    // fixed message. Bytes are decoded with the platform default charset, which is
                    // UTF-8 on Android.
                    if (responseBody != null && responseBody.length > 0) {
                        responseFileHandler.onSuccess(new String(responseBody));
                    } else {
                        responseFileHandler.onError("ResponseBody is null");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    // A server error body is preferred over the exception message when both exist.
                    if (responseBody != null && responseBody.length > 0) {
                        responseFileHandler.onError(new String(responseBody));
                    } else {
                        responseFileHandler.onError(throwable.getMessage());
                    }
                }


                @Override
                public void onProgress(long current, long count) {
                    super.onProgress(current, count);
                    // For example, 512 of 2048 bytes gives 25. If count is 0, 0/0 is NaN, which
                    // casts to 0, while a non-zero current gives Infinity, which casts to
                    // Integer.MAX_VALUE.
                    responseFileHandler.onProgress(current, count, (int) (current * 1.0 / count * 100));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "Exception = " + e.getMessage());
            responseFileHandler.onError(e.getMessage());
        }

    }

}
