/*
 * Checks what the app reports to the cloud. Signing in must log the demo account's login, and the
 * air conditioner's functions must reach the cloud's device page. The cloud-side debugEnable
 * preference must also turn L.logCloudSwitch and its stored preference on and off when Home is
 * recreated. loginReported and airConditionerPage read the cloud's state and are polled through
 * AppRunSupport.await. setDebugEnable writes the preference through the app's own request path and
 * blocks until the request completes.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.report.LogReportHelper;
import com.branoro.api.shareperference.MideaSharePreference;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports to the cloud: the sign-in sent to the log service, an air conditioner's functions (B5), and the log switch
 * that the cloud turns on for a user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class LogReportTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    static boolean loginReported() {
        // Holds the cloud object's lock while walking its log list, so the walk does not race with
        // entries added as requests arrive.
        synchronized (AppRunSupport.cloud) {
            for (JSONObject log : AppRunSupport.cloud.support.logs) {
                // A match needs both the login action and the demo account as logInfo; any other
                // entry is skipped.
                if (LogReportHelper.LOGIN_ACTION.equals(log.optString("action"))
                        && ApplianceCloudServer.DEMO_ACCOUNT.equals(log.optString("logInfo"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The cloud's page about the air conditioners, which names the functions they reported. */
    static String airConditionerPage() {
        try (InputStream in = new URL("http://127.0.0.1:" + AppRunSupport.cloud.getPort() + "/page/device?type=AC")
                .openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Wrapped as an AssertionError so that a failed read surfaces from inside the await
            // lambda that calls this method.
            throw new AssertionError(e);
        }
    }

    @Test
    public void signingInIsReportedToTheLogServiceAndTheAirConditionerReportsItsFunctions() throws Exception {
        MessageCentreTest.signInToHome();
        // Only checks that the crash reporter is set up; the two waits below cover the reports
        // themselves.
        assertTrue("App starts the crash reporter", ACRA.isInitialised());
        AppRunSupport.await(LogReportTest::loginReported);
        AppRunSupport.await(() -> airConditionerPage().contains("functions "));
    }

    /** The cloud's operator sets the user's debugEnable preference, as the app's requests set preferences. */
    static void setDebugEnable(String value) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", Content.currUser.getUserId());
        params.put("debugEnable", value);
        // The flag is set from the request callback and read by the await below. It must be
        // mutable from the inner class and visible across threads.
        AtomicBoolean done = new AtomicBoolean();
        RequestUtils.request("/settings/userPreferences/set", JSON.toJSONString(params), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle data) {
                done.set(true);
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                throw new AssertionError(errorMessage.getErrorMessage());
            }
        });
        AppRunSupport.await(done::get);
    }

    @Test
    public void theLogSwitchTheCloudTurnsOnTakesEffectWhenHomeStartsAndGoesOffWithIt() throws Exception {
        HomeActivity home = MessageCentreTest.signInToHome();
        MideaSharePreference preferences = MideaSharePreference.getInstance(RuntimeEnvironment.getApplication());
        // The switch starts off, so the later waits show a real change rather than a leftover
        // value.
        assertFalse(L.logCloudSwitch);

        setDebugEnable("true");
        // Recreated because the switch is picked up when Home starts. The preference set above has
        // no effect until then.
        home.recreate();
        AppRunSupport.await(() -> L.logCloudSwitch);
        assertEquals("true", preferences.get("logCloudSwitch"));

        setDebugEnable("false");
        home.recreate();
        AppRunSupport.await(() -> !L.logCloudSwitch);
        // Turning the switch off clears the stored value, which may read back as null or as an
        // empty string.
        assertTrue(preferences.get("logCloudSwitch") == null || preferences.get("logCloudSwitch").isEmpty());
    }
}
