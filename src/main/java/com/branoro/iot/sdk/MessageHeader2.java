package com.branoro.iot.sdk;

public class MessageHeader2 extends RequestConfigurer {
    public byte code;

    public static MessageHeader2 parse(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        MessageHeader2 header = new MessageHeader2();
        header.code = bytes[0];
        // The status byte is only read when a second byte is present.
        byte status = bytes.length > 1 ? bytes[1] : 0;

        return header;
    }

    @Override
    public MessageHeader2 configure(LanFrame request) {
        return parse(request.getData());
    }
}
