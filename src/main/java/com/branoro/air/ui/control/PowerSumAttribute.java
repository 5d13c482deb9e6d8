/*
 * Read-only total power reading: bytes 0 and 1 give the whole part and byte 2 the hundredths, so
 * whole 100 with byte 5 yields 100.05.
 */
package com.branoro.air.ui.control;

public class PowerSumAttribute extends Attribute {
    public static final int ATTR_ID = 0x07B4;

    @Override
    public Boolean canRead() {
        return true;
    }

    public PowerSumAttribute(byte[] data) {
        super(ATTR_ID, data);
    }

    public float getPower() {
        return BytesHelper.GetIntFromBytes(this.data[0], this.data[1]) + 0.01f * BytesHelper.GetIntFromBytes(this.data[2]);
    }

    @Override
    protected void generateData() {

    }
}
