/*
 * Encodes an int as a type byte followed by its value: zero writes only the type, any other value
 * adds four big-endian bytes, so 0x01020304 gives type, 1, 2, 3, 4.
 */
package com.branoro.iot.sdk;

public class IntTlvItem extends TlvItem {
    /**
     * Value type
     */
    public byte type;
    /**
     * Value, written only when not zero.
     */
    public int value = 0;

    public byte[] toBytes() {
        byte[] result;
        if (value == 0) {
            result = new byte[1];
            result[0] = type;
        } else {
            result = new byte[5];
            result[0] = type;
            result[4] = (byte) (value & 0xff);
            result[3] = (byte) (value >> 8 & 0xff);
            result[2] = (byte) (value >> 16 & 0xff);
            result[1] = (byte) (value >> 24 & 0xff);
        }
        return result;
    }
}
