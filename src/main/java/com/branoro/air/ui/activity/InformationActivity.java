/*
 * Fills the device information screen from the app's current device once the layout is set. The
 * bar shows only a back icon and a title, and loadData does nothing, so everything shown comes
 * from initView.
 */
package com.branoro.air.ui.activity;

import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;

/**
 * 设备信息: the current device's name, type, serial number, id and firmware version.
 */
public class InformationActivity extends JBaseActivity {

    @Override
    public int setLayout() {
        return R.layout.activity_information;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.device_information);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        Device device = App.getInstance().getCurrentDevice();
        // Without a current device the screen keeps the layout's own texts.
        if (device == null) {
            return;
        }
        ((TextView) findViewById(R.id.information_name)).setText(device.getName());
        ((TextView) findViewById(R.id.information_type)).setText(device.getType());
        ((TextView) findViewById(R.id.information_sn)).setText(device.getSn());
        ((TextView) findViewById(R.id.information_id)).setText(device.getDeviceId());
        // A device with no firmware object leaves the firmware line as laid out, so getVersion is
        // never called on null.
        if (device.getFirmware() != null) {
            ((TextView) findViewById(R.id.information_firmware)).setText(device.getFirmware().getVersion());
        }
    }
}
