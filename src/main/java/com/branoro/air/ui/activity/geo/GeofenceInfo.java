/*
 * An immutable value: all four fields are set once in the constructor and only read afterwards.
 */
package com.branoro.air.ui.activity.geo;

/**
 * A circle around an appliance's place that the geofence watches.
 */
public class GeofenceInfo {

    private final double longitude;
    private final double latitude;
    private final int radius;
    private final String applianceId;

    /**
     * Longitude comes before latitude here, the reverse of the usual latitude-then-longitude pair,
     * so swapped arguments silently move the circle's centre.
     */
    public GeofenceInfo(double longitude, double latitude, int radius, String applianceId) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.radius = radius;
        this.applianceId = applianceId;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /** In metres. */
    public int getRadius() {
        return radius;
    }

    public String getApplianceId() {
        return applianceId;
    }
}
