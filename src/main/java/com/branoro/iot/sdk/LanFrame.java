package com.branoro.iot.sdk;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One 0x5A5A frame of the local network protocol: a 40-byte header and the payload (for command
 * 0x20 an 0xAA appliance frame). Header bytes: 0-1 0x5A 0x5A, 2 channel, 3 attributes (bit 0
 * valid, bit 1 needs an ack), 4-5 total length, 6-7 command (a reply carries 0x8000 | the
 * request's command, which is the flags its request waits for), 8-11 message id, 12-19 sequence,
 * 20-25 the sender's device id, 26-39 reserved. Numbers are little-endian, as ByteUtils reads
 * them.
 */
public class LanFrame {
    public static final int HEADER_LENGTH = 40;
    /**
     * One counter for the whole process, shared by nextSequence and nextSessionId.
     */
    public static final AtomicInteger counter = new AtomicInteger();

    /**
     * The array is held as passed, so getBytes and setSequence work on the frame's own bytes.
     */
    public final byte[] bytes;

    public LanFrame(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * deviceId is 12 hex digits, a MAC with colons or a decimal appliance id; any other id gives
     * null.
     */
    public static LanFrame create(byte[] payload, short command, int messageId, String deviceId,
                                  boolean valid, boolean needsAck) {
        byte[] source = toSource(deviceId);
        if (source == null) {
            return null;
        }
        // Only 16 bits of the length are written, so a frame over 65535 bytes declares a wrong
        // length. A 10-byte payload gives 50, stored as 0x32 0x00.
        int length = HEADER_LENGTH + (payload == null ? 0 : payload.length);
        byte[] bytes = new byte[length];
        bytes[0] = 0x5A;
        bytes[1] = 0x5A;
        bytes[2] = 1;
        bytes[3] = (byte) ((valid ? 1 : 0) | (needsAck ? 2 : 0));
        bytes[4] = (byte) length;
        bytes[5] = (byte) (length >> 8);
        bytes[6] = (byte) command;
        bytes[7] = (byte) (command >> 8);
        System.arraycopy(ByteUtils.intToBytes(messageId), 0, bytes, 8, 4);
        // Sequence bytes 12-19 stay zero until setSequence fills them.
        System.arraycopy(source, 0, bytes, 20, 6);
        if (payload != null) {
            System.arraycopy(payload, 0, bytes, HEADER_LENGTH, payload.length);
        }
        return new LanFrame(bytes);
    }

    public static byte[] toSource(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            // A null or empty id gives six zero source bytes, not null.
            return new byte[6];
        }
        // Colons are removed first, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF" give the same bytes.
        String hex = deviceId.replace(":", "");
        if (hex.matches("[0-9a-fA-F]{12}")) {
            return ByteUtils.hexToBytes(hex);
        }
        // A 12-digit decimal id has already matched the hex pattern above and is read as hex.
        // Shorter or longer decimal ids are stored low byte first, so 258 gives 02 01 00 00 00 00.
        // Fourteen digits always fit in 48 bits.
        if (deviceId.matches("[0-9]{1,14}")) {
            long id = Long.parseLong(deviceId);
            byte[] source = new byte[6];
            for (int i = 0; i < source.length; i++) {
                source[i] = (byte) (id >> (8 * i));
            }
            return source;
        }
        return null;
    }

    /**
     * Null unless the bytes start with a whole frame; bytes past its declared length are dropped.
     */
    public static LanFrame parse(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH || bytes[0] != 0x5A || bytes[1] != 0x5A) {
            return null;
        }
        // The mask keeps lengths above 32767 from turning negative.
        int length = ByteUtils.bytesToShort(new byte[]{bytes[4], bytes[5]}) & 0xFFFF;
        // Rejects a declared length shorter than the header or longer than what arrived.
        if (length < HEADER_LENGTH || length > bytes.length) {
            return null;
        }
        return new LanFrame(Arrays.copyOf(bytes, length));
    }

    public static LanFrame fromBytes(byte[] bytes) {
        return parse(bytes);
    }

    /**
     * Message ids count up from 1 and stay positive.
     */
    public static int nextSequence() {
        // The first call returns 1 and the second returns 2.
        return (counter.getAndIncrement() & 0x7FFFFFFF) + 1;
    }

    public static int nextSessionId() {
        return nextSequence();
    }

    public byte[] getBytes() {
        return bytes;
    }

    public short getCommand() {
        // Signed short: a reply command with bit 15 set (0x8000 | request) is negative, so mask
        // with 0xFFFF before comparing.
        return ByteUtils.bytesToShort(new byte[]{bytes[6], bytes[7]});
    }

    public short getFlags() {
        return getCommand();
    }

    public int getMessageId() {
        return ByteUtils.bytesToInt(Arrays.copyOfRange(bytes, 8, 12));
    }

    public int getChannel() {
        return bytes[2] & 0xFF;
    }

    public byte[] getPayload() {
        // A fresh copy each call; a header-only frame gives an empty array.
        return Arrays.copyOfRange(bytes, HEADER_LENGTH, bytes.length);
    }

    public byte[] getBody() {
        return getPayload();
    }

    public byte[] getData() {
        return getPayload();
    }

    public byte[] getSource() {
        return Arrays.copyOfRange(bytes, 20, 26);
    }

    public void setSequence(byte[] sequence) {
        // At most 8 bytes are copied. A shorter array leaves the rest of the sequence as it was.
        System.arraycopy(sequence, 0, bytes, 12, Math.min(sequence.length, 8));
    }
}
