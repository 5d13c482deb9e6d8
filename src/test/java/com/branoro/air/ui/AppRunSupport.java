package com.branoro.air.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.guide.GuideActivity;
import com.branoro.cloud.ApplianceCloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a phone does: the cloud and appliance stand-ins on 127.0.0.1 with the app's host settings pointed at
 * them (App reads them as it starts), the launcher intent, and each screen the app starts built from the intent it
 * started it with.
 */
public final class AppRunSupport {
    /** The app's key (R.string.appKey), which the cloud stand-in checks every signature with. */
    static final String APP_KEY = "demo-app-key";

    static ApplianceCloudServer cloud;

    public static void startStandIns() throws IOException {
        // Port 0 lets the system pick a free port; getPort gives the one chosen.
        cloud = new ApplianceCloudServer(0, APP_KEY);
        cloud.start();
        cloud.appliances.start();
        String host = "http://127.0.0.1:" + cloud.getPort();
        System.setProperty("sdk.server.host", host);
        System.setProperty("app.host.cloud", host);
        System.setProperty("app.host.netutils", host);
        System.setProperty("app.host.search", host);
        System.setProperty("app.host.facebook", "stand-in@127.0.0.1:" + cloud.getPort());
    }

    public static void stopStandIns() {
        // Stopped in the reverse order of start.
        cloud.appliances.stop();
        cloud.stop();
    }

    /** Starts the app from its launcher intent, as the home screen does (screens started before are let go). */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Intents left from earlier starts are dropped, so next() returns a screen of this launch.
        shadowOf(app).clearNextStartedActivities();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app and skips the guide a fresh install shows: the sign-in page. */
    public static LoginActivity launchToSignIn() throws InterruptedException {
        launch();
        Activity screen = next();
        if (screen instanceof GuideActivity) {
            screen.findViewById(R.id.skip).performClick();
            screen = next();
        }
        assertTrue(screen.toString(), screen instanceof LoginActivity);
        return (LoginActivity) screen;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // Only explicit intents can be started here; an intent without a component fails with
            // a NullPointerException.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A screen class missing from the classpath fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the app starts, and starts it. */
    public static Activity next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued and get takes it, so each started screen is built once.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return start(intent);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (the SDK's answers arrive there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a wait that succeeds as time runs out still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts a screen shows: its visible text views and fields, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field counts with its hint.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            // A field may have no hint, so null is checked.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
