/*
 * Gets one network-based location fix and hands it to a LocationRequest callback. The result is
 * either "latitude,longitude" text or an English country name found by reverse geocoding. Both
 * methods return without any callback when either the fine or the coarse location permission is
 * missing, or when registration throws. Each registers a listener that unregisters itself on its
 * first fix, so the result arrives later, not during the call.
 */
package com.branoro.air.ui.tools;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.permissionx.guolindev.PermissionX;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    public static void getLocationLongitudeLatitude(Context context, LocationRequest locationRequest) {
        try {
            // Both permissions are required; holding only one of them ends the call with no
            // result.
            if (!PermissionX.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    || !PermissionX.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
            // The listener below captures this manager so that it can call removeUpdates on
            // itself.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The listener removes itself at the first update, so each call gives one result.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10,
                    new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            locationManager.removeUpdates(this);
                            if (locationRequest != null) {
                                // Latitude comes first: for example, 31.2 and 121.5 give
                                // "31.2,121.5", with each value in Double's default string form.
                                locationRequest.onResult(location.getLatitude() + "," + location.getLongitude());
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {

                            // Provider events are only logged; they neither end the request nor
                            // call back.
                            Log.e("LocationUtil", provider);
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            Log.e("LocationUtil", provider);
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Log.e("LocationUtil", provider);
                        }

                    });
        } catch (Exception e) {
            Log.e("LocationUtil", e.toString());
        }

    }


    public static void getLocationCountry(Context context, LocationRequest locationRequest) {
        try {
            if (!PermissionX.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    || !PermissionX.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Updates come from the network provider at least 2000 ms and 10 m apart, though only
            // the first one is used.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10,
                    new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            locationManager.removeUpdates(this);
                            if (locationRequest != null) {
                                // The geocoder lookup runs inside the location callback.
                                locationRequest.onResult(transferLocationCountry(context, location));
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }

                    });
        } catch (Exception e) {
            // When registration throws, the exception is logged and the callback is never called.
            Log.e("LocationUtil", e.toString());
        }

    }

    /**
     * Asks the geocoder for up to 10 addresses in English and returns the first one's country
     * name, which may itself be null. An empty list, a null list or an IOException gives the empty
     * string instead.
     */
    private static String transferLocationCountry(Context context, Location location) {
        String country = "";
        Geocoder gc = new Geocoder(context, Locale.ENGLISH);
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 10);
            if (locationList != null && locationList.size() > 0) {
                return locationList.get(0).getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return country;
    }

    /**
     * Receives the single result string. Both methods null-check the listener, so passing null
     * just means nothing is delivered.
     */
    public interface LocationRequest {
        void onResult(String value);
    }
}
