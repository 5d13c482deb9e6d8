/*
 * Single-byte vibration mode that can be written and read; setVibe stores the byte directly.
 */
package com.branoro.air.ui.control;

public class VibeAttribute extends Attribute {
    public static final int ATTR_ID = 0x07C1;

    public static final int VIBE_OFF = 0;
    public static final int VIBE_ON = 1;
    public static final int VIBE_AUTO = 2;


    @Override
    public Boolean canWrite() {
        return true;
    }

    @Override
    public Boolean canRead() {
        return true;
    }

    public VibeAttribute() {
        super(ATTR_ID);
        this.data = new byte[1];
    }

    public VibeAttribute(byte[] data) {
        super(ATTR_ID, data);
    }


    public void setVibe(int vibe) {
        this.data[0] = (byte) vibe;
    }


    /**
     * Bytes 0, 1 and 2 map to off, on and auto; any other value is reported as on.
     */
    public int getVibe() {
        return data[0] == 0 ? VIBE_OFF : data[0] == 1 ? VIBE_ON : data[0] == 2 ? VIBE_AUTO : VIBE_ON;
    }

    @Override
    protected void generateData() {

    }
}
