package com.branoro.iot.sdk;

import java.util.Arrays;

/**
 * Parameters of the multicast ("one-key") configuration, types 6102/6117: the router the device is to join, the
 * random codes sent with it (the device echoes them in its discovery reply) and the device that is looked for.
 */
public class DeviceMLConfigParams extends ContextHolder {
    public String deviceName;
    public String deviceId;
    public String deviceSSID;
    public String routerSSID;
    public String routerBSSID;
    public String routerPassword;
    public String routerSecurityParams;
    public int[] randomCodeArray;
    /**
     * This starts empty and stays so until a non-null array is set.
     */
    public String randomCodeStr = "";
    /**
     * Set only through reserve(). It is not part of toString.
     */
    public String reserved;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public String getRouterBSSID() {
        return routerBSSID;
    }

    public void setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
    }

    public String getRouterPassword() {
        return routerPassword;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public String getRouterSecurityParams() {
        return routerSecurityParams;
    }

    public void setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
    }

    public int[] getRandomCodeArray() {
        return randomCodeArray;
    }

    /**
     * Also keeps the codes as hex text, which the discovery replies are matched against.
     */
    public void setRandomCodeArray(int[] randomCodeArray) {
        // The array is stored as given, so later changes to its elements show here but not in
        // randomCodeStr. A null array clears this field but keeps the previous hex text.
        this.randomCodeArray = randomCodeArray;
        if (randomCodeArray != null) {
            randomCodeStr = RandomCodeMapper.getInstance().toHexString(randomCodeArray);
        }
    }

    public String getRandomCodeStr() {
        return randomCodeStr;
    }

    /**
     * Custom data of the caller, such as a tsn.
     */
    public void reserve(String reserved) {
        this.reserved = reserved;
    }

    @Override
    public String toString() {
        // routerPassword, deviceId, the hex codes and reserved are left out of this text.
        return "DeviceMLConfigParams{deviceSSID='" + deviceSSID + "', routerSSID='" + routerSSID + "', routerBSSID='"
                + routerBSSID + "', routerSecurityParams='" + routerSecurityParams + "', randomCodeArray="
                + Arrays.toString(randomCodeArray) + ", deviceName='" + deviceName + "'}";
    }
}
