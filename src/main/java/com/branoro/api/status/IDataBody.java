/*
 * Byte constants for flag, on/off and presence fields, inherited by IDataBodyDevStatus; several
 * names share one value, e.g. FALSE, POWER_OFF, OFF and CLOSE_LIGHT_OFF are all 0x00.
 */
package com.branoro.api.status;

public class IDataBody {

    public static final byte FALSE = 0x00;
    public static final byte TRUE = 0x01;

    public static final byte HAS = (byte) 0x63;// 有
    public static final byte NO = (byte) 0x64;// 无

    public static final byte POWER_OFF = 0x00;
    public static final byte POWER_ON = 0x01;

    public static final byte OFF = 0x00;
    public static final byte ON = 0x01;

    public static final byte CLOSE_LIGHT_ON = 0x07;
    public static final byte CLOSE_LIGHT_OFF = 0x00;

}
