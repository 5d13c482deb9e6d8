/*
 * Second step of device network setup, which checks whether the phone is joined to the device's
 * own Wi-Fi and picks the next page from that. loadData reads the device type and subtype from
 * Content.mNetBean, and initBar uses them for the title and the SSID-bearing texts. isDeviceWifiOk
 * instead reads the device config bean from DataBase and decides both the button label (set on
 * each onResume) and where doNextStepAction goes. Taps on the buttons and horizontal swipes on the
 * root layout reach the same step actions.
 */
package com.branoro.air.ui.activity.net;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;

public class ConfigNet3_2 extends JBaseActivity {



    TextView mContentTxt;
    TextView mCautionTxt;
    View mRootLayout;
    Button mButton;


    String mType;
    int mSubType;



    @Override
    public void loadData() {
        // Registers this page with ActivityUtils under its simple class name.
        ActivityUtils.getInstance().addActivity(this.getClass().getSimpleName(), this);
        mType = Content.mNetBean.getDeviceType();
        mSubType = Content.mNetBean.getDeviceSubType();

    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTopRight(true, Menu.FIRST, R.string.action_bar_quit);

        mCautionTxt = (TextView) findViewById(R.id.caution);
        mContentTxt = (TextView) findViewById(R.id.content);

        // Device types are compared exactly here, so case matters, unlike isDeviceWifiOk, which
        // upper-cases both sides.
        if ("0xFD".equals(mType)) {
            initTitle(R.string.air_device_humidifier);
        } else if ("0xA1".equals(mType)) {
            initTitle((mSubType == 1) ?
                    R.string.air_device_dehum_dm : R.string.air_device_dehum);
        } else if ("0xC3".equals(mType)) {
            initTitle(R.string.air_to_water);
        } else {
            // For any other type the subtype picks the title: 3 is window, 2 is portable, 4 is
            // humidifier, and anything else is split type.
            if (mSubType == 3) {
                initTitle(R.string.air_device_window_ac);
            } else if (mSubType == 2) {
                initTitle(R.string.air_device_portable_ac);
            } else {
                initTitle(mSubType == 4 ? R.string.air_device_humidifier : R.string.air_device_split_type_ac);
            }
        }
        // Both strings get the device SSID from Content.mNetBean formatted into their resource
        // text.
        setText(mCautionTxt, String.format(getString(R.string.net_caution_common_device_3), Content.mNetBean.getDeviceSSID()));
        setText(mContentTxt, String.format(getString(R.string.net_content_common_device_3), Content.mNetBean.getDeviceSSID()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is refreshed on each resume, so returning from the Wi-Fi list or system
        // settings shows the current connection state.
        updateNextStepText();
    }

    @Override
    public void initView() {
        mButton = (Button) findViewById(R.id.button);

        mButton.setOnClickListener(this);

        mCautionTxt.setOnClickListener(this);

        findViewById(R.id.nextStep).setOnClickListener(this);
        findViewById(R.id.preStep).setOnClickListener(this);

        mRootLayout = findViewById(R.id.rootLayout);
        initGestureDetector();
        // The listener returns false on the down event, because onDown returns false, so the
        // layout must be clickable to keep receiving the move events the detector needs.
        mRootLayout.setClickable(true);
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector == null) {
                    return  false;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the caution text goes back to the first setup page and closes this one.
            case R.id.caution:
                navigate(ConfigNet1.class);
                finish();
                break;
            case R.id.button:
            case R.id.nextStep:
                doNextStepAction();
                break;
            case R.id.preStep:
                doPreStepAction();
                break;
            case R.id.layout_top_right_text:   // 退出
                // The top-right quit label comes from initTopRight in initBar.
                doQuitAction();
                break;
        }
    }

    private boolean isDeviceWifiOk() {
        String ssid = DataBase.getInstance().getDeviceConfigBean().getDeviceSSID();  //连接设备的SSID
        String deviceType = DataBase.getInstance().getDeviceConfigBean().getDeviceType();//获取当前正在配网设备的类型
        // The SSID prefix defaults to "net_ac_" and only 0xA1 or 0xC3 types (any case) change it.
        String sub_type = "net_ac_";  //根据设备的类型选择相应的配网ssid
        try {
            if (StringUtils.isNotEmpty(deviceType) && "0xA1".toUpperCase().equals(deviceType.toUpperCase())) {
                sub_type = "net_a1_";
            } else if (StringUtils.isNotEmpty(deviceType) && "0xC3".toUpperCase().equals(deviceType.toUpperCase())) {
                sub_type = "net_c3_";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: type "0xa1" gives prefix "net_a1_", so SSID "NET_A1_12AB" passes, while
        // "net_ac_12AB" or an empty SSID fails. An SSID ending in "XXXX" in any case is rejected
        // even with the right prefix.
        boolean deivceOK = (
                StringUtils.isNotEmpty(ssid)
                        && StringUtils.isNotEmpty(deviceType)
                        && !ssid.toUpperCase().endsWith("XXXX".toUpperCase())
                        && ssid.toUpperCase().startsWith(sub_type.toUpperCase())
        );
        return deivceOK;
    }

    private void updateNextStepText() {
        boolean isRightWifi;
        try {
            isRightWifi = isDeviceWifiOk();
        } catch (Exception e) {
            // If the check throws, the label falls back to the "next" text.
            isRightWifi = true;
            e.printStackTrace();
        }

        // Returns without changes when initView has not yet found the button.
        if (mButton == null) {
            return;
        }

        if (isRightWifi) {
            mButton.setText(R.string.next);
        } else {
            mButton.setText(R.string.go_to_wifi_list);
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
        try {
            if (isDeviceWifiOk()) {
                // Goes on to the password page, and this page stays on the back stack.
                navigate(ConfigNet4.class);//跳到wifi配置密码页面
            } else {
                Intent mIntent = new Intent(this, WifiListActivity.class);
                mIntent.putExtra("type", "MIDEA");
                // Recomputes the same prefix as isDeviceWifiOk so the list page can match SSIDs of
                // this device type.
                String deviceType = DataBase.getInstance().getDeviceConfigBean().getDeviceType();
                String sub_type = "net_ac_";
                if (StringUtils.isNotEmpty(deviceType) && "0xA1".toUpperCase().equals(deviceType.toUpperCase())) {
                    sub_type = "net_a1_";
                } else if (StringUtils.isNotEmpty(deviceType) && "0xC3".toUpperCase().equals(deviceType.toUpperCase())) {
                    sub_type = "net_c3_";
                }
                mIntent.putExtra("sub_type", sub_type);
                navigate(mIntent);
            }
        } catch (Exception ex) {
            // Any exception here is printed and no page is opened.
            ex.printStackTrace();
        }
    }

    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            // Per-gesture flag shared by onDown and onScroll.
            private boolean mScrollHandled;

            @Override
            public boolean onDown(MotionEvent e) {
                // Every new touch re-arms the swipe, and returning false leaves the down event to
                // the layout itself.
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
                // The horizontal scroll distance is the previous point minus the current one, so
                // positive means a swipe to the left. More than 20 goes forward, less than -20 goes
                // back, and anything in between does nothing.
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
                // onScroll fires repeatedly during one drag, so the step action runs at most once
                // per touch sequence.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
                // Flings are consumed without any action, so only the scroll distance triggers a
                // step.
                return true;
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_config_layout_3_2;
    }

}
