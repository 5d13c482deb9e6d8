/*
 * Simulates a push arriving while Home is the front task, then checks the notification it
 * produces. The test makes ActivityManager report Home as the running task's base activity and
 * starts MyFirebaseMessagingService with an intent carrying the push's extras. It then reads the
 * posted notification and the intent its content intent would start.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.fcm.MyFirebaseMessagingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Push notifications: a push handed to the app's messaging service goes through the SDK to its listeners and shows as
 * a notification that opens Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    @Test
    public void aPushWhileTheAppIsInFrontReachesTheSdksListenersAndShowsANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageCentreTest.signInToHome();
        // Builds the task list the app can query, with Home as the base activity of its only task.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.baseActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));

        String userId = MSmartSDKHelper.getUserManager().getUserID();
        // The message is semicolon-separated and embeds the signed-in user's id, so the push is
        // addressed to the account that just signed in.
        Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "cloud").putExtra("message",
                "pro2base/msg/push;" + userId + ";{\"tips\":\"[Dehumidifier] The water tank is full\"};req-1");
        // startCommand(0, 1) passes flags 0 and start id 1, which hands the intent to the service
        // as a started command.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRunSupport.await(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The brackets around the device name are dropped: "[Dehumidifier] The water tank is full"
        // is shown as "Dehumidifier The water tank is full".
        assertEquals("Dehumidifier The water tank is full", shown.extras.getString(NotificationCompat.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }
}
