/*
 * Runs BusinessApi against a fresh cloud server and its appliances for each test. setUp starts the
 * servers, sets up the SDK, logs in and loads the device list. Every callback in this class
 * appends to results, and await(n) blocks until n results exist and returns the nth. The device
 * list is result 1, so a test's first call is answered as result 2, the next as 3, and so on.
 * tearDown restores the time zone, releases the DeviceManager, stops both servers and resets the
 * SDK, so the next test starts without earlier state.
 */
package com.branoro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.model.Elec;
import com.branoro.api.response.AddDeviceAppointResponse;
import com.branoro.api.response.GetAppointListResponse;
import com.branoro.api.response.GetSleepCurveStatusResponse;
import com.branoro.api.response.QueryElecResponse;
import com.branoro.api.response.StartAppointResponse;
import com.branoro.api.shareperference.MideaSharePreference;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.iot.sdk.DeviceManager;
import com.branoro.iot.sdk.SdkTestSupport;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * BusinessApi as the screens call it, after a login and the device list the home screen loads:
 * device frames go through TransportManager and the SDK to the appliance stand-in, cloud features
 * through app2base/data/transmit to the cloud stand-in's services.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessApiTest {
    ApplianceCloudServer cloud;
    /**
     * A single ordered record of every callback's outcome, where the index is the order of
     * arrival; await reads it by position.
     */
    final List<Object> results = new ArrayList<>();
    /**
     * Device ids keyed by device type string, for example "0xAC"; a later device of the same type
     * replaces the earlier one.
     */
    final Map<String, ApplianceInfo> devices = new HashMap<>();
    final BusinessApi api = BusinessApi.getInstance();
    TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // The default zone is saved, since one test changes it and tearDown puts it back.
        zone = TimeZone.getDefault();
        // Port 0 lets the server take any free port.
        cloud = new ApplianceCloudServer(0, SdkTestSupport.APP_KEY);
        cloud.start();
        cloud.appliances.start();
        SdkTestSupport.initSdk(cloud);
        SdkTestSupport.login();
        MSmartSDKHelper.getUserDeviceManager().getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> list) {
                for (Bundle device : list) {
                    ApplianceInfo info = new ApplianceInfo();
                    // Only the device id is copied; BusinessApi finds the device by that id.
                    info.setApplianceId(device.getString("deviceID"));
                    devices.put(device.getString("deviceType"), info);
                }
                // The whole list is recorded as result 1; an error is recorded in its place, in
                // which case the devices map stays empty.
                results.add(list);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                results.add(error);
            }
        }, true);
        await(1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        DeviceManager.getInstance().release();
        cloud.appliances.stop();
        cloud.stop();
        SdkTestSupport.reset();
    }

    /** Waits for the nth result and takes it. */
    Object await(int count) throws InterruptedException {
        // Blocks until at least count results have arrived, then returns the one at position
        // count, counting from 1.
        SdkTestSupport.await(() -> results.size() >= count);
        return results.get(count - 1);
    }

    ApplianceInfo airConditioner() {
        return devices.get("0xAC");
    }

    /**
     * Shared handler for frame replies: a decoded device state or an error message is appended as
     * the next result.
     */
    final CommandC0Response status = new CommandC0Response() {
        @Override
        public void notifyData(DeviceBean data) {
            results.add(data);
        }

        @Override
        public void notifyErrorData(BaseMessage message, DeviceBean data) {
            results.add(message);
        }
    };

    @Test
    public void controlThenStatusQueryShowsTheChange() throws InterruptedException {
        // Starts from BusinessApi's status object and changes only mode, set temperature and fan
        // speed.
        DeviceStatus wanted = BusinessApi.getDeviceStatus();
        wanted.mode = 3;
        wanted.setTemperature = 27;
        wanted.fanSpeed = 40;
        // as the air conditioner screen builds the 0x40 control
        FactoryDataBody control = FactoryDataBody.cmdRequest((byte) 0xac);
        control.updateProtocol((byte) 3);
        control.setDataBodyStatus(wanted);

        // Sends the 0x40 control frame; its reply is result 2.
        api.transportCmd40(control.toBytes(), airConditioner(), status, (byte) 0xAC);
        await(2);
        api.transportCmd41(airConditioner(), status, (byte) 0xAC);
        // The 0x41 status query is answered as result 3; if an error message arrives instead, the
        // cast to DeviceStatus throws.
        DeviceStatus queried = (DeviceStatus) await(3);

        assertEquals(1, queried.powerStatus);
        assertEquals(3, queried.mode);
        assertEquals(27f, queried.setTemperature, 0f);
        assertEquals(40, queried.fanSpeed);
    }

    @Test
    public void capabilityQueryGivesTheAirConditionersFunctions() throws InterruptedException {
        api.queryAcB5(airConditioner(), MideaSharePreference.getInstance(RuntimeEnvironment.getApplication()),
                new QueryDeviceInfoResponse() {
                    @Override
                    public void notifyData(int code, DeviceBean status, DeviceBean functions) {
                        // On code 0 the function set is recorded; otherwise the numeric code is,
                        // and the cast below fails.
                        results.add(code == 0 ? functions : code);
                    }

                    @Override
                    public void notifyErrorData(BaseMessage message, DeviceBean status, DeviceBean functions) {
                        results.add(message);
                    }
                });

        CmdB5 functions = (CmdB5) await(2);
        // The air conditioner reports no-wind-feel, self-clean and vertical swing, but not
        // horizontal swing.
        assertTrue(functions.hasNoWindFeel);
        assertTrue(functions.hasSelfClean);
        assertTrue(functions.hasVerticalWind);
        assertFalse(functions.hasHorizontalWind);
    }

    @Test
    public void sleepCurveSavedIsReadBackAndStarts() throws InterruptedException {
        // A type 4 curve in mode 2, starting at 26 and ending at 24 in its last value.
        CurveSleep curve = new CurveSleep();
        curve.setCurveType("4");
        curve.setCurveMode(2);
        curve.setValue0(26);
        curve.setValue9(24);
        String id = airConditioner().getApplianceId();
        GetSleepCurveStatusResponse read = new GetSleepCurveStatusResponse() {
            @Override
            public void receiveData(BaseMessage message, CurveSleep[] curves) {
                results.add(curves);
            }
        };

        // Each call waits for its own result, so the save, read, start and second read run in that
        // order.
        api.updateSleepCurve(id, curve, results::add);
        await(2);
        api.getSleepCurveStatus(id, 2, read);
        CurveSleep[] saved = (CurveSleep[]) await(3);
        // Starts the curve exactly as it was read back, from index 3 of the list.
        api.startSleepCurve(id, saved[3], results::add);
        await(4);
        api.getSleepCurveStatus(id, 2, read);
        CurveSleep[] started = (CurveSleep[]) await(5);

        // The read returns four curves, and the saved one is at index 3 with its values unchanged.
        assertEquals(4, saved.length);
        assertEquals(26, saved[3].getValue0());
        assertEquals(24, saved[3].getValue9());
        assertEquals(2, saved[3].getCurveMode());
        // After starting, that curve reads back with status 2.
        assertEquals(2, started[3].getCurveStatus());
    }

    @Test
    public void appointmentAddedIsListedOnceInLocalTimeAndStops() throws InterruptedException {
        // A zone offset from UTC, so the check that the appointment time comes back as 07:30 also
        // tests the conversion to local time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        DeviceAppoint appoint = new DeviceAppoint();
        appoint.setApplianceId(airConditioner().getApplianceId());
        appoint.setDeviceType(1);
        // The week days and the time are compared exactly as sent, once the list comes back.
        appoint.setWeek("135");
        appoint.setTime("07:30");
        appoint.setSwitcher(true);
        appoint.setStatus(true);
        appoint.setStart(true);
        GetAppointListResponse list = new GetAppointListResponse() {
            @Override
            public void receiveData(BaseMessage message, List<DeviceAppoint> appoints) {
                results.add(appoints);
            }
        };

        api.addDeviceAppoint(appoint, new AddDeviceAppointResponse() {
            @Override
            public void receiveData(BaseMessage message, String applianceAppointId) {
                results.add(applianceAppointId);
            }
        });
        // The add is answered with the new appointment's id.
        String appointId = (String) await(2);
        api.getAppointList(airConditioner().getApplianceId(), list);
        List<DeviceAppoint> listed = (List<DeviceAppoint>) await(3);
        api.stopAppoint(appointId, new StartAppointResponse() {
            @Override
            public void receiveData(BaseMessage message) {
                results.add(message);
            }
        });
        // Stopping the appointment is answered with code 0.
        assertEquals(0, ((BaseMessage) await(4)).getCode());
        api.getAppointList(airConditioner().getApplianceId(), list);
        List<DeviceAppoint> afterStop = (List<DeviceAppoint>) await(5);

        // Five results in all (device list, add, list, stop, list) show that no callback ran
        // twice.
        assertEquals(5, results.size());
        assertEquals(1, listed.size());
        assertEquals(appointId, listed.get(0).getApplianceAppointId());
        assertEquals("07:30", listed.get(0).getTime());
        assertEquals("135", listed.get(0).getWeek());
        assertTrue(listed.get(0).isStatus());
        // After the stop, the same appointment is still listed but its status is off.
        assertFalse(afterStop.get(0).isStatus());
    }

    /**
     * Handler for energy queries: the message goes to the caller's list, and the figures, or "no
     * figures" when there are none, go to results.
     */
    QueryElecResponse elec(List<BaseMessage> messages) {
        return new QueryElecResponse() {
            @Override
            public void receiveData(BaseMessage message, Elec elec) {
                messages.add(message);
                results.add(elec == null ? "no figures" : elec);
            }
        };
    }

    @Test
    public void energyQueryGivesTheMetersFigures() throws InterruptedException {
        // The query names the first day of the current month.
        String month = new SimpleDateFormat("yyyy-MM-01", Locale.US).format(new Date());
        List<BaseMessage> messages = new ArrayList<>();

        api.energyQuery(airConditioner().getApplianceId(), 2, month, elec(messages));
        Elec elec = (Elec) await(2);

        // The expected total is the appliance's energy counter divided by 10000; for example, a
        // counter of 123456 gives 12.3456.
        double meter = cloud.appliances.appliances.get(airConditioner().getApplianceId()).energy / 10000.0;
        assertEquals(meter, elec.getTotalValue(), 1e-9);
        assertEquals(1, elec.getCells().size());
        // One cell, keyed by today's day of the month; on the 7th, for example, dateKey is 7.
        assertEquals(Integer.parseInt(new SimpleDateFormat("d", Locale.US).format(new Date())),
                elec.getCells().get(0).getDateKey());
        assertEquals(meter, elec.getCells().get(0).getElecValue(), 1e-9);
    }

    @Test
    public void refusedQueryReachesTheErrorBranchWithTheCloudsCode() throws InterruptedException {
        List<BaseMessage> messages = new ArrayList<>();

        // energy figures are for inverter air conditioners only: the dehumidifier is refused
        api.energyQuery(devices.get("0xA1").getApplianceId(), 2, "2024-03-01", elec(messages));

        // A refused query still calls back, with no figures.
        assertEquals("no figures", await(2));
        // The error code from the cloud reaches the caller as -1.
        assertEquals(-1, messages.get(0).getCode());
    }
}
