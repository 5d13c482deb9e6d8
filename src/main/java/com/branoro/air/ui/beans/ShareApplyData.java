/*
 * Carries a device-sharing request between Android components as a Parcelable. Instances are built
 * empty with the public constructor and filled through the setters; only some fields have getters.
 * writeToParcel and the Parcel constructor handle the same nine strings in the same fixed order,
 * so adding, removing or reordering a field must change both together.
 */
package com.branoro.air.ui.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Another user asks to share one of this user's devices (SDK event): who asks and for which device.
 */
public class ShareApplyData implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances; it hands each parcel to the
     * protected constructor and sizes arrays on request.
     */
    public static final Creator<ShareApplyData> CREATOR = new Creator<ShareApplyData>() {
        @Override
        public ShareApplyData createFromParcel(Parcel in) {
            return new ShareApplyData(in);
        }

        @Override
        public ShareApplyData[] newArray(int size) {
            return new ShareApplyData[size];
        }
    };
    private String userAccount;
    private String userID;
    private String tips;
    private String deviceDes;
    private String deviceName;
    private String deviceType;
    private String deviceID;
    private String deviceSN;
    private String deviceSubType;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a mismatch would move values
     * into the wrong fields without any error, e.g. deviceName into deviceType.
     */
    protected ShareApplyData(Parcel in) {
        userAccount = in.readString();
        userID = in.readString();
        tips = in.readString();
        deviceDes = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        deviceID = in.readString();
        deviceSN = in.readString();
        deviceSubType = in.readString();
    }

    public ShareApplyData() {
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setDeviceDes(String deviceDes) {
        this.deviceDes = deviceDes;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so fields that were never set come back as null after a round
        // trip.
        dest.writeString(userAccount);
        dest.writeString(userID);
        dest.writeString(tips);
        dest.writeString(deviceDes);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(deviceID);
        dest.writeString(deviceSN);
        dest.writeString(deviceSubType);
    }
}
