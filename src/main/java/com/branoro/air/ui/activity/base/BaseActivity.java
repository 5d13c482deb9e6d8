/*
 * Provides a base activity that draws content under a transparent status bar and pushes the title
 * bar down by the bar's height. It sets up a shared top bar (back area, title, right icon or text,
 * red dot) and a loading dialog with a 60-second timeout. onCreate builds the dialog through
 * createLoadingDialog, which also binds the two message views that the show methods switch
 * between. Showing the dialog starts a CountDownTimer, and any dismissal cancels it through the
 * dialog's dismiss listener. A local broadcast receiver is registered in onResume and removed in
 * onPause and onDestroy; it passes each matching intent to the handleAction hook, using the filter
 * from makeIntentFilter.
 */
package com.branoro.air.ui.activity.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branoro.ac.meisdk.views.AlertCenterDialog;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.air.ui.tools.StatusBarUtils;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Values for initTopRight's showType: 0 fills the right icon and 1 the right text; any other
     * value shows the right area but fills neither.
     */
    public final int SHOW_TYPE_ICON = 0;
    public final int SHOW_TYPE_TEXT = 1;
    protected Dialog mMyLoadingDialog;
    private AlertCenterDialog mAlertDialog;
    private CountDownTimer mLoadingCountDownTimer;
    /**
     * Both message views belong to the dialog most recently built by createLoadingDialog, and the
     * show methods toggle between them.
     */
    private TextView loading_msg_limit;
    private TextView tipTextView;
    /**
     * Action的广播接收对象
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every intent that passes the registered filter is handed to handleAction together
            // with its action string.
            String action = intent.getAction();
            handleAction(action, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a portrait lock requested for the activity; any other requested orientation, such
        // as landscape, is reset so the device decides. onResume repeats the same check.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Built before the subclass sets its layout; this call also binds tipTextView and
        // loading_msg_limit, which the show methods use without a null check.
        mMyLoadingDialog = createLoadingDialog(this, getResources().getString(R.string.Loading));
        // The translucent status bar and layout-fullscreen flags let content draw behind the
        // status bar; initBaseBar then adds a matching top margin so the title bar is not covered.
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
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs here rather than in onCreate because a subclass sets its layout after
        // super.onCreate, so bar_parent only exists by now.
        initBaseBar();
    }

    private void initBaseBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.bar_parent);
            if (view != null) {
                // The cast needs bar_parent to sit inside a RelativeLayout. The margin is
                // assigned, not added, so running this on each onStart keeps it equal to one
                // status bar height.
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
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Registered on every resume and removed in onPause, so broadcasts arrive only while the
        // activity is in the foreground; makeIntentFilter is asked again each time.
        regsReceiver();

        if (mMyLoadingDialog == null) {
            mMyLoadingDialog = createLoadingDialog(this, getResources().getString(R.string.Loading));
        }


    }

    @Override
    protected void onPause() {
        unrestReceiver();
        super.onPause();
    }

    /**
     * Shows the back area with the given icon and routes its clicks to onClick, which finishes the
     * activity. Hiding uses INVISIBLE, so the area keeps its width and the title does not shift.
     */
    protected void initTopLeft(boolean isShow, boolean isShowText, int resId) {
        if (isShow) {
            findViewById(R.id.layout_top_left).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_top_left).setOnClickListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.layout_top_left_icon);
            imageView.setImageResource(resId);
            findViewById(R.id.layout_top_left_txt)
                    .setVisibility(isShowText ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.layout_top_left).setVisibility(View.INVISIBLE);
        }
    }

    protected void initTopLeft(boolean isShow, int resId) {
        initTopLeft(isShow, true, resId);
    }

    protected void initTopLeft(boolean isShow) {
        initTopLeft(isShow, true, R.drawable.icon_back);
    }

    protected void initTitle(int resId) {
        TextView txt = (TextView) findViewById(R.id.layout_top_title);
        txt.setText(resId);
    }

    protected void initTitle(String resStr) {
        TextView txt = (TextView) findViewById(R.id.layout_top_title);
        txt.setText(resStr);
    }

    /**
     * The int goes to setTextColor, so it must be a colour value such as Color.WHITE, not a colour
     * resource id.
     */
    protected void initTitle(String resStr, int resId) {
        TextView txt = (TextView) findViewById(R.id.layout_top_title);
        txt.setText(resStr);
        txt.setTextColor(resId);
    }

    protected void setTitleSize(int size) {
        TextView txt = (TextView) findViewById(R.id.layout_top_title);
        // TextView.setTextSize(float) reads the number as sp.
        txt.setTextSize(size);
    }

    protected void initTopRight(boolean isShow, int showType, int resId) {
        // right_part may be absent from a layout, but layout_top_right_icon and
        // layout_top_right_text must exist, since both are used without a null check.
        if (findViewById(R.id.right_part) != null) {
            findViewById(R.id.right_part).setVisibility(isShow ? View.VISIBLE : View.GONE);
            // Clicks on the right views reach onClick, which only handles the back area, so a
            // subclass overrides onClick to react to them.
            findViewById(R.id.right_part).setOnClickListener(isShow ? this : null);
        }
        if (isShow) {
            if (showType == SHOW_TYPE_ICON) {
                ImageView imageView = (ImageView) findViewById(R.id.layout_top_right_icon);
                imageView.setImageResource(resId);
                imageView.setOnClickListener(this);
            } else if (showType == SHOW_TYPE_TEXT) {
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

    protected void displayReadPoint(boolean isDisPlay) {
        // A layout without red_point is skipped; any other exception is printed and swallowed.
        try {
            View red_point = findViewById(R.id.red_point);
            if (red_point != null) {
                red_point.setVisibility(isDisPlay ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
        }
    }

    public void showLoadDialog() {
        try {
            if (mMyLoadingDialog != null) {
                // Switches back to the default tip view; its text stays whatever was last set, for
                // example by showLoadDialog(String).
                loading_msg_limit.setVisibility(View.GONE);
                tipTextView.setVisibility(View.VISIBLE);
                if (!mMyLoadingDialog.isShowing()) {
                    // Showing the dialog and starting the 60-second timeout are posted to the UI
                    // thread; when the caller is already on the UI thread, runOnUiThread runs the
                    // block at once.
                    runOnUiThread(() -> {
                        mMyLoadingDialog.show();
                        initLoadingCountDown();
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadDialog(String msg) {
        if (mMyLoadingDialog != null && !mMyLoadingDialog.isShowing()) {
            loading_msg_limit.setVisibility(View.GONE);
            tipTextView.setText(msg);
            tipTextView.setVisibility(View.VISIBLE);
            if (!mMyLoadingDialog.isShowing()) {
                runOnUiThread(() -> {
                    mMyLoadingDialog.show();
                    initLoadingCountDown();
                });
            }
        }
    }

    public void showLimitLoadDialog() {
        if (mMyLoadingDialog != null) {
            // Shows the limit message view in place of the regular tip.
            loading_msg_limit.setVisibility(View.VISIBLE);
            tipTextView.setVisibility(View.GONE);
            if (!mMyLoadingDialog.isShowing()) {
                runOnUiThread(() -> {
                    mMyLoadingDialog.show();
                    initLoadingCountDown();
                });
            }
        }
    }

    public void showLoad() {
        showLoadDialog();
    }

    public void hideLoad() {
        dismissLoadDialog();
    }

    public void dismissLoadDialog() {
        try {
            // Skipped while the activity is finishing; onDestroy dismisses the dialog itself.
            if (!isFinishing()) {
                if (mMyLoadingDialog != null) {
                    runOnUiThread(() -> {
                        if (mMyLoadingDialog.isShowing()) {
                            // Dismissal fires the listener set in createLoadingDialog, which
                            // cancels the timeout.
                            mMyLoadingDialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.myloadingdialog, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局

        // These assignments rebind the shared fields, so any later call to this public method
        // points the show methods at the new dialog's views.
        tipTextView = v.findViewById(R.id.loadingmsg);// 提示文字
        loading_msg_limit = v.findViewById(R.id.loadingmsg_limit);// 提示文字
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.my_loading_dialog);// 创建自定义样式dialog

        // A tap outside or the Back key cancels the dialog, which also dismisses it and so also
        // stops the timeout.
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelLoadingCountDown();
            }
        });
        return loadingDialog;

    }

    public void toast(int strId) {

        // The toast is dropped whenever ClickUtil.isFastDoubleClick returns true for this
        // activity's task id.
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

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view consumed lands here; if a view has focus, it hides the soft
        // keyboard and returns that result without passing the event to super.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The alert dialog is only stored here; this class never shows or dismisses it.
     */
    public AlertCenterDialog getAlertDialog() {
        return mAlertDialog;
    }

    public void setAlertDialog(AlertCenterDialog mAlertDialog) {
        this.mAlertDialog = mAlertDialog;
    }

    @Override
    protected void onDestroy() {
        unrestReceiver();
        // Dismissed directly because onDestroy already runs on the UI thread; calling
        // cancelLoadingCountDown afterwards is harmless, since it nulls the timer.
        if (mMyLoadingDialog != null && mMyLoadingDialog.isShowing()) {
            mMyLoadingDialog.dismiss();
        }
        cancelLoadingCountDown();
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
     * The default empty filter lists no actions, so nothing is delivered until a subclass adds the
     * actions it wants.
     */
    protected IntentFilter makeIntentFilter() {
        return new IntentFilter();
    }

    /**
     * Hook for subclasses; LocalBroadcastManager calls the receiver on the main thread for each
     * matching broadcast.
     */
    protected void handleAction(String action, Intent intent) {
    }

    /**
     * Starts the given activity class through an explicit Intent built from this activity.
     */
    public void navigate(Class clazz) {
        navigate(new Intent(this, clazz));
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }

    private void initLoadingCountDown() {
        // Cancels any earlier timer so only one countdown is alive at a time.
        if (mLoadingCountDownTimer != null) mLoadingCountDownTimer.cancel();

        // Runs 60000 ms with 1000 ms ticks that do nothing. Example: if the dialog is shown at 0 s
        // and still up at 60 s, onFinish shows the timeout toast and hides it; if it is dismissed
        // at 20 s, the timer is cancelled and nothing happens.
        mLoadingCountDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mMyLoadingDialog.isShowing()) {
                    Toast.makeText(BaseActivity.this, getString(R.string.loading_timeout_tip), Toast.LENGTH_LONG).show();
                    hideLoad();
                }
            }
        };
        mLoadingCountDownTimer.start();
    }

    private void cancelLoadingCountDown() {
        // Nulling the field lets the next initLoadingCountDown skip its cancel and makes repeated
        // calls do nothing.
        if (mLoadingCountDownTimer != null) {
            mLoadingCountDownTimer.cancel();
            mLoadingCountDownTimer = null;
        }
    }


}
