/*
 * Wi-Fi credentials step of device network setup: shows the router SSID stored in the device
 * config bean and collects its password. A connectivity broadcast receiver, registered in loadData
 * and removed in onDestroy, keeps the router SSID current and calls refresh. Each password
 * keystroke is written to the bean. updateNextStepText enables the button only when the router
 * SSID and the password are both non-empty, and doNextStepAction uses that enabled state as its
 * gate for taps and swipes alike before moving to ConfigNet5.
 */
package com.branoro.air.ui.activity.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.DeviceConnectUtil;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;

public class ConfigNet4 extends JBaseActivity {

    TextView mCautionTxt;
    TextView mContentTxt;
    Button mButton;
    TextView mSSIDTxt;
    EditText mPasswordTxt;
    ImageView mArrowImg;
    ImageView mEyeIcon;
    View mRootLayout;
    /**
     * Starts false and flips after each tap on the eye icon.
     */
    private Boolean mShowPassword = false;

    String mType;
    int mSubType;
    BroadcastReceiver mNetworkReceiver;


    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void loadData() {
        ActivityUtils.getInstance().addActivity(this.getClass().getSimpleName(), this);



        // On API level 23 only, the stored router SSID is cleared, so the page shows the
        // placeholder until a connectivity broadcast or the Wi-Fi list stores a new one.
        if (Build.VERSION.SDK_INT == 23) {
            DataBase.getInstance().getDeviceConfigBean().setRouterSSID("");
        }

        mType = Content.mNetBean.getDeviceType();
        mSubType = Content.mNetBean.getDeviceSubType();

        mNetworkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    String ssid = DeviceConnectUtil.getCurrentSSID(getApplicationContext());
                    // When the DeviceConnectUtil check rejects the current SSID, that SSID is read
                    // again, stored as the router SSID and shown. Otherwise the stored value stays
                    // unchanged.
                    if (!DeviceConnectUtil.isMideaAP(ssid)) {
                        DataBase.getInstance().getDeviceConfigBean().setRouterSSID(DeviceConnectUtil.getCurrentSSID(getApplicationContext()));
                        refresh();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered when the page is destroyed.
        registerReceiver(mNetworkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver only exists once loadData has run, so nothing is unregistered otherwise.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTopRight(true, Menu.FIRST, R.string.action_bar_quit);

        mCautionTxt = (TextView) findViewById(R.id.caution);
        mContentTxt = (TextView) findViewById(R.id.content);

        // The dehumidifier text stays for every branch that does not overwrite it. Example: type
        // "0xC3" shows the air-to-water title with this default content.
        int content = R.string.net_content_dehumidifier_4;
        if ("0xFD".equals(mType)) {
            initTitle(R.string.air_device_humidifier);
            content = R.string.net_content_humidifier_4;
        } else if ("0xA1".equals(mType)) {
            initTitle((mSubType == 1) ?
                    R.string.air_device_dehum_dm : R.string.air_device_dehum);
        } else if ("0xC3".equals(mType)) {
            initTitle(R.string.air_to_water);
        } else {
            if (mSubType == 3) {
                content = R.string.net_content_window_4;
                initTitle(R.string.air_device_window_ac);
            } else if (mSubType == 2) {
                content = R.string.net_content_portable_4;
                initTitle(R.string.air_device_portable_ac);
            } else {
                if (mSubType == 4) {
                    initTitle(R.string.air_device_humidifier);
                } else {
                    initTitle(R.string.air_device_split_type_ac);
                }
                content = R.string.net_content_split_4;
            }
        }

        // Only the content text is set here; the caution text is handled in refresh.
        setText(mContentTxt, content);
    }

    @Override
    public void initView() {
        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(this);
        mSSIDTxt = (TextView) findViewById(R.id.wifi_name);
        mPasswordTxt = (EditText) findViewById(R.id.edit_password);
        mPasswordTxt.setTypeface(Typeface.DEFAULT);
        mPasswordTxt.setTransformationMethod(new PasswordTransformationMethod());

        mArrowImg = (ImageView) findViewById(R.id.click_set_wifi);
        View mSetWifiBtnLayout = findViewById(R.id.layout_select_wifi);
        mSetWifiBtnLayout.setOnClickListener(this);

        mPasswordTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The whole field text replaces the stored password on every change, so clearing
                // the field stores an empty password and disables the button.
                DataBase.getInstance().getDeviceConfigBean().setWifiPd(mPasswordTxt.getText().toString());
                updateNextStepText();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.nextStep).setOnClickListener(this);
        findViewById(R.id.preStep).setOnClickListener(this);

        mRootLayout = findViewById(R.id.net_4_layout);
        initGestureDetector();
        mRootLayout.setClickable(true);
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //触摸页面时隐藏键盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(mPasswordTxt.getWindowToken(), 0
                        );
                // Every touch on the page re-evaluates the button state as well as hiding the
                // keyboard.
                updateNextStepText();
                if (mGestureDetector == null) {
                    return  false;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mEyeIcon = (ImageView) findViewById(R.id.password_visibility);
        mEyeIcon.setOnClickListener(this);

    }

    @Override
    public void refresh() {
        // Runs on each resume and after each accepted connectivity change.
        super.refresh();
        String ssid = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
        // Example: with stored SSID "HomeNet" the name is shown in black and the caution text
        // hidden. With an empty SSID the placeholder text and the clickable-arrow image are shown
        // instead.
        if (StringUtils.isNotEmpty(ssid)) {
            if (mCautionTxt != null) {
                mCautionTxt.setText(R.string.text_5g_error);
                mCautionTxt.setVisibility(View.GONE);
                mCautionTxt.setTextColor(Color.BLACK);
            }
            mSSIDTxt.setTextColor(Color.BLACK);
            mSSIDTxt.setText(ssid);
            mArrowImg.setImageResource(R.drawable.air_more_arrow);
        } else {
            mSSIDTxt.setText(getString(R.string.config_four_content2));
            mArrowImg.setImageResource(R.drawable.air_more_arrow_click);
        }
        // The button depends on the SSID just shown, so its state is recomputed after every
        // refresh.
        updateNextStepText();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_top_right_text:   // 退出
                doQuitAction();
                break;
            case R.id.button:
            case R.id.nextStep:
                doNextStepAction();
                break;
            case R.id.layout_select_wifi:
                // Opens the Wi-Fi list without the type and sub_type extras that the previous step
                // passes.
                navigate(WifiListActivity.class);
                break;
            case R.id.preStep:
                doPreStepAction();
                break;
            case R.id.password_visibility:
                // The branch uses the value before the flip: true shows characters with the plain
                // icon, false masks them with the hide icon.
                if (mShowPassword) {
                    mEyeIcon.setImageResource(R.drawable.password_plain);
                    mPasswordTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEyeIcon.setImageResource(R.drawable.password_hide);
                    mPasswordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mShowPassword = !mShowPassword;
                // Redraws the field so the new transformation shows at once.
                mPasswordTxt.postInvalidate();
                // set cursor to end
                mPasswordTxt.setSelection(mPasswordTxt.getText().length());
                break;
        }
    }

    private void updateNextStepText() {
        // Both the router SSID and the password must be non-empty. Example: SSID "HomeNet" with an
        // empty password leaves the button disabled.
        if (StringUtils.isNotEmpty(DataBase.getInstance().getDeviceConfigBean().getRouterSSID()) &&
                StringUtils.isNotEmpty(DataBase.getInstance().getDeviceConfigBean().getWifiPd())
                && DataBase.getInstance().getDeviceConfigBean().getWifiPd().length() > 0) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }
    private GestureDetector mGestureDetector;

    private void doQuitAction() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navigate(intent);
        finish();
    }

    private void doPreStepAction() {
        onBackPressed();
    }


    private void doNextStepAction() {
        // A forward swipe also comes here, so with the button disabled it shows the password toast
        // instead of moving on.
        if (mButton.isEnabled()) {
            if (mPasswordTxt != null) {
                // Stores the field once more right before leaving, in case a change was not yet
                // written.
                DataBase.getInstance().getDeviceConfigBean().setWifiPd(mPasswordTxt.getText().toString());
            }

            // AppUtil.setDataConnectionState runs with this activity before the ConfigNet5 page is
            // opened.
            AppUtil.setDataConnectionState(this);
            navigate(ConfigNet5.class);


        } else {
            showToast(R.string.please_enter_password);
        }
    }


    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            private boolean mScrollHandled;

            @Override
            public boolean onDown(MotionEvent e) {
                // Re-arms the swipe for each new touch sequence.
                mScrollHandled = false;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
                // Same swipe rule as the previous step: more than 20 pixels left goes forward, more
                // than 20 right goes back, once per touch sequence.
                if (mScrollHandled) {
                    return true;
                }
                if (v > 20) {
                    mScrollHandled = true;
                    doNextStepAction();
                } else if (v < -20) {
                    mScrollHandled = true;
                    doPreStepAction();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
                // Flings do nothing; only the scroll distance triggers a step.
                return true;
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_config_layout_4;
    }

}
