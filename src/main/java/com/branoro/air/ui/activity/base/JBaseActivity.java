/*
 * Base activity that runs the subclass hooks in a fixed order on creation and turns SDK data
 * callbacks into typed hooks. A result Bundle that carries a "data" entry is parsed from JSON into
 * a ResultModel and passed to onSucceed together with the URL last stored by setUrl. A byte array
 * result goes to onCmdComplete instead. Errors become a toast built from the error code. The class
 * also keeps one reusable alert dialog per activity and renders HTML text with the Html.fromHtml
 * overload that suits the running API level.
 */
package com.branoro.air.ui.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class JBaseActivity extends BaseActivity implements MSmartDataCallback, IBaseAction {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, and
     * every message it receives is forwarded to handleMsg for subclasses to handle.
     */
    public Handler UIHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is loaded before the bar and the views are set up, so initView can use values that
        // loadData read from the Intent. Subclasses must call setContentView before this method,
        // because initView looks up views.
        loadData();
        initBar();
        initView();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initBar() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void refresh() {

    }

    public void handleMsg(Message msg) {

    }

    /**
     * Both printLog overloads are empty here, so the log lines from onError and onComplete are
     * dropped unless a subclass overrides them.
     */
    @Override
    public void printLog(String msg) {

    }

    @Override
    public void printLog(String TAG, String msg) {

    }

    public void printLog(MSmartErrorMessage error) {

    }

    @Override
    public void showToast(String msg) {
        // The toast is skipped whenever ClickUtil.isFastDoubleClick returns true for this
        // activity's task id.
        if (ClickUtil.isFastDoubleClick(getTaskId())) {
            return;
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int sid) {
        // This overload delegates to the inherited toast(int) and does not apply the double-click
        // check.
        toast(sid);
    }

    @Override
    public void postShowToast(String msg) {
        // Posting to the UI thread lets SDK callbacks that run on other threads show a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    @Override
    public void postShowToast(int sid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(sid);
            }
        });
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        // The error code is mapped to user-visible text by StringUtils before any logging happens.
        showToast(StringUtils.errorCodeToString(error.getErrorCode()));
        printLog("onError ErrorCode=" + error.getErrorCode());
        printLog("onError SubErrorCode=" + error.getSubErrorCode());
        printLog("onError ErrorMessage=" + error.getErrorMessage());
    }

    public void onSucceed(String url, ResultModel resultModel){
        printLog("onSucceed(String url, ResultModel resultModel)");
    }

    @Override
    public void onComplete(Object o) {
        printLog("onComplete(Object o)");
        // A null result is ignored.
        if (o == null) {

        } else if (o instanceof Bundle) {
            Bundle b = (Bundle) o;
            for (String key : b.keySet()) {
                // Bundle.getString returns null for values that are not strings, so such entries
                // are logged as "null".
                printLog("Key=" + key + ", content=" + b.getString(key));
            }
            if (b.containsKey("data")) {
                // The url passed on is whatever setUrl stored last, and it stays null if setUrl
                // was never called. A Bundle without a "data" entry only gets logged.
                ResultModel resultModel = JSON.parseObject(b.getString("data"), ResultModel.class);
                onSucceed(getUrl(), resultModel);
            }
        } else if (o instanceof byte[]) {
            onCmdComplete((byte[]) o);
        }
    }

    public void onCmdComplete(byte[] bytes){
        printLog("onCmdComplete(byte[] bytes)");
    }

    /**
     * There is one dialog per activity, and it is reused. It is built with the Context of the
     * first call, and later calls only change its message.
     */
    AlertDialog mAlertDialog;

    public synchronized void showAlertDialog(Context con, int resId) {
        String msg = getResources().getString(resId);
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(con).setMessage(msg)
                    .setPositiveButton("OK", mDialogListener).create();
        } else {
            mAlertDialog.setMessage(msg);
        }
        mAlertDialog.show();
    }

    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The positive button cancels the shared dialog, so it can be shown again by
                    // the next showAlertDialog call.
                    mAlertDialog.cancel();
                    break;
            }
        }
    };

    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(TextView view , int resourceId){
        // On API 24 (N) and above, the legacy mode flag is passed explicitly. Older versions use
        // the single-argument overload.
        if (Build . VERSION . SDK_INT >= Build . VERSION_CODES . N) {
            view.setText(Html.fromHtml(getString(resourceId) , Html . FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(getString(resourceId)));
        }
    }

    public void setText(TextView view , String text){
        if (Build . VERSION . SDK_INT >= Build . VERSION_CODES . N) {
            view.setText(Html.fromHtml(text , Html . FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(text));
        }
    }

}
