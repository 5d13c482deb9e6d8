package com.branoro.air.ui.version4.activity.atw;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.model.MenuBean;
import com.branoro.air.ui.version4.activity.JBaseFragmentActivity;
import com.branoro.air.ui.version4.adapter.BaseFragmentAdapter;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.beans.OnStatusChangeListener;
import com.branoro.air.ui.version4.fragment.OnSetTempListener;
import com.branoro.air.ui.version4.fragment.atw.ATWMenuFragment;
import com.branoro.air.ui.version4.fragment.atw.Air2WaterDHWFragment;
import com.branoro.air.ui.version4.fragment.atw.Air2WaterFragment;
import com.branoro.api.command.DeviceStatus;
import com.branoro.bean.base.DeviceBean;

import java.util.ArrayList;

/**
 * 空气能控制页: the current air-to-water unit (App's current device). Its space-heating and hot-water dials are the
 * pages, a change on either is sent to the unit; under them the function grid (ECO, turbo, °F) and power. The unit's
 * reported state updates all of them; the title bar's right icon opens its settings.
 */
public class ATWActivity extends JBaseFragmentActivity implements OnStatusChangeListener, OnSetTempListener {

    private Device mDevice;
    private Air2WaterFragment mHeatingFragment;
    private Air2WaterDHWFragment mHotWaterFragment;
    private ATWMenuFragment mMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDevice = App.getInstance().getCurrentDevice();
        // Only a device whose status is a DeviceStatus can be shown, since getStatus casts without
        // checking.
        if (mDevice == null || !(mDevice.getStatus() instanceof DeviceStatus)) {
            // super.onCreate must still run before finish, or Android throws.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        setContentView(R.layout.activity_atw);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        // Nothing is built once onCreate has finished the activity for want of a device.
        if (mDevice == null || isFinishing()) {
            return;
        }
        initTopLeft(true, R.drawable.icon_back);
        initTitle(mDevice.getName());
        initTopRight(true, 0, R.drawable.icon_set);
    }

    @Override
    public void initView() {
        if (mDevice == null || isFinishing()) {
            return;
        }
        mHeatingFragment = Air2WaterFragment.newInstance();
        mHeatingFragment.setOnSetTempListener(this);
        mHotWaterFragment = Air2WaterDHWFragment.newInstance();
        mHotWaterFragment.setOnSetTempListener(this);
        ATWViewPager pager = findViewById(R.id.atw_pager);
        pager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(),
                new Fragment[]{mHeatingFragment, mHotWaterFragment}));

        ArrayList<MenuBean> beans = new ArrayList<>();
        // Each item's id is the view id that onClick switches on.
        beans.add(new MenuBean(R.id.home_eco, getString(R.string.eco), R.drawable.ac_menu_eco_func, R.drawable.ac_menu_eco));
        beans.add(new MenuBean(R.id.home_turbo, getString(R.string.turbo), R.drawable.ac_menu_turbo, R.drawable.ac_menu_turbo));
        beans.add(new MenuBean(R.id.home_fahrenheit, getString(R.string.fahrenheit_short), R.drawable.ac_menu_gear, R.drawable.ac_menu_gear));
        mMenuFragment = ATWMenuFragment.newInstance(beans);
        // commitNow attaches mMenuFragment at once, before showStatus updates it.
        getSupportFragmentManager().beginTransaction().replace(R.id.atw_menu, mMenuFragment).commitNow();
        findViewById(R.id.atw_power).setOnClickListener(this);
        // Removed again in onDestroy.
        mDevice.addStatusChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDevice != null) {
            // The pages make their views as the pager lays out: the state is shown after that.
            findViewById(R.id.atw_pager).post(this::showStatus);
            // Asks the unit for fresh state; the answer comes back through onStatusChange.
            mDevice.queryStatusData();
        }
    }

    @Override
    protected void onDestroy() {
        if (mDevice != null) {
            mDevice.removeStatusChangeListener(this);
        }
        super.onDestroy();
    }

    private DeviceStatus getStatus() {
        return (DeviceStatus) mDevice.getStatus();
    }

    private void showStatus() {
        DeviceStatus status = getStatus();
        // A page without a view yet is skipped, and a later report or resume fills it.
        if (mHeatingFragment.getView() != null) {
            mHeatingFragment.update(status);
        }
        if (mHotWaterFragment.getView() != null) {
            mHotWaterFragment.update(status);
        }
        mMenuFragment.update(status);
    }

    @Override
    public void onStatusChange(DeviceBean deviceStatus) {
        // While App's controlling flag is set, reports are not shown. The UI update is moved to
        // the main thread because reports may arrive on another.
        if (deviceStatus instanceof DeviceStatus && !App.getInstance().isControlling()) {
            runOnUiThread(this::showStatus);
        }
    }

    /**
     * The dial has already written its value (space heating or hot water) into the status: send it.
     */
    @Override
    public void onSetTemp(float temperature) {
        mDevice.sendControlCmd();
    }

    @Override
    public void updateControlling(boolean stat) {
        App.getInstance().setControlling(stat);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        DeviceStatus status = getStatus();
        switch (v.getId()) {
            case R.id.layout_top_right_icon:
                // Opens the settings without sending anything.
                navigate(ATWSettingActivity.class);
                return;
            case R.id.atw_power:
                // Each switch flips 1 to 0 and anything else to 1: 0→1, 1→0, 2→1.
                status.powerStatus = (byte) (status.powerStatus == 1 ? 0 : 1);
                break;
            case R.id.home_eco:
                status.save = (byte) (status.save == 1 ? 0 : 1);
                break;
            case R.id.home_turbo:
                status.turbo = (byte) (status.turbo == 1 ? 0 : 1);
                break;
            case R.id.home_fahrenheit:
                status.tempUnit = (byte) (status.tempUnit == 1 ? 0 : 1);
                break;
            default:
                // Other views send nothing.
                return;
        }
        // The change is sent and shown at once, without waiting for the unit to report it back.
        mDevice.sendControlCmd();
        showStatus();
    }
}
