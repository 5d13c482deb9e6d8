/*
 * Gives fragments a visibility hook driven by the user-visible hint, a simple loading dialog built
 * when the fragment is created, and helpers to start activities. setUserVisibleHint records the
 * state in isVisible, then calls onVisible (which runs lazyLoad) or onInvisible; subclasses
 * override these empty hooks.
 */
package com.branoro.air.ui.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branoro.air.ui.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_PARAM1 = "param1";
    protected boolean isVisible;
    private Dialog mDialog;
    private Dialog myLoadingDialog;
    private Activity mActivity;

    public BaseFragment() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it, so the branch follows the value just
        // passed in.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void lazyLoad() {
    }


    protected void onInvisible() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity is available here because a fragment is attached before its onCreate
        // runs.
        mActivity = this.getActivity();

        String msg = getResources().getString(R.string.Loading);

        // Unlike the activity bases, this dialog has no dismiss listener and no timeout.
        myLoadingDialog = createLoadingDialog(this.getActivity(), msg);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
    }

    public void showLoadDialog() {

        // Shows the dialog on the calling thread, without posting to the UI thread.
        if (myLoadingDialog != null && !myLoadingDialog.isShowing()) {

            myLoadingDialog.show();
        }
    }

    public void dismissLoadDialog() {

        if (myLoadingDialog != null && myLoadingDialog.isShowing()) {

            myLoadingDialog.dismiss();
        }
    }

    public Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.myloadingdialog, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局

        TextView tipTextView = v.findViewById(R.id.loadingmsg);// 提示文字
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.my_loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        return loadingDialog;

    }

    public void navigate(Class clazz) {
        // Builds an explicit Intent from the host activity and starts it through the fragment.
        navigate(new Intent(this.getActivity(), clazz));
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }
}
