/*
 * Fetches an appliance's location-fence settings from the server, caches them and registers a
 * system geofence for it. It also answers whether any cached appliance has its location switch on.
 * In the response callback, queryDeviceLbsConfig stores the parsed GeoLocation in GeoCache and
 * posts a GeoLocationEvent so listeners can refresh. Only then, and only for status 1 with both
 * coordinates, does it add a fence through GeofenceManager. hasGeoLocationStatusOn reads the same
 * GeoCache map.
 */
package com.branoro.air.ui.activity.geo;

import android.text.TextUtils;

import com.branoro.air.ui.beans.GeoLocation;
import com.branoro.api.BusinessApi;
import com.branoro.cons.Content;
import com.branoro.util.GsonUtils;
import com.branoro.util.L;

import java.util.Collection;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GeoHelper {

    /**
     * queryDeviceLbsConfig checks this first; while it returns false, no server request is made.
     */
    public static boolean hasEnableGeoFunction() {
        return false;
    }

    public static void queryDeviceLbsConfig(String tag, String applianceId, boolean addGeoLocation) {
        if (!hasEnableGeoFunction()) {
            return;
        }
        try {
            BusinessApi.getInstance().getLbsDeviceConfig(applianceId,
                    Content.userInfo.getId(), json -> {
                        L.i(tag, "queryDeviceLbsConfig()  json = " + json);
                        // Replies without the text "errMsg" are dropped before parsing. errCode
                        // must then be exactly "0".
                        if (TextUtils.isEmpty(json) || !json.contains("errMsg")) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (TextUtils.isEmpty(jsonObject.getString("errCode")) || !"0".equals(jsonObject.getString("errCode"))) {
                                return;
                            }
                            GeoLocation geoLocation = GsonUtils.parseJsonToObject(jsonObject.getJSONObject("result").toString(), GeoLocation.class);
                            if (geoLocation != null) {
                                // The cache is keyed by the appliance id inside the reply. It is
                                // updated even when status is not 1, so hasGeoLocationStatusOn
                                // also sees devices that are switched off.
                                GeoCache.getInstance().putGeoLocation(geoLocation.getApplianceId(), geoLocation);
                                EventBus.getDefault().post(new GeoLocationEvent());
                                if (geoLocation.getStatus() != 1
                                        || TextUtils.isEmpty(geoLocation.getLat())
                                        || TextUtils.isEmpty(geoLocation.getLng())) {
                                    return;
                                }
                                /** 添加到地理围栏到系统，以便在地理位置变化时收到回调 */
                                if (GeofenceManager.getInstance().hasAddedGeofence(geoLocation.getApplianceId()) && !addGeoLocation) {
                                    return;
                                }
                                L.i(tag, "add geo location " + json);
                                try {
                                    // A range of 0 or below falls back to a 1600 m radius.
                                    // GeofenceInfo takes longitude before latitude and uses the
                                    // applianceId argument.
                                    int radius = geoLocation.getRange() > 0 ? geoLocation.getRange() : 1600;
                                    GeofenceManager.getInstance().addGeofence(
                                            new GeofenceInfo(Double.parseDouble(geoLocation.getLng()),
                                                    Double.parseDouble(geoLocation.getLat()), radius, applianceId));
                                    GeofenceManager.getInstance().startGeofencing();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    L.i(tag, e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.i(tag, e.getMessage());
                        }

                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
            L.i(tag, e.getMessage());
        }
    }


    /**
     * 判断设备是否开启了位置开关
     */
    public static boolean hasGeoLocationStatusOn() {
        // Returns true at the first cached entry with status 1; a null or empty map gives false.
        Map<String, GeoLocation> geoLocationMap = GeoCache.getInstance().getGeoLocationMap();
        if (geoLocationMap != null && !geoLocationMap.isEmpty()) {
            Collection<GeoLocation> values = geoLocationMap.values();
            for (GeoLocation temp : values) {
                if (temp.getStatus() == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
