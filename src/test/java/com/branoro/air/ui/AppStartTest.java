/*
 * Checks how the app starts and signs in under Robolectric, against the cloud and appliance
 * servers that AppRunSupport starts once for the class. Tests launch from the launcher intent, go
 * through or skip the guide, sign in with the demo account, and check automatic sign-in on a later
 * start. Others start the splash and about screens out of order and check they finish. State from
 * the first launch carries into the next within a test, which the repeat launches rely on;
 * AppRunSupport builds each screen from the intent the app fires and runs the main looper while
 * waiting.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.branoro.air.ui.activity.AboutActivity;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.guide.GuideActivity;
import com.branoro.air.ui.splash.SplashActivity;
import com.branoro.air.ui.tools.AppStatusManager;
import com.branoro.cloud.ApplianceCloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The app's start and sign-in, from the launcher intent on a fresh install, against the cloud and appliance stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class AppStartTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    /**
     * Unlike AccountTest.signIn, the email is always the demo account.
     */
    static LoginActivity signIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(ApplianceCloudServer.DEMO_ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sign_in).performClick();
        return login;
    }

    /**
     * A fresh install shows the guide, whose last page leads on to sign in; the next start goes straight there.
     */
    @Test
    public void launcherShowsTheGuideOnceThenSignIn() throws Exception {
        AppRunSupport.launch();
        Activity guide = AppRunSupport.next();
        assertTrue(guide instanceof GuideActivity);
        ((ViewPager2) guide.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        guide.findViewById(R.id.next).performClick();
        assertTrue(AppRunSupport.next() instanceof LoginActivity);

        // On the second launch the guide is not shown again.
        AppRunSupport.launch();
        assertTrue(AppRunSupport.next() instanceof LoginActivity);
    }

    /**
     * The launcher tapped while the app runs brings it to the front: the splash screen closes and starts nothing.
     */
    @Test
    public void launcherBroughtToFrontStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the splash finishes at once and queues no screen.
        assertTrue(AppRunSupport.start(launcher.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void demoAccountSignsInToHomeWithItsDevicesAndStaysSignedIn() throws Exception {
        signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_PASSWORD);
        Activity home = AppRunSupport.next();
        assertTrue(home instanceof HomeActivity);
        // Device names arrive after sign-in, so they are awaited before the list is checked.
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("Air-to-water unit"));
        List<String> shown = AppRunSupport.texts(home);
        assertTrue(shown.toString(), shown.contains("Air conditioner") && shown.contains("Dehumidifier"));

        // The next start signs in again by itself.
        AppRunSupport.launch();
        // The later start passes through sign-in, which moves on to Home with no input.
        assertTrue(AppRunSupport.next() instanceof LoginActivity);
        assertTrue(AppRunSupport.next() instanceof HomeActivity);
    }

    /**
     * A screen the system recreates in a new process (the start never ran) sends the user back to the launcher.
     */
    @Test
    public void aScreenRecreatedInANewProcessRestartsFromTheLauncher() {
        // With status -1, creating AboutActivity makes it finish and start the splash screen.
        AppStatusManager.getInstance().setAppStatus(-1);
        Activity about = Robolectric.buildActivity(AboutActivity.class).create().get();
        assertTrue(about.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The splash started this way finishes too, and leaves the status at 2, the value
        // AccountLinkingTest sets.
        assertTrue(AppRunSupport.start(restart).isFinishing());
        assertEquals(2, AppStatusManager.getInstance().appStatus);
    }

    @Test
    public void wrongPasswordStaysOnSignInWithTheSdksMessage() throws Exception {
        LoginActivity login = signIn(AppRunSupport.launchToSignIn(), "not-the-password");
        // The sign-in answer arrives as a toast, so the test waits for one.
        AppRunSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast puts the code in brackets before the message.
        assertEquals("[3101]:Account or password error", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing new is started, so the user stays on sign-in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
