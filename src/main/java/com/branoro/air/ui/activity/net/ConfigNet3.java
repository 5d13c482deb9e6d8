/*
 * Lets the user choose between QR-code scanning (ConfigNet3_1) and manual setup (ConfigNet3_2).
 * Both routes require device location to be switched on; if it is off, a dialog offers to open the
 * location settings. Any extras this screen was started with are copied onto the next screen's
 * intent.
 */
package com.branoro.air.ui.activity.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.GPSUtils;

/**
 * Public Module.  Configuring the network：Access device
 * 配置网络：接入设备
 */
public class ConfigNet3 extends JBaseActivity {
    CustomDialog mCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_layout_3);
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(),this);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.choose_method);
    }

    @Override
    public void initView() {
        // Both setup options share onClick, which dispatches on the view id.
        findViewById(R.id.scan_code).setOnClickListener(this);findViewById(R.id.manual_setup).setOnClickListener(this);findViewById(R.id.scan_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.scan_code:
                // Checked on every click; while location is off the user stays here and the dialog
                // is shown instead of navigating.
                if (!GPSUtils.isOpen(this)) {
                    showDialogToOpenLocation();
                    return;
                }
                Intent scanIntent = new Intent(this, ConfigNet3_1.class);
                // Forwards extras such as SCALE_TYPE, which ConfigNet3_1 reads to pick its title.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    scanIntent.putExtras(getIntent().getExtras());
                }
                navigate(scanIntent);
                break;
            case R.id.manual_setup:
                if (!GPSUtils.isOpen(this)) {
                    showDialogToOpenLocation();
                    return;
                }
                Intent manualIntent = new Intent(this, ConfigNet3_2.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    manualIntent.putExtras(getIntent().getExtras());
                }
                navigate(manualIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default Back handling closes the screen.
        finish();
        super.onBackPressed();
    }

    /**
     * The dialog is built once and reused, and the isShowing check stops a second tap from
     * stacking another show() call.
     */
    public void showDialogToOpenLocation() {
        if (mCustomDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.gps_request_title);
            builder.setMessage(R.string.gps_request_content);
            builder.setNegativeButton(R.string.location_permission_request_btn_cancel, null);
            // The positive button opens the location settings page through GPSUtils and then
            // dismisses the dialog.
            builder.setPositiveButton(R.string.go_to_gps_settings, (dialog, which) -> {
                GPSUtils.jumpToOpenPage(this);
                dialog.dismiss();
            });
            mCustomDialog = builder.create();
            mCustomDialog.setCancelable(false);
        }
        if (!mCustomDialog.isShowing()) {
            mCustomDialog.show();
        }
    }
}
