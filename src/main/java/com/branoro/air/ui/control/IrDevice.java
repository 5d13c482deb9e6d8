/*
 * Serializable record of one IR device, filled from a device-query reply, whose identity rests
 * only on ID.
 */
package com.branoro.air.ui.control;

import java.io.Serializable;

public class IrDevice implements Serializable {
    public int ID;
    public String Name;
    public int Type;
    public int IR_ID;

    @Override
    public String toString() {
        return "IrDevice{" +
                "ID=" + ID +
                ", Name='" + Name + '\'' +
                ", Type=" + Type +
                ", IR_ID=" + IR_ID +
                '}';
    }

    /**
     * Equality and hash use only ID, so entries sharing an ID but differing in name or IR id are
     * equal and collapse to one in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IrDevice irDevice = (IrDevice) o;
        return ID == irDevice.ID;
    }

    @Override
    public int hashCode() {
        return ID;
    }
}
