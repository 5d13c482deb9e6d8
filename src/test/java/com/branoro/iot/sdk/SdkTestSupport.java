package com.branoro.iot.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.iot.sdk.openapi.MSmartSDK;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as the app does, on the cloud stand-in, and undoes it after a test: the SDK's
 * singletons outlive a test, its application and its database do not.
 */
final class SdkTestSupport {
    static final String APP_KEY = "test-app-key-0123456789";

    static void initSdk(ApplianceCloudServer cloud) {
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1017", APP_KEY, "17");
        MSmartSDK.getInstance().setServerHost("http://127.0.0.1:" + cloud.getPort());
    }

    static void reset() {
        MSmartSDK.getInstance().mInitialized = false;
        MSmartSDK.getInstance().mManagerCache.clear();
        DatabaseManager.getInstance().getHelper().close();
        DatabaseManager.instance = null;
    }

    /** Runs the main looper until the condition holds; callbacks of the SDK arrive there. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
