/*
 * Exercises the account flows through the real screens under Robolectric, against the cloud server
 * AppRunSupport starts once for the class and stops after it. The helpers chain together: signUp
 * passes the terms and reaches the verification page, openMail fetches the newest mailed link over
 * HTTP, signIn fills and submits the form, and next drains started intents until the wanted screen
 * appears and builds it. Tests then check the cloud's records through
 * AppRunSupport.cloud.accounts, along with toasts, dialogs and the static Content.userInfo. The
 * cloud lives for the whole class, so each test that creates an account uses its own email.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.air.ui.activity.AccountVerifyActivity;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.ResetPasswordActivity;
import com.branoro.air.ui.activity.RetrievePasswordActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.activity.gdpr.GdprActivity;
import com.branoro.air.ui.security.SecurityActivity;
import com.branoro.air.ui.service.PollingService;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cons.Content;
import com.branoro.fcm.MyFirebaseMessagingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * The account jobs from the screens a user starts them on, against the cloud stand-in: sign up, forgot password, sign
 * out, being signed out by the cloud, change password, delete account, the profile and the terms after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class AccountTest {
    /**
     * Every account made by signUp gets this password. signInAsNewUser and the password-change
     * test rely on it.
     */
    static final String PASSWORD = "secret12";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    /**
     * Only fills the form and clicks; the answer arrives asynchronously, so callers follow with
     * next or await.
     */
    static LoginActivity signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sign_in).performClick();
        return login;
    }

    /** Waits for the app to start the screen and starts it, passing over the others it started (Home's tips). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda record the match, because locals it captures must be
        // effectively final.
        Intent[] found = new Intent[1];
        AppRunSupport.await(() -> {
            // Each poll consumes started intents, and those for other screens or with no component
            // are dropped for good. The loop stops at the first match or when none are left.
            for (Intent started; found[0] == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        // Built from the app's own intent, so the screen sees the extras the app passed.
        return (T) AppRunSupport.start(found[0]);
    }

    /** Signs up on the sign-in page: the terms first, then the new account and the page asking to check the mail. */
    static LoginActivity signUp(String email) throws InterruptedException {
        LoginActivity login = AppRunSupport.launchToSignIn();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        // Sign-up opens the terms first. The screens are built separately, so the terms result is
        // handed back to the sign-in page by hand with receiveResult.
        login.findViewById(R.id.login_sign_up).performClick();
        GdprActivity terms = next(GdprActivity.class);
        terms.findViewById(R.id.btn_accept_privacy).performClick();
        shadowOf(login).receiveResult(terms.getIntent(), shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        AccountVerifyActivity verify = next(AccountVerifyActivity.class);
        // The verification page must show the address that was just signed up.
        assertEquals(email, ((TextView) verify.findViewById(R.id.email_txt)).getText().toString());
        return login;
    }

    /** Opens the last link the stand-in mailed to the address, as its reader does. */
    static void openMail(String email) throws IOException {
        // The cloud keeps each address's mailed links in order, so the last one is the newest.
        // With no mail for the address, links is null and this throws.
        List<String> links = AppRunSupport.cloud.accounts.mails.get(email);
        HttpURLConnection link = (HttpURLConnection) new URL(links.get(links.size() - 1)).openConnection();
        // The link must answer 200, and reading it is what acts on it.
        assertEquals(200, link.getResponseCode());
        link.getInputStream().close();
    }

    /**
     * A fresh account end to end: sign up, open the mailed link, sign in, and wait for Home.
     */
    static HomeActivity signInAsNewUser(String email) throws Exception {
        LoginActivity login = signUp(email);
        openMail(email);
        signIn(login, email, PASSWORD);
        return next(HomeActivity.class);
    }

    static HomeActivity signInAsDemo() throws InterruptedException {
        signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        return next(HomeActivity.class);
    }

    static View meTab(HomeActivity home) {
        home.findViewById(R.id.layout_me).performClick();
        // Idling the main looper commits the tab switch, so meFragment has a view to return.
        shadowOf(Looper.getMainLooper()).idle();
        return home.meFragment.getView();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpThenSignInAsTheNewUserWhoAcceptsTheTerms() throws Exception {
        LoginActivity login = signUp("new.user@example.com");
        // Until the link in the mail is opened the cloud refuses the sign-in and the page asks again to check the mail.
        signIn(login, "new.user@example.com", PASSWORD);
        next(AccountVerifyActivity.class);
        openMail("new.user@example.com");
        signIn(login, "new.user@example.com", PASSWORD);
        next(HomeActivity.class);
        // The new account has not agreed to the terms yet: they are asked for after sign-in.
        GdprActivity terms = next(GdprActivity.class);
        // The extra is true here, which marks this terms page as the one shown after sign-in
        // rather than the one before sign-up.
        assertTrue(terms.getIntent().getBooleanExtra(GdprActivity.HAS_LOGIN_KEY, false));
        terms.findViewById(R.id.btn_accept_privacy).performClick();
        AppRunSupport.await(terms::isFinishing);
    }

    @Test
    public void rejectingTheTermsAfterSignInSignsOut() throws Exception {
        signInAsNewUser("no.terms@example.com");
        // Rejecting sends the user back to sign-in with the email kept and the password cleared.
        next(GdprActivity.class).findViewById(R.id.btn_reject_privacy).performClick();
        LoginActivity login = next(LoginActivity.class);
        assertEquals("no.terms@example.com", text(login, R.id.login_email));
        assertEquals("", text(login, R.id.login_password));
    }

    @Test
    public void forgotPasswordWithAnEmptyEmailSendsNothingThenMailsTheResetLink() throws Exception {
        AppRunSupport.launchToSignIn().findViewById(R.id.login_forgot_password).performClick();
        RetrievePasswordActivity retrieve = next(RetrievePasswordActivity.class);
        retrieve.findViewById(R.id.resend_active_email).performClick();
        // An empty email is stopped with a toast, and no mail reaches the cloud; a null list means
        // nothing was sent.
        assertEquals(retrieve.getString(R.string.Emailaccountcannotbeempty), ShadowToast.getTextOfLatestToast());
        assertNull(AppRunSupport.cloud.accounts.mails.get(ApplianceCloudServer.DEMO_ACCOUNT));

        ((EditText) retrieve.findViewById(R.id.findemail)).setText(ApplianceCloudServer.DEMO_ACCOUNT);
        retrieve.findViewById(R.id.resend_active_email).performClick();
        next(LoginActivity.class);
        // Exactly one mail, so the blank attempt added none.
        assertEquals(1, AppRunSupport.cloud.accounts.mails.get(ApplianceCloudServer.DEMO_ACCOUNT).size());
    }

    @Test
    public void signOutFromTheMeTabReturnsToSignInWithTheEmailKept() throws Exception {
        HomeActivity home = signInAsDemo();
        meTab(home).findViewById(R.id.sign_out_parent).performClick();
        LoginActivity login = next(LoginActivity.class);
        assertEquals(ApplianceCloudServer.DEMO_ACCOUNT, text(login, R.id.login_email));
        assertEquals("", text(login, R.id.login_password));
        // Home is finished, so going back cannot return to it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSessionTheCloudEndedBringsTheUserBackToSignIn() throws Exception {
        HomeActivity home = signInAsDemo();
        // Home started the heartbeat service; it runs as Android would run it.
        Intent heartbeat;
        // Home may start other services first, so intents are drained until PollingService's. A
        // null would throw here.
        do {
            heartbeat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PollingService.class.getName().equals(heartbeat.getComponent().getClassName()));
        // The demo's sessions are ended in the cloud before the service runs, so its next call
        // finds the session gone.
        AppRunSupport.cloud.accounts.endSessions(ApplianceCloudServer.DEMO_ACCOUNT);
        // Built from Home's own intent, with one start command run as the system would.
        Robolectric.buildService(PollingService.class, heartbeat).create().startCommand(0, 1);
        next(LoginActivity.class);
        // The toast is the text StringUtils gives for code 3106.
        assertEquals(StringUtils.errorCodeToString(3106), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPushThatTheAccountSignedInElsewhereBringsTheUserBackToSignIn() throws Exception {
        HomeActivity home = signInAsDemo();
        Robolectric.buildService(PollingService.class).create();
        // The message carries the signed-in user's ID, so it is addressed to this account; from
        // marks it as coming from the cloud.
        Intent push = new Intent().putExtra("from", "cloud").putExtra("message", "user/login;"
                + MSmartSDKHelper.getUserManager().getUserID() + ";{\"tips\":\"Signed in on another phone\"};1");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        next(LoginActivity.class);
        // The toast is the text StringUtils gives for code 4099.
        assertEquals(StringUtils.errorCodeToString(4099), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void changePasswordThenSignInWithTheNewOne() throws Exception {
        // A fresh account is used, so the demo password the other tests sign in with is left
        // unchanged.
        meTab(signInAsNewUser("change@example.com")).findViewById(R.id.security_parent).performClick();
        next(SecurityActivity.class).findViewById(R.id.layout_password).performClick();
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.current_password)).setText(PASSWORD);
        ((EditText) reset.findViewById(R.id.new_password)).setText("changed34");
        ((EditText) reset.findViewById(R.id.confirm_password)).setText("changed34");
        reset.findViewById(R.id.ok_btn).performClick();
        // A successful change returns to sign-in, and the new password must reach Home.
        signIn(next(LoginActivity.class), "change@example.com", "changed34");
        next(HomeActivity.class);
    }

    @Test
    public void deleteAccountForgetsTheEmailAndTheCloudTheAccount() throws Exception {
        meTab(signInAsNewUser("leaving@example.com")).findViewById(R.id.security_parent).performClick();
        next(SecurityActivity.class).findViewById(R.id.layout_delete_account).performClick();
        // Deletion goes ahead only after the confirmation dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        LoginActivity login = next(LoginActivity.class);
        // The email field is cleared, whereas signing out keeps it.
        assertEquals("", text(login, R.id.login_email));
        signIn(login, "leaving@example.com", PASSWORD);
        // Signing in again with the deleted account must end in a toast starting with code 3102.
        AppRunSupport.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("[3102]"));
    }

    @Test
    public void profileNameAndPhotoGoToTheCloudAndComeBackAtTheNextSignIn() throws Exception {
        HomeActivity home = signInAsDemo();
        View me = meTab(home);
        me.findViewById(R.id.me_name_icon).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.message)).setText("Neighbour");
        name.findViewById(R.id.confirm_btn).performClick();
        // The name changes on the Me tab only after the cloud has answered, so it is awaited.
        AppRunSupport.await(() -> "Neighbour".equals(((TextView) me.findViewById(R.id.me_name_txt)).getText().toString()));

        // Granted beforehand so the app need not ask for these before the photo choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        me.findViewById(R.id.head_icon).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        // Rows in the sheet are matched by their from_Photo text rather than by position.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (((TextView) sheet.getChildAt(i)).getText().equals(home.getString(R.string.from_Photo))) {
                sheet.getChildAt(i).performClick();
            }
        }
        // The gallery pick is answered by hand, with a file in the cache directory as the chosen
        // photo.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        File photo = new File(home.getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), "a photo from the gallery".getBytes());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is asynchronous: the profile URL is set once it completes, and fetching that
        // URL must return the same bytes.
        AppRunSupport.await(() -> Content.userInfo.getProfilePicUrl() != null);
        try (InputStream stored = new URL(Content.userInfo.getProfilePicUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.readAllBytes());
        }

        // After signing out and back in, both name and photo URL must come back from the cloud.
        String photoUrl = Content.userInfo.getProfilePicUrl();
        me.findViewById(R.id.sign_out_parent).performClick();
        signIn(next(LoginActivity.class), ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        TextView shown = meTab(next(HomeActivity.class)).findViewById(R.id.me_name_txt);
        assertEquals("Neighbour", shown.getText().toString());
        assertEquals(photoUrl, Content.userInfo.getProfilePicUrl());
    }
}
