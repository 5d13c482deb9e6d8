/*
 * Holds one device entry for a user: name, user id, serial number, role id and a bind flag, with
 * getters, setters and a toString listing all five. Being Serializable, it can be passed or stored
 * as a whole object.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

public class UserDevice implements Serializable {

    public String deviceName;

    public String userID;

    public String deviceSN;

    public String roleID;

    /**
     * Plain public field with no default other than false; setBind and isBind read and write it
     * directly.
     */
    public boolean isBind;

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isBind() {
        return isBind;
    }

    /**
     * Prints every field, nulls included, which helps when logging a device list.
     */
    @Override
    public String toString() {
        return "UserDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", userID='" + userID + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", roleID='" + roleID + '\'' +
                ", isBind=" + isBind +
                '}';
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
