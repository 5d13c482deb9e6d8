/*
 * Base fragment activity with the same SDK callback routing as the plain base activity. A result
 * Bundle with a "data" entry is parsed into a ResultModel and handed to onSucceed with the stored
 * url, and a byte array goes to onCmdComplete. The lifecycle hooks and onClick are empty defaults.
 * Unlike the plain base, logging goes through L.i, and errors are logged only, with no toast
 * shown.
 */
package com.branoro.air.ui.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

public class JBaseFragmentActivity extends BaseFragmentActivity implements MSmartDataCallback, IBaseAction {
    /**
     * Messages are handled on the Looper of the constructing thread and forwarded to handleMsg.
     */
    public Handler UIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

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

    @Override
    public void printLog(String msg) {
        // Single-argument logs use the fixed tag "JUNE".
        printLog("JUNE", msg);
    }

    @Override
    public void printLog(String TAG, String msg) {
        L.i(TAG,msg);
    }

    @Override
    public void showToast(String msg) {
        // The toast is suppressed when ClickUtil.isFastDoubleClick returns true for this task id.
        if (ClickUtil.isFastDoubleClick(getTaskId())) {
            return;
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int sid) {
        // The resource-id overload goes straight to the inherited toast(int) without the
        // double-click check.
        toast(sid);
    }

    @Override
    public void postShowToast(String msg) {
        // runOnUiThread lets callbacks from other threads show toasts.
        runOnUiThread(() -> {
            showToast(msg);
        });
    }

    @Override
    public void postShowToast(int sid) {
        runOnUiThread(() -> showToast(sid));
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        // Errors are only logged here. Subclasses that want user feedback must override this
        // method.
        printLog("JBaseFragmentActivity onError ErrorCode=" + error.getErrorCode());
        printLog("JBaseFragmentActivity onError SubErrorCode=" + error.getSubErrorCode());
        printLog("JBaseFragmentActivity onError ErrorMessage=" + error.getErrorMessage());
    }

    public void onSucceed(String url, ResultModel resultModel){
        printLog("onSucceed(String url, ResultModel resultModel)");
    }

    /**
     * Click handling is a no-op by default.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onComplete(Object o) {
        printLog("onComplete(Object o)");
        if (o == null) {

        } else if (o instanceof Bundle) {
            Bundle b = (Bundle) o;
            for (String key : b.keySet()) {
                // Every key is logged, and values that are not strings show as null.
                printLog("Key=" + key + ", content=" + b.getString(key));
            }
            if (b.containsKey("data")) {
                // The "data" entry is parsed from JSON. The url is the value from setUrl, or null
                // if it was never set.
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
     * A single dialog is reused. Later calls keep the first Context and only update the message.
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
                    // Cancelling the dialog lets the next showAlertDialog call show it again.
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

}
