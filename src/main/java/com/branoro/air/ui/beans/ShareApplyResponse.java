/*
 * Carries a device share request between screens as a Parcelable. It holds whether the request was
 * accepted, the owner's id and account, a tip text, and the device's name, description, type,
 * sub-type, id and serial. writeToParcel flattens the fields, and CREATOR rebuilds them through
 * the Parcel constructor, which reads them back in the same order.
 */
package com.branoro.air.ui.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareApplyResponse implements Parcelable {

    /**
     * Android rebuilds instances through this static CREATOR. newArray only sizes an empty array.
     */
    public static final Creator<ShareApplyResponse> CREATOR = new Creator<ShareApplyResponse>() {
        @Override
        public ShareApplyResponse createFromParcel(Parcel in) {
            return new ShareApplyResponse(in);
        }

        @Override
        public ShareApplyResponse[] newArray(int size) {
            return new ShareApplyResponse[size];
        }
    };
    private boolean accept;
    private String ownerID;
    private String tips;
    private String deviceDes;
    private String deviceName;
    private String deviceType;
    private String deviceID;
    private String deviceSN;
    private String deviceSubType;
    private String ownerAccount;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side alone shifts every later value into the wrong field.
     */
    protected ShareApplyResponse(Parcel in) {
        // The flag travels as one byte, and any non-zero byte reads as true.
        accept = in.readByte() != 0;
        ownerID = in.readString();
        tips = in.readString();
        deviceDes = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        deviceID = in.readString();
        deviceSN = in.readString();
        deviceSubType = in.readString();
        ownerAccount = in.readString();
    }

    /**
     * Used when building a response in code. All strings start null and accept starts false.
     */
    public ShareApplyResponse() {
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getDeviceDes() {
        return deviceDes;
    }

    public void setDeviceDes(String deviceDes) {
        this.deviceDes = deviceDes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // accept is stored as byte 1 or 0 to match the read in the constructor.
        dest.writeByte((byte) (accept ? 1 : 0));
        dest.writeString(ownerID);
        dest.writeString(tips);
        dest.writeString(deviceDes);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(deviceID);
        dest.writeString(deviceSN);
        dest.writeString(deviceSubType);
        dest.writeString(ownerAccount);
    }
}
