/*
 * Maps a DeviceStatus snapshot onto the on/off flags of menu beans. newInstance packs the bean
 * list into the fragment arguments. Later, updateButtonStatus walks the base class's bean list and
 * matches each bean's view id to one status field to set its on flag.
 */
package com.branoro.air.ui.version4.fragment.atw;

import android.os.Bundle;

import com.branoro.air.ui.R;
import com.branoro.air.ui.model.MenuBean;
import com.branoro.air.ui.version4.fragment.BaseMenuFragment;
import com.branoro.api.command.BaseDevice;
import com.branoro.api.command.DeviceStatus;

import java.util.ArrayList;

public class ATWMenuFragment extends BaseMenuFragment {

    public static ATWMenuFragment newInstance(ArrayList<MenuBean> beans) {
        ATWMenuFragment fragment = new ATWMenuFragment();
        Bundle args = new Bundle();
        // The list is stored as a parcelable array list under the "param3" argument key.
        args.putParcelableArrayList("param3", beans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateButtonStatus(BaseDevice deviceStatus) {
        // Nothing changes unless a bean list exists and the device is a DeviceStatus; the
        // instanceof test on its own already rejects null.
        if (getBeanList() != null && deviceStatus != null && deviceStatus instanceof DeviceStatus) {
            DeviceStatus status = (DeviceStatus) deviceStatus;
            for (MenuBean bean : getBeanList()) {
                int vId = bean.getvId();
                switch (vId) {
                    case R.id.home_dehumidification:
                        bean.setOn(status.mode==6);
                        break;
                    case R.id.home_fahrenheit:
                        bean.setOn(status.tempUnit == 1);
                        break;
                    case R.id.home_updown:
                        bean.setOn(status.updownFan == 1);
                        break;
                    case R.id.home_leftright:
                        bean.setOn(status.leftRightFan == 1);
                        break;
                    case R.id.home_eco:
                        bean.setOn(status.save == 1);
                        break;
                    case R.id.home_turbo:
                        // Turbo shows as on when either source reports it, e.g. turbo 0 with
                        // atwDhwTurbo true still turns the bean on.
                        if (status.turbo == 1 || status.atwDhwTurbo) {
                            bean.setOn(true);
                        } else {
                            bean.setOn(false);
                        }
                        break;
                    // Beans with any other id keep whatever on state they already had.
                    default:
                        break;
                }
            }
        }
    }
}
