/*
 * Holds one map for the whole process. putGeoLocation replaces any earlier entry for the same id,
 * and getGeoLocationMap hands out the live map itself.
 */
package com.branoro.air.ui.activity.geo;

import com.branoro.air.ui.beans.GeoLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The geofence settings the cloud gave for each appliance, by appliance id.
 */
public class GeoCache {

    private static final GeoCache INSTANCE = new GeoCache();

    /**
     * ConcurrentHashMap takes no null keys or values, so putGeoLocation with a null id or setting
     * throws NullPointerException.
     */
    private final Map<String, GeoLocation> geoLocationMap = new ConcurrentHashMap<>();

    public static GeoCache getInstance() {
        return INSTANCE;
    }

    public void putGeoLocation(String applianceId, GeoLocation geoLocation) {
        geoLocationMap.put(applianceId, geoLocation);
    }

    public Map<String, GeoLocation> getGeoLocationMap() {
        return geoLocationMap;
    }
}
