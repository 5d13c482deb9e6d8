/*
 * Base fragment that also serves as a callback for the device SDK, turning its results into
 * toasts, logs and hook calls. onCreate reads up to three string arguments and builds a progress
 * dialog plus a custom loading dialog, which showLoad and hideLoad toggle. onComplete parses the
 * data entry of a Bundle result into a ResultModel and passes it to onSucceed with the stored url,
 * and sends a byte array to onCmdComplete. onError shows a toast for most error codes. Subclasses
 * override handleMsg for messages sent to getHandler, and the hooks for their own handling.
 */
package com.branoro.air.ui.version4.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.action.IBaseAction;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

/**
 * 基本功能的fragment，实现了部分基本的方法
 */
public class JBaseFragment extends Fragment implements MSmartDataCallback, IBaseAction {
    private View mRootView;
    private ProgressDialog mInitDialog;
    private Dialog mLoadingDialog;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment; every message it receives goes to handleMsg.
     */
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };
    private View.OnClickListener mOnClickListener;
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";


    /**
     * Empty dispatch point; subclasses override it and switch on msg.what for their own message
     * codes.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    public String mParam1;
    public String mParam2;
    /**
     * Unlike in BaseFragment, the third argument here is a string.
     */
    public String mParam3;

    public JBaseFragment() {
        // Required empty public constructor
    }

    /**
     * This overload leaves out ARG_PARAM3, so mParam3 stays null after onCreate.
     */
    public static JBaseFragment newInstance(String param1, String param2) {
        JBaseFragment fragment = new JBaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static JBaseFragment newInstance(String param1, String param2, String param3) {
        JBaseFragment fragment = new JBaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Each key is checked first, so a missing key does not overwrite a value already
                // set through a setter. An exception from any read is swallowed, keeping the
                // fields read before it.
                if (getArguments().containsKey(ARG_PARAM1)) {
                    mParam1 = getArguments().getString(ARG_PARAM1);
                }
                if (getArguments().containsKey(ARG_PARAM2)) {
                    mParam2 = getArguments().getString(ARG_PARAM2);
                }
                if (getArguments().containsKey(ARG_PARAM3)) {
                    mParam3 = getArguments().getString(ARG_PARAM3);
                }
            } catch (Exception e) {
            }
        }
        // Runs after the arguments are read; it reads resources, so the fragment must already be
        // attached.
        initDialog();
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadData() {

    }


    @Override
    public void initBar() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void showToast(String toast) {
        // Uses the application context rather than the fragment's, so the toast does not depend on
        // this fragment being attached.
        if (App.getInstance().getApplicationContext() != null) {
            Toast.makeText(App.getInstance().getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(int stringId) {
        // getString needs an attached fragment, and the null check skips the toast otherwise.
        if (getContext() != null) {
            showToast(getString(stringId));
        }
    }

    @Override
    public void postShowToast(String toast) {
        // getActivity is null after detach, so the toast is skipped when called late from a callback.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showToast(toast));
        }
    }

    @Override
    public void postShowToast(int stringId) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showToast(stringId));
        }
    }

    @Override
    public void printLog(String log) {
        // All one-argument log calls in this class share this fixed tag.
        printLog("JUNE", log);
    }

    @Override
    public void printLog(String tag, String log) {
        L.i(tag, log);
    }


    /**
     * Builds two dialogs with the same loading text: mInitDialog, which is only configured here,
     * and mLoadingDialog, a custom-styled dialog that showLoadDialog displays.
     */
    protected void initDialog() {
        String loading = getResources().getString(R.string.Loading);
        mInitDialog = new ProgressDialog(getContext());
        //设置消息
        mInitDialog.setMessage(loading);
        //点击空白不消失
        mInitDialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.myloadingdialog, null);// 得到加载view
        // The text is set on the inflated view before its dialog_view layout is handed to the
        // dialog as content.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView loadingmsg = (TextView) v.findViewById(R.id.loadingmsg);
        loadingmsg.setText(loading);
        mLoadingDialog = new Dialog(getContext(), R.style.my_loading_dialog);// 创建自定义样式dialog
        //click other place disappear
        mLoadingDialog.setCanceledOnTouchOutside(true);
        //can be cancelled with the back key
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    public void navigate(Class clazz) {
        navigate(new Intent(getActivity(), clazz)
        );
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    public void updateView(){

    }
    public void showLoad(){
        showLoadDialog();
    }
    public void hideLoad(){
        dismissLoadDialog();
    }
    public void showLoadDialog() {
        try {
            // The isShowing check keeps repeated calls from showing the dialog twice; any
            // exception from show is printed and ignored.
            if (getLoadingDialog() != null && !getLoadingDialog().isShowing()) {
                getLoadingDialog().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void dismissLoadDialog() {
        try {
            // Dismisses only a dialog that is showing, so hideLoad does nothing when no dialog is
            // displayed.
            if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
                getLoadingDialog().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String getParam1() {
        return mParam1;
    }

    public void setParam1(String param1) {
        mParam1 = param1;
    }

    public String getParam2() {
        return mParam2;
    }

    public void setParam2(String param2) {
        mParam2 = param2;
    }

    public String getParam3() {
        return mParam3;
    }

    public void setParam3(String param3) {
        mParam3 = param3;
    }

    public ProgressDialog getInitDialog() {
        return mInitDialog;
    }

    public void setInitDialog(ProgressDialog initDialog) {
        mInitDialog = initDialog;
    }

    public Dialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        mLoadingDialog = loadingDialog;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    public void refresh() {
    }
    public void hideWindow() {
    }

    public View getRtView() {
        return mRootView;
    }

    public void setRtView(View rtView) {
        mRootView = rtView;
    }

    public Handler getHandler() {
        return UIHandler;
    }

    public void setHandler(Handler handler) {
        UIHandler = handler;
    }
    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Package-private; it is set before a request so that onComplete can pass it to onSucceed.
     */
    String url;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        int errorCode = msmartErrorMessage.getErrorCode();
        // error codes 8196 and 8195 are not shown to the user
        if (8196 != errorCode && 8195 != errorCode) {
            // The code is turned into user-facing text through StringUtils; all three error fields
            // are logged whether or not a toast was shown.
            showToast(StringUtils.errorCodeToString(msmartErrorMessage.getErrorCode()));
        }
        printLog("JBaseFragment onError ErrorCode=" + msmartErrorMessage.getErrorCode());
        printLog("JBaseFragment onError SubErrorCode=" + msmartErrorMessage.getSubErrorCode());
        printLog("JBaseFragment onError ErrorMessage=" + msmartErrorMessage.getErrorMessage());
    }

    public void printLog(MSmartErrorMessage msmartErrorMessage) {
    }

    /**
     * Hook for parsed results; the base version only logs, calling toString on a model that
     * onComplete has already checked is not null.
     */
    public void onSucceed(String url, ResultModel resultModel) {
        printLog("onSucceed(String url=" + url + ", ResultModel resultModel=" + resultModel.toString() + ")" );
    }

    @Override
    public void onComplete(Object result) {
        printLog("onComplete(Object o)" );
        if (result != null) {
            // The result type picks the path: a Bundle goes to JSON parsing, a byte array to
            // onCmdComplete, and any other non-null type gets only the log line above.
            if (result instanceof Bundle) {
                Bundle bundle = (Bundle) result;
                for (String key : bundle.keySet()) {
                    // Logs every entry with getString, so values that are not strings show as null
                    // in the log.
                    printLog( "Key=" + key + ", content=" + bundle.getString(key));
                }
                if (bundle.containsKey("data")) {
                    // Only the "data" entry is parsed; if the JSON parse gives null, onSucceed
                    // is not called.
                    ResultModel model = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                    if (model != null) {
                        onSucceed(getUrl(), model);
                    }
                }
            } else if (result instanceof byte[]) {
                onCmdComplete((byte[]) result);
            }
        }
    }

    /**
     * Hook for raw command replies; subclasses override it to decode the bytes, and the base
     * version only logs.
     */
    public void onCmdComplete(byte[] bytes) {
        printLog("onCmdComplete(byte[] bytes)" );
    }
}
