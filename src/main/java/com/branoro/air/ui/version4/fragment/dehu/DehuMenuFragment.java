/*
 * Sets the enabled and on state of each dehumidifier menu entry from a device status. newInstance
 * stores the entries in the fragment arguments under "param3". updateButtonStatus then rewrites
 * each entry's flags from a DeHumidification status, and it ignores an empty list or any other
 * device type.
 */
package com.branoro.air.ui.version4.fragment.dehu;

import android.os.Bundle;

import com.branoro.air.ui.R;
import com.branoro.air.ui.model.MenuBean;
import com.branoro.air.ui.version4.fragment.BaseMenuFragment;
import com.branoro.api.command.BaseDevice;
import com.branoro.api.command.dehumidificator.DeHumidification;

import java.util.ArrayList;

/**
 * 除湿菜单
 */
public class DehuMenuFragment extends BaseMenuFragment {

    public static DehuMenuFragment newInstance(ArrayList<MenuBean> list) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("param3", list);
        DehuMenuFragment fragment = new DehuMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateButtonStatus(BaseDevice baseDevice) {
        if (getBeanList() == null || getBeanList().isEmpty()) return;

        if (!(baseDevice instanceof DeHumidification)) return;
        DeHumidification dehu = (DeHumidification) baseDevice;

        for (MenuBean bean : getBeanList()) {
            // An errCode of 37, or 38 while pumb_flag is 0, turns every entry off and disabled,
            // power included, before the power mode is checked.
            if (dehu.errCode == 37 || (dehu.pumb_flag == 0 && dehu.errCode == 38)) {
                bean.setOn(false);
                bean.setAble(false);
                continue;
            }

            // With power off, every entry shows off and only the power entry stays tappable, so
            // the unit can be switched back on.
            if (dehu.powerMode == 0) {
                bean.setOn(false);
                bean.setAble(bean.getvId() == R.id.iv_power);
                continue;
            }

            bean.setAble(true);

            switch (bean.getvId()) {
                case R.id.iv_power: //电源
                    bean.setOn(dehu.powerMode == 1);
                    break;
                case R.id.iv_negative_ions: //负离子
                    bean.setOn(dehu.ionSetSwitch == 1);
                    break;
                case R.id.iv_display: //显示
                    bean.setOn(dehu.pumbMode == 1);
                    break;

            }
        }
    }
}
