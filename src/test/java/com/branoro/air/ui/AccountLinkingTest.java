/*
 * Drives account linking for a voice assistant under Robolectric, against the cloud server
 * AppRunSupport starts once for the class and stops after it. A link intent aimed at
 * AppAlexaActivity is started, and agree ticks and accepts the terms, waits for the screen to
 * finish and returns the VIEW intent it fired. The first test signs in beforehand. The second
 * starts signed out, follows the detour through LoginActivity and Home, then picks Home's re-sent
 * link out of the started intents and runs it again.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.alexa.AppAlexaActivity;
import com.branoro.air.ui.tools.AppStatusManager;
import com.branoro.cloud.ApplianceCloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Linking the account with a voice assistant: its link opens the consent screen, which answers with the cloud's
 * authorization code in the assistant's redirect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class AccountLinkingTest {

    /**
     * The redirect must echo state s42 and start with redirect_uri, which the first test checks as
     * a prefix.
     */
    static final String LINK = "https://link.example/alexa?client_id=alexa-skill&response_type=code&state=s42"
            + "&scope=profile&redirect_uri=https://alexa.example/link";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    static Intent alexaLink() {
        // setClass pins the intent to the consent screen, so AppRunSupport.start can build it from
        // the component's class name.
        return new Intent("com.branoro.appAlexa-action", Uri.parse(LINK))
                .setClass(RuntimeEnvironment.getApplication(), AppAlexaActivity.class);
    }

    /** Ticks the terms and agrees; the redirect the screen opens. */
    static Uri agree(Activity consent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("I have read and agree to Terms of service", ((TextView) consent.findViewById(R.id.tv_policy)).getText().toString());
        // The terms row is clicked before the agree button, ticking the terms that agreeing needs.
        consent.findViewById(R.id.ll_policy).performClick();
        consent.findViewById(R.id.btn_agree).performClick();
        // The redirect is read only after the screen finishes; await gets there by running the
        // main looper.
        AppRunSupport.await(consent::isFinishing);
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        return redirect.getData();
    }

    @Test
    public void alexasLinkAnswersWithTheCloudsAuthCodeInItsRedirect() throws Exception {
        // Signing in first lets the consent screen answer at once instead of sending the user to
        // sign-in.
        MessageCentreTest.signInToHome();
        Uri redirect = agree(AppRunSupport.start(alexaLink()));
        assertTrue(redirect.toString(), redirect.toString().startsWith("https://alexa.example/link?state=s42&source=app&"));
        assertTrue(redirect.getQueryParameter("code"), redirect.getQueryParameter("code").matches("[0-9a-f]{32}"));
    }

    /** Not signed in: the link leads to sign-in, and Home brings the consent screen back for the same link. */
    @Test
    public void alexasLinkWhenSignedOutComesBackAfterSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the status value that AppStartTest sees after the splash screen runs, so the screen
        // is not sent back to the launcher as in the -1 case. Nobody is signed in.
        AppStatusManager.getInstance().setAppStatus(2);
        // Signed out, the link screen finishes at once and starts sign-in.
        assertTrue(AppRunSupport.start(alexaLink()).isFinishing());
        Activity login = AppRunSupport.next();
        assertTrue(login instanceof LoginActivity);
        AppStartTest.signIn((LoginActivity) login, ApplianceCloudServer.DEMO_PASSWORD);
        assertTrue(AppRunSupport.next() instanceof HomeActivity);

        Intent again;
        // Home may start other screens first, so intents are drained until the one with the link
        // action appears. If none comes, the loop throws on a null intent.
        do {
            again = shadowOf(app).getNextStartedActivity();
        } while (!"com.branoro.appAlexa-action".equals(again.getAction()));
        // Resolved to a component so that start, which reads the component's class name, can build
        // the screen.
        again.setComponent(again.resolveActivity(app.getPackageManager()));
        Uri redirect = agree(AppRunSupport.start(again));
        // The original state comes back, so the same link survived the sign-in detour.
        assertEquals("s42", redirect.getQueryParameter("state"));
        assertTrue(redirect.toString(), redirect.getQueryParameter("code").matches("[0-9a-f]{32}"));
    }
}
