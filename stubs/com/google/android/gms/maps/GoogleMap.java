package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Google Maps' GoogleMap (play-services-maps is not served; a map is an outside service and is not
 * rebuilt): it keeps the camera target, zoom floor and circles it is given, and draws nothing.
 */
public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<CircleOptions> circles = new ArrayList<>();
    private LatLng cameraTarget;
    private float minZoom;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        circles.clear();
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void resetMinMaxZoomPreference() {
        minZoom = 0;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
