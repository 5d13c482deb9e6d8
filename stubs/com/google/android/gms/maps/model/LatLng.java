package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Google Maps' LatLng (play-services-maps is not served; a map is an outside service).
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Google Maps clamps latitude to -90..90 and wraps longitude; this stub keeps both as given.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
