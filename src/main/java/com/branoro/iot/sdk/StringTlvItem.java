/*
 * Encodes a string as the type byte, one length byte, and then the string's bytes in the platform
 * default charset.
 */
package com.branoro.iot.sdk;

public class StringTlvItem extends TlvItem {

    public byte type = (byte) -1;
    public String value;

    public StringTlvItem() {
    }

    public byte[] toBytes() {
        byte[] bytes;
        // For example, type 5 and value "ab" give {5, 2, 0x61, 0x62}, while a null, empty or blank
        // value gives {type, 0}.
        if (this.value != null && this.value.trim().length() > 0) {
            bytes = new byte[2 + this.value.getBytes().length];
            bytes[0] = this.type;
            bytes[1] = (byte) this.value.getBytes().length;
            System.arraycopy(this.value.getBytes(), 0, bytes, 2, this.value.getBytes().length);
            return bytes;
        } else {
            bytes = new byte[]{this.type, (byte) 0};
            return bytes;
        }
    }
}
