/*
 * Mutable holder for one device-configuration session: the chosen home WiFi and its derived router
 * SSID, capabilities and frequency, plus QR code, config type, device identity, room, SSIDs and
 * password. WifiListActivity fills it through ConfigManger's bean when a home network is
 * confirmed. Every field is read and written only through plain getters and setters, except
 * setHomeWifi, which also updates three other fields.
 */
package com.branoro.air.ui.activity.net.ble;

import com.branoro.air.ui.beans.Wifi;
import com.branoro.api.model.ApplianceInfo;

public class ConfigBean {

    /**
     * 家庭WiFi对象
     */
    private Wifi mHomeWifi;

    /**
     * qrCode
     */
    private String mQRCode;

    /**
     * 配置类型
     */
    private int mConfigType;

    /**
     * 设备类型
     */
    private String mDeviceType;

    /**
     * 设备热点名称
     */
    private String mDeviceSSID = "net_ac_XXXX";

    /**
     * 路由器WiFi名称
     */
    private String mRouterSSID;

    /**
     * wifi密码
     */
    private String mWifiPd;

    /**
     * 加密类型
     */
    private String mCapabilities;

    /**
     * 家庭WiFi频率
     */
    private int mFrequency;

    /**
     * 设备id
     */
    private String mDeviceId;

    /**
     * 设备所在房间id
     */
    private String mRoomId;

    /**
     * 设备名称
     */
    private String mDeviceName;

    /**
     * 设备SN
     */
    private String mDeviceSN;

    /**
     * 设备对象
     */
    private ApplianceInfo mApplianceInfo;

    /**
     * 设备子类型
     */
    private int mDeviceSubType;


    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String roomId) {
        this.mRoomId = roomId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getQRCode() {
        return mQRCode;
    }

    public void setQRCode(String qRCode) {
        this.mQRCode = qRCode;
    }

    public int getConfigType() {
        return mConfigType;
    }

    public void setConfigType(int configType) {
        this.mConfigType = configType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.mDeviceSSID = deviceSSID;
    }

    public String getRouterSSID() {
        return mRouterSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.mRouterSSID = routerSSID;
    }

    public String getWifiPd() {
        return mWifiPd;
    }

    public void setWifiPd(String wifiPd) {
        this.mWifiPd = wifiPd;
    }

    public String getCapabilities() {
        return mCapabilities;
    }

    public void setCapabilities(String capabilities) {
        this.mCapabilities = capabilities;
    }

    public Wifi getHomeWifi() {
        return mHomeWifi;
    }

    public ApplianceInfo getApplianceInfo() {
        return mApplianceInfo;
    }

    public void setApplianceInfo(ApplianceInfo applianceInfo) {
        this.mApplianceInfo = applianceInfo;
    }

    public void setHomeWifi(Wifi homeWifi) {
        this.mHomeWifi = homeWifi;
        // A non-null Wifi overwrites the router SSID, capabilities and frequency with values from
        // its ScanResult, so it must carry a scan result; null clears only mHomeWifi and leaves
        // those three fields unchanged.
        if(homeWifi != null){
            setRouterSSID(homeWifi.getScanResult().SSID);
            setCapabilities(homeWifi.getScanResult().capabilities);
            setFrequency(homeWifi.getScanResult().frequency);
        }
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.mDeviceSN = deviceSN;
    }

    public int getDeviceSubType() {
        return mDeviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.mDeviceSubType = deviceSubType;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        this.mFrequency = frequency;
    }

    @Override
    public String toString() {
        // Joins every field, including the WiFi password, into one string.
        return "ConfigBean{" +
                "mHomeWifi=" + mHomeWifi +
                ", mQRCode='" + mQRCode + '\'' +
                ", mConfigType=" + mConfigType +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mDeviceSSID='" + mDeviceSSID + '\'' +
                ", mRouterSSID='" + mRouterSSID + '\'' +
                ", mWifiPd='" + mWifiPd + '\'' +
                ", mCapabilities='" + mCapabilities + '\'' +
                ", mFrequency=" + mFrequency +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mRoomId='" + mRoomId + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceSN='" + mDeviceSN + '\'' +
                ", mApplianceInfo=" + mApplianceInfo +
                ", mDeviceSubType=" + mDeviceSubType +
                '}';
    }

    public static void clearData() {

    }
}
