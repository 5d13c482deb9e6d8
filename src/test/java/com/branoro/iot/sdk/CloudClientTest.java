/*
 * Drives the SDK's account and appliance calls over HTTP against an ApplianceCloudServer that is
 * started fresh for each test and stopped after it. The login helper performs the two-step login,
 * then stores the session id, user id, session key and data IV in the SdkConfig singleton. Later
 * calls such as the device list and user info depend on those values. Refusals come back as
 * ApiResponse objects whose flags carry the server's reason constant, with code -104 for the wrong
 * password and for the bad signature. Most calls pass a null listener and read getResult at once,
 * while the listener test waits for delivery on the main looper.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.iot.sdk.access.cloud.response.UserDeviceListResult;
import com.branoro.iot.sdk.access.cloud.response.UserInfoResult;
import com.branoro.iot.sdk.access.cloud.response.UserLoginIDResult;
import com.branoro.iot.sdk.access.cloud.response.UserLoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's cloud client (AccountApi, ApplianceApi over ApiCall) against the appliance cloud
 * stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
    static final String APP_KEY = SdkTestSupport.APP_KEY;

    ApplianceCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // The server is built with the same APP_KEY the login helper later uses to decrypt login
        // fields, and it is started before SdkTestSupport.initSdk receives it.
        cloud = new ApplianceCloudServer(0, APP_KEY);
        cloud.start();
        SdkTestSupport.initSdk(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
        SdkTestSupport.reset();
    }

    /** Login id, then the password login; keeps the session as UserManagerImpl does. */
    static ApiResponse<UserLoginResult> login(String account, String password) {
        AccountApi api = new AccountApi();
        // The login id from this first call is what accountLogin needs; getResult is read right
        // after execute(null), so with no listener the call has finished when it returns.
        ApiResponse<UserLoginIDResult> id = api.getLoginId(account).execute(null).getResult();
        assertTrue(id.toString(), id.isSuccess());
        ApiResponse<UserLoginResult> login = api.accountLogin(account, password, id.getData().loginId, null)
                .execute(null).getResult();
        if (login.isSuccess()) {
            SdkConfig config = SdkConfig.getInstance();
            config.setSessionId(login.getData().sessionId);
            config.setUserId(login.getData().userId);
            // accessToken and randomData arrive encrypted with the app key; their plain values
            // become the session key and data IV that decrypt fields such as the device serial
            // numbers below.
            config.setSessionKey(CryptoUtils.decryptAesWithKey(login.getData().accessToken, APP_KEY));
            config.setDataIv(CryptoUtils.decryptAesWithKey(login.getData().randomData, APP_KEY));
        }
        return login;
    }

    @Test
    public void demoLoginReturnsSessionAndUserId() {
        ApiResponse<UserLoginResult> login = login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);

        assertTrue(login.toString(), login.isSuccess());
        assertFalse(login.getData().sessionId.isEmpty());
        assertFalse(login.getData().userId.isEmpty());
        assertEquals(16, SdkConfig.getInstance().getSessionKey().length());
    }

    @Test
    public void refusalsMapToServerErrorWithItsCode() {
        ApiResponse<UserLoginResult> wrong = login(ApplianceCloudServer.DEMO_ACCOUNT, "not-the-password");
        // A wrong password gives code -104 with ERROR_PASSWORD in the flags, and
        // ErrorMessageMapper turns that response into error code 8196.
        assertEquals(-104, wrong.getCode());
        assertEquals(ApplianceCloudServer.ERROR_PASSWORD, wrong.getFlags());
        assertEquals(8196, ErrorMessageMapper.toErrorMessage(wrong).getErrorCode());

        JsonResponse<UserLoginIDResult> parser = new JsonResponse<>(UserLoginIDResult.class);
        ApiRequest unsigned = new AccountApi().loginIdRequest(ApplianceCloudServer.DEMO_ACCOUNT);
        // ApiCall.send posts the request as built, without RequestFactory.signRequest, so the
        // server refuses it with ERROR_SIGN.
        ApiResponse<UserLoginIDResult> refused = ApiCall.send(unsigned, parser, "POST", null, null);
        assertEquals(ApplianceCloudServer.ERROR_SIGN, refused.getFlags());

        // Signing with a key the server does not hold is refused the same way as no signature,
        // here also with code -104.
        ApiRequest badlySigned = RequestFactory.signRequest(
                new AccountApi().loginIdRequest(ApplianceCloudServer.DEMO_ACCOUNT), "another-app-key", null);
        refused = ApiCall.send(badlySigned, parser, "POST", null, null);
        assertEquals(-104, refused.getCode());
        assertEquals(ApplianceCloudServer.ERROR_SIGN, refused.getFlags());
    }

    @Test
    public void deviceListComesBackAsBeans() {
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);

        ApiResponse<UserDeviceListResult> list = new ApplianceApi().getUserDeviceList().execute(null).getResult();

        assertTrue(list.toString(), list.isSuccess());
        List<String> types = new ArrayList<>();
        for (UserDeviceListResult.Device device : list.getData().list) {
            types.add(device.type);
            assertEquals("1", device.onlineStatus);
            // Serial numbers arrive encrypted with the session key and IV stored by login; the
            // plain text contains the type without its 0x prefix, for example AC for 0xAC.
            String sn = CryptoUtils.decryptAes(device.sn, SdkConfig.getInstance().getSessionKey(),
                    SdkConfig.getInstance().getDataIv());
            assertTrue(sn, sn.contains(device.type.substring(2)));
        }
        // The list keeps the order the server sent.
        assertEquals(Arrays.asList("0xAC", "0xA1", "0xC3"), types);
    }

    @Test
    public void registerThenLoginAsNewUser() {
        ApiResponse<Void> register = new AccountApi().emailRegister("new@example.com", "New", "secret99")
                .execute(null).getResult();
        assertTrue(register.toString(), register.isSuccess());
        // Registering the same email again is refused with ERROR_ACCOUNT_EXISTS.
        assertEquals(ApplianceCloudServer.ERROR_ACCOUNT_EXISTS, new AccountApi()
                .emailRegister("new@example.com", "New", "secret99").execute(null).getResult().getFlags());

        ApiResponse<UserLoginResult> login = login("new@example.com", "secret99");
        assertTrue(login.toString(), login.isSuccess());

        // getUserInfo answers for the session the login helper stored, so its id matches the
        // login's userId.
        ApiResponse<UserInfoResult> info = new AccountApi().getUserInfo().execute(null).getResult();
        assertEquals("New", info.getData().nickname);
        assertEquals(login.getData().userId, info.getData().id);
    }

    @Test
    public void logoutEndsTheSession() {
        login(ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        assertTrue(new AccountApi().updateSession().execute(null).getResult().isSuccess());

        assertTrue(new AccountApi().logout().execute(null).getResult().isSuccess());

        // After logout the stored session is refused with ERROR_SESSION.
        ApiResponse<Void> after = new AccountApi().updateSession().execute(null).getResult();
        assertEquals(ApplianceCloudServer.ERROR_SESSION, after.getFlags());
    }

    @Test
    public void listenerGetsTheRefusalOnTheMainThread() throws InterruptedException {
        final List<ApiResponse<Void>> failures = new ArrayList<>();
        // No login happens in this test, so the call has no session and is refused.
        new AccountApi().updatePushToken("token").execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                failures.add(response);
            }
        });

        // The listener is called through the main looper, which Robolectric runs only when told to
        // idle; the loop polls up to 100 rounds of 50 ms, about 5 seconds, and get(0) fails if
        // nothing arrived.
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ApplianceCloudServer.ERROR_SESSION, failures.get(0).getFlags());
    }

    @Test
    public void bareHostMeansHttps() {
        com.branoro.iot.sdk.openapi.MSmartSDK.getInstance().setServerHost("cloud.example.com");
        String url = new AccountApi().loginIdRequest(ApplianceCloudServer.DEMO_ACCOUNT).getUrl();
        assertTrue(url, url.startsWith("https://cloud.example.com/v1/"));
    }
}
