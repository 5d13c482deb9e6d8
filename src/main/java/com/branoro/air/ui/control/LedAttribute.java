/*
 * Single-byte LED switch that can be both written and read: setLed stores the byte directly, and
 * getLed reports any nonzero byte as on (1).
 */
package com.branoro.air.ui.control;

public class LedAttribute extends Attribute {
    public static final int ATTR_ID = 0x07C2;

    public static final int LED_OFF = 0;
    public static final int LED_ON = 1;

    @Override
    public Boolean canWrite() {
        return true;
    }

    @Override
    public Boolean canRead() {
        return true;
    }

    public LedAttribute() {
        super(ATTR_ID);
        this.data = new byte[1];
    }


    public LedAttribute(byte[] data) {
        super(ATTR_ID, data);
    }


    /**
     * Writes into whatever array data holds, including one passed to the byte-array constructor.
     */
    public void setLed(int led) {
        this.data[0] = (byte) led;
    }


    public int getLed() {
        return data[0] == 0 ? 0 : 1;
    }

    @Override
    protected void generateData() {

    }
}
