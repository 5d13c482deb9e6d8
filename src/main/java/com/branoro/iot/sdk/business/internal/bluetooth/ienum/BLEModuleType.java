package com.branoro.iot.sdk.business.internal.bluetooth.ienum;

/**
 * The module kind a scan keeps: BLEWIFI matches the advert's module bit, ALL keeps every kind.
 */
public enum BLEModuleType {
    BLEWIFI(1),
    /**
     * -1 is a marker for any kind, not a bit value.
     */
    ALL(-1);

    public final int value;

    BLEModuleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
