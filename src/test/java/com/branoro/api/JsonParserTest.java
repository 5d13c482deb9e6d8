/*
 * Checks that the api layer's JSON requests and its reply parsers agree. A request built by
 * JsonParser is wrapped in a server-style reply envelope (errCode, errMsg, result) and fed back
 * through the matching response class. That class parses it in DataReceive and hands a BaseMessage
 * plus the decoded data to its receiveData callback. Appointment times are shifted between the JVM
 * default time zone and server time by DateZoomTransformer. For that reason the appointment test
 * pins the default zone, and the @After method puts the original one back.
 */
package com.branoro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branoro.api.handler.DateZoomTransformer;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.api.model.Elec;
import com.branoro.api.response.AddDeviceAppointResponse;
import com.branoro.api.response.GetAppointListResponse;
import com.branoro.api.response.GetSleepCurveStatusResponse;
import com.branoro.api.response.QueryElecResponse;
import com.branoro.bean.BaseMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
    /**
     * Captured before any test changes the default, because TimeZone.setDefault is JVM-wide;
     * without restoring it, later tests in the same run would still see GMT+08:00 or GMT-05:30.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final JsonParser parser = JsonParser.getInstance();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void appointmentGoesOutInServerTimeAndIsListedInLocalTime() throws Exception {
        // Pinned so the conversion does not depend on the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        DeviceAppoint appoint = new DeviceAppoint();
        appoint.setApplianceId("17");
        appoint.setTime("01:30");
        appoint.setWeek("17");
        appoint.setSwitcher(true);
        appoint.setStatus(true);
        // addApplianceAppointRequest returns the request as a JSON string, with time and week
        // already converted to server time and the appliance id passed through unchanged.
        JSONObject sent = new JSONObject(parser.addApplianceAppointRequest(appoint, DateZoomTransformer.getInstance()));
        // Monday and Sunday 01:30 at UTC+8 are Sunday and Saturday 17:30 UTC.
        assertEquals("17:30", sent.getString("time"));
        // Each digit is one weekday; crossing midnight backwards moves 1 to 7 and 7 to 6, which
        // comes out as 67.
        assertEquals("67", sent.getString("week"));
        assertEquals("17", sent.getString("applianceId"));

        // The request carries no appointment id, so one is added before the object is reused as an
        // entry of the list reply.
        sent.put("applianceAppointId", "5");
        // Anonymous classes can only capture effectively final locals, so the callback stores its
        // arguments in array slots; the assertions below rely on DataReceive calling receiveData
        // before it returns.
        final Object[] got = new Object[2];
        new GetAppointListResponse() {
            @Override
            public void receiveData(BaseMessage baseMessage, List<DeviceAppoint> list) {
                got[0] = baseMessage;
                got[1] = list;
            }
        }.DataReceive("{\"errCode\":\"0\",\"errMsg\":\"\",\"result\":[" + sent + "]}");
        // errCode arrives as the string "0" and is read back as the number 0.
        assertEquals(0, ((BaseMessage) got[0]).getCode());
        DeviceAppoint listed = ((List<DeviceAppoint>) got[1]).get(0);
        assertEquals("5", listed.getApplianceAppointId());
        // The list parser converts server time back to the default zone, so 17:30 and 67 return to
        // 01:30 and 17.
        assertEquals("01:30", listed.getTime());
        assertEquals("17", listed.getWeek());
        assertEquals(true, listed.isSwitcher());

        // West of the server the shift goes forward: Sunday 22:15 at UTC-5:30 is Monday 03:45 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:30"));
        // toServer returns the converted time and week as a two-element array: 22:15 plus 5:30 is
        // 27:45, which wraps to 03:45 and moves weekday 7 on to 1.
        String[] server = DateZoomTransformer.getInstance().toServer("22:15", "7");
        assertEquals("03:45", server[0]);
        assertEquals("1", server[1]);
    }

    @Test
    public void repliesReachTheDataOrTheErrorBranch() {
        final Object[] got = new Object[2];
        AddDeviceAppointResponse add = new AddDeviceAppointResponse() {
            @Override
            public void receiveData(BaseMessage baseMessage, String applianceAppointId) {
                got[0] = baseMessage;
                got[1] = applianceAppointId;
            }
        };
        add.DataReceive("{\"errCode\":\"0\",\"errMsg\":\"\",\"result\":{\"applianceAppointId\":\"9\"}}");
        assertEquals(0, ((BaseMessage) got[0]).getCode());
        assertEquals("9", got[1]);
        // On a refusal the code is parsed from the errCode string and the message from errMsg, and
        // the id is delivered as an empty string rather than null.
        add.DataReceive("{\"errCode\":\"3106\",\"errMsg\":\"session expired\",\"result\":{}}");
        assertEquals(3106, ((BaseMessage) got[0]).getCode());
        assertEquals("session expired", ((BaseMessage) got[0]).getMessage());
        assertEquals("", got[1]);
        // BusinessApi's onError writes the SDK's code as a number.
        add.DataReceive("{\"errCode\":4098,\"errMsg\":\"timeout\"}");
        assertEquals(4098, ((BaseMessage) got[0]).getCode());
        // Even a null reply reaches receiveData, with code 8194, which cannot come from any JSON
        // here.
        add.DataReceive(null);
        assertEquals(8194, ((BaseMessage) got[0]).getCode());

        QueryElecResponse energy = new QueryElecResponse() {
            @Override
            public void receiveData(BaseMessage baseMessage, Elec elec) {
                got[0] = baseMessage;
                got[1] = elec;
            }
        };
        energy.DataReceive("{\"errCode\":\"0\",\"result\":{\"totalValue\":3.5,\"cells\":[{\"dateKey\":2,\"elecValue\":1.25}]}}", 2);
        Elec elec = (Elec) got[1];
        assertEquals(3.5, elec.getTotalValue(), 0);
        assertEquals(2, elec.getCells().get(0).getDateKey());
        assertEquals(1.25, elec.getCells().get(0).getElecValue(), 0);
        // Unlike the add reply, an error here delivers a null Elec, and the errCode string "-1"
        // becomes the code -1.
        energy.DataReceive("{\"errCode\":\"-1\",\"errMsg\":\"inverter only\"}", 2);
        assertEquals(-1, ((BaseMessage) got[0]).getCode());
        assertNull(got[1]);
    }

    @Test
    public void savedCurveReadsBackFromTheStatusReply() {
        CurveSleep curve = new CurveSleep();
        // curveType is set as a string but read back as the number 4, so the round trip also
        // covers that conversion.
        curve.setCurveType("4");
        curve.setCurveMode(2);
        curve.setCurveStatus(2);
        curve.setValue0(26);
        curve.setValue9(24);
        // The update request body for appliance 17 is echoed inside the status reply's result
        // array, so each field written is checked against what the status parser reads.
        String sent = parser.UpdateSleepCurveRequest("17", curve);
        final CurveSleep[][] got = new CurveSleep[1][];
        new GetSleepCurveStatusResponse() {
            @Override
            public void receiveData(BaseMessage baseMessage, CurveSleep[] beans) {
                // This assertion runs inside the callback, so the reply's code is checked before
                // the beans are kept.
                assertEquals(0, baseMessage.getCode());
                got[0] = beans;
            }
        }.DataReceive("{\"errCode\":\"0\",\"errMsg\":\"\",\"result\":[" + sent + "]}");
        CurveSleep read = got[0][0];
        assertEquals(4, read.getCurveType());
        assertEquals(2, read.getCurveMode());
        assertEquals(2, read.getCurveStatus());
        assertEquals(26, read.getValue0());
        assertEquals(24, read.getValue9());
    }
}
