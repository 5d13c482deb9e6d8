package com.branoro.air.ui.activity.geo;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.branoro.ac.meisdk.utils.L;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the geofence list and the Play services client; init must run
 * before the first getInstance.
 */
public class GeofenceManager
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>, LocationListener {

    /**
     * Provides the entry point to Google Play services.
     */
    private static GoogleApiClient googleApiClient;

    private static final String TAG = "Geofence";
    /**
     * Static, so the context passed to init outlives any single caller; an application context
     * avoids holding an activity.
     */
    private static Context appContext;
    private static GeofenceManager _singleInstance;
    /**
     * Static and shared; getInstance creates it empty, and it is rebuilt only if a new instance is
     * constructed.
     */
    private static ArrayList<Geofence> mGeofenceList;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static long UPDATE_INTERVAL_IN_MILLISECONDS = 10000; // 10 seconds

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Built in onConnected, so it is null until the client first connects.
     */
    public LocationRequest mLocationRequest;
    GeofencingClient geofencingClient;

    private static final String ERR_MSG = "Application Context is not set!! Please call GeofenceSngleton.init() with proper application context";

    private GeofenceManager() {
        // Construction fails until init has supplied a context.
        if (appContext == null) {
            throw new IllegalStateException(ERR_MSG);
        }
        // Create an instance of GoogleAPIClient.
        googleApiClient = new GoogleApiClient.Builder(appContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connection is asynchronous; onConnected later registers the geofences and location
        // updates.
        googleApiClient.connect();
        geofencingClient = LocationServices.getGeofencingClient(appContext);
        mGeofenceList = new ArrayList<>();
    }

    // Call this method to initialize the common objects
    public static void init(Context context) {
        appContext = context;
    }

    //从外部获得单例模式的此对象
    public static GeofenceManager getInstance() {

        //如果系统第一次调用则创建
        //DCL懒汉式加锁（双重锁检验机制）
        if (_singleInstance == null) {
            // The field is not volatile, so this double check relies only on the synchronized
            // block for the second read.
            synchronized (GeofenceManager.class) {
                if (_singleInstance == null) {
                    _singleInstance = new GeofenceManager();
                }
            }
        }

        //不管有没有先被创建，总返回已经创建的对象
        return _singleInstance;
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        L.i(TAG, "google service onConnected");
        // Runs on every (re)connect, so geofences and location updates are re-registered each
        // time.
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        L.i(TAG, "onConnectionFailed: " + result.getErrorMessage());
        // Retries immediately, with no limit or back-off, unless Play services is missing,
        // outdated, invalid or disabled.
        int code = result.getErrorCode();
        if (code != ConnectionResult.SERVICE_MISSING
                && code != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                && code != ConnectionResult.SERVICE_INVALID
                && code != ConnectionResult.SERVICE_DISABLED) {
            googleApiClient.connect();
        }
    }

    /**
     * Keeps one geofence per appliance id: an existing entry with the same id is replaced, so the
     * list never holds duplicates from this method.
     */
    public void addGeofence(GeofenceInfo info) {
        if (mGeofenceList != null && mGeofenceList.size() > 0) {
            for (int i = 0; i < mGeofenceList.size(); i++) {
                // getApplianceId must not be null here, or equals throws.
                if (info.getApplianceId().equals(mGeofenceList.get(i).getRequestId())) {
                    mGeofenceList.remove(i);
                    break;
                }
            }
        }
        mGeofenceList.add(new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this geofence.
                .setRequestId(info.getApplianceId())
                // Set the circular region of this geofence.
                .setCircularRegion(info.getLatitude(), info.getLongitude(), info.getRadius())

                // Set the expiration duration of the geofence. This geofence gets automatically
                // removed after this period of time.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(1)


                // Set the transition types of interest. Alerts are only generated for these
                // transition. We track entry and exit transitions.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)

                // Create the geofence.
                .build());
    }

    private GeofencingRequest getGeofencingRequest() {
        for (int i = 0; i < mGeofenceList.size(); i++) {
            L.e(TAG, "getGeofencingRequest: " + mGeofenceList.get(i).getRequestId() + " - " + i);
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Reports the current state at registration, so a device already inside a fence gets an
        // immediate ENTER.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT
                | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Request code 0 with the same component yields the same PendingIntent each time, so
     * removeGeofence can match what startGeofencing registered.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(appContext, GeofenceIntentBroadcastReceiver.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addGeofences() and removeGeofences().
        return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    public void startGeofencing() {
        // If not connected, this call only starts a connection; the geofences are then added by
        // onConnected, not here.
        if (!googleApiClient.isConnected()) {
            L.i(TAG, "connect google service fail!");
            googleApiClient.connect();
        } else {
            // Without the needed permissions nothing is registered and no callback reports it.
            if (checkPermission()) {
                geofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.i(TAG, "add Geofence success");
                            }

                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.i(TAG, "add Geofence fail");
                            }
                        });
            }
        }
    }

    /**
     * Requires fine location, and background location on Android 10 and above where it exists;
     * background access is what lets geofences fire
     * while the app is not in use.
     */
    public static boolean checkPermission() {
        int permissionState = ActivityCompat.checkSelfPermission(appContext,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStateBackground = ActivityCompat.checkSelfPermission(appContext,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || permissionStateBackground == PackageManager.PERMISSION_GRANTED);
    }

    public void removeGeofence() {
        // Removes every geofence registered with this PendingIntent; the in-memory list is left
        // unchanged.
        geofencingClient.removeGeofences(getGeofencePendingIntent());
    }

    @Override
    public void onResult(Status status) {

        // On success it registers the same list again through GeofencingClient, so geofences are
        // added twice per connection.
        if (status.isSuccess()) {
            L.i(TAG, "start geo service");
            startGeofencing();
        } else {
            L.i(TAG, "geo service error");
            // A failed registration triggers a reconnect.
            googleApiClient.connect();
        }
    }

    protected void createLocationRequest() {
        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest();

        try {
            if (checkPermission()) {
                // Result arrives in onResult, which re-registers through the newer client.
                LocationServices.GeofencingApi.addGeofences(googleApiClient, getGeofencingRequest(), getGeofencePendingIntent())
                        .setResultCallback(this); // Result processed in onResult().
            }

            // Sets the desired interval for active location updates. This interval is
            // inexact. You may not receive updates at all if no location sources are available, or
            // you may receive them slower than requested. You may also receive updates faster than
            // requested if other applications are requesting location at a faster interval.
            mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

            // Sets the fastest rate for active location updates. This interval is exact, and your
            // application will never receive updates faster than this value.
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

            // High accuracy at a 10000 ms interval, with updates no faster than 5000 ms.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            startLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "createLocationRequest Exception: " + e.getMessage());
        }
    }

    protected void startLocationUpdates() {
        // Either fine or coarse location is enough for location updates, unlike checkPermission.
        if (ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        L.i(TAG, "onLocationChanged: " + location.toString());
    }

    /**
     * Matches on request id, which addGeofence sets to the appliance id; a null geoId throws.
     */
    public boolean hasAddedGeofence(String geoId) {
        if (mGeofenceList != null) {
            for (Geofence geofence : mGeofenceList) {
                if (geoId.equals(geofence.getRequestId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
