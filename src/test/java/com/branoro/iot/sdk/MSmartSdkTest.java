/*
 * Drives MSmartSDK end to end against an ApplianceCloudServer and the ApplianceServer it holds:
 * setUp starts the cloud, then the appliances, then initialises the SDK, and tearDown undoes this
 * in reverse after releasing the DeviceManager singleton. Most tests log in through SdkTestSupport
 * first, then reach the appliances through the SDK's managers or push a message into it. Callbacks
 * write into the shared results list, which the helpers clear before each request and then read
 * from index 0.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cloud.ApplianceServer;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device SDK as the app drives it: MSmartSDK started on the cloud and appliance stand-ins, a
 * login through the user manager, then data to the air conditioner over the local network or the
 * cloud's relay, and pushes to the SDK's listeners. Discovery goes to 127.0.0.1 (sdk.lan.broadcast,
 * set for the tests in the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class MSmartSdkTest {
    /**
     * Built anew in each setUp; its appliances field is the ApplianceServer whose state the tests
     * read back.
     */
    ApplianceCloudServer cloud;
    /**
     * Holds whatever a callback delivers, a reply or an MSmartErrorMessage, so a waiting test ends
     * on failure as well as on success.
     */
    final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The same app key later forms part of the AES key for the status push test.
        cloud = new ApplianceCloudServer(0, SdkTestSupport.APP_KEY);
        cloud.start();
        cloud.appliances.start();
        SdkTestSupport.initSdk(cloud);
    }

    @After
    public void tearDown() {
        // DeviceManager is reached through getInstance, so its device links would outlive this
        // test unless released here.
        DeviceManager.getInstance().release();
        // Stopping the appliances waits for the discovery thread to leave, which frees port 6445
        // for the next setUp to bind again.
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

    void login() throws InterruptedException {
        SdkTestSupport.login();
    }

    /** The air conditioner from the account's device list, as the device manager keeps it after login. */
    Bundle airConditioner() throws InterruptedException {
        results.clear();
        deviceManager().getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> devices) {
                results.addAll(devices);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        }, false);
        SdkTestSupport.await(() -> !results.isEmpty());
        for (Object device : results) {
            // The account's list can hold other appliance types, so only the entry whose
            // deviceType is 0xAC is returned.
            if (device instanceof Bundle && "0xAC".equals(((Bundle) device).getString("deviceType"))) {
                return (Bundle) device;
            }
        }
        throw new AssertionError("no air conditioner in " + results);
    }

    /** Sends the frame with sendDeviceData and decodes the C0 status the appliance answers. */
    DeviceStatus send(String deviceId, byte[] frame) throws InterruptedException {
        results.clear();
        deviceManager().sendDeviceData(deviceId, frame, new MSmartDataCallback<byte[]>() {
            @Override
            public void onComplete(byte[] reply) {
                results.add(reply);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        });
        SdkTestSupport.await(() -> !results.isEmpty());
        // The message is the first result as text, so a failed send shows its MSmartErrorMessage
        // in the assertion.
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof byte[]);
        return (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 2).toObject((byte[]) results.get(0));
    }

    /**
     * Always switches the power on; the appliance server reads the request with Cmd40 and stores
     * mode, set temperature and fan speed, so control(3, 26, 40) is answered with a C0 status byte
     * of 3 << 5 | (26 - 16) = 0x6A and fan 40.
     */
    static byte[] control(int mode, float temperature, int fan) {
        DeviceStatus status = new DeviceStatus();
        status.powerStatus = 1;
        status.mode = (byte) mode;
        status.setTemperature = temperature;
        status.fanSpeed = (byte) fan;
        FactoryDataBody request = FactoryDataBody.cmdRequest((byte) 0xAC);
        request.setDataBodyStatus(status);
        return request.toBytes();
    }

    @Test
    public void deviceFoundOnTheLanAnswersOverTcp() throws InterruptedException {
        login();
        String device = airConditioner().getString("deviceID");
        // The SDK opens its TCP link only after discovery on the LAN, so this waits until that
        // link reports connected.
        SdkTestSupport.await(() -> {
            DeviceConnection connection = DeviceManager.getInstance().getConnectionById(device);
            return connection != null && connection.isConnected();
        });
        // no cloud to fall back on: the data has to go over the TCP link
        cloud.stop();

        DeviceStatus controlled = send(device, control(3, 26, 40));
        // The query changes nothing, so its reply shows the state that the control left behind.
        DeviceStatus queried = send(device, FactoryDataBody.queryRequest((byte) 0xAC).toBytes());

        assertEquals(1, controlled.powerStatus);
        assertEquals(3, queried.mode);
        assertEquals(26f, queried.setTemperature, 0f);
        assertEquals(40, queried.fanSpeed);
        // The appliance server's default indoor temperature of 25 goes out as 25 * 2 + 50 = 100,
        // which the status decodes back to 25.0.
        assertEquals(25.0, queried.indoor_temp, 0.001);

        // switched off, the appliance drops the link, and the device is no longer on the LAN
        cloud.appliances.stop();
        SdkTestSupport.await(() -> !DeviceManager.getInstance().getDeviceInfoById(device).isLanOnline());
    }

    @Test
    public void withoutLanLinkTheCloudRelaysToTheSameAppliance() throws InterruptedException {
        // the appliances are off the phone's network
        cloud.appliances.stop();
        login();
        String device = airConditioner().getString("deviceID");

        // The control's own reply is not checked; the query and the server state below confirm it.
        send(device, control(1, 22, 60));
        DeviceStatus queried = send(device, FactoryDataBody.queryRequest((byte) 0xAC).toBytes());

        // Reads the appliance server's state directly, proving the relayed control reached the
        // appliance and not only that the query echoed it.
        ApplianceServer.Appliance appliance = cloud.appliances.appliances.get(device);
        // Set because control always sends powerStatus 1.
        assertTrue(appliance.power);
        assertEquals(1, queried.mode);
        assertEquals(22f, queried.setTemperature, 0f);
        assertEquals(60, queried.fanSpeed);
    }

    @Test
    public void statusPushReachesTheRegisteredListener() throws InterruptedException {
        login();
        Bundle device = airConditioner();
        String deviceId = device.getString("deviceID");
        List<MSmartEvent> events = new ArrayList<>();
        // The listener only collects events; the wait below polls the list.
        MSmartSDK.getInstance().registerSDKEventListener(events::add);

        // the cloud's push of a status report: the appliance's frame as a list of byte values,
        // encrypted with the user id and the app key
        byte[] frame = LanFrame.create(new byte[]{(byte) 0xAA, 0x0B}, (short) 0x44, 0, deviceId, true, false).getBytes();
        StringBuilder values = new StringBuilder();
        // Appending a byte writes its signed decimal value, so the bytes 0x5A and 0xAA become
        // "90,-86".
        for (byte b : frame) {
            values.append(values.length() == 0 ? "" : ",").append(b);
        }
        String userId = SdkConfig.getInstance().getUserId();
        String content = "{\"applianceId\":\"" + deviceId + "\",\"msg\":\""
                + CryptoUtils.encryptAesWithKey(values.toString(), userId + SdkTestSupport.APP_KEY) + "\"}";
        // The fields are joined by semicolons, topic, user id, content and a trailing value, and
        // the content's quotes are escaped because it sits inside the outer JSON string.
        MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/status/report;" + userId + ";"
                + content.replace("\"", "\\\"") + ";1\"}");

        SdkTestSupport.await(() -> !events.isEmpty());
        assertEquals(4100, events.get(0).getEventCode());
        Bundle extra = events.get(0).getExtraData();
        // The event names the device by serial, matched against the one in the account's device
        // list.
        assertEquals(device.getString("deviceSN"), extra.getString("deviceSN"));
        assertEquals(0x0B, extra.getByteArray("data")[1]);
    }

    @Test
    public void dataForTheBaseServerReachesItsServiceUrl() throws InterruptedException {
        List<String> received = new ArrayList<>();
        // Registered before login; the cloud passes requests for this service URL to the handler,
        // which wraps the data it gets as the result.
        cloud.transmitHandlers.put("/test/echo", (userId, data) -> {
            received.add(userId + " " + data);
            return "{\"errCode\":\"0\",\"result\":" + data + "}";
        });
        login();

        deviceManager().sendDataToBaseServer("1001", "/test/echo", "{\"a\":1}", new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle reply) {
                results.add(reply);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        });

        SdkTestSupport.await(() -> !results.isEmpty());
        // The reply's data field carries the handler's JSON string unchanged.
        assertEquals("{\"errCode\":\"0\",\"result\":{\"a\":1}}", ((Bundle) results.get(0)).getString("data"));
        // A single list entry shows the handler ran exactly once, with the logged-in user's id and
        // the body as sent.
        assertEquals(Collections.singletonList(userManager().getUserID() + " {\"a\":1}"), received);
    }

    @Test
    public void requestWhileLoggedOutIsRefused() {
        // No login has happened in this test.
        userManager().getUserInfo(new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle info) {
                results.add(info);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        });

        // There is no wait here, so the test relies on onError having run before getUserInfo
        // returns; otherwise results would still be empty.
        assertEquals(4353, ((MSmartErrorMessage) results.get(0)).getErrorCode());
    }
}
