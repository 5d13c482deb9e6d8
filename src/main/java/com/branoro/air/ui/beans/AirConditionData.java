/*
 * Holds one air conditioner entry: two image resource ids, a name, switch and temperature text,
 * and the IrDevice it belongs to.
 */
package com.branoro.air.ui.beans;

import com.branoro.air.ui.control.IrDevice;

public class AirConditionData {
    public int AirImage;
    public int RightImage;
    public String Name;
    public String Switch;
    public String Temp;
    public IrDevice device;

    public int getImage() {
        return AirImage;
    }

    public void setImage(int image) {
        AirImage = image;
    }

    public int getRightImage() {
        return RightImage;
    }

    public void setRightImage(int rightImage) {
        RightImage = rightImage;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSwitch() {
        return Switch;
    }

    public void setSwitch(String aSwitch) {
        Switch = aSwitch;
    }

    public String getTemp() {
        return Temp;
    }

    public void setTemp(String temp) {
        Temp = temp;
    }

    /**
     * Leaves device null until setIrDevice is called.
     */
    public AirConditionData() {
    }
    public IrDevice getIrDevice() {
        return device;
    }

    public void setIrDevice(IrDevice device) {
        this.device = device;
    }
    /**
     * This constructor also leaves device unset.
     */
    public AirConditionData(int airImage, int rightImage, String name, String aSwitch, String temp) {
        AirImage = airImage;
        RightImage = rightImage;
        Name = name;
        Switch = aSwitch;
        Temp=temp;
    }
    @Override
    public String toString() {
        // The text leaves out both image ids.
        return "AirConditionData{" +
                "Name='" + Name + '\'' +
                ", Switch='" + Switch + '\'' +
                ", Temp='" + Temp + '\'' +
                ", device=" + device +
                '}';
    }
    /**
     * Equality and hash depend on device alone. Two entries for equal devices match even when
     * name, images, switch or temperature differ, so a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AirConditionData that = (AirConditionData) o;
        return device.equals(that.device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
