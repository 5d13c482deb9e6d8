/*
 * Reads the device's one-byte update status out of a LAN frame; configure yields null for an empty
 * payload and otherwise itself.
 */
package com.branoro.iot.sdk;

/**
 * The device's reply to a firmware update request (0x88): one status byte.
 */
public class UpdateResponse extends RequestConfigurer {
    /**
     * Possible values of status.
     */
    public static final int UPDATE_SUCCESS = 0;
    public static final int UPDATE_FILE_BROKEN = 1;
    public static final int UPDATE_FILE_INCORRECT = 2;
    public static final int UPDATE_MODULE_BUSY = 3;
    public static final int UPDATE_LOW_POWER = 4;
    public static final int UPDATE_FILE_TOO_BIG = 5;
    public static final int UPDATE_CONNECT_FAILED = 6;
    public static final int UPDATE_BURN_FAILED = 7;
    public static final int UPDATE_DEVICE_CONFIGURED = 8;
    public static final int UPDATE_MD5_FAILED = 9;

    public int status;

    public int getStatus() {
        return status;
    }

    @Override
    public RequestConfigurer configure(LanFrame frame) {
        byte[] payload = frame.getPayload();
        if (payload.length == 0) {
            return null;
        }
        // Unsigned, so 0x09 gives 9, UPDATE_MD5_FAILED; values above 9 are stored as they come.
        status = payload[0] & 0xFF;
        return this;
    }
}
