package com.branoro.air.ui.beans;

/**
 * An appliance's geofence setting as the cloud answers it ("/lbs" query): place, radius and whether it is on.
 */
public class GeoLocation {

    private String applianceId;
    /**
     * Latitude and longitude stay text as received; nothing here parses or checks them.
     */
    private String lat;
    private String lng;
    private int range;
    private int status;

    public String getApplianceId() {
        return applianceId;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public int getRange() {
        return range;
    }

    /** 1 = on. */
    public int getStatus() {
        return status;
    }
}
