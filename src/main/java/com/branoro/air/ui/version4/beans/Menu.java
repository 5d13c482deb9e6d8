/*
 * Holds a menu entry's type string, id, tag text, an on flag and an enabled flag, plus an optional
 * Device whose status it reads and writes. It travels between Android components as a Parcelable.
 * Only the five plain fields are written, so a Menu rebuilt from a Parcel has no Device.
 */
package com.branoro.air.ui.version4.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.api.command.DeviceStatus;

public class Menu implements Parcelable {

    private String typeStr;

    private int id;
    public String tagTxt;

    /**
     * This is not written to the Parcel, so after unparceling it is null until setDevice is
     * called.
     */
    private Device mDevice;

    /**
     * A Menu made with the no-argument constructor starts off and enabled.
     */
    private boolean isOn = false;

    private boolean isOnEnable = true;

    public Menu() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads the parcel. Any nonzero byte reads back as true.
     */
    protected Menu(Parcel in) {
        typeStr = in.readString();
        id = in.readInt();
        tagTxt = in.readString();
        isOn = in.readByte() != 0;
        isOnEnable = in.readByte() != 0;
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagTxt() {
        return tagTxt;
    }

    public void setTagTxt(String tagTxt) {
        this.tagTxt = tagTxt;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public boolean isOnEnable() {
        return isOnEnable;
    }

    public void setOnEnable(boolean onEnable) {
        isOnEnable = onEnable;
    }

    public DeviceStatus getStatus() {
        if(getDevice() == null) {
            return null;
        }
        // Returns null when there is no device or when its status is not a DeviceStatus.
        return getDevice().getStatus() instanceof DeviceStatus ? (DeviceStatus) getDevice().getStatus() : null;
    }

    public void setStatus(DeviceStatus status) {
        // Without a device the new status is silently dropped.
        if(getDevice() != null) {
            getDevice().setStatus(status);
        }
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device mDevice) {
        this.mDevice = mDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeStr);
        dest.writeInt(id);
        dest.writeString(tagTxt);
        // Booleans are stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isOn ? 1 : 0));
        dest.writeByte((byte) (isOnEnable ? 1 : 0));
    }
}
