package com.branoro.iot.sdk;

/**
 * The Wi-Fi-over-BLE configuration (type 6103) as MSmartUserDeviceManagerImpl fills it, under the names the BLE
 * configurators read from WifiConfigParams: the device to connect is the device id, the router SSID the host, its
 * password the app id, its BSSID the sign, its security the version (as FamilyDeviceManagerImpl sets them), the
 * channel the connect timeout, the random codes the ids, the nation code the extra, the time zone the status.
 */
public class DeviceConfig extends WifiConfigParams {

    /**
     * The device name is kept as the remark.
     */
    public void setDeviceName(String deviceName) {
        setRemark(deviceName);
    }

    public void setDeviceSsid(String deviceSsid) {
        setDeviceId(deviceSsid);
    }

    public void setRouterSsid(String routerSsid) {
        setHost(routerSsid);
    }

    public void setRouterPassword(String routerPassword) {
        setAppId(routerPassword);
    }

    public void setRouterBssid(String routerBssid) {
        setSign(routerBssid);
    }

    public void setRouterSecurityParams(String routerSecurityParams) {
        setVersion(routerSecurityParams);
    }

    public void setPinCode(String pinCode) {
        // The pin code goes straight into the token field, and no setter runs.
        this.token = pinCode;
    }

    public void setChannel(int channel) {
        setConnectTimeout(channel);
    }

    public void setConfigCount(int configCount) {
        // The config count is stored as the retry count.
        setRetryCount(configCount);
    }

    public void setRegionFlag(byte regionFlag) {
        // The region flag is stored as the mode.
        setMode(regionFlag);
    }

    public void setRandomCodeArray(int[] randomCodeArray) {
        setIds(randomCodeArray);
    }

    public void setNationCode(String nationCode) {
        setExtra(nationCode);
    }

    public void setTimeZone(byte timeZone) {
        setStatus(timeZone);
    }
}
