/*
 * Checks the air conditioner protocol in both directions under Robolectric. Requests built from a
 * DeviceStatus or a Cmd40 are framed and then decoded back. Replies built by reply() are fed to
 * the status, capability, B1, C1 and A1 parsers. reply() gives the frame shape the app receives,
 * with a body whose last byte is a CRC-8 over the rest, and body() strips the header and trailing
 * checksum so parsers that take a bare body can read it. Several tests also check the defaults
 * used when a reply is shorter than its parser expects.
 */
package com.branoro.api.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.api.UICallback;
import com.branoro.bean.command.Cmd40;
import com.branoro.bean.command.CmdB5;
import com.branoro.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Robolectric is needed because the A1 test delivers its result through the Android main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AirConditionerFrameTest {

    private static byte[] body(byte[] frame) {
        // Skips the ten header bytes and drops the last byte, the frame checksum, so the result
        // still ends with the body's own CRC-8.
        return Arrays.copyOfRange(frame, 10, frame.length - 1);
    }

    /** A device reply: header, the body with its CRC-8 in the last byte, frame checksum. */
    private static byte[] reply(byte type, int... values) {
        // One byte longer than the values, for the CRC-8 that follows them.
        byte[] body = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            body[i] = (byte) values[i];
        }
        // The CRC covers only the first values.length bytes, so the CRC byte itself is left out of
        // its own sum.
        body[values.length] = (byte) Utils.getCRC(body, values.length);
        return new DataBodyQueryB1().addHead(body, type, (byte) 0x03);
    }

    @Test
    public void controlBodyBuiltFromStatusDecodesBackThroughCmd40() {
        DeviceStatus status = new DeviceStatus();
        status.powerStatus = 1;
        status.mode = 2;
        status.setTemperature = 24.5f;
        status.setTemperature_dot = 1;
        status.fanSpeed = 60;
        status.updownFan = 1;

        FactoryDataBody request = FactoryDataBody.cmdRequest((byte) 0xAC);
        request.setDataBodyStatus(status);
        byte[] frame = request.toBytes();

        assertEquals((byte) 0xAA, frame[0]);
        // The length byte counts every byte after the leading 0xAA, so it is one less than the
        // frame length.
        assertEquals(frame.length - 1, frame[1]);
        assertEquals((byte) 0xAC, frame[2]);
        assertEquals(0x02, frame[9]);
        int sum = 0;
        for (int i = 1; i < frame.length; i++) {
            sum += frame[i];
        }
        // The trailing checksum makes the bytes from index 1 to the end add up to a multiple of
        // 256. For example, if the other bytes sum to 0x37, the checksum is 0xC9.
        assertEquals(0, sum & 0xff);
        byte[] body = body(frame);
        // A control body is 24 data bytes plus its CRC-8.
        assertEquals(25, body.length);
        assertEquals((byte) Utils.getCRC(body, 24), body[24]);

        Cmd40 cmd = new Cmd40().getDeviceBean(body);
        assertTrue(cmd.switchBean.powerStatus);
        assertEquals(2, cmd.modeBean.mode);
        assertEquals(24.5f, cmd.modeBean.setTemperature, 0f);
        // The PMV bean keeps only the whole degrees of the 24.5 set point.
        assertEquals(24, cmd.pmvBean.temp);
        assertEquals(60, cmd.windSpeedBean.fanSpeed);
        assertTrue(cmd.swingBean.updownFan);
        assertFalse(cmd.swingBean.leftRightFan);
        assertFalse(cmd.timerOnBean.timerOn);
    }

    @Test
    public void cmd40SentTwiceCarriesTheSameBytesAndDecodesToItsPmvAndTemperature() {
        Cmd40 cmd = new Cmd40();
        cmd.pmvBean.pmv = 2f;
        cmd.pmvBean.temp = 26;
        cmd.tempBean.temp = 26.5f;
        byte[] sent = cmd.toBytes();
        byte[] again = cmd.toBytes();
        // Encoding the same Cmd40 twice must give the same bytes at the two positions checked, so
        // toBytes may not change state that feeds them.
        assertEquals(sent[18], again[18]);
        assertEquals(sent[21], again[21]);

        // Cmd40.toBytes yields a bare body, so it is decoded without body().
        Cmd40 read = new Cmd40().getDeviceBean(sent);
        assertEquals(2f, read.pmvBean.pmv, 0f);
        assertEquals(26, read.pmvBean.temp);
        assertEquals(26.5f, read.tempBean.temp, 0f);
    }

    @Test
    public void airToWaterControlCarriesSilentAndSterilizeInByte22() {
        DeviceStatus status = new DeviceStatus();
        status.powerStatus = 1;
        status.setTemperature = 25;
        status.atwDhwSetTemperature = 45;
        status.atwSilent = true;
        status.atwSterilize = true;

        FactoryDataBody request = FactoryDataBody.cmdRequest((byte) 0xC3);
        request.setDataBodyStatus(status);
        // Air-to-water types are encoded with toAtwBytes rather than toBytes.
        byte[] frame = request.toAtwBytes();

        assertEquals((byte) 0xC3, frame[2]);
        Cmd40 cmd = new Cmd40().getDeviceBean(body(frame));
        assertTrue(cmd.specBean22.silent);
        assertTrue(cmd.specBean22.sterilize);
    }

    @Test
    public void statusReplyDecodesToDeviceStatus() {
        // power on, cool with 24.5, fan 60, on-timer in 1 h 50 (three quarters and 5 minutes), up-down swing,
        // indoor 25.0 (+.3), outdoor 30.0
        int[] values = {0xC0, 0x01, 0x58, 60, 0x87, 0, 0x50, 0x3C, 0, 0, 0, 100, 110, 0, 0, 0x03,
                0, 0, 0, 0, 0, 0, 0, 0};
        DeviceStatus celsius = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 2)
                .toObject(reply((byte) 0xAC, values));
        assertEquals(1, celsius.powerStatus);
        assertEquals(2, celsius.mode);
        // Unlike Cmd40, the status parser keeps the half degree out of the float: 24.5 comes back
        // as 24 with setTemperature_dot set to 1.
        assertEquals(24f, celsius.setTemperature, 0f);
        assertEquals(1, celsius.setTemperature_dot);
        assertEquals(60, celsius.fanSpeed);
        assertEquals(1, celsius.timer_on);
        assertEquals(1, celsius.timer_on_hour);
        assertEquals(50, celsius.timer_on_min);
        assertEquals(1, celsius.updownFan);
        assertEquals(0, celsius.leftRightFan);
        assertEquals(0, celsius.tempUnit);
        assertEquals(25.3, celsius.indoor_temp, 0.001);
        assertEquals(30.0, celsius.outdoor_temp, 0.001);

        // the same with the Fahrenheit flag; fan 101 (auto) is reported as 102
        values[3] = 101;
        // Clearing the tenths byte leaves indoor at a whole 25 °C, which is 77 °F. Outdoor 30 °C
        // is 86 °F, and the 24.5 set point becomes 76 °F.
        values[10] = 0x04;
        values[15] = 0;
        DeviceStatus fahrenheit = (DeviceStatus) FactoryDataBody.cmdResponse((byte) 0xAC, 2)
                .toObject(reply((byte) 0xAC, values));
        assertEquals(1, fahrenheit.tempUnit);
        assertEquals(76f, fahrenheit.setTemperature, 0f);
        assertEquals(77.0, fahrenheit.indoor_temp, 0.001);
        assertEquals(86.0, fahrenheit.outdoor_temp, 0.001);
        assertEquals(102, fahrenheit.fanSpeed);
    }

    @Test
    public void capabilityChainAsksForTheNextPacketUntilTheDeviceSaysNoMore() {
        // unit not changeable (0x22/0x02), then packet number 2 follows
        CmdB5 first = (CmdB5) new CmdB5().getDeviceBean(
                reply((byte) 0xAC, 0xB5, 0x01, 0x22, 0x02, 0x01, 0x01, 0x02, 0x00));
        // zNum is the number of the packet to ask for next; 0 means nothing follows.
        assertEquals(2, first.zNum);
        assertFalse(first.unitChangeable);

        // The follow-up is a query frame, and the packet number sits in body byte 3.
        byte[] next = FactoryDataBody.createQueryB5Request((byte) 0xAC, first.zNum).toBytes();
        assertEquals(0x03, next[9]);
        assertEquals(first.zNum, body(next)[3]);

        // no-wind-feel (0x18/0x00) and nothing after it: the chain ends, the first packet stays
        CmdB5 last = new CmdB5().getB5DeviceBean(
                reply((byte) 0xAC, 0xB5, 0x01, 0x18, 0x00, 0x01, 0x01), first);
        assertEquals(0, last.zNum);
        assertTrue(last.hasNoWindFeel);
        assertFalse(last.unitChangeable);
    }

    @Test
    public void shortRepliesFallBackToDefaults() {
        // Twelve zero bytes are too short for the functions parser, so the motor type keeps its
        // default.
        HumiFunctions functions = (HumiFunctions) new HumiFunctions().getDeviceBean(new byte[12]);
        assertEquals(HumiFunctions.Motor_wuji, functions.MotorType);

        // four body bytes are too few, even with the ION value 0x02 in byte 3
        DataResponseA0 a0 = (DataResponseA0) new DataResponseA0().toObject(new DataBodyQueryB1()
                .addHead(new byte[]{(byte) 0xA0, 0x00, 0x00, 0x02}, (byte) 0xAC, (byte) 0x03));
        assertFalse(a0.isEnableION());

        // a C0 body without bytes 20-21 clears the 8-degree flag taken from the outdoor byte
        int[] values = new int[22];
        values[0] = 0xC0;
        values[12] = 0x80;
        // DataResponseOld reads the C0 reply directly, without cmdResponse choosing it.
        DeviceStatus status = (DeviceStatus) new DataResponseOld().toObject(reply((byte) 0xAC, values));
        assertEquals(0, status.Eight_Hot);
    }

    @Test
    public void b1ReplyAppliesTheEntriesTheDeviceAnsweredSuccessfully() {
        // no-wind-feel on (result 00), indoor humidity 55 with result 01 (failed)
        B1Status b1 = new B1Status().getB1Status(reply((byte) 0xAC,
                0xB1, 0x02, 0x18, 0x00, 0x00, 0x01, 0x01, 0x15, 0x00, 0x01, 0x01, 55));
        assertTrue(b1.isNoWindFeelOn);
        // The humidity entry reported a failed result, so its value 55 is not applied and the
        // field stays at 0.
        assertEquals(0, b1.indoorHumidity);
    }

    @Test
    public void c1ReplyGivesThePowerReadingAsHexDigits() {
        int[] values = new int[19];
        values[0] = 0xC1;
        values[16] = 0x12;
        values[17] = 0x34;
        values[18] = 0x05;
        C1Status c1 = (C1Status) FactoryDataBody.cmdC1Request().toObject(reply((byte) 0xAC, values));
        // Byte 16 is shown as two hex digits, so 0x12 gives "12".
        assertEquals("12", c1.strNum);
        // Bytes 17 and 18 are joined as hex digits: 0x34 then 0x05 give "3405".
        assertEquals("3405", c1.hexDecimalResult);
    }

    @Test
    public void a1ReportGoesToItsOwnParserNotTheStatusOne() {
        int[] values = new int[20];
        values[0] = 0xA1;
        values[13] = 100; // indoor 25.0 °C
        values[14] = 80; // outdoor 15.0 °C
        values[17] = 45; // humidity
        List<Object> delivered = new ArrayList<>();
        new UICallback() {
            @Override
            public void onUIFailure(Map<String, Object> params) {
            }

            @Override
            public void onUISuccess(Object response) {
                delivered.add(response);
            }
        }.onSuccess("1", reply((byte) 0xAC, values));
        // Idling the main looper runs the delivery to onUISuccess, so the list is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // A DeviceStatus with the A1 readings shows the report went to the A1 parser.
        DeviceStatus status = (DeviceStatus) delivered.get(0);
        assertEquals(25.0, status.indoor_temp, 0);
        assertEquals(15.0, status.outdoor_temp, 0);
        assertEquals(45, status.humidity);
    }
}
