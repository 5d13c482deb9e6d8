/*
 * Provides an abstract base activity with the same transparent status bar, top-bar helpers,
 * loading dialog with a 60-second timeout and toasts as BaseActivity, plus one reusable OK dialog.
 * Here the local broadcast receiver is registered once in onCreate and removed in onDestroy, so
 * handleAction also gets broadcasts while the activity is paused. The class implements
 * View.OnClickListener without defining onClick, so each concrete subclass must supply it,
 * including any behaviour for the back area.
 */
package com.branoro.air.ui.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.air.ui.tools.StatusBarUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * showType 0 selects the right icon and 1 the right text; the icon constant is private to this
     * class.
     */
    private final int SHOW_TYPE_ICON = 0;
    protected final int SHOW_TYPE_TEXT = 1;
    private CountDownTimer mLoadingCountDownTimer;
    private Dialog mMyLoadingDialog;
    /**
     * Action的广播接收对象
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            handleAction(action, intent);
        }
    };
    /**
     * A single OK dialog is kept and reused by showOKDialog; mDialogListener closes it.
     */
    AlertDialog mDialogOk;

    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // BUTTON1, BUTTON2 and BUTTON3 are the older names for the positive, negative and
            // neutral button constants, so any of the three buttons cancels the dialog.
            if (which == DialogInterface.BUTTON1 || which == DialogInterface.BUTTON2
                    || which == DialogInterface.BUTTON3) {
                mDialogOk.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind a transparent status bar; initBaseBar makes up for it with a
        // top margin on bar_parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        String msg = getResources().getString(R.string.Loading);
        mMyLoadingDialog = createLoadingDialog(this, msg);
        // Runs inside super.onCreate, so a subclass's makeIntentFilter is called before the rest
        // of the subclass's onCreate and must not rely on state set there. The filter then stays
        // fixed until onDestroy.
        regsReceiver();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Placed in onStart so that the subclass's layout, set after super.onCreate, already
        // contains bar_parent.
        initBaseBar();
    }

    private void initBaseBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.bar_parent);
            if (view != null) {
                // Requires bar_parent's parent to be a RelativeLayout; the margin is assigned, so
                // repeated onStart calls keep it equal to the status bar height.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = StatusBarUtils.getHeight(this);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMyLoadingDialog == null) {
            mMyLoadingDialog = createLoadingDialog(this, this.getResources().getString(
                    R.string.Loading));
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initTopLeft(boolean isShow, int resId) {
        if (isShow) {
            // Clicks go to the subclass's onClick, since no back action is built in here. Hiding
            // uses INVISIBLE, so the area keeps its space.
            findViewById(R.id.layout_top_left).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_top_left).setOnClickListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.layout_top_left_icon);
            imageView.setImageResource(resId);

        } else {
            findViewById(R.id.layout_top_left).setVisibility(View.INVISIBLE);
        }
    }

    protected void initTitle(int resId) {
        TextView txt = (TextView) findViewById(R.id.layout_top_title);
        txt.setText(resId);
    }

    protected void initTitle(String resStr) {
        TextView txt = (TextView) findViewById(R.id.layout_top_title);
        txt.setText(resStr);
    }

    protected void initTitle(String resStr, int resId) {
        TextView txt = (TextView) findViewById(R.id.layout_top_title);
        txt.setText(resStr);
        // The int is used as a colour value, not a resource id.
        txt.setTextColor(resId);
    }

    protected void initTopRight(boolean isShow, int showType, int resId) {
        if (isShow) {
            // right_part is optional and is only made visible here, never hidden or given a
            // listener.
            if (findViewById(R.id.right_part) != null) {
                findViewById(R.id.right_part).setVisibility(View.VISIBLE);
            }
            if (showType == SHOW_TYPE_ICON) {
                ImageView imageView = (ImageView) findViewById(R.id.layout_top_right_icon);
                imageView.setImageResource(resId);
                imageView.setOnClickListener(this);
            }
            // Checked separately from the icon case; a showType other than 0 or 1 only reveals
            // right_part.
            if (showType == SHOW_TYPE_TEXT) {
                TextView textView = (TextView) findViewById(R.id.layout_top_right_text);
                textView.setText(resId);
                textView.setOnClickListener(this);
            }
        } else {
            ((ImageView) findViewById(R.id.layout_top_right_icon)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.layout_top_right_text)).setVisibility(View.INVISIBLE);
        }
    }

    protected void initTopBgColor(int color) {
        findViewById(R.id.action_bar).setBackgroundColor(color);
    }

    public void showLoadDialog() {

        if (mMyLoadingDialog != null) {
            // There is no isShowing check, so each call restarts the 60-second timeout even when
            // the dialog is already up; the call also runs on the calling thread.
            mMyLoadingDialog.show();
            initLoadingCountDown();
        }
    }

    public void dismissLoadDialog() {

        if (mMyLoadingDialog != null && mMyLoadingDialog.isShowing()) {

            // hide() keeps the dialog's window, so the next showLoadDialog reuses the same dialog.
            mMyLoadingDialog.hide();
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
        // Any dismissal, including a tap outside or the Back key, cancels the running timeout.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelLoadingCountDown();
            }
        });
        return loadingDialog;

    }

    /**
     * Synchronized so that concurrent callers share one dialog. The first call fixes its context
     * and button, and later calls only replace the message. A dialog already on screen stays up
     * with the new text.
     */
    public synchronized void showOKDialog(Context context, String msg) {

        if (mDialogOk == null) {
            mDialogOk = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(
                    getString(R.string.ok), mDialogListener).create();
        } else {
            mDialogOk.setMessage(msg);
        }
        if (!mDialogOk.isShowing()) {
            mDialogOk.show();
        }
    }


    @Override
    protected void onDestroy() {

        unrestReceiver();
        // The receiver registered in onCreate is removed first, then both dialogs are dismissed
        // before the window goes away.
        if (mMyLoadingDialog != null && mMyLoadingDialog.isShowing()) {

            mMyLoadingDialog.dismiss();
        }

        if (mDialogOk != null && mDialogOk.isShowing()) {
            mDialogOk.dismiss();
        }
        super.onDestroy();
    }

    /****
     * 注册广播接收者，开启接收广播
     */
    protected void regsReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, makeIntentFilter());
        }
    }

    /****
     * 注销广播接收者
     */
    protected void unrestReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Empty by default, so no action matches until a subclass lists its own; it is called only
     * once, from onCreate.
     */
    protected IntentFilter makeIntentFilter() {
        return new IntentFilter();
    }

    protected void handleAction(String action, Intent intent) {
    }

    public void toast(int strId) {
        // The toast is dropped when ClickUtil.isFastDoubleClick returns true for this task id.
        if (ClickUtil.isFastDoubleClick(getTaskId())) {
            return;
        }
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String str) {
        if (ClickUtil.isFastDoubleClick(getTaskId())) {
            return;
        }
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


    public void navigate(Class clazz) {
        navigate(new Intent(this, clazz));
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }

    public void showLoad() {
        showLoadDialog();
    }

    public void hideLoad() {
        dismissLoadDialog();
    }

    private void initLoadingCountDown() {
        // Keeps a single timer alive by cancelling the previous one.
        if (mLoadingCountDownTimer != null) mLoadingCountDownTimer.cancel();

        // After 60000 ms, if the dialog is still showing, the long timeout toast appears and
        // hideLoad hides the dialog; the 1000 ms ticks do nothing.
        mLoadingCountDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mMyLoadingDialog.isShowing()) {
                    Toast.makeText(BaseFragmentActivity.this, getString(R.string.loading_timeout_tip), Toast.LENGTH_LONG).show();
                    hideLoad();
                }
            }
        };
        mLoadingCountDownTimer.start();
    }

    private void cancelLoadingCountDown() {
        // Nulled so that a second call does nothing.
        if (mLoadingCountDownTimer != null) {
            mLoadingCountDownTimer.cancel();
            mLoadingCountDownTimer = null;
        }
    }
}
