/*
 * Wraps a single byte as the value of a TLV item.
 */
package com.branoro.iot.sdk;

/**
 * 携带单个字节的TLV报文
 */
public class ByteValuePacket extends TlvItem {

    public byte value;

    @Override
    public byte[] getValue() {
        return new byte[]{value};
    }

}
