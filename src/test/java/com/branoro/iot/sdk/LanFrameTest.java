/*
 * Builds LAN frames with LanFrame.create, parses them back with LanFrame.parse, and feeds a byte
 * stream into DeviceConnection, whose frame listeners receive the decoded frames. create accepts a
 * MAC with or without colons, or a decimal id, and returns null for the one id here that is
 * neither. parse returns null when the last byte is missing or the 0x5A5A start is broken.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 0x5A5A frame rules the LAN jobs rest on: the device id forms a frame is addressed with, the
 * frames refused, and a TCP stream cut into frames whatever the reads' boundaries.
 */
@RunWith(RobolectricTestRunner.class)
public class LanFrameTest {

    @Test
    public void framesCarryEachDeviceIdFormAndBadOnesAreRefused() {
        byte[] mac = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x01, 0x02, 0x03};
        // Colon-separated and bare hex MAC forms give the same six source bytes.
        assertArrayEquals(mac, LanFrame.create(null, (short) 0x20, 1, "AA:BB:CC:01:02:03", true, true).getSource());
        assertArrayEquals(mac, LanFrame.create(null, (short) 0x20, 1, "aabbcc010203", true, true).getSource());
        // a decimal appliance id, little-endian like the header's numbers
        assertArrayEquals(new byte[]{(byte) 0xED, 0x03, 0, 0, 0, 0},
                LanFrame.create(null, (short) 0x20, 1, "1005", true, true).getSource());
        // An id that is neither a MAC nor a decimal number yields no frame at all.
        assertNull(LanFrame.create(null, (short) 0x20, 1, "not-an-id", true, true));

        byte[] bytes = LanFrame.create(new byte[]{(byte) 0xAA, 0x01}, (short) 0x8020, 77, "1005", true, false).getBytes();
        // The frame is padded with zeros up to 1024 bytes and still parses, so parse stops at the
        // frame's own end and ignores trailing bytes.
        LanFrame parsed = LanFrame.parse(Arrays.copyOf(bytes, 1024));
        assertEquals((short) 0x8020, parsed.getCommand());
        assertEquals(77, parsed.getMessageId());
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x01}, parsed.getPayload());

        assertNull(LanFrame.parse(Arrays.copyOf(bytes, bytes.length - 1)));
        // Byte 1 belongs to the 0x5A5A start, so changing it makes the frame unreadable.
        bytes[1] = 0x5B;
        assertNull(LanFrame.parse(bytes));
    }

    @Test
    public void streamIsCutIntoFramesAndHeartbeatsAreNotHandedOn() throws InterruptedException {
        byte[] first = LanFrame.create(new byte[]{1}, (short) 0x8020, 1, "1005", true, false).getBytes();
        // The heartbeat, command 0x807B, sits between the other two frames, and only those two may
        // reach the listener.
        byte[] heartbeat = LanFrame.create(new byte[]{0}, (short) 0x807B, 0, "1005", true, false).getBytes();
        byte[] second = LanFrame.create(new byte[]{2, 2}, (short) 0x44, 0, "1005", true, false).getBytes();
        byte[] stream = new byte[first.length + heartbeat.length + second.length];
        System.arraycopy(first, 0, stream, 0, first.length);
        System.arraycopy(heartbeat, 0, stream, first.length, heartbeat.length);
        System.arraycopy(second, 0, stream, first.length + heartbeat.length, second.length);

        List<LanFrame> frames = new ArrayList<>();
        DeviceConnection connection = new DeviceConnection("sn", "AA:BB:CC:01:02:03");
        connection.addFrameListener((c, frame) -> {
            // Frames may be delivered on another thread, so the list is guarded.
            synchronized (frames) {
                frames.add(frame);
            }
        });
        // Cutting ten bytes into the third frame makes the second read begin mid-frame, so the
        // connection has to keep the partial frame until the rest arrives.
        int cut = first.length + heartbeat.length + 10;
        connection.onBytesReceived(Arrays.copyOfRange(stream, 0, cut));
        connection.onBytesReceived(Arrays.copyOfRange(stream, cut, stream.length));

        SdkTestSupport.await(() -> frames.size() >= 2);
        // Waiting a little after two frames gives a wrongly forwarded heartbeat time to arrive, so
        // the count below would catch it.
        Thread.sleep(100);
        List<Short> commands = new ArrayList<>();
        for (LanFrame frame : frames) {
            commands.add(frame.getCommand());
        }
        assertEquals(2, commands.size());
        assertTrue(commands.contains((short) 0x8020) && commands.contains((short) 0x44));
    }
}
