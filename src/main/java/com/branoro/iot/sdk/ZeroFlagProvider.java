/*
 * TLV item whose flag is the single byte 0x00, newly allocated per call.
 */
package com.branoro.iot.sdk;

public class ZeroFlagProvider extends TlvItem {
    @Override
    public byte[] getFlag() {
        return new byte[]{0x00};
    }
}
