/*
 * Reads a one-byte status from the body of a LAN frame.
 */
package com.branoro.iot.sdk;

public class StatusByteResponse extends RequestConfigurer {

    public byte status;

    public static StatusByteResponse parse(byte[] data) {
        // Null or empty data gives null. Otherwise only the first byte is kept and any further
        // bytes are ignored.
        if (data == null || data.length == 0) {
            return null;
        }
        StatusByteResponse result = new StatusByteResponse();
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
