/*
 * Posts a notification through NoticeUtil and inspects it through Robolectric's
 * NotificationManager shadow. The test checks that exactly one notification is posted, on a
 * channel whose id is the package name and whose name is the app name. It also checks that the
 * title and text passed in come back as the notification's extras.
 */
package com.branoro.air.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.branoro.air.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeUtilTest {

    @Test
    public void pushMessageIsPostedOnThePackageChannelWithTheAppIcon() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NoticeUtil.sendNotification(context, "Living room", "Filter needs cleaning");

        // Exactly one notification is posted.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The channel id equals the package name, and the channel registered under that id carries
        // the app's name.
        assertEquals(context.getPackageName(), notification.getChannelId());
        assertEquals(context.getString(R.string.app_name),
                manager.getNotificationChannel(context.getPackageName()).getName().toString());
        assertEquals("Living room", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Filter needs cleaning", notification.extras.getString(Notification.EXTRA_TEXT));
        // the large icon is decoded from the app's own PNG
        assertNotNull(notification.getLargeIcon());
    }
}
