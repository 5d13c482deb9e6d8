/*
 * Write-only command whose payload is the single byte 0x01, set in the constructor so generateData
 * has nothing left to build.
 */
package com.branoro.air.ui.control;

public class PowerClearAttribute extends Attribute {
    public static final int ATTR_ID = 0x07B4;

    @Override
    public Boolean canWrite() {
        return true;
    }

    public PowerClearAttribute() {
        super(ATTR_ID);
        this.data = new byte[1];
        this.data[0] = 0x01;
    }

    public PowerClearAttribute(byte[] data) {
        super(ATTR_ID, data);
    }

    @Override
    protected void generateData() {

    }
}
