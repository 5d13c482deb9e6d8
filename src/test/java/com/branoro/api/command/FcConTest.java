/*
 * Round-trips appliance state through the byte codecs of the command package. FactoryDataBody
 * builds a request frame from a state object and decodes a frame back into one. fcCon converts
 * between a body of bytes and its own fields. The tests compare decoded fields with the ones set,
 * and check that fcCon refuses a body with one byte changed or one byte short, leaving its fields
 * untouched.
 */
package com.branoro.api.command;

import static org.junit.Assert.assertEquals;

import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.api.command.humidificator.DataBodyHumiRequest;
import com.branoro.api.command.humidificator.Humidification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FcConTest {

    @Test
    public void dehumidifierSetPointAndModeRoundTrip() {
        DeHumidification state = new DeHumidification();
        state.powerMode = 1;
        state.setMode = 1;
        state.humidity_set = 55;
        state.humidity_dot_set = 5;
        state.windSpeed = 60;
        state.pumpSwitch = 1;

        FactoryDataBody request = FactoryDataBody.cmdRequest((byte) 0xA1);
        request.setDataBodyStatus(state);
        byte[] frame = request.toBytes();
        // Offset 2 of the frame holds the type passed to cmdRequest, and the byte at offset 10 is
        // pinned to a fixed value.
        assertEquals((byte) 0xA1, frame[2]);
        assertEquals(0x48, frame[10]);

        // The response decoder reads the whole frame built above and returns the DeHumidification
        // state it describes.
        DeHumidification decoded = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xA1, 2).toObject(frame);
        assertEquals(1, decoded.powerMode);
        assertEquals(1, decoded.setMode);
        assertEquals(55, decoded.humidity_set);
        assertEquals(5, decoded.humidity_dot_set);
        assertEquals(60, decoded.windSpeed);
        assertEquals(1, decoded.pumpSwitch);
    }

    @Test
    public void humidifierRequestCarriesItsOwnMode() {
        Humidification state = new Humidification();
        state.powerMode = 1;
        state.humidity_set = 45;
        FactoryDataBody request = FactoryDataBody.cmdRequest((byte) 0xFD);
        request.setDataBodyStatus(state);
        ((DataBodyHumiRequest) request).setMode = 3;
        byte[] frame = request.toBytes();

        fcCon decoded = new fcCon();
        // fcCon works on the body alone: it starts at offset 10, and the frame's last byte is left
        // out.
        byte[] body = Arrays.copyOfRange(frame, 10, frame.length - 1);
        assertEquals(0, decoded.stdAirConEx_byte2pro(body, body.length, 1, new int[1], 1));
        assertEquals(3, decoded.mode_FD_return);
        assertEquals(45, decoded.humidity);
    }

    @Test
    public void bodyWithBadChecksumOrTooShortIsRefused() {
        fcCon source = new fcCon();
        source.humidity = 50;
        int[] out = new int[32];
        // pro2byte writes one byte per int slot and returns how many it wrote; the loop narrows
        // them into a byte array.
        int len = source.stdAirConEx_pro2byte(0xA1, 4, out, out.length, new int[1], 1);
        byte[] body = new byte[len];
        for (int i = 0; i < len; i++) {
            body[i] = (byte) out[i];
        }

        int[] err = new int[1];
        // Changing one byte makes decoding fail with -1 and error 2, and humidity keeps its
        // default 0, so nothing is written from a refused body.
        body[8]++;
        fcCon decoded = new fcCon();
        assertEquals(-1, decoded.stdAirConEx_byte2pro(body, len, 1, err, 1));
        assertEquals(2, err[0]);
        assertEquals(0, decoded.humidity);

        assertEquals(-1, decoded.stdAirConEx_byte2pro(body, len - 1, 1, err, 1));
        assertEquals(1, err[0]);
        assertEquals(0, decoded.humidity);
    }
}
