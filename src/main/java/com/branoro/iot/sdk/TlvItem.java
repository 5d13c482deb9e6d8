/*
 * Base for TLV items whose byte form is a flag part followed by a value part, both empty unless a
 * subclass overrides them.
 */
package com.branoro.iot.sdk;

/**
 * 基础的TlvItem
 *
 */
public abstract class TlvItem {

    public byte[] getFlag() {
        return new byte[0];
    }

    public byte[] getValue() {
        return new byte[0];
    }

    /**
     * The flag bytes followed by the value bytes.
     */
    public byte[] toBytes() {
        byte[] flag = getFlag();
        byte[] value = getValue();
        // For example, flag {1} and value {2, 3} give {1, 2, 3}.
        byte[] bytes = new byte[flag.length + value.length];
        System.arraycopy(flag, 0, bytes, 0, flag.length);
        System.arraycopy(value, 0, bytes, flag.length, value.length);
        return bytes;
    }
}
