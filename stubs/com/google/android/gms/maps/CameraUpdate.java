package com.google.android.gms.maps;

/**
 * Plain stand-in for Google Maps' CameraUpdate (play-services-maps is not served).
 */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
