package com.branoro.iot.sdk;

public class MessageHeader2 extends RequestConfigurer {
    public byte code;

    public static MessageHeader2 parse(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        MessageHeader2 header = new MessageHeader2();
        header.code = bytes[0];
        // This read needs at least two bytes, so a one-byte array throws
        // ArrayIndexOutOfBoundsException.
        byte status = bytes[1];

        return header;
    }

    @Override
    public MessageHeader2 configure(Request2 request) {
        return parse(request.getData());
    }
}
