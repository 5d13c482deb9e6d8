/*
 * Lists the air conditioner's further functions for Content.currDevice and opens one page per row.
 * loadData keeps the temperature text from the intent's "temp" extra. initView wires all ten rows
 * to onClick, then hides sharing from anyone but the device's owner, and hides location control
 * when GeoHelper reports it off. Most rows open their activity by class alone; renaming also
 * passes the current device along.
 */
package com.branoro.air.ui.activity;

import android.content.Intent;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.geo.GeoHelper;
import com.branoro.air.ui.activity.geo.GeoMapActivity;
import com.branoro.air.ui.function.FunctionDescriptionActivity;
import com.branoro.air.ui.timer.ScheduleListActivity;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;

/**
 * 空调更多功能: the air conditioner's secondary menu, for the device AirConditionActivityV3 put into Content (timers,
 * schedules, energy, power limit, sharing, the function guide, about the device, its name, location control).
 */
public class FunctionActivity extends JBaseActivity {

    /**
     * The set temperature the control page showed.
     */
    public String temp;

    @Override
    public int setLayout() {
        return R.layout.activity_function;
    }

    @Override
    public void loadData() {
        temp = getIntent().getStringExtra("temp");
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.More);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        // Every row gets the listener, hidden ones included; hiding a row is what keeps it from
        // being tapped.
        int[] rows = {R.id.function_timer_on, R.id.function_timer_off, R.id.function_schedule, R.id.function_energy,
                R.id.function_limit_power, R.id.function_share, R.id.function_description, R.id.function_about,
                R.id.function_rename, R.id.function_location};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        // Only the owner shares a device.
        if (Content.currDevice == null || !Content.currDevice.isDeviceOwner()) {
            // A missing current device hides the share row too.
            findViewById(R.id.function_share).setVisibility(View.GONE);
        }
        // The location row shows only while GeoHelper reports the geo function as enabled.
        if (!GeoHelper.hasEnableGeoFunction()) {
            findViewById(R.id.function_location).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the row's id picks the page.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.function_timer_on:
                navigate(TimerActivity.class);
                break;
            case R.id.function_timer_off:
                navigate(TimerOffActivity.class);
                break;
            case R.id.function_schedule:
                navigate(ScheduleListActivity.class);
                break;
            case R.id.function_energy:
                navigate(EnergyActivity.class);
                break;
            case R.id.function_limit_power:
                navigate(LimitPowerActivity.class);
                break;
            case R.id.function_share:
                navigate(ShareDeviceQRCodeDetailsActivity.class);
                break;
            case R.id.function_description:
                navigate(FunctionDescriptionActivity.class);
                break;
            case R.id.function_about:
                navigate(DeviceDesWebActivity.class);
                break;
            case R.id.function_rename: {
                Intent intent = new Intent(this, DeviceNameListActivity.class);
                // config_key false makes DeviceNameListActivity finish back to this page instead
                // of opening the home page.
                intent.putExtra("ApplianceInfo_key", Content.currDevice);
                intent.putExtra("config_key", false);
                navigate(intent);
                break;
            }
            case R.id.function_location:
                navigate(GeoMapActivity.class);
                break;
        }
    }
}
