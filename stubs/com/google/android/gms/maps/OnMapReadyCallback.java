package com.google.android.gms.maps;

/**
 * Plain stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
