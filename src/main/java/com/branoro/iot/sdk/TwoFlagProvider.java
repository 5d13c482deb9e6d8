/*
 * TLV item whose flag is the single byte 0x02, newly allocated per call.
 */
package com.branoro.iot.sdk;

public class TwoFlagProvider extends TlvItem {

    @Override
    public byte[] getFlag() {
        return new byte[]{0x02};
    }

}
