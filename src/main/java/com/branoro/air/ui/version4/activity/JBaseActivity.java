/*
 * Base activity that fixes the order of screen setup and handles results from the SDK data
 * callback. onCreate sets the layout from setLayout, then calls loadData, initBar and initView.
 * onComplete takes either a Bundle, whose data entry is parsed as JSON into a ResultModel for
 * onSucceed, or a byte array for onCmdComplete. onError shows a toast for the code and hides the
 * loading dialog. The class also keeps one reusable alert dialog, a Handler that forwards messages
 * to handleMsg, and helpers for toasts and HTML text.
 */
package com.branoro.air.ui.version4.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.util.Set;

/**
 * 描述：BaseActivity基类
 */
public abstract class JBaseActivity extends BaseActivity implements MSmartDataCallback {

  public Context mContext;

  /**
   * 初始化界面布局资源 请求网络数据 等 防止和super的顺序 防止混乱
   */
  protected void onCreate(Bundle savedInstanceState) {
    // mContext is set before any setup step, so loadData, initBar and initView can all use it.
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(setLayout());
    // loadData runs before initBar and initView, so it cannot use views that initView looks up. An
    // exception in any step is caught and logged, which skips the steps after it but leaves the
    // activity open.
    try {
      loadData();
      initBar();
      initView();

    } catch (Exception e) {
      e.printStackTrace();
      L.e("JBaseActivity onCreate", e.toString());
    }
  }

  /**
   * 初始化界面布局资源
   */
  public abstract int setLayout();


  /**
   * 初始化标题栏
   */
  public abstract void initBar();

  /**
   * 初始化界面控件及点击事件
   */
  public abstract void initView();

  /**
   * 请求网络数据
   */
  public abstract void loadData();

  /**
   * 显示提醒,Toast
   */
  public void showToast(String msg) {
    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }

  public void showToast(int id) {
    showToast(getString(id));
  }

  public void postShowToast(String msg) {
    // runOnUiThread lets a worker thread ask for a toast; on the UI thread it runs the toast at
    // once.
    runOnUiThread(() -> showToast(msg));
  }

  public void postShowToast(int id) {
    runOnUiThread(() -> showToast(id));
  }

  public void refresh() {

  }


  /**
   * Each printLog overload here has an empty body, so the log calls in this class write nothing
   * unless a subclass overrides them.
   */
  public void printLog(MSmartErrorMessage errorMessage){

  }

  /**
   * 打印日志
   */
  public void printLog(String logMsg) {

  }

  /**
   * 打印日志
   */
  public void printLog(String moduleName, String logMsg) {

  }

  @Override
  public void onError(MSmartErrorMessage errorMessage) {

    // Codes 8196 and 8195 skip only the toast: they are still logged and the loading dialog is
    // still hidden. Any other code, say 1000, is turned into text by StringUtils.errorCodeToString
    // and shown.
    int errorCode = errorMessage.getErrorCode();
    if (8196 != errorCode && 8195 != errorCode) {
      showToast(StringUtils.errorCodeToString(errorMessage.getErrorCode()));
    }
    printLog("JBaseActivity onError " + "ErrorCode=" + errorMessage.getErrorCode());
    printLog("JBaseActivity onError " + "SubErrorCode=" + errorMessage.getSubErrorCode());
    printLog("JBaseActivity onError " + "ErrorMessage=" + errorMessage.getErrorMessage());
    hideLoad();
  }

  /**
   * Works like onError, but a false showErrorTips also stops the toast for every other code.
   */
  public void onError(MSmartErrorMessage errorMessage, boolean showErrorTips) {
    int errorCode = errorMessage.getErrorCode();
    if (8196 != errorCode && 8195 != errorCode) {
      if (showErrorTips) {
        showToast(StringUtils.errorCodeToString(errorMessage.getErrorCode()));
      }
    }
    printLog("JBaseActivity onError " + "ErrorCode=" + errorMessage.getErrorCode());
    printLog("JBaseActivity onError " + "SubErrorCode=" + errorMessage.getSubErrorCode());
    printLog("JBaseActivity onError " + "ErrorMessage=" + errorMessage.getErrorMessage());
    hideLoad();
  }

  public void onSucceed(String url, ResultModel resultModel) {
    printLog(
        "onSucceed(String url=" + url + ", ResultModel resultModel=" + resultModel.toString()
            + ")");
  }


  @Override
  public void onComplete(Object o) {
    printLog("onComplete(Object o)");
    if (o != null) {
      if (o instanceof Bundle) {
        Bundle bundle = (Bundle) o;

        // Each key is logged through getString, so a key that holds a value other than a String
        // logs as null.
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
          printLog("Key=" + key + ", content=" + bundle.getString(key));
        }

        // Only the data entry is parsed; every other key is just logged.
        if (bundle.containsKey("data")) {
          ResultModel resultModel = JSON
              .parseObject(bundle.getString("data"), ResultModel.class);
          // The URL passed is whatever setUrl last stored, possibly null. If the JSON parse
          // gives null, onSucceed is not called.
          if (resultModel != null) {
            onSucceed(getUrl(), resultModel);
          }

        }
      } else if (o instanceof byte[]) {
        // A byte array goes to onCmdComplete; any other type of object is ignored.
        onCmdComplete((byte[]) o);
      }
    }
  }

  public void onCmdComplete(byte[] bytes) {
    printLog("onCmdComplete(byte[] bytes)");
  }

  /**
   * Shared by every call to showAlertDialog, so at most one alert exists, and a later call
   * replaces its text and shows it again.
   */
  AlertDialog mAlertDialog;

  /**
   * message is a string resource id. The mContext parameter hides the field of the same name and
   * is used only when the dialog is first built.
   */
  public synchronized void showAlertDialog(Context mContext, int message) {
    String tips = getResources().getString(message);

    if (null == mAlertDialog) {
      mAlertDialog = new AlertDialog.Builder(mContext).setMessage(tips)
          .setPositiveButton("OK", mDialogListener).create();
      mAlertDialog.show();
    } else {
      mAlertDialog.setMessage(tips);
      mAlertDialog.show();
    }
  }

  /**
   * OK cancels the shared dialog; mAlertDialog stays set, so later calls reuse it.
   */
  private DialogInterface.OnClickListener mDialogListener = (dialog, which) -> {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      mAlertDialog.cancel();
    }
  };

  /**
   * Holds the URL last passed to setUrl; onComplete hands it to onSucceed along with each parsed
   * result.
   */
  String url;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setText(TextView tv, int id) {
    // From API 24 the flag form of Html.fromHtml is used; older releases take the one-argument
    // form, and FROM_HTML_MODE_LEGACY keeps the same parsing on both.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      tv.setText(Html.fromHtml(getString(id), Html.FROM_HTML_MODE_LEGACY));
    } else {
      tv.setText(Html.fromHtml(getString(id)));
    }
  }

  public void setText(TextView tv, String content) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      tv.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
    } else {
      tv.setText(Html.fromHtml(content));
    }
  }

  /**
   * Bound to the looper of the thread that builds the activity, which is the main thread. It sends
   * every message to handleMsg, which does nothing unless overridden.
   */
  public Handler UIHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      handleMsg(msg);
    }
  };

  @Override
  public void onClick(View v) {
    super.onClick(v);
  }

  public Handler getHandler() {
    return UIHandler;
  }

  /**
   * setHandler and setUIHandler replace the same field, and afterwards getHandler and getUIHandler
   * both return the new handler.
   */
  public void setHandler(Handler handler) {
    this.UIHandler = handler;
  }

  /**
   * Wraps the class in an explicit Intent and starts it through navigate(Intent).
   */
  @Override
  public void navigate(Class clz) {
    navigate(new Intent(this, clz));
  }

  @Override
  public void navigate(Intent intent) {
    startActivity(intent);
  }


  public Handler getUIHandler() {
    return UIHandler;
  }

  public void setUIHandler(Handler UIHandler) {
    this.UIHandler = UIHandler;
  }

  public void handleMsg(Message msg) {

  }
}
