package com.branoro.iot.sdk;

public class ResultCodeResponse extends RequestConfigurer {
    public byte code;

    public static ResultCodeResponse parse(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        ResultCodeResponse header = new ResultCodeResponse();
        // Only the first byte is kept. A null or empty payload gives null instead.
        header.code = bytes[0];
        // The status byte is only read when a second byte is present.
        byte status = bytes.length > 1 ? bytes[1] : 0;

        return header;
    }

    @Override
    public ResultCodeResponse configure(LanFrame request) {
        // getData is the frame payload after the 40-byte header.
        return parse(request.getData());
    }
}
