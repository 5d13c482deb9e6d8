/*
 * A background IntentService that re-queries location settings for every cached device of type
 * "0xAC" that is marked owner and is online. It passes addGeoLocation true, so GeoHelper re-adds
 * each fence even if one is already registered. Each intent runs one full pass on the
 * IntentService worker thread.
 */
package com.branoro.air.ui.activity.geo;

import android.app.IntentService;
import android.content.Intent;

import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.util.L;

import java.util.List;

public class GeoNetAvailableIntentService extends IntentService {
    private static final String TAG = "GeoNetAvailableIntentService";



    public GeoNetAvailableIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        queryAllDeviceLbsConfig();
    }



    private void queryAllDeviceLbsConfig() {
        try {

            // Any exception here, for example from a null device list or device info, ends the
            // whole pass and is logged.
            List<Device> deviceList = App.getInstance().getDeviceList();
            for (Device device : deviceList) {
                if ("0xAC".equals(device.getType())&&device.isOwner()&&device.isOnline()) {
                    queryDeviceLbsConfig(device.getApplianceInfo().getApplianceId(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
    }

    private void queryDeviceLbsConfig(String applianceId, boolean addGeoLocation) {
        GeoHelper.queryDeviceLbsConfig(TAG, applianceId, addGeoLocation);
    }





}
