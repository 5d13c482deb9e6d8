package com.branoro.iot.sdk;

/**
 * Byte helpers of the LAN transport; adds the device id forms to {@link ByteUtils3}.
 */
public class ByteUtils extends ByteUtils3 {

    public static byte[] decodeHex(String hex) {
        return fromHex(hex);
    }

    // A 12-digit device id as the device's address form "AA:BB:CC:DD:EE:FF"
    public static String formatDeviceId(String deviceId) {
        return formatMac(deviceId);
    }

    public static String toDeviceId(String deviceId) {
        return formatMac(deviceId);
    }
}
