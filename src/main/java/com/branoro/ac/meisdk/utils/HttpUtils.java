/*
 * Runs HTTP GET and POST calls off the main thread with OkHttp and hands each parsed ResultModel
 * to a callBack. get and post record the URL in mRequestLit and refuse a second call for a URL
 * that is still in flight, then start an HttpAsync task. On the worker thread, processRequest
 * executes the call, checks and parses the JSON, and lets the callback build a data model through
 * asyncExecute. On the main thread, processResult routes the model to onSucceed, onFailure or
 * onError, and then the URL is released.
 */
package com.branoro.ac.meisdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.model.ResultModel;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class HttpUtils {
    private OkHttpClient client;
    private Context mContext;
    private callBack mCall;
    /**
     * Keys are the URLs of requests in flight. The map is also the lock for the duplicate check
     * and for the removal in onPostExecute. Values are stored but never read here.
     */
    private HashMap<String, Object> mRequestLit = new HashMap<>();
    private static final String TAG = "JUNE";
    /**
     * Content type that post(String, String) gives to String bodies.
     */
    public static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Timeouts are 10 s to connect, 10 s to read and 20 s to write. A call that exceeds one of
     * them throws inside processRequest and becomes an error model. The context is kept for
     * showing toasts.
     */
    public HttpUtils(Context context, callBack call) {
        mContext = context;
        mCall = call;
        client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }
    /**
     * Uses the same client settings as the constructor above, but mContext stays null.
     */
    public HttpUtils(callBack call) {
        mCall = call;
        client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }
    /**
     * Returns false without sending when the same URL is already in flight. For example, two get
     * calls for one URL before the first finishes return true and then false. Otherwise it records
     * the URL and starts an HttpAsync keyed by that URL, so onPostExecute can release it.
     */
    public synchronized boolean get(String url) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }
        }
        mRequestLit.put(url, null);
        Request request = new Request.Builder()
                .url(url)
                .build();
        HttpAsync nc = new HttpAsync();
        nc.mKey = url;
        nc.execute(request);
        return true;
    }

    /**
     * Uses the same duplicate check as get, keyed by URL only. Two posts to one URL with different
     * bodies still count as duplicates.
     */
    public synchronized boolean post(String url, RequestBody body) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }
        }
        mRequestLit.put(url, body);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        HttpAsync nc = new HttpAsync();
        nc.mKey = url;
        nc.execute(request);
        return true;
    }

    public synchronized boolean post(String url, String body) {
        synchronized (mRequestLit) {
            if (mRequestLit.containsKey(url)) {
                return false;
            }
        }
        mRequestLit.put(url, body);

        // Wraps the string in a JSON request body typed with TYPE_JSON.
        RequestBody requestBody = RequestBody.create(TYPE_JSON, body);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        HttpAsync nc = new HttpAsync();
        nc.mKey = url;
        nc.execute(request);
        return true;
    }

    /**
     * Implemented by callers. get and post mirror HttpUtils so RequestUtils can send through the
     * callback. asyncExecute runs on the worker thread, and the other three callbacks run on the
     * main thread from processResult.
     */
    public interface callBack {
        boolean get(String url);

        boolean post(String url, RequestBody body);

        boolean post(String url, String body);

        void onSucceed(String url, ResultModel result) throws JSONException;

        Object asyncExecute(String url, ResultModel result);

        void onFailure(String url, ResultModel result);

        void onError(String url, Exception e);
    }

    class HttpAsync extends AsyncTask<Request, Integer, ResultModel> {
        String mKey;

        @Override
        protected ResultModel doInBackground(Request... params) {
            // Without a callback or a request, nothing is sent and the result is null, which
            // processResult ignores.
            if (mCall == null || params == null || params.length == 0)
                return null;
            return processRequest(params[0]);
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            processResult(result);
            // The key is removed only after the callbacks have run. A callback that requests the
            // same URL again therefore gets false.
            synchronized (mRequestLit) {
                if (result != null)
                    mRequestLit.remove(mKey);
            }
        }
    }

    /**
     * Blocks until the call finishes, so it must run off the main thread. Failures come back as
     * models carrying the request URL: error code 110 for a missing response, 119 for non-JSON
     * text, and 115 for any exception.
     */
    private ResultModel processRequest(Request request) {
        ResultModel model = null;
        String url = "";
        String json = "";
        try {
            Response response = client.newCall(request).execute();
            if (response == null) {
                model = new ResultModel();
                model.setUrl(request.url().toString());
                model.setErrorCode(110);
                model.setErrorMsg("\u670d\u52a1\u5668\u672a\u8fd4\u56deResponse");
                return model;
            } else {
                // A response body can be read only once, so the text is kept for the checks below
                // and stored in the model.
                json = response.body().string();
                url = response.request().url().toString();
                L.i(TAG, "url= " + url);
                L.i(TAG, "json= " + json);

                // A cheap check before parsing. A body such as an HTML error page, which starts
                // with '<', is rejected with code 119 instead of reaching the JSON parser.
                if (StringUtils.isNullorEmpty(json) || (!json.startsWith("{") && !json.startsWith("["))) {
                    model = new ResultModel();
                    model.setErrorCode(119);
                    model.setErrorMsg("\u670d\u52a1\u5668\u8fd4\u56de\u975e\u6cd5\u6570\u636e!");
                    model.setUrl(request.url().toString());

                    return model;
                }
                // Here the URL comes from the response's request, which can differ from the
                // original after redirects; the error models use the original URL.
                model = JSON.parseObject(json, ResultModel.class);
                model.setUrl(response.request().url().toString());
                model.setJson(json);
                // Only when both the outer error code and the inner result code are "0" does the
                // callback build a data model on this worker thread. The model keeps whatever
                // object the callback returns.
                if ("0".equals(model.getErrorCode())) {
                    model.initResult();

                    if (model.getResultObj() != null &&
                            "0".equals(model.getResultObj().getErrCode())) {
                        Object obj = mCall.asyncExecute(request.url().toString(), model);
                        model.getResultObj().setDataModel(obj);
                    }

                }
            }
        } catch (Exception e) {
            // Any failure ends as code 115, whether it is a timeout, an I/O error or a parse
            // error.
            L.i(TAG, request.url().toString());
            L.e(TAG, e);
            model = new ResultModel();
            model.setUrl(request.url().toString());
            model.setErrorCode(115);
            model.setErrorMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u8d85\u65f6!");
            return model;
        }
        return model;
    }

    /**
     * Routing rules: outer code "0" with no inner result, or with inner code "0", goes to
     * onSucceed. Outer "0" with any other inner code goes to onFailure. Outer "115" goes to
     * onError, with the message wrapped in an Exception. Any other outer code goes to onFailure.
     */
    private void processResult(ResultModel result) {
        if (result == null)
            return;
        try {
            if ("0".equals(result.getErrorCode())) {
                if (result.getResultObj() == null || "0".equals(result.getResultObj().getErrCode()))
                    mCall.onSucceed(result.getUrl(), result);
                else {
                    mCall.onFailure(result.getUrl(), result);
                }
            } else {
                if ("115".equals(result.getErrorCode())) {
                    mCall.onError(result.getUrl(), new Exception(result.getErrorMsg()));
                } else {
                    mCall.onFailure(result.getUrl(), result);
                }
            }

        } catch (Exception e) {
            // An exception thrown by a callback, such as the JSONException that onSucceed may
            // declare, is logged and then passed to onError for the same URL.
            L.e(TAG, e.getMessage());

            if (mCall != null) {
                showErrMsg(e.getMessage());
                mCall.onError(result.getUrl(), e);
            }
        }
    }

    private void showErrMsg(String msg) {
    }

    /**
     * Builds "message(errCode)" and shows it as a toast using mContext; for example, inner message
     * "x" and code "12" give "x(12)". Codes that contain 6007 or 3176 after trimming show nothing,
     * and "16007" also matches. The non-zero branch uses the outer message. Any exception leaves
     * the text empty, so no toast appears.
     */
    private void showFailureMsg(ResultModel mode) {
        String strmsg = "";
        try {
            if ("0".equals(mode.getErrorCode())) {

                if (mode.getResultObj() != null && StringUtils.isNotEmpty(mode.getResultObj().getErrCode())) {
                    if (mode.getResultObj().getErrCode().trim().contains("6007")) {
                        return;
                    }
                    if (mode.getResultObj().getErrCode().trim().contains("3176")) {
                        return;
                    }
                }

                strmsg = mode.getResultObj().getErrMsg() +
                        "(" + mode.getResultObj().getErrCode() + ")";
            } else {
                if (mode.getResultObj() != null && StringUtils.isNotEmpty(mode.getResultObj().getErrCode())) {
                    if (mode.getResultObj().getErrCode().trim().contains("6007")) {
                        return;
                    }
                    if (mode.getResultObj().getErrCode().trim().contains("3176")) {
                        return;
                    }
                }

                strmsg = mode.getErrorMsg() + "(" + mode.getResultObj().getErrCode() + ")";

            }
        } catch (Exception ex) {

        }

        if (StringUtils.isNotEmpty(strmsg)) {
            Toast.makeText(mContext, strmsg, Toast.LENGTH_SHORT).show();
        }

    }
}
