/*
 * A menu grid fragment that takes its Menu list through the arguments bundle and leaves icons
 * unchanged on device updates.
 */
package com.branoro.air.ui.version4.fragment;

import android.os.Bundle;

import com.branoro.air.ui.version4.beans.Menu;
import com.branoro.api.command.BaseDevice;

import java.util.ArrayList;

public class AirMenuFragment extends BaseAirFragment{

    public AirMenuFragment() {

    }
    public static AirMenuFragment newInstance(ArrayList<Menu> menuList) {
        AirMenuFragment fragment = new AirMenuFragment();
        Bundle args = new Bundle();
        // The third key is read back as an Object by BaseFragment, then copied into
        // BaseAirFragment's bean list.
        args.putParcelableArrayList(ARG_PARAM3, menuList);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void updateButtonStatus(BaseDevice manager) {

    }
}
