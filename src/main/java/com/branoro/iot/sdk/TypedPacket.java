/*
 * Encodes a typed name/value pair into bytes: a type byte, one length byte for the name, one for
 * the value, then the name and value bytes.
 */
package com.branoro.iot.sdk;

public class TypedPacket extends TlvItem {

    public String name;
    public String value;
    public byte type;

    public TypedPacket(String name, String value, byte type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public byte[] toBytes() {
        byte[] cmd = null;

        // Returns null when name or value is null.
        if (name != null && value != null) {

            byte[] name_buf = name.getBytes();

            byte[] value_buf = value.getBytes();

            // Example: name "ab" and value "xyz" give 3 + 2 + 3 = 8 bytes, with the value starting
            // at offset 5.
            cmd = new byte[name_buf.length + value_buf.length + 3];

            cmd[0x0] = (byte) type;
            // Each length is stored in a single byte, so a length of 300 is written as 44.
            cmd[0x1] = (byte) name_buf.length;
            cmd[0x2] = (byte) value_buf.length;

            // add name to cmd
            System.arraycopy(name_buf, 0x0, cmd, 0x3, name_buf.length);

            // add value to cmd
            System.arraycopy(value_buf, 0x0, cmd, 0x3 + name_buf.length,
                    value_buf.length);

        }

        return cmd;

    }
}
