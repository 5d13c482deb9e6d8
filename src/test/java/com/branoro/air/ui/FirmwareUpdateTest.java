package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cloud.DeviceServices;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The Wi-Fi module's firmware update, from the Me tab's red dot: the cloud stand-in offers 3.2.0 to modules on 3.1.0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class FirmwareUpdateTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
        // A short update length keeps the real-time wait below short; it is a static value, set
        // back after the class.
        DeviceServices.updateMillis = 4000;
    }

    @AfterClass
    public static void stopStandIns() {
        DeviceServices.updateMillis = 30000;
        AppRunSupport.stopStandIns();
    }

    @Test
    public void updateStartedOnTheUpdatePageEndsWithTheNewVersion() throws Exception {
        AppStartTest.signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_PASSWORD);
        Activity home = AppRunSupport.next();
        // the Me page shows the dot for what the app has heard from the cloud when it opens
        AppRunSupport.await(() -> App.getInstance().isHaveFirmwareUpdateVersion());
        home.findViewById(R.id.layout_me).performClick();
        View meDot = home.findViewById(R.id.firmware_update_parent).findViewById(R.id.red_point);
        assertEquals(View.VISIBLE, meDot.getVisibility());

        home.findViewById(R.id.firmware_update_parent).performClick();
        Activity list = AppRunSupport.next();
        assertTrue(AppRunSupport.texts(list).contains("Air conditioner"));
        ListView devices = list.findViewById(R.id.device_list_view);
        // The list must name the air conditioner; its first row is opened.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        Activity update = AppRunSupport.next();
        AppRunSupport.await(() -> AppRunSupport.texts(update).contains("V3.2.0"));
        // Before the update both versions show: the module's current one and the one on offer.
        assertTrue(AppRunSupport.texts(update).contains("V3.1.0"));

        update.findViewById(R.id.button).performClick();
        AppRunSupport.await(() -> AppRunSupport.texts(update).contains(update.getString(R.string.updating)));
        // an update under way can be cancelled, and started again
        assertEquals(View.VISIBLE, update.findViewById(R.id.button_cancel).getVisibility());
        update.findViewById(R.id.button_cancel).performClick();
        AppRunSupport.await(() -> AppRunSupport.texts(update).contains(update.getString(R.string.update)));
        assertEquals(View.GONE, update.findViewById(R.id.button_cancel).getVisibility());
        update.findViewById(R.id.button).performClick();
        AppRunSupport.await(() -> AppRunSupport.texts(update).contains(update.getString(R.string.updating)));
        // the page asks again every minute: at the first the update still runs, at the next it has ended
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(DeviceServices.updateMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppRunSupport.await(() -> AppRunSupport.texts(update).contains(update.getString(R.string.latest_version_installed)));
        List<String> shown = AppRunSupport.texts(update);
        // After the update only the new version shows.
        assertTrue(shown.toString(), shown.contains("V3.2.0") && !shown.contains("V3.1.0"));
    }
}
