package com.branoro.air.ui.activity;

import android.os.Bundle;

import com.branoro.air.ui.version4.activity.air.AirConditionActivityV3;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.command.DeviceStatus;
import com.branoro.cons.Content;

import java.util.List;

/**
 * The air conditioner page of the older home list, which opens it for Content.currDevice: AirConditionActivityV3,
 * given that device's place in App's list, with the members the older cassette logic calls.
 */
public class AirConditionActivity extends AirConditionActivityV3 {

    /**
     * The set temperature as the page last read it.
     */
    public String temp;

    private Device mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        List<Device> devices = App.getInstance().getDeviceList();
        // Defaults to one past the last entry when there is no current device or no match;
        // mCurrent then stays null.
        int index = devices.size();
        // No break: with duplicate ids the last match wins.
        for (int i = 0; i < devices.size(); i++) {
            if (Content.currDevice != null && devices.get(i).getDeviceId() != null
                    && devices.get(i).getDeviceId().equals(Content.currDevice.getApplianceId())) {
                index = i;
                mCurrent = devices.get(i);
            }
        }
        // The extra is in the intent before super.onCreate runs.
        getIntent().putExtra("DEVICE_INDEX_KEY", index);
        super.onCreate(savedInstanceState);
        // After super.onCreate, so refresh acts on the built page.
        initData();
    }

    /**
     * Shows the device's state again.
     */
    public void initData() {
        // temp keeps its old value, null at first, when there is no device or its status is not a
        // DeviceStatus.
        if (mCurrent != null && mCurrent.getStatus() instanceof DeviceStatus) {
            temp = String.valueOf(((DeviceStatus) mCurrent.getStatus()).setTemperature);
        }
        refresh();
    }

    /**
     * Asks the unit for its state (the 0x41 query).
     */
    public void transportCmd41() {
        if (mCurrent != null) {
            mCurrent.queryStatusData();
        }
    }
}
