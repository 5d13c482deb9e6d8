package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Plain stand-in for Google Maps' CameraUpdateFactory (play-services-maps is not served).
 */
public final class CameraUpdateFactory {

    /**
     * The position is ignored here; Google Maps' update centres the camera on it.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate();
    }
}
