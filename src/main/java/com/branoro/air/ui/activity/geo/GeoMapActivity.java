/*
 * Lets the user take the current position as a circular geofence for the current device on a
 * Google map, and returns it as an address with latitude and longitude. onCreate reads the radius,
 * wires the save controls and requests the map. onMapReady asks for location permission and then
 * registers network location updates. Each update recentres the camera, and one second later
 * runnable calls addGeofence, which draws the circle from the fused last known location and looks
 * up an address. saveGeofence returns a result only when an address was found, and the Save text
 * is enabled only while the checkbox is checked.
 */
package com.branoro.air.ui.activity.geo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.cons.Content;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class GeoMapActivity extends AppCompatActivity implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "Geofence";
    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 202;
    /**
     * Intent extra for the fence radius in metres; initData falls back to 1000.
     */
    public static final String GEO_RADIUS = "geo_radius";

    private GoogleMap mMap;

    private TextView rightText;
    private CheckBox checkbox;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set together with mLocationAddress in addGeofence. saveGeofence reads it only when that
     * address is non-empty.
     */
    private GeofenceInfo geofenceInfo;
    private String mLocationAddress;
    /**
     * Set when permission is refused, then consumed in onResumeFragments so the error dialog shows
     * once.
     */
    private boolean mPermissionDenied = false;
    private View rootView;
    private int geoRadius = 1000;
    private LocationManager locationManager;
    private LocationListener locationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_map);
        initData();
        initView();
        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }


    private void initData() {
        if (getIntent() != null) {
            geoRadius = getIntent().getIntExtra(GEO_RADIUS, 1000);
        }
    }

    private void initView() {
        rootView = findViewById(R.id.layout);
        checkbox = findViewById(R.id.checkbox);
        TextView topTitleTextView = (TextView) findViewById(R.id.layout_top_title);
        topTitleTextView.setText(getString(R.string.location_control));
        rightText = findViewById(R.id.layout_top_right_text);
        rightText.setText(getString(R.string.save));
        //默认不能点击
        rightText.setEnabled(false);
        RelativeLayout relativeLayout = findViewById(R.id.rl_bar);
        // Pads the custom bar by the status bar height so its content sits below the status bar.
        relativeLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                rightText.setEnabled(b);
            }
        });
        findViewById(R.id.layout_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the checkbox checked, back asks whether to save; otherwise the screen
                // closes without a result.
                if (checkbox.isChecked()) {
                    showSaveDialog();
                } else {
                    finish();
                }
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkbox.isChecked()) {
                    saveGeofence();
                }
            }
        });
    }

    private void showSaveDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.save_location_tips);
        // "No" closes with no result; "Yes" saves through saveGeofence, which also closes.
        builder.setNegativeButton(R.string.no_but, (dialog, which) -> {
            dialog.cancel();
            finish();
        });
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            dialog.cancel();
            saveGeofence();
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        enableMyLocation();
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Scrolling is off, so the camera stays where location updates place it. The minimum zoom
        // of 12 holds until addGeofence resets it.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.setMinZoomPreference(12);
        locationManager = (LocationManager) getSystemService
                (Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {

                    // 位置发生改变后调用
                    public void onLocationChanged(Location location) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        // Each update posts another delayed runnable; onDestroy removes any that
                        // are still pending.
                        rootView.postDelayed(runnable, 1000);
                    }

                    // provider 被用户关闭后调用
                    public void onProviderDisabled(String provider) {
                    }

                    // provider 被用户开启后调用
                    public void onProviderEnabled(String provider) {
                    }

                    // provider 状态变化时调用
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };
        startLocationUpdates();
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (locationManager != null && locationListener != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Uses the network provider, with updates at most every 5 s and after 10 m of
            // movement. Without fine location permission nothing registers, and
            // onRequestPermissionsResult calls this again once permission is granted.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 1000,
                    10, locationListener);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Removes pending runnables so addGeofence cannot run after the activity is destroyed.
        rootView.removeCallbacks(runnable);
        super.onDestroy();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            addGeofence();
        }
    };

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // When permission is missing, the request goes through XPermission, and its granted
        // callback does nothing. The my-location layer and updates are switched on from
        // onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            XPermission.requestPermissions(this, LOCATION_PERMISSION_REQUEST_CODE,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new XPermission.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {

                        }

                        @Override
                        public void onPermissionDenied() {
                            XPermission.showTipsDialog(GeoMapActivity.this);
                        }
                    });


        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
        }
    }

    @SuppressLint("MissingPermission")
    private void addGeofence() {
        // The last known location may be null; then nothing changes, and saving returns no result.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            Log.d(TAG, "location: " + location);
                            // Longitude comes first in GeofenceInfo. The appliance id is taken
                            // from the device in Content.mCurrentDevice.
                            geofenceInfo = new GeofenceInfo(location.getLongitude(), location.getLatitude(), geoRadius,
                                    Content.mCurrentDevice.getApplianceInfo().getApplianceId());
                            // Clearing first leaves only the newest circle on the map; its radius
                            // is geoRadius in metres.
                            mMap.clear();
                            mMap.addCircle(new CircleOptions().center(new LatLng(geofenceInfo.getLatitude(), geofenceInfo.getLongitude())).radius(geofenceInfo.getRadius()).strokeWidth(1).strokeColor(0x33007BFF).fillColor(0x55007BFF).clickable(false));
                            // Lifts the zoom limit of 12 set in onMapReady once a circle is drawn.
                            mMap.resetMinMaxZoomPreference();
                            mLocationAddress = getLocationAddress(location);
                            Log.d(TAG, "locationAddress: " + mLocationAddress);
                        }
                    }
                });
    }

    private void saveGeofence() {
        // Without an address, the screen closes without setResult, so the caller gets the default
        // cancelled result. Latitude and longitude are sent as doubles.
        if (!TextUtils.isEmpty(mLocationAddress)) {
            Intent intent = new Intent();
            intent.putExtra("location", mLocationAddress);
            intent.putExtra("lat", geofenceInfo.getLatitude());
            intent.putExtra("lng", geofenceInfo.getLongitude());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // Checks the current permission state rather than reading grantResults.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
            startLocationUpdates();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            // Cleared so the dialog is not shown again on later resumes.
            mPermissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        XPermission.showTipsDialog(this);
    }

    /**
     * 根据纬度、经度获取地址；
     */
    private String getLocationAddress(Location location) {
        // Requests up to 10 English-language results but uses only the first address line. An
        // IOException or an empty list returns "", which makes saveGeofence return nothing.
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.ENGLISH);
        List<Address> addresses;
        String locationAddress = "";
        try {
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
            if (addresses.size() > 0) {
                locationAddress = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return locationAddress;
    }


    protected int getStatusBarHeight() {
        try {
            // Reads the internal status bar dimension id by reflection; any failure returns 75 px.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            return 75;
        }
    }
}
