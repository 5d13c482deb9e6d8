/*
 * Read-only attribute whose received payload holds the added-device count in its first byte;
 * generateData builds nothing.
 */
package com.branoro.air.ui.control;

/**
 * 已添加设备数量
 */
public class IrDeviceCountAttribute extends Attribute {
    public static final int ATTR_ID = 0x07B3;

    @Override
    public Boolean canRead() {
        return true;
    }

    public IrDeviceCountAttribute(byte[] data) {
        super(ATTR_ID, data);

    }

    public int getDeviceCount() {
        return (int)(this.data[0]);
    }

    @Override
    protected void generateData() {

    }
}
