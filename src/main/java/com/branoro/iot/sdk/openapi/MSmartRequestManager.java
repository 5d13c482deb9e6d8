/*
 * Getters for the session, the local device and family lists, and the data-key transforms answer
 * through their return values. Request submissions hand reply text to a
 * MSmartDataCallback<String>, and activations hand a Bundle to a MSmartDataCallback<Bundle>. Both
 * callback types also carry the onError branch from MSmartErrorCallback.
 */
package com.branoro.iot.sdk.openapi;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Raw cloud requests of the logged-in user, the local device and family lists, the user's data
 * key, and binding a device by its SN or its active code.
 */
public interface MSmartRequestManager {

    public String getLoginSession();

    public List<Bundle> getDeviceListFromLocal();

    public List<Bundle> getFamilyListFromLocal();

    public String decodeByAESByDataKey(String data);

    public String encodeByAESByDataKey(String data);

    public void submitGetRequest(String serviceUrl, Map<String, String> params, MSmartDataCallback<String> callback);

    /**
     * Same signature as submitHttpPostRequest, so only the method name decides which one a caller
     * gets.
     */
    public void submitPostRequest(String serviceUrl, Map<String, String> params, MSmartDataCallback<String> callback);

    public void submitHttpPostRequest(String serviceUrl, Map<String, String> params, MSmartDataCallback<String> callback);

    public void submitUploadFileRequest(String serviceUrl, Map<String, String> params, Map<String, File> files,
                                        MSmartDataCallback<String> callback);

    /**
     * The overload with extras takes the same five strings in the same order and adds a Bundle
     * before the callback.
     */
    public void activeDeviceBySN(String productId, String deviceId, String cuc, String deviceType, String sn,
                                 MSmartDataCallback<Bundle> callback);

    public void activeDeviceBySN(String productId, String deviceId, String cuc, String deviceType, String sn,
                                 Bundle extras, MSmartDataCallback<Bundle> callback);

    /**
     * Has as many parameters as the first activeDeviceBySN and differs only in the Bundle of ssids
     * in fifth place, so argument types pick the overload.
     */
    public void activeDeviceBySN(String appID, String applianceLocaID, String deviceName, String sn8,
                                 Bundle ssids, MSmartDataCallback<Bundle> callback);

    public void activeDeviceByActiveCode(String appID, String applianceLocaID, String deviceName, String homeId,
                                         String sn8, MSmartDataCallback<Bundle> callback);

    /**
     * Takes sn before code, while the overload with extraInfo takes code before sn. Both are
     * Strings, so swapped arguments still compile.
     */
    public void activeDeviceByActiveCode(String productId, String deviceId, String cuc, String deviceType, String sn,
                                         String code, String applianceList, String macIdHead, String wifiVersion,
                                         MSmartDataCallback<Bundle> callback);

    public void activeDeviceByActiveCode(String productId, String deviceId, String cuc, String deviceType, String code,
                                         String sn, String applianceList, String macIdHead, String wifiVersion,
                                         String extraInfo, MSmartDataCallback<Bundle> callback);
}
