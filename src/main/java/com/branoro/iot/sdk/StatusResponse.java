/*
 * Turns a frame payload into a status result: a leading 0x00 byte means success, any other first
 * byte means failure, and a null or empty payload yields null.
 */
package com.branoro.iot.sdk;

public class StatusResponse extends RequestConfigurer {
    public boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    public static StatusResponse parseBytes(byte[] bytes) {
        StatusResponse result = null;
        if (bytes != null && bytes.length > 0) {
            result = new StatusResponse();
            if (bytes[0] == 0x00) {
                result.success = true;
            }
        }
        return result;
    }

    @Override
    public StatusResponse configure(LanFrame frame) {
        return parseBytes(frame.getPayload());
    }
}
