/*
 * QR-scan step of network setup, built on BaseCaptureActivity, which supplies the capture screen
 * and the inherited mScaleType. The device type and subtype come from the shared Content.mNetBean,
 * and the SCALE_TYPE extra selects the title. A successful scan calls jumpSuc, which stores the
 * scanned id in the bean and opens ConfigNet4. A failed scan calls jumpFai, which shows a toast
 * and closes the screen.
 */
package com.branoro.air.ui.activity.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.BaseCaptureActivity;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.cons.Content;

/**
 * Public Module.  Device distribution network：QR code scanning
 * 配置网络：二维码扫描
 */
public class ConfigNet3_1 extends BaseCaptureActivity {

    /**
     * Device type
     */
    String mType;

    int mSubType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_layout_3_1);
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(),this);
    }


    @Override
    public void loadData() {
        super.loadData();
        mType = Content.mNetBean.getDeviceType();
        mSubType = Content.mNetBean.getDeviceSubType();
        Intent intent = this.getIntent();
        if (intent != null) {
            // SCALE_TYPE defaults to 0; the value 1 replaces the device title with the generic
            // scan title in initBar.
            mScaleType = intent.getIntExtra("SCALE_TYPE", 0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent; the title and view are
        // then rebuilt from the re-read bean and extra.
        setIntent(intent);
        mType = Content.mNetBean.getDeviceType();
        mSubType = Content.mNetBean.getDeviceSubType();
        if (intent != null) {
            mScaleType = intent.getIntExtra("SCALE_TYPE", 0);
            initBar();
            initView();
        }

    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        if (mScaleType == 1) {
            initTitle(R.string.scan_);
            return;
        }
        // Unlike ConfigNet2, the subtype titles here need type "0xAC", and there is no subtype 5
        // case, so "0xAC" subtype 5 gets the split title. An unmatched type leaves the title
        // unset.
        if ("0xFD".equals(mType)) {//加湿器
            initTitle(R.string.air_device_humidifier);
        } else if ("0xA1".equals(mType)) {
            initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
        } else if ("0xC3".equals(mType)) {
            initTitle(R.string.air_to_water);
        } else if ("0xAC".equals(mType) && 3 == mSubType) {
            initTitle(R.string.air_device_window_ac);
        } else if ("0xAC".equals(mType) && 2 == mSubType) {
            initTitle(R.string.air_device_portable_ac);
        } else if ("0xAC".equals(mType)) {
            initTitle(4 == mSubType ? R.string.air_device_humidifier : R.string.air_device_split_type_ac);
        }
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_top_right_text:
                navigate(HomeActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void jumpSuc(String devId) {

        // The scanned device id is stored as the SSID in the shared bean so ConfigNet4 can read
        // it.
        Content.mNetBean.setDeviceSSID(devId);
        navigate(ConfigNet4.class);
    }

    @Override
    public void jumpFai() {
        // A failed scan closes this screen after the toast and returns the user to the previous
        // screen.
        postShowToast(R.string.the_device_is_not_in_ap_mode);
        finish();
    }
}
