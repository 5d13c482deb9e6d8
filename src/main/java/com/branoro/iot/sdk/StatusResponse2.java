package com.branoro.iot.sdk;

/**
 * A status reply whose body is a single byte.
 */
public class StatusResponse2 extends RequestConfigurer {

    public byte status;

    /**
     * Only the first byte is read; null or empty input gives null.
     */
    public static StatusResponse2 parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        StatusResponse2 result = new StatusResponse2();
        result.status = data[0];
        return result;
    }

    public byte getStatus() {
        return status;
    }

    @Override
    public RequestConfigurer
    configure(LanFrame response) {
        return parse(response.getBody());
    }
}
