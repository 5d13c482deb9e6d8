/*
 * Builds UART frames with PacketBuilder and reads them back with Frame.parse. The checks cover the
 * header, type, type checksum, source id, command, payload and closing checksum. Parsing refuses
 * null, a 10-byte buffer and a header other than 0xAA, while an 11-byte frame with no payload is
 * accepted.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FrameTest {

    @Test
    public void uartFrameBuiltForADeviceParsesBackWithAValidChecksum() {
        byte[] payload = {0x01, (byte) 0x81, 0x00, (byte) 0xFF};
        // With four payload bytes the frame is 15 bytes, 11 bytes of framing around the payload.
        byte[] raw = new PacketBuilder((byte) 0xAC, (byte) 0x11, (byte) 0xA0, payload).decodePayload();

        assertEquals(11 + payload.length, raw.length);
        Frame frame = Frame.parse(raw);
        assertEquals((byte) 0xAA, frame.header);
        assertEquals((byte) 0xAC, frame.type);
        // The type checksum is the length byte XORed with the type byte.
        assertEquals((byte) (frame.length ^ frame.type), frame.typeChecksum);
        assertEquals((byte) 0x11, frame.sourceId);
        assertEquals((byte) 0xA0, frame.command);
        assertArrayEquals(payload, frame.getPayload());
        // every byte after the header, checksum included, sums to 0 mod 256
        int sum = 0;
        for (int i = 1; i < raw.length; i++) {
            sum += raw[i];
        }
        assertEquals(0, sum & 0xFF);
    }

    @Test
    public void parseRejectsShortBuffersAndForeignHeaders() {
        assertNull(Frame.parse(null));
        assertNull(Frame.parse(new byte[10]));
        // A null payload is allowed and gives the 11-byte minimum frame with an empty payload.
        byte[] raw = new PacketBuilder((byte) 0xAC, (byte) 0x11, (byte) 0xA0, null).decodePayload();
        assertEquals(11, raw.length);
        assertEquals(0, Frame.parse(raw).getPayload().length);
        raw[0] = 0x5A;
        assertNull(Frame.parse(raw));
    }
}
