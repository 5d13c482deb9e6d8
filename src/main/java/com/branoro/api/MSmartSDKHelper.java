/*
 * Fetches the device and user managers from the MSmartSDK singleton by string key and casts each
 * to its type; an object of another type fails the cast.
 */
package com.branoro.api;

import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.MSmartUserManager;

public class MSmartSDKHelper {

    public static MSmartUserDeviceManager getUserDeviceManager() {
        return (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager");
    }

    public static MSmartUserManager getUserManager() {
        return (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager");
    }
}
