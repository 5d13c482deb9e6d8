package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Google Maps' CircleOptions (play-services-maps is not served): the map stand-in draws no circle.
 */
public final class CircleOptions {

    /**
     * Each value is dropped here; Google Maps' CircleOptions keeps it and has getters for it.
     */
    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        return this;
    }
}
