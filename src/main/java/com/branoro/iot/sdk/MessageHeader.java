/*
 * Reads a flag byte and a 16-bit little-endian length from a byte payload, either directly through
 * parse or, as a RequestConfigurer, from the payload of a Frame parsed out of a LanFrame's data.
 * getDeviceType and getSubType return that same flag and length.
 */
package com.branoro.iot.sdk;

public class MessageHeader extends RequestConfigurer {

    // 标志位
    public byte flag;
    // 长度
    public short length;

    public byte getFlag() {
        return flag;
    }

    /**
     * @param bytes 待转换字节数组
     */
    public static MessageHeader parse(byte[] bytes){
        MessageHeader header = null;
        if (bytes != null && bytes.length >= 3) {
            header = new MessageHeader();
            header.flag = bytes[1];

            // 低字节
            short b2 = (short) (bytes[2] & 0xFF);
            // 高字节
            short b3 = 0;
            if (bytes.length > 3){
                b3 = (short) bytes[3];
            }
            // Byte 0 is skipped, so {x, 0x05, 0x34, 0x12} gives flag 5 and length 0x1234 = 4660. A
            // three-byte input takes 0 as its high byte.
            b3 = (short) (b3 << 8);
            header.length = (short) (b3 | b2);
        }

        return header;
    }

    public short getLength() {
        return length;
    }

    public byte getDeviceType() {
        return flag;
    }

    public short getSubType() {
        return length;
    }

    @Override
    public MessageHeader configure(LanFrame request){
        Frame frame = Frame.parse(request.getData());

        if(frame != null){
           return MessageHeader.parse(frame.getPayload());
        }

        return null;
    }


}
