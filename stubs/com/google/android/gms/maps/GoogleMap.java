package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;

/**
 * Plain stand-in for Google Maps' GoogleMap (play-services-maps is not served; a map is an outside service and is not
 * rebuilt): it draws nothing, so its calls change nothing.
 */
public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
    }

    public void addCircle(CircleOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void setMinZoomPreference(float zoom) {
    }

    public void resetMinMaxZoomPreference() {
    }

    /**
     * Google Maps throws SecurityException here without location permission; this stub does
     * nothing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }
}
