/*
 * Decodes a LAN frame body into text, converting the whole body with ByteUtils.
 */
package com.branoro.iot.sdk;

public class TextPacket extends RequestConfigurer {

    public String text;

    public String getText() {
        return text;
    }

    public static TextPacket parse(byte[] data) {
        // A null or empty body gives null, so configure can also return null.
        if (data == null || data.length == 0) {
            return null;
        }
        TextPacket result = new TextPacket();
        result.text = ByteUtils.toText(data);
        return result;
    }

    @Override
    public RequestConfigurer configure(LanFrame frame) {
        return parse(frame.getBody());
    }
}
