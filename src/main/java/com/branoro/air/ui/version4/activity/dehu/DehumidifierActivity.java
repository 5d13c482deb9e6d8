package com.branoro.air.ui.version4.activity.dehu;

import android.os.Bundle;

import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.cons.Content;

import java.util.List;

/**
 * The dehumidifier page opened for the current device (App's, else Content.currDevice) rather than by its place in
 * the list: DMActivity, given that place.
 */
public class DehumidifierActivity extends DMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put in before super.onCreate so it is present during DMActivity's onCreate.
        getIntent().putExtra("DEVICE_INDEX_KEY", currentDeviceIndex());
        super.onCreate(savedInstanceState);
    }

    /**
     * The current device's place in App's list; the list's size (no device) when it is not there.
     */
    static int currentDeviceIndex() {
        List<Device> devices = App.getInstance().getDeviceList();
        Device current = App.getInstance().getCurrentDevice();
        // If neither device is known, the id is null and nothing matches. Devices without an id
        // never match.
        String id = current != null ? current.getDeviceId()
                : Content.currDevice != null ? Content.currDevice.getApplianceId() : null;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceId() != null && devices.get(i).getDeviceId().equals(id)) {
                return i;
            }
        }
        // E.g. three devices and no match gives 3.
        return devices.size();
    }
}
