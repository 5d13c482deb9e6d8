/*
 * Builds the ATW function screen with a back icon, a function title, a settings icon in the top
 * bar and a share-device row. Tapping the share row opens the QR-code sharing screen. Tapping the
 * top-right icon opens ATWInfoActivity. Back navigation goes to the C3 control page through
 * JumpUtils instead of returning to the previous screen.
 */
package com.branoro.air.ui.version4.activity.atw;

import android.content.Intent;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.ShareDeviceQRCodeDetailsActivity;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;

public class ATWSettingActivity extends JBaseActivity implements View.OnClickListener {

    @Override
    public int setLayout() {
        return R.layout.activity_atw_function;
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.function);
        initTopRight(true, 0, R.drawable.icon_set);
    }

    @Override
    public void initView() {
        findViewById(R.id.rl_share_device).setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so any handling JBaseActivity does for the shared bar
        // happens before the screen-specific cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_share_device:
                startActivity(new Intent(this, ShareDeviceQRCodeDetailsActivity.class));
                break;

            case R.id.layout_top_right_icon:
                startActivity(new Intent(this, ATWInfoActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        JumpUtils.goToC3ControlPage(this);
        // Finishing after the jump removes this screen from the back stack, so back presses from
        // the control page do not land here again.
        finish();
    }

}
