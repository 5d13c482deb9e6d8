package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.activity.BaseCaptureActivity;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.activity.net.ConfigNet4;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.tools.AppStatusManager;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cons.Content;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/**
 * Adding a device from Home's add card through the set-up screens: the phone on its home router, a new air
 * conditioner (in the appliance stand-in) waiting on its own AP, both in the phone's Wi-Fi scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class AddDeviceTest {
    /**
     * SSID the phone is connected to and the first entry of the faked scan; it is picked again as
     * the router on the password page.
     */
    static final String ROUTER = "HomeRouter";
    /**
     * SSID of the new device's AP; its scan entry has no WPA flags, so it shows as an open
     * network.
     */
    static final String NEW_AP = "net_ac_5A7B";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
        AppRunSupport.cloud.appliances.add("0000AC0000000000000000005A7B0004", "9", "0xAC").onRouter = false;
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    @Before
    public void phoneOnItsRouter() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi state, connection info and scan results are all set on the WifiManager shadow, so
        // any page that reads them sees the phone joined to ROUTER with both networks in range.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ROUTER);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult router = ShadowScanResult.newInstance(ROUTER, "a0:b1:c2:d3:e4:f5", "[WPA2-PSK-CCMP][ESS]", -50, 2437);
        ScanResult device = ShadowScanResult.newInstance(NEW_AP, "02:00:00:00:5a:7b", "[ESS]", -50, 2437);
        shadowOf(wifi).setScanResults(Arrays.asList(router, device));
        // Location mode and the Bluetooth adapter state are set again before each test, as values
        // any set-up page reads back from the system.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the permissions a phone grants at install
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    /** Picks the list's first network and confirms, as the user does on WifiListActivity. */
    static void pickNetwork(String ssid) throws InterruptedException {
        // The await holds until the scan shows the wanted name, which means the list is filled;
        // then position 0 is tapped and the top-right text confirms the pick.
        Activity networks = AppRunSupport.next();
        AppRunSupport.await(() -> AppRunSupport.texts(networks).contains(ssid));
        ListView list = networks.findViewById(R.id.wifi_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        networks.findViewById(R.id.layout_top_right_text).performClick();
        // The list page finishing shows that the pick was taken and handed back.
        assertTrue(networks.isFinishing());
    }

    /** From sign-in through Home's add card, the type and the instructions, to the choice of scanning or manual set-up. */
    static Activity toSetUpChoice() throws Exception {
        // Signs in with the demo password and waits for the device cards before the grid is
        // touched.
        AppStartTest.signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_PASSWORD);
        HomeActivity home = (HomeActivity) AppRunSupport.next();
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("Air-to-water unit"));
        RecyclerView grid = home.findViewById(R.id.layout_container);
        // The add card is the grid's last child.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.rl_root).performClick();
        // the reminder first, then the location permission the system asks for
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.layout_agree).performClick();
        reminder.findViewById(R.id.bt).performClick();
        // Pins the request code Home uses for the location prompt. The same code is passed back by
        // hand below, because Robolectric records the request but never answers it.
        assertEquals(103, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // what Home started besides (the system's permission screen, the permission tips) is not followed here
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.onRequestPermissionsResult(103, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Picks the split air conditioner type, then goes on past the instructions page.
        AppRunSupport.next().findViewById(R.id.split_ac).performClick();
        AppRunSupport.next().findViewById(R.id.button).performClick();
        Activity apMode = AppRunSupport.next();
        // The AP-mode page's button starts disabled; it is tapped only once it turns enabled.
        AppRunSupport.await(() -> apMode.findViewById(R.id.button).isEnabled());
        apMode.findViewById(R.id.button).performClick();
        // The page that offers scan or manual set-up.
        return AppRunSupport.next();
    }

    @Test
    public void newDeviceSetUpOnItsApIsNamedAndListedOnHome() throws Exception {
        // Manual path: the device's AP is joined first, then the router is given.
        toSetUpChoice().findViewById(R.id.manual_setup).performClick();
        // the device's AP from the phone's scan
        Activity joinAp = AppRunSupport.next();
        // The first tap opens the Wi-Fi list. After the pick, a second tap on the same button goes
        // on with NEW_AP chosen.
        joinAp.findViewById(R.id.button).performClick();
        pickNetwork(NEW_AP);
        joinAp.findViewById(R.id.button).performClick();
        // the router the phone is on, chosen again from the list, and its password
        Activity password = AppRunSupport.next();
        password.findViewById(R.id.layout_select_wifi).performClick();
        // The router is picked from the same list, then its password is typed and sent.
        pickNetwork(ROUTER);
        ((EditText) password.findViewById(R.id.edit_password)).setText("router-pass");
        password.findViewById(R.id.button).performClick();
        // The page this opens is not checked; its confirm dialog is the latest dialog and is
        // accepted.
        AppRunSupport.next();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Activity naming = AppRunSupport.next();
        naming.findViewById(R.id.device_name_custom).performClick();
        // The custom name is entered in a dialog; saving it on the naming page brings Home back.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.message)).setText("Bedroom");
        name.findViewById(R.id.confirm_btn).performClick();
        naming.findViewById(R.id.device_name_save).performClick();

        Activity homeAgain = AppRunSupport.next();
        assertTrue(homeAgain instanceof HomeActivity);
        // Home must list the new device under the name typed, which shows the name reached the
        // account.
        AppRunSupport.await(() -> AppRunSupport.texts(homeAgain).contains("Bedroom"));
    }

    /** The code on the device's label ends with the last four characters of its AP's name, which the scan finds. */
    @Test
    public void aScannedCodeFindsTheDevicesApAndGoesOnToTheRouterPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera is granted before the scanner page is reached.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a phone on silent: the scanner does not beep
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        toSetUpChoice().findViewById(R.id.scan_code).performClick();
        BaseCaptureActivity scanner = (BaseCaptureActivity) AppRunSupport.next();
        // onComplete is called directly with the read text, as a finished scan would call it; the
        // second argument is null.
        scanner.onComplete("http://qr.example/?type=0000AC&sn=0000AC0000000000000000005A7B", null);
        Activity password = AppRunSupport.next();
        assertTrue(password instanceof ConfigNet4);
        // The device SSID kept in Content.mNetBean shows that the code was matched to the AP found
        // in the scan.
        assertEquals(NEW_AP, Content.mNetBean.getDeviceSSID());
    }

    @Test
    public void emptyRouterPasswordIsRefused() {
        // The app status is set as in the other tests that build a page directly. DataBase holds
        // the router name and an empty password, which the page reads as it starts.
        AppStatusManager.getInstance().setAppStatus(2);
        DataBase.getInstance().getDeviceConfigBean().setRouterSSID(ROUTER);
        DataBase.getInstance().getDeviceConfigBean().setWifiPd("");
        Activity password = Robolectric.buildActivity(ConfigNet4.class).setup().get();
        // With an empty password the button shows as disabled.
        assertFalse(password.findViewById(R.id.button).isEnabled());

        // nextStep still answers a tap: it shows the toast and starts no page.
        password.findViewById(R.id.nextStep).performClick();
        assertEquals(password.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ((EditText) password.findViewById(R.id.edit_password)).setText("router-pass");
        // Typing any password enables the button.
        assertTrue(password.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void theRouterPasswordPageStopsWatchingTheNetworkOnceClosed() {
        AppStatusManager.getInstance().setAppStatus(2);
        // setup() runs create, start and resume; the page is then taken down through pause, stop
        // and destroy.
        ActivityController<ConfigNet4> password = Robolectric.buildActivity(ConfigNet4.class).setup();
        password.pause().stop().destroy();
        // Each receiver still registered with the application is checked. One whose class is
        // nested in ConfigNet4 would be a network watcher the page left behind. A top-level
        // receiver class has no enclosing class and passes.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.toString(), receiver.getBroadcastReceiver().getClass().getEnclosingClass() == ConfigNet4.class);
        }
    }
}
