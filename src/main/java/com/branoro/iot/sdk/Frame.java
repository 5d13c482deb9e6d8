/*
 * Builds and parses byte frames laid out as header 0xAA, length, type, type checksum, two zero
 * bytes, source id, two reserved bytes, command, payload and a trailing checksum. create fills the
 * public fields, computes the checksum and then serializes them into rawBytes. parse reads the
 * fields back from a buffer as they are. After changing any field, call computeChecksum before
 * updateRawBytes, because serializing copies the stored checksum.
 */
package com.branoro.iot.sdk;

import java.util.Random;

public class Frame {

    public static final Random random = new Random();

    public byte header;
    public byte length;
    public byte type;
    public byte typeChecksum; // length ^ type
    public byte sourceId;
    public byte reserved1;
    public byte reserved2;
    public byte command;
    public byte[] payload;
    public byte checksum;

    public byte[] rawBytes;

    public static Frame parse(byte[] buffer) {
        if (buffer == null || buffer.length < 11) {
            // header + length + type + typeChecksum + 2 ignored bytes + sourceId + reserved1 + reserved2 + command + checksum = 11, payload may be empty
            return null;
        }

        // The header check, the minimum size and the null check are the only checks; length and
        // checksum are taken as they are.
        if ((byte) 0xAA != buffer[0]) {
            // header byte invalid
            return null;
        }

        Frame frame = new Frame();
        frame.rawBytes = buffer;

        frame.header = buffer[0];
        frame.length = buffer[1];
        frame.type = buffer[2];
        frame.typeChecksum = buffer[3];
        // ignore 4, 5 bytes
        frame.sourceId = buffer[6];
        frame.reserved1 = buffer[7];
        frame.reserved2 = buffer[8];
        frame.command = buffer[9];

        frame.payload = new byte[buffer.length - 11];
        // The payload spans from index 10 up to the byte before the last, so a 12-byte buffer
        // gives a 1-byte payload at index 10 and the checksum at index 11.
        System.arraycopy(buffer, 10, frame.payload, 0, buffer.length - 11);

        frame.checksum = buffer[buffer.length - 1];

        return frame;
    }

    public static byte randomByte() {
        // Returns a value from 1 to 254, never 0 or 0xFF.
        return (byte) (random.nextInt(254) + 1);
    }

    public final void updateRawBytes() {
        // Length is read as unsigned, and the buffer is one byte longer than it; a 3-byte payload
        // gives length 13 and 14 bytes, with the payload at 10 to 12 and the checksum at 13.
        byte[] buffer = new byte[(length & 0xFF) + 1];
        buffer[0] = header;
        buffer[1] = length;
        buffer[2] = type;
        buffer[3] = typeChecksum;
        buffer[4] = 0x00;
        buffer[5] = 0x00;
        buffer[6] = sourceId;
        buffer[7] = reserved1;
        buffer[8] = reserved2;
        buffer[9] = command;
        if (payload != null) {
            System.arraycopy(payload, 0, buffer, 10, payload.length);
        }
        buffer[buffer.length - 1] = checksum;

        rawBytes = buffer;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public static Frame create(byte[] payload, byte command, byte type, byte sourceId) {
        Frame frame = new Frame();
        frame.header = (byte) 0xAA;
        frame.length = (byte) (payload != null ? 10 + payload.length : 10);
        frame.type = type;
        frame.typeChecksum = ((byte) (frame.length ^ frame.type));
        frame.sourceId = sourceId;
        frame.reserved1 = (byte) 0x00;
        frame.reserved2 = (byte) 0x00;
        frame.command = command;
        frame.payload = payload;
        frame.computeChecksum();
        frame.updateRawBytes();

        return frame;
    }

    public final void computeChecksum() {
        int sum = length + type + typeChecksum + sourceId + reserved1 + reserved2 + command;
        if (payload != null) {
            for (byte b : payload) {
                sum += b;
            }
        }
        // The checksum is the negated low byte of the sum, so the summed bytes plus the checksum
        // come to 0 mod 256; a sum of 0x10 gives 0xF0. Bytes 4 and 5 are not included.
        this.checksum = (byte) ((-sum) & 0xFF);
    }
}
