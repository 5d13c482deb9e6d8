/*
 * Appliance record that can be passed between Android components as a Parcelable. writeToParcel
 * writes seven fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. Equality and hashing use only the id, name, type and isDefault, so
 * two beans that differ only in family, serial or status count as equal.
 */
package com.branoro.ac.meisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DeviceBean implements Parcelable {

    private String applianceId;
    private String familyId;
    private String applianceName;
    private String applianceType;
    private String applianceSn;
    private String status;
    private int isDefault;

    public DeviceBean() {

    }

    /**
     * The read order must match writeToParcel exactly. Adding a field means adding it at the same
     * position in both places; otherwise values land in the wrong fields.
     */
    protected DeviceBean(Parcel in) {
        applianceId = in.readString();
        familyId = in.readString();
        applianceName = in.readString();
        applianceType = in.readString();
        applianceSn = in.readString();
        status = in.readString();
        isDefault = in.readInt();
    }

    /**
     * Android uses this to rebuild beans from a Parcel, for example when a bean travels as an
     * Intent extra or in a Bundle.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public void setApplianceName(String applianceName) {
        this.applianceName = applianceName;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public void setApplianceType(String applianceType) {
        this.applianceType = applianceType;
    }

    public String getApplianceSn() {
        return applianceSn;
    }

    public void setApplianceSn(String applianceSn) {
        this.applianceSn = applianceSn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applianceId);
        dest.writeString(familyId);
        dest.writeString(applianceName);
        dest.writeString(applianceType);
        dest.writeString(applianceSn);
        dest.writeString(status);
        dest.writeInt(isDefault);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass means a subclass instance never equals a plain DeviceBean.
        if (o == null || getClass() != o.getClass())
            return false;
        DeviceBean that = (DeviceBean) o;
        if (isDefault != that.isDefault)
            return false;
        if (!Objects.equals(applianceId, that.applianceId))
            return false;
        if (!Objects.equals(applianceName, that.applianceName))
            return false;
        return Objects.equals(applianceType, that.applianceType);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal beans get equal hashes. A null string
        // counts as 0, matching Objects.equals, which treats two nulls as equal.
        int result = applianceId != null ? applianceId.hashCode() : 0;
        result = 31 * result + (applianceName != null ? applianceName.hashCode() : 0);
        result = 31 * result + (applianceType != null ? applianceType.hashCode() : 0);
        result = 31 * result + isDefault;
        return result;
    }
}
