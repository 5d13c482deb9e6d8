/*
 * Keeps DeviceBean records in memory, keyed by appliance code, in one of three static maps chosen
 * by a type string ("ac", "dehumi" or "atw"). putRecord, removeRecord and getRecord each resolve
 * the map through chooseCacheWithType, then act on it and log the code. Records live only as long
 * as the process, and nothing is written to storage.
 */
package com.branoro.cons;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.util.HashMap;
import java.util.Map;

public class B5CacheHelper {
    public static final String TAG = B5CacheHelper.class.getSimpleName();
    public static final String TYPE_AC = "ac";
    public static final String TYPE_DEHUMI = "dehumi";
    public static final String TYPE_ATW = "atw";

    /**
     * Each map is shared by all callers for the process lifetime; a put with an existing appliance
     * code overwrites the earlier record.
     */
    private static Map<String, DeviceBean> sAcB5Cache = new HashMap<>();
    private static Map<String, DeviceBean> sDehumiB5Cache = new HashMap<>();
    private static Map<String, DeviceBean> sATWB5Cache = new HashMap<>();

    public static void putRecord(String type, String applianceCode, DeviceBean deviceDesc) {
        Map<String, DeviceBean> cache = chooseCacheWithType(type);
        // An unrecognised type gets a fresh map that is dropped when the method returns, so the
        // put is not kept anywhere.
        if (cache == null) {
            cache = new HashMap<>();
        }

        cache.put(applianceCode, deviceDesc);
        L.d(TAG, "putRecord:" + applianceCode);
        if (deviceDesc != null) {
            L.d(TAG, deviceDesc.toString());
        }
    }

    public static void removeRecord(String type, String applianceCode) {
        Map<String, DeviceBean> cache = chooseCacheWithType(type);
        if (cache == null) {
            cache = new HashMap<>();
        }

        cache.remove(applianceCode);
        L.d(TAG, "removeRecord:" + applianceCode);
    }

    public static DeviceBean getRecord(String type, String applianceCode) {
        Map<String, DeviceBean> cache = chooseCacheWithType(type);
        // With an unrecognised type the lookup runs on an empty map, so the result is null.
        if (cache == null) {
            cache = new HashMap<>();
        }

        DeviceBean deviceDesc = cache.get(applianceCode);
        L.d(TAG, "getRecord:" + applianceCode);
        if (deviceDesc != null) {
            L.d(TAG, deviceDesc.toString());
        }

        return deviceDesc;
    }

    /**
     * Switching on a null type string throws NullPointerException; any other unmatched string
     * falls through and returns null.
     */
    private static Map<String, DeviceBean> chooseCacheWithType(String type) {
        Map<String, DeviceBean> cache = null;
        switch (type) {
            case TYPE_AC:
                cache = sAcB5Cache;
                break;

            case TYPE_DEHUMI:
                cache = sDehumiB5Cache;
                break;

            case TYPE_ATW:
                cache = sATWB5Cache;
                break;
        }

        return cache;
    }
}
