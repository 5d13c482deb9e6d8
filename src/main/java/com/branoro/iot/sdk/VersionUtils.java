package com.branoro.iot.sdk;

/**
 * Version text to the one-byte code the BLE Wi-Fi write carries.
 */
public class VersionUtils {

    /**
     * The leading number of the version ("3.1.2" gives 3); 0 when there is none.
     */
    public static byte toVersionCode(String version) {
        if (version == null) {
            return 0;
        }
        try {
            // Only the first field counts and the byte cast wraps: "300.1" gives 44.
            return (byte) Integer.parseInt(version.split("\\.")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
