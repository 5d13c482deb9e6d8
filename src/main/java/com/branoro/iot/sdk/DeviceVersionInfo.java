/*
 * Decodes a device's version reply from a LAN frame payload. configure hands the frame payload to
 * parse, which returns null for a null array or one shorter than 20 bytes. Otherwise parse decodes
 * bytes 0–5 as packed BCD into the function code, a combined hardware/protocol number, the
 * version, the year and the week, and keeps the whole array as payload. configure returns a new
 * instance rather than changing the receiver.
 */
package com.branoro.iot.sdk;

public class DeviceVersionInfo extends RequestConfigurer {
    public byte functionCode;
    public short hardwareAndProtocol;
    public byte version;
    public byte year;
    public byte week;
    public byte[] payload;

    public static DeviceVersionInfo parse(byte[] bytes) {
        DeviceVersionInfo deviceVersionInfo;
        if (bytes == null || bytes.length < 20) {
            deviceVersionInfo = null;
        } else {
            deviceVersionInfo = new DeviceVersionInfo();
            deviceVersionInfo.functionCode = bcdToInt(bytes[0]);
            // Bytes 1 and 2 each decode to two decimal digits and are joined as hundreds and
            // units: 0x12 and 0x34 give 12*100+34 = 1234.
            deviceVersionInfo.hardwareAndProtocol = (short) ((bcdToInt(bytes[1]) * 100) + bcdToInt(bytes[2]));
            deviceVersionInfo.version = bcdToInt(bytes[3]);
            deviceVersionInfo.year = bcdToInt(bytes[4]);
            deviceVersionInfo.week = bcdToInt(bytes[5]);
            deviceVersionInfo.payload = bytes;
        }
        return deviceVersionInfo;
    }

    public short getHardwareAndProtocol() {
        return this.hardwareAndProtocol;
    }

    /**
     * The reply as received; the AP configuration reads its first six bytes as the module version.
     */
    public byte[] getHardwareAndProtocolBytes() {
        return this.payload;
    }

    public byte getVersion() {
        return this.version;
    }

    public byte getWeek() {
        return this.week;
    }

    public byte getYear() {
        return this.year;
    }

    @Override
    public String toString() {
        return (super.toString() + " functionCode: " + String.valueOf((int) this.functionCode)) + " hardwareAndProtocol: " + String.valueOf((int) this.hardwareAndProtocol) + " version: " + String.valueOf((int) this.version) + " year: " + String.valueOf((int) this.year) + " week: " + String.valueOf((int) this.week);
    }

    public byte getFunctionCode() {
        return this.functionCode;
    }

    @Override
    public RequestConfigurer configure(LanFrame frame) {
        // A null frame payload is handled by parse, which returns null.
        return parse(frame.getPayload());
    }

    // decodes a packed BCD byte
    public static byte bcdToInt(byte b) {
        // The high nibble is the tens digit and the low nibble the units: 0x25 gives 2*10+5 = 25.
        // Nibbles above 9 are not rejected: 0xFF gives 165, which wraps to -91 in the byte cast.
        return (byte) ((((b & 240) >> 4) * 10) + (b & 15));
    }
}
