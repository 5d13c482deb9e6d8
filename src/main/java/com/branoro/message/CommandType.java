/*
 * Byte codes for request and response commands of the device message protocol. Several response
 * codes equal their request codes (b0, b1, b5, c1), and RESP_40 and RESP_41 share 0xc0, so a
 * received 0xc0 byte alone does not tell those two apart.
 */
package com.branoro.message;

public interface CommandType {
    public static final byte REQ_B0 = (byte) 0xb0;
    public static final byte REQ_B1 = (byte) 0xb1;
    public static final byte REQ_B5 = (byte) 0xb5;
    public static final byte REQ_40 = (byte) 0x40;
    public static final byte REQ_41 = (byte) 0x41;
    public static final byte REQ_C1 = (byte) 0xc1;

    public static final byte RESP_C1 = (byte) 0xc1;
    public static final byte RESP_B0 = (byte) 0xb0;
    public static final byte RESP_B1 = (byte) 0xb1;
    public static final byte RESP_B5 = (byte) 0xb5;
    public static final byte RESP_40 = (byte) 0xc0;
    public static final byte RESP_41 = (byte) 0xc0;
    public static final byte RESP_A1 = (byte) 0xa1;
    public static final byte RESP_48 = (byte) 0xc8;
    public static final byte RESP_AO = (byte) 0xa0;
}
