package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.BaseCaptureActivity;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.service.PollingService;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.fcm.MyFirebaseMessagingService;
import com.branoro.iot.sdk.CryptoUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Sharing a device by its QR code between the demo account (the owner) and a member. The two phones take turns on
 * this one: each signs in when it acts, and the screens it left open stay open; the pushes the cloud stand-in keeps
 * for an account reach the app through its Firebase messaging service, as they would reach that account's phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDeviceTest {
    static final String MEMBER_PASSWORD = "member1234";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
        // Each test uses its own member, so neither test finds a share the other one already asked
        // for or answered.
        AppRunSupport.cloud.addUser("accepted@example.com", CryptoUtils.sha(MEMBER_PASSWORD), "Accepted");
        AppRunSupport.cloud.addUser("refused@example.com", CryptoUtils.sha(MEMBER_PASSWORD), "Refused");
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    /**
     * Takes the next started screen as Home. A sign-in that lands elsewhere fails here with a
     * ClassCastException.
     */
    static HomeActivity signIn(LoginActivity login, String account, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.login_email)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sign_in).performClick();
        return (HomeActivity) AppRunSupport.next();
    }

    static LoginActivity signOut(HomeActivity home) throws InterruptedException {
        // Clears the started-activity queue after taking the sign-in screen, so screens the
        // previous account opened never come out of a later next().
        home.findViewById(R.id.layout_me).performClick();
        home.findViewById(R.id.sign_out_parent).performClick();
        LoginActivity login = (LoginActivity) AppRunSupport.next();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return login;
    }

    /** The Me tab's "Share device", as the owner or as a member. */
    static Activity share(HomeActivity home, int role) throws InterruptedException {
        // role is the view id of the chooser's option, R.id.tv_owner or R.id.tv_member. The first
        // next() is the chooser, the second is the screen for that role.
        home.findViewById(R.id.layout_me).performClick();
        home.findViewById(R.id.share_device_parent).performClick();
        AppRunSupport.next().findViewById(role).performClick();
        return AppRunSupport.next();
    }

    /** What the push service hands the phone signed in to the account. */
    static void deliverPushes(String account) {
        // Each push kept for the account is started as its own service command, in the order
        // takePushes returns them.
        Application app = RuntimeEnvironment.getApplication();
        for (String message : AppRunSupport.cloud.takePushes(account)) {
            Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "push").putExtra("message", message);
            Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        }
    }

    /**
     * Reads real pixels, which requires the class's NATIVE graphics mode. ZXing throws if the
     * image holds no readable code.
     */
    static String scan(ImageView code) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Looks only at the latest dialog. Null when there is no dialog or it has no view with that
     * id, so await can poll on it.
     */
    static String dialogText(int id) {
        TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The member scans the owner's code of the air conditioner and waits; the owner's phone is told and the owner
     * answers by the dialog's button; the member signs in again and is told the answer. Returns the member's Home.
     */
    static HomeActivity askAndAnswer(String member, int button, int toast, int answer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the scanner opens, so it does not stop to ask for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a phone on silent: the scanner does not beep
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // the owner's phone shows the air conditioner's code; Home started the service that hears the SDK's events
        HomeActivity home = signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        // Robolectric does not run a started service, so it is created here for the SDK's events
        // to be heard.
        Robolectric.buildService(PollingService.class).create();
        RecyclerView owned = share(home, R.id.tv_owner).findViewById(R.id.rv_owner_shared);
        // The first owned row is the air conditioner, as the name on the next screen confirms.
        owned.getChildAt(0).findViewById(R.id.ll_root).performClick();
        Activity ownersCode = AppRunSupport.next();
        assertEquals("Air conditioner", ((TextView) ownersCode.findViewById(R.id.tv_name)).getText().toString());
        String code = scan(ownersCode.findViewById(R.id.iv_qr_code));

        // the member's phone scans it and waits for the owner
        home = signIn(signOut(home), member, MEMBER_PASSWORD);
        BaseCaptureActivity scanner = (BaseCaptureActivity) share(home, R.id.tv_member);
        // The decoded text is fed straight to the scanner in place of a camera frame.
        scanner.onComplete(code, null);
        AppRunSupport.await(() -> app.getString(R.string.submitted_share_device_request).equals(dialogText(R.id.message)));

        // the owner's phone is told, on the code's page, and answers
        home = signIn(signOut(home), ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        deliverPushes(ApplianceCloudServer.DEMO_ACCOUNT);
        // The dialog reads the member's account, a space, then the request text.
        AppRunSupport.await(() -> (member + " " + app.getString(R.string.receive_share_request_content)).equals(dialogText(R.id.message)));
        // Accept is confirm_btn and refuse is cancel_btn, with the toast and the member's answer
        // to match.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppRunSupport.await(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));

        // the member's phone is told the answer on the scanner's page
        home = signIn(signOut(home), member, MEMBER_PASSWORD);
        deliverPushes(member);
        AppRunSupport.await(() -> app.getString(answer).equals(dialogText(R.id.title)));
        return home;
    }

    @Test
    public void memberAsksByTheOwnersCodeAndTheOwnerAcceptsPuttingTheDeviceInTheMembersList() throws Exception {
        HomeActivity home = askAndAnswer("accepted@example.com", R.id.confirm_btn, R.string.accept_share_device,
                R.string.accept_your_request_for_share_device);
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("Air conditioner"));
    }

    @Test
    public void theOwnerRefusingLeavesTheDeviceOutOfTheMembersList() throws Exception {
        HomeActivity home = askAndAnswer("refused@example.com", R.id.cancel_btn, R.string.refuse_share_device,
                R.string.refuse_your_request_for_share_device);
        // Home's next look at the device list
        List<ApplianceInfo> listed = App.getInstance().getDeviceInfos();
        // Compares by identity, so the wait ends only when Home replaces the list on its next
        // fetch. Comparing contents could not tell the old empty list from a new one.
        AppRunSupport.await(() -> App.getInstance().getDeviceInfos() != listed);
        assertTrue(App.getInstance().getDeviceInfos().isEmpty());
        assertFalse(AppRunSupport.texts(home).contains("Air conditioner"));
    }
}
