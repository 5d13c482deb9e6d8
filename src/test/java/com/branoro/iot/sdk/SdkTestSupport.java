package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as the app does, on the cloud stand-in, and undoes it after a test: the SDK's
 * singletons outlive a test, its application and its database do not.
 */
public final class SdkTestSupport {
    public static final String APP_KEY = "test-app-key-0123456789";

    public static void initSdk(ApplianceCloudServer cloud) {
        // Read as the SDK starts, so that its first requests go to the stand-in too.
        System.setProperty("sdk.server.host", "http://127.0.0.1:" + cloud.getPort());
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1017", APP_KEY, "17");
        // Set again once the SDK has started, so the host it holds afterwards is the local
        // server's, whatever the start itself chose.
        MSmartSDK.getInstance().setServerHost("http://127.0.0.1:" + cloud.getPort());
    }

    public static void reset() {
        // The LAN scan and links go with the process: a discovery reply after the database closes would end the
        // process-wide receive loop, and no later test's SDK would find a device on the LAN.
        DeviceManager.getInstance().release();
        // The singleton outlives the test, so clearing this flag and the manager cache lets the
        // next test's initSdk start it over on that test's own application.
        MSmartSDK.getInstance().mInitialized = false;
        // App asks for e-mail activation of new accounts; the SDK starts without.
        MSmartSDK.getInstance().setNeedActiveEmail(false);
        MSmartSDK.getInstance().mManagerCache.clear();
        // The helper is closed while the instance is still reachable, and the instance is then
        // dropped, so the next test's getInstance builds one on its own database.
        DatabaseManager.getInstance().getHelper().close();
        DatabaseManager.instance = null;
    }

    /** Logs the demo account in through the user manager, as the sign-in screen does. */
    public static void login() throws InterruptedException {
        // Filled by the callback. Its first entry is either "logged in" or the error, so a failed
        // login shows the error in the assertion message.
        List<Object> results = new ArrayList<>();
        ((MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager")).loginWithAccount(
                ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD, null, new MSmartCallback() {
                    @Override
                    public void onComplete() {
                        results.add("logged in");
                    }

                    @Override
                    public void onError(MSmartErrorMessage error) {
                        results.add(error);
                    }
                });
        await(() -> !results.isEmpty());
        assertEquals("logged in", results.get(0));
    }

    /** Runs the main looper until the condition holds; callbacks of the SDK arrive there. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s. The condition is checked once more after the loop, so a condition
        // met on the last pass still counts.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what was posted to the main thread; the sleep gives the SDK's background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
