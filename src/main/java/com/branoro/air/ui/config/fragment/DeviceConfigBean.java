/*
 * A serializable bag of values describing one device being configured: identifiers, a name, a QR
 * code, a config type, device and router network names with the router password, capability text,
 * a serial number and a subtype. It has only plain getters and setters with no checks, so any
 * string may be null and any int zero until a caller sets it. DataBase keeps one shared instance
 * of it.
 */
package com.branoro.air.ui.config.fragment;

import java.io.Serializable;

public class DeviceConfigBean implements Serializable {
    private String mDeviceId;//注册设备时候的设备id
    private String mRoomId;//注册设备时候的房间id
    private String mDeviceName;//设备名称
    private String mQRCode;//二维码
    /**
     * Int fields default to 0 when never set, so a stored 0 cannot be told apart from an unset
     * value.
     */
    private int mConfigType;//配网类型


    private String mDeviceType;//设备类型
    private String mDeviceSSID;//要配网的设备发出的ssid
    private String mRouterSSID;//要配网的路由器
    private String mWifiPd;//要配网的路由器对应的密码
    /**
     * Free-form text; nothing here parses or checks it.
     */
    private String mCapabilities;

    private String mDeviceSN;
    /**
     * Named without the m prefix used by the other fields; getDeviceSubType and setDeviceSubType
     * are its only accessors here.
     */
    private int deviceSubType;

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getQRCode() {
        return mQRCode;
    }

    public void setQRCode(String QRCode) {
        mQRCode = QRCode;
    }

    public int getConfigType() {
        return mConfigType;
    }

    public void setConfigType(int configType) {
        mConfigType = configType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        mDeviceSSID = deviceSSID;
    }

    public String getRouterSSID() {
        return mRouterSSID;
    }

    public void setRouterSSID(String routerSSID) {
        mRouterSSID = routerSSID;
    }

    public String getWifiPd() {
        return mWifiPd;
    }

    public void setWifiPd(String wifiPd) {
        mWifiPd = wifiPd;
    }

    public String getCapabilities() {
        return mCapabilities;
    }

    public void setCapabilities(String capabilities) {
        mCapabilities = capabilities;
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        mDeviceSN = deviceSN;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }


    /**
     * Lists every field, starting with deviceSubType rather than in declaration order. String
     * values are wrapped in single quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "DeviceConfigBean{" +
                "deviceSubType=" + deviceSubType +
                ", mQRCode='" + mQRCode + '\'' +
                ", mConfigType=" + mConfigType +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mDeviceSSID='" + mDeviceSSID + '\'' +
                ", mRouterSSID='" + mRouterSSID + '\'' +
                ", mWifiPd='" + mWifiPd + '\'' +
                ", mCapabilities='" + mCapabilities + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mRoomId='" + mRoomId + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceSN='" + mDeviceSN + '\'' +
                '}';
    }

    public static void clearData(){

    }
}
