/*
 * Base fragment activity that calls loadData, initBar and initView after super.onCreate and gives
 * them, like the other IBaseAction callbacks, empty defaults for subclasses to override. SDK
 * results come in through onComplete, which sends a Bundle's data entry, parsed as JSON into a
 * ResultModel, to onSucceed and sends a byte array to onCmdComplete. Errors are logged and not
 * shown. The class also holds one reusable alert dialog and a Handler that forwards messages to
 * handleMsg.
 */
package com.branoro.air.ui.version4.activity;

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
import com.branoro.air.ui.activity.base.BaseFragmentActivity;
import com.branoro.air.ui.activity.base.IBaseAction;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Set;

/**
 * 描述：BaseFragmentActivity
 */
public class JBaseFragmentActivity extends BaseFragmentActivity implements MSmartDataCallback, IBaseAction {
  /**
   * 请求网络数据 初始化界面 等 防止和super的顺序 防止混乱
   */
  protected void onCreate(Bundle savedInstanceState) {
    // Unlike JBaseActivity, no layout is set here and no exception is caught, so a failing step
    // propagates out of onCreate.
    super.onCreate(savedInstanceState);
    loadData();
    initBar();
    initView();

  }

  public void initBar(){

  }
  /**
   * 初始化界面控件及点击事件
   */
  public void initView() {
  }

  /**
   * 请求网络数据
   */
  public void loadData() {

  }

  /**
   * 显示提醒,Toast
   */
  public void showToast(String msg) {
    // ClickUtil.isFastDoubleClick is keyed by getTaskId(), and when it returns true this toast is
    // dropped without being shown.
    if (ClickUtil.isFastDoubleClick(getTaskId())){
      return;
    }
    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }

  public void showToast(int id) {
    // Passes the id to the base class's toast instead of to showToast(String).
    toast(id);
  }
  public void postShowToast(String msg) {
    runOnUiThread(() -> showToast(msg));
  }

  public void postShowToast(int id) {
    runOnUiThread(() -> showToast(id));
  }

  public void refresh(){}


  /**
   * 打印日志
   *
   */
  public void printLog(String logMsg) {
    // Logs under the JUNE tag, but printLog(String, String) is empty, so nothing is written unless
    // a subclass overrides it.
    printLog("JUNE", logMsg);
  }


  /**
   * @param moduleName 模块名
   * @param logMsg     日志信息
   */
  @Override
  public void printLog(String moduleName, String logMsg) {

  }

  /**
   * Errors are only logged here, with no toast and no hideLoad, unlike JBaseActivity.
   */
  @Override
  public void onError(MSmartErrorMessage errorMessage) {
    printLog("JBaseFragmentActivity onError " + "ErrorCode=" + errorMessage.getErrorCode());
    printLog("JBaseFragmentActivity onError " + "SubErrorCode=" + errorMessage.getSubErrorCode());
    printLog("JBaseFragmentActivity onError " + "ErrorMessage=" + errorMessage.getErrorMessage());
  }

  public void onSucceed(String url, ResultModel resultModel) {
    printLog("onSucceed(String url, ResultModel resultModel)");
  }


  @Override
  public void onComplete(Object o) {
    printLog("onComplete(Object o)");
    if (o != null) {
      if (o instanceof Bundle) {
        Bundle bundle = (Bundle) o;

        Set<String> keys = bundle.keySet();

        for (String key : keys) {
          printLog("Key=" + key + ", content=" + bundle.getString(key));
        }

        // onSucceed receives the parse result as it is, null included.
        if (bundle.containsKey("data")) {
          ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
          onSucceed(getUrl(), resultModel);

        }
      } else if (o instanceof byte[]) {
        onCmdComplete((byte[]) o);
      }
    }
  }

  public void onCmdComplete(byte[] bytes) {
    printLog("onCmdComplete(byte[] bytes)");
  }

  AlertDialog mAlertDialog;
  /**
   * messageID is a string resource id. The dialog is built once with the first context given and
   * is shown again with new text on later calls.
   */
  public synchronized void showAlertDialog(Context mContext, int messageID) {
    String tips = getResources().getString(messageID);

    if (null == mAlertDialog) {
      mAlertDialog = new AlertDialog.Builder(mContext).setMessage(tips).setPositiveButton("OK", this.mDialogListener).create();
    } else {
      mAlertDialog.setMessage(tips);
    }
    mAlertDialog.show();
  }

  private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        mAlertDialog.cancel();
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
  /**
   * Bound to the looper of the thread that builds the activity; every message goes to handleMsg,
   * which is empty by default.
   */
  public Handler UIHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
      handleMsg(msg);
    }
  };
  public Handler getHandler() {
    return this.UIHandler;
  }
  public void setHandler(Handler handler) {
    this.UIHandler = handler;
  }
  public Handler getUIHandler() {
    return UIHandler;
  }

  public void setUIHandler(Handler UIHandler) {
    this.UIHandler = UIHandler;
  }
  public void handleMsg(Message msg){

  }

  /**
   * Empty and does not call super, so clicks do nothing unless a subclass overrides this.
   */
  @Override
  public void onClick(View v) {

  }
}
