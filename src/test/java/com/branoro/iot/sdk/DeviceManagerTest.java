package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cloud.ApplianceServer;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device manager's jobs as the app calls them, on the cloud and appliance stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    static final String ROUTER = "HomeRouter";
    /**
     * Capability string in the scan-result form; the same value is passed to startConfigureDevice
     * as the router's security.
     */
    static final String SECURITY = "[WPA2-PSK-CCMP][ESS]";
    /** An air conditioner fresh from the box: its own AP, bound to nobody. */
    static final String NEW_SN = "0000AC0000000000000000005A7B0004";
    static final String NEW_AP = "net_ac_5A7B";

    /**
     * Created fresh in every setUp and stopped in tearDown, together with its appliance server.
     */
    ApplianceCloudServer cloud;
    /**
     * The appliance that configuration should move from its own AP onto the router; tests read
     * back what it was sent.
     */
    ApplianceServer.Appliance fresh;
    WifiManager wifiManager;
    ShadowWifiManager wifi;
    /**
     * Every callback appends here; await() takes entries from the front, so each test must await
     * results in the order they are produced.
     */
    final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new ApplianceCloudServer(0, SdkTestSupport.APP_KEY);
        fresh = cloud.appliances.add(NEW_SN, "9", "0xAC");
        // The appliance starts off the router, so only a successful configuration can put it
        // there.
        fresh.onRouter = false;
        cloud.start();
        cloud.appliances.start();
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        wifi = shadowOf(wifiManager);
        // The phone starts on the router, as a user would be before configuring.
        join(ROUTER);
        // The SDK is set up last, once the servers run and Wi-Fi is on.
        SdkTestSupport.initSdk(cloud);
    }

    @After
    public void tearDown() {
        // Configuration and the manager are stopped before the servers, then shared SDK state is
        // reset for the next test.
        DeviceConfigManager.getInstance().stopConfig();
        DeviceManager.getInstance().release();
        cloud.appliances.stop();
        cloud.stop();
        SdkTestSupport.reset();
    }

    MSmartUserDeviceManager deviceManager() {
        return (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager");
    }

    MSmartUserManager userManager() {
        return (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager");
    }

    /** Logs in and returns the user's id. */
    String login(String account, String password) throws InterruptedException {
        userManager().loginWithAccount(account, password, null, callback());
        assertEquals("done", await());
        // Read after the login callback, when the user id is set.
        return userManager().getUserID();
    }

    /** The account's devices as the cloud lists them now, by id. */
    Map<String, Bundle> refreshedList() throws InterruptedException {
        // The second argument makes the manager ask the cloud for the list instead of returning
        // what it already holds.
        deviceManager().getAllDeviceList(dataCallback(), true);
        Map<String, Bundle> devices = new HashMap<>();
        for (Bundle device : (List<Bundle>) await()) {
            devices.put(device.getString("deviceID"), device);
        }
        return devices;
    }

    String idOfType(Map<String, Bundle> devices, String type) {
        for (Bundle device : devices.values()) {
            if (type.equals(device.getString("deviceType"))) {
                return device.getString("deviceID");
            }
        }
        // Fails the test when the account has no device of that type.
        throw new AssertionError("no device of type " + type);
    }

    void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The router and the device AP each get a fixed BSSID, the same ones inRange() uses, so
        // the connection matches the scan.
        shadowOf(info).setBSSID(ssid.equals(ROUTER) ? "a0:b1:c2:d3:e4:f5" : "02:00:00:00:5a:7b");
        wifi.setConnectionInfo(info);
    }

    void inRange(String... ssids) {
        List<ScanResult> scan = new ArrayList<>();
        for (String ssid : ssids) {
            // Every network is reported at -50 dBm on 2437 MHz, channel 6 of the 2.4 GHz band.
            scan.add(ShadowScanResult.newInstance(ssid, ssid.equals(ROUTER) ? "a0:b1:c2:d3:e4:f5" : "02:00:00:00:5a:7b",
                    SECURITY, -50, 2437));
        }
        wifi.setScanResults(scan);
    }

    MSmartCallback callback() {
        return new MSmartCallback() {
            @Override
            public void onComplete() {
                results.add("done");
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        };
    }

    <T> MSmartDataCallback<T> dataCallback() {
        return new MSmartDataCallback<T>() {
            @Override
            public void onComplete(T data) {
                results.add(data);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        };
    }

    /** Runs the main looper, its clock going 2.5 times as fast as the real one, until a result comes. */
    Object await() throws InterruptedException {
        // Gives up after 60 real seconds; the assertion below then fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", !results.isEmpty());
        // Removes the oldest result, so the next await() sees the one after it.
        return results.remove(0);
    }

    MSmartStepDataCallback<Bundle> stepCallback(List<Integer> steps) {
        return new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onStepChanged(int total, int current, Bundle extras) {
                steps.add(extras.getInt("currentStep"));
            }

            @Override
            public void onComplete(Bundle device) {
                results.add(device);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        };
    }

    @Test
    public void apConfigurationBindsTheNewDeviceToTheAccount() throws InterruptedException {
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        inRange(ROUTER, NEW_AP);
        List<Integer> steps = new ArrayList<>();

        deviceManager().startConfigureDevice(ROUTER, "router-pass", SECURITY, 6116, NEW_AP, stepCallback(steps));

        Object result = await();
        assertTrue(String.valueOf(result), result instanceof Bundle);
        Bundle device = (Bundle) result;
        assertEquals(NEW_SN, device.getString("deviceSN"));
        // Twelve step callbacks, one per step, in order and with none skipped.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), steps);
        // the appliance got the router's name and password, left its AP and is on the router
        assertEquals(ROUTER, fresh.routerSsid);
        assertEquals("router-pass", fresh.routerPassword);
        assertTrue(fresh.onRouter);
        // After configuration the phone is back on the router.
        assertEquals(ROUTER, DeviceIdUtils.stripQuotes(wifiManager.getConnectionInfo().getSSID()));
        assertEquals(NEW_SN, refreshedList().get(device.getString("deviceID")).getString("deviceSN"));
    }

    @Test
    public void withWifiOffConfigurationTurnsItOnAndStopsListeningForIt() throws InterruptedException {
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        inRange(ROUTER, NEW_AP);
        wifiManager.setWifiEnabled(false);

        deviceManager().startConfigureDevice(ROUTER, "router-pass", SECURITY, 6116, NEW_AP, stepCallback(new ArrayList<>()));
        // the system tells that Wi-Fi is on, once the SDK has asked for it and listens
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds until the SDK has turned Wi-Fi on and registered a WifiEnabler
        // receiver, so the broadcast below has a listener.
        while (!(wifiManager.isWifiEnabled() && listening(WifiEnabler.class)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));

        Object result = await();
        assertTrue(String.valueOf(result), result instanceof Bundle);
        // After completion, no receiver nested in WifiEnabler is still registered.
        assertFalse(listening(WifiEnabler.class));
    }

    @Test
    public void withWifiOffThatTheSystemKeepsOffConfigurationWaitsForTheUserToTurnItOn() throws InterruptedException {
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        inRange(ROUTER, NEW_AP);
        wifiManager.setWifiEnabled(false);
        // With the shadow unmodifiable, the SDK's request to enable Wi-Fi has no effect.
        wifi.setWifiModifiable(false);

        deviceManager().startConfigureDevice(ROUTER, "router-pass", SECURITY, 6116, NEW_AP, stepCallback(new ArrayList<>()));

        MSmartErrorMessage error = (MSmartErrorMessage) await();
        assertEquals(MSmartErrorCode.CODE_ENABLE_WIFI_FAILED, error.getErrorCode());
        assertEquals(MSmartDeviceConfigStep.ENABLE_WIFI.ordinal(), error.getExtras().getInt("stepName"));
        // The error asks for a manual step from the user rather than ending the configuration.
        assertTrue(error.getExtras().getBoolean("manualOperation"));
    }

    boolean listening(Class<?> owner) {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matches receivers whose class is declared inside owner, which includes anonymous and
            // inner receivers.
            if (receiver.getBroadcastReceiver().getClass().getEnclosingClass() == owner) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutTheDeviceApInRangeConfigurationWaitsAtItsErrorStep() throws InterruptedException {
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        inRange(ROUTER);
        // a network out of range cannot be joined (the shadow would join any network it is given)
        wifi.setAddNetworkFailure();

        deviceManager().startConfigureDevice(ROUTER, "router-pass", SECURITY, 6116, NEW_AP, stepCallback(new ArrayList<>()));

        MSmartErrorMessage error = (MSmartErrorMessage) await();
        assertEquals(13056, error.getErrorCode());
        assertEquals(13058, error.getSubErrorCode());
        assertEquals(MSmartDeviceConfigStep.CONNECT_DEVICE_AP.ordinal(), error.getExtras().getInt("stepName"));
        assertTrue(error.getExtras().getBoolean("manualOperation"));
        // resumed while the phone is still not on the device's AP, it asks again
        deviceManager().resumeConfigureDevice();
        // Resuming retries the same step and reports the same error again.
        assertEquals(13056, ((MSmartErrorMessage) await()).getErrorCode());
    }

    @Test
    public void deletedDeviceLeavesTheRefreshedList() throws InterruptedException {
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        String id = idOfType(refreshedList(), "0xA1");
        deviceManager().modifyDeviceInfo(id, "Cellar", "downstairs", callback());
        assertEquals("done", await());
        assertEquals("Cellar", refreshedList().get(id).getString("deviceName"));

        deviceManager().deleteDevice(id, callback());

        assertEquals("done", await());
        Map<String, Bundle> devices = refreshedList();
        assertFalse(devices.containsKey(id));
        // Two devices remain after the deletion, so the demo account lists three at login.
        assertEquals(2, devices.size());
    }

    @Test
    public void sharedDeviceAppearsInTheMemberListUntilTheMemberDeletesIt() throws InterruptedException {
        String ownerId = login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        String id = idOfType(refreshedList(), "0xAC");
        userManager().logout();
        userManager().registerWithEmail("member@example.com", "member99", null, callback());
        assertEquals("done", await());
        String memberId = login("member@example.com", "member99");
        // the member scanned the owner's code of the device
        deviceManager().applyDevice(id, ownerId, callback());
        assertEquals("done", await());
        // A request to use the device is not enough; the member sees nothing until the owner
        // confirms.
        assertTrue(refreshedList().isEmpty());
        userManager().logout();
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);

        // The owner approves the member's request; true grants it.
        deviceManager().confirmDeviceApply(id, memberId, true, callback());

        assertEquals("done", await());
        userManager().logout();
        login("member@example.com", "member99");
        Bundle shared = refreshedList().get(id);
        // The member sees the shared device, but not as its owner.
        assertFalse(shared.getBoolean("isDeviceOwner"));
        deviceManager().deleteDevice(id, callback());
        assertEquals("done", await());
        // Deleting as a member removes the device from the member's list.
        assertTrue(refreshedList().isEmpty());
    }

    @Test
    public void qrCodeOfTheVendorsHostsChoosesTheConfigureType() {
        String host = "https://qr.vendor.example/index.html";
        // Each case is a QR code URL and the configure type expected for it: on the vendor host,
        // v=2 with mode=0 gives 6116, v=3 with mode=001 and a tsn gives 6117, mode=1 alone gives
        // 6102, and v=3 with mode=0 gives 6101.
        assertEquals(6116, deviceManager().getConfigureTypeByQRCode(host + "?v=2&mode=0&type=0000AC11"));
        assertEquals(6117, deviceManager().getConfigureTypeByQRCode(host + "?v=3&mode=001&tsn=123"));
        assertEquals(6102, deviceManager().getConfigureTypeByQRCode(host + "?mode=1"));
        assertEquals(6101, deviceManager().getConfigureTypeByQRCode(host + "?v=3&mode=0&type=0000AC11"));
        // A code from any other host gives 6104.
        assertEquals(6104, deviceManager().getConfigureTypeByQRCode("https://other.example/?v=1&mode=0&type=AC"));
    }
}
