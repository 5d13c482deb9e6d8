/*
 * Holds the values a device access-point configuration run needs: the device AP's credentials, the
 * target router's SSID, BSSID, password and security params, a random code kept both as bytes and
 * as a hex string, a channel, and a table of country channels that toChannelBytes packs into a
 * flat byte array. All fields are public and mutable, so callers may write them directly or
 * through the setters. Only setRandomCodeArray keeps randomCodeStr in step with randomCodeArray;
 * writing either field directly leaves the other unchanged.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartCountryChannel;

import java.util.Arrays;

public class ApConfigParams extends ContextHolder {
    public String deviceSsid;
    public String devicePassword = "12345678";
    public String deviceSecurityParams;
    public String routerSsid;
    public String routerBssid;
    public String routerPassword;
    public String routerSecurityParams;
    public byte[] randomCodeArray;
    /**
     * Starts empty rather than null so toString and getRandomCodeStr yield a string before any
     * random code is set; setRandomCodeArray overwrites it.
     */
    public String randomCodeStr = "";
    public int channel = 0;
    public boolean verified = false;
    public String mac;
    public String pinCode = null;
    public byte flag = (byte) 0x80;
    public String routerMac;

    public String deviceName = null;

    /**
     * Stays null until setCountryChannels is called; toChannelBytes reads its length without a
     * check, so calling it on a null table throws NullPointerException.
     */
    public MSmartCountryChannel[] countryChannels = null;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Get the device's access point password.
     *
     * @return the password.
     */
    public String getDevicePassword() {
        return devicePassword;
    }

    /**
     * Get the device's access point name.
     *
     * @return the SSID.
     */
    public String getDeviceSsid() {
        return deviceSsid;
    }

    /**
     * Get the device's access point security params.
     *
     * @return the security params.
     */
    public String getDeviceSecurityParams() {
        return deviceSecurityParams;
    }

    /**
     * The callers hand the router password in here; the family id goes to setRouterMacInternal.
     */
    public void setRouterMac(String password) {
        // Because this writes the same field as setRouterPassword, whichever of the two runs last
        // decides what getRouterPassword returns.
        this.routerPassword = password;
    }

    /**
     * The only setter for routerMac; getRouterMac returns exactly this value.
     */
    public void setRouterMacInternal(String familyId) {
        this.routerMac = familyId;
    }

    public void setDeviceSsid(String deviceSsid) {
        this.deviceSsid = deviceSsid;
    }

    public void setDeviceSecurityParams(String deviceSecurityParams) {
        this.deviceSecurityParams = deviceSecurityParams;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public void setRouterBssid(String routerBssid) {
        this.routerBssid = routerBssid;
    }

    /**
     * Get router mac string.
     *
     * @return the router mac.
     */
    public String getRouterMac() {
        return routerMac;
    }

    public void setRouterSsid(String routerSsid) {
        this.routerSsid = routerSsid;
    }

    public int getChannel() {
        return channel;
    }

    public byte[] getRandomCodeArray() {
        return randomCodeArray;
    }

    public void setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
    }

    public String getRandomCodeStr() {
        return randomCodeStr;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRouterBssid() {
        return routerBssid;
    }

    /**
     * Get the router's password.
     *
     * @return router's password.
     */
    public String getRouterPassword() {
        return routerPassword;
    }

    /**
     * Get the router's SSID.
     *
     * @return router's SSID.
     */
    public String getRouterSsid() {
        return routerSsid;
    }

    /**
     * Get the router's security params.
     *
     * @return router's security params.
     */
    public String getRouterSecurityParams() {
        return routerSecurityParams;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "DeviceApConfigParams{" +
                "mDeviceSSID='" + deviceSsid + '\'' +
                ", mDevicePassword='" + devicePassword + '\'' +
                ", mDeviceSecurityParams='" + deviceSecurityParams + '\'' +
                ", mRouterSSID='" + routerSsid + '\'' +
                ", mRouterBSSID='" + routerBssid + '\'' +
                ", mRouterPassword='" + routerPassword + '\'' +
                ", mRouterSecurityParams='" + routerSecurityParams + '\'' +
                ", mRandomCodeArray=" + Arrays.toString(randomCodeArray) +
                ", mRandomCodeStr='" + randomCodeStr + '\'' +
                ",channel=" + channel + '\'' +
                ",deviceName='" + deviceName + '\'' +
                '}';
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Stores the array reference as given, then rebuilds randomCodeStr by appending
     * ByteUtils.byteToHex of each byte in array order. A null array is stored but leaves
     * randomCodeStr at its previous value, so the two fields can then disagree; an empty array
     * makes randomCodeStr empty.
     */
    public void setRandomCodeArray(byte[] randomCodeArray) {
        this.randomCodeArray = randomCodeArray;
        if (null != this.randomCodeArray) {
            StringBuilder sb = new StringBuilder();
            for (byte b : this.randomCodeArray) {
                sb.append(ByteUtils.byteToHex(b));
            }
            randomCodeStr = sb.toString();
        }
    }


    /**
     * Packs each country channel into four bytes in table order: first channel, number of
     * channels, max transmit power, then 1 for DFS or 0 otherwise. A table of two entries gives
     * eight bytes, entry i occupying indexes 4i to 4i+3; an empty table gives an empty array.
     */
    public byte[] toChannelBytes() {
        byte[] data = new byte[countryChannels.length * 4];
        for (int i = 0; i < countryChannels.length; i++) {
            data[i * 4] = countryChannels[i].first_channel;
            data[i * 4 + 1] = countryChannels[i].num_of_channel;
            data[i * 4 + 2] = countryChannels[i].max_tx_power;
            data[i * 4 + 3] = (byte) (countryChannels[i].isDFS ? 1 : 0);
        }
        return data;
    }

    public void setPinCode(String code) {
        pinCode = code;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setCountryChannels(MSmartCountryChannel[] countryChannels) {
        this.countryChannels = countryChannels;
    }
}
