/*
 * Drives the geofence receiver with a hand-built exit event for the signed-in account's air
 * conditioner, then checks the notification that results. transition() packs a Geofence into the
 * intent extras the event reader looks for. The test hands that intent straight to
 * GeofenceIntentBroadcastReceiver.onReceive with the application context instead of broadcasting
 * it. The outcome is read from the NotificationManager shadow once exactly one notification is
 * posted.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import androidx.core.app.NotificationCompat;

import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.activity.geo.GeofenceIntentBroadcastReceiver;
import com.branoro.air.ui.version4.beans.Device;
import com.google.android.gms.location.Geofence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Location automation (switched off in the app, GeoHelper.hasEnableGeoFunction): the receiver handed a geofence event
 * as location services deliver it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class GeofenceTest {

    /**
     * Runs once for the class, so every test here shares what AppRunSupport starts until the
     * AfterClass hook stops it.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    /** A geofence transition intent in the form GeofencingEvent.fromIntent reads. */
    static Intent transition(int transition, String geofenceId) {
        // The request id carries the appliance id. The circle and NEVER_EXPIRE are set because
        // build() rejects a geofence that lacks a region or an expiration.
        Geofence geofence = new Geofence.Builder().setRequestId(geofenceId).setCircularRegion(48.85, 2.35, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        Parcel parcel = Parcel.obtain();
        ((android.os.Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        // The same transition value goes into both the geofence's transition types and the
        // intent's transition extra.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
    }

    @Test
    public void leavingAnAppliancesGeofenceIsSentToTheCloudAndItsAnswerShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageCentreTest.signInToHome();
        AppRunSupport.await(() -> App.getInstance().getDeviceList() != null && !App.getInstance().getDeviceList().isEmpty());
        String airConditioner = null;
        // Keeps the id of the last device whose type is 0xAC. If no device matches, the request id
        // stays null.
        for (Device device : App.getInstance().getDeviceList()) {
            if ("0xAC".equals(device.getType())) {
                airConditioner = device.getApplianceInfo().getApplianceId();
            }
        }
        new GeofenceIntentBroadcastReceiver().onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_EXIT, airConditioner));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls because the notification can be posted after onReceive returns. Requiring exactly
        // one also shows that nothing else was posted.
        AppRunSupport.await(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Air conditioner", shown.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("leave", shown.extras.getString(NotificationCompat.EXTRA_TEXT));
    }
}
