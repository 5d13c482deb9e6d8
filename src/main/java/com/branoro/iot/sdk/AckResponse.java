/*
 * Turns a frame payload into an AckResponse: any non-empty payload yields a new instance, while a
 * null or empty payload yields null.
 */
package com.branoro.iot.sdk;

public class AckResponse extends RequestConfigurer {
    public AckResponse() {
    }

    public static AckResponse parseBytes(byte[] bytes) {
        AckResponse result = null;
        if(bytes !=null && bytes.length > 0) {
            result = new AckResponse();
            if(bytes[0]==0) {
            }
        }
        return result;
    }

    @Override
    public AckResponse configure(LanFrame frame) {
        return parseBytes(frame.getPayload());
    }
}
