package com.google.android.gms.maps;

/**
 * Plain stand-in for Google Maps' UiSettings (play-services-maps is not served): the map stand-in has no gestures.
 */
public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
