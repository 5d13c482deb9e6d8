/*
 * One menu button's state, passed between screens as a Parcelable. Its id, title and both icons
 * are fixed when it is built; only on and able change later. writeToParcel and the Parcel
 * constructor handle the same six fields in the same order, each boolean as a single byte (1 true,
 * 0 false). Changing one side without the other misreads every field that follows.
 */
package com.branoro.air.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One function button of a dehumidifier or air-to-water menu page: its id, title, icons for on and off, whether it is
 * on and whether it can be used now.
 */
public class MenuBean implements Parcelable {

    public static final Creator<MenuBean> CREATOR = new Creator<MenuBean>() {
        @Override
        public MenuBean createFromParcel(Parcel in) {
            return new MenuBean(in);
        }

        @Override
        public MenuBean[] newArray(int size) {
            return new MenuBean[size];
        }
    };
    private final int vId;
    private final String title;
    private final int imageOn;
    private final int imageOff;
    private boolean on;
    /**
     * A new button starts usable and off; only setAble makes it unusable.
     */
    private boolean able = true;

    public MenuBean(int vId, String title, int imageOn, int imageOff) {
        this.vId = vId;
        this.title = title;
        this.imageOn = imageOn;
        this.imageOff = imageOff;
    }

    protected MenuBean(Parcel in) {
        vId = in.readInt();
        title = in.readString();
        imageOn = in.readInt();
        imageOff = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 that writeByte stores for true.
        on = in.readByte() != 0;
        able = in.readByte() != 0;
    }

    public int getvId() {
        return vId;
    }

    public String getTitle() {
        return title;
    }

    public int getImageOn() {
        return imageOn;
    }

    public int getImageOff() {
        return imageOff;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isAble() {
        return able;
    }

    public void setAble(boolean able) {
        this.able = able;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vId);
        dest.writeString(title);
        dest.writeInt(imageOn);
        dest.writeInt(imageOff);
        dest.writeByte((byte) (on ? 1 : 0));
        dest.writeByte((byte) (able ? 1 : 0));
    }
}
