/*
 * Shows a menu for the current device whose rows open the about screen or the device-sharing
 * screen, and closes on the back control. JBaseActivity drives the screen through initBar(),
 * setLayout(), initView() and loadData(), and routes taps to onClick().
 */
package com.branoro.air.ui.activity;

import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.timer.ScheduleListDHActivity;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;

public class MoreDHActivity extends JBaseActivity {

    @Override
    public void initBar() {
        initTitle(R.string.More);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void loadData() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_more_dh;
    }

    @Override
    public void initView() {


        findViewById(R.id.more_dh_layout).setOnClickListener(this);
        // The share row is shown only to the device owner; with no current device it keeps the
        // visibility set in the layout.
        if (Content.currDevice != null) {
            //只有设备的所有者才有的功能
            findViewById(R.id.rl_share_device).
                    setVisibility(Content.currDevice.isDeviceOwner() ? View.VISIBLE : View.GONE);
        }

        // The listener is attached in every case, but a row set to GONE is not drawn and cannot be
        // tapped.
        findViewById(R.id.rl_share_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case opens another screen through navigate() or finishes; ids without a case do
        // nothing.
        switch (v.getId()) {

            case R.id.schedule_parent:
                navigate(ScheduleListDHActivity.class);
                break;
            case R.id.rl_share_device:
                navigate(ShareDeviceQRCodeDetailsActivity.class);
                break;

            case R.id.more_dh_layout:
                navigate(AboutDHActivity.class);

                break;
            case R.id.layout_top_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
