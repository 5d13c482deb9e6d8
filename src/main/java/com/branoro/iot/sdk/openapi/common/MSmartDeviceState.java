/*
 * Keeps a device's ID and serial number together with a concurrent map of status values keyed by
 * state type. Callers merge new values with updateWithMap, read single values through the
 * getDeviceState overloads, which fall back to a caller-given default, or take a flat copy with
 * getStateMap. The ID and SN are fixed at construction; only the map's contents change.
 */
package com.branoro.iot.sdk.openapi.common;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MSmartDeviceState implements Serializable {

    /***
     * 设备ID
     */
    public final String deviceID;
    /***
     * 设备序列号
     */
    public final String deviceSN;
    /***
     * 设备状态。Key为状态类型。Value为状态值
     */
    public final ConcurrentHashMap<String, Object> deviceStatus;

    /**
     * The status map starts empty, so every getter returns its default until updateWithMap adds
     * values.
     */
    public MSmartDeviceState(String deviceID, String deviceSN) {
        this.deviceID = deviceID;
        this.deviceSN = deviceSN;
        this.deviceStatus = new ConcurrentHashMap<String, Object>();
    }

    /**
     * Unlike the getters, there is no empty-key guard here; a null key makes ConcurrentHashMap
     * throw NullPointerException.
     */
    public boolean containState(String device_State) {
        return deviceStatus.containsKey(device_State);
    }

    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Converts any stored type with String.valueOf, so a stored Integer 3 returns "3". A null or
     * empty key, a missing key, or a value removed between containsKey and get all yield
     * defaultValue.
     */
    public String getDeviceState(String key, String defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);

            if (object != null) {
                defaultValue = String.valueOf(object);
            }
        }
        return defaultValue;
    }


    /**
     * Returns the map's live key view rather than a copy, so later updates show through it.
     */
    public Set<String> getDeviceStateKeySet() {
        return deviceStatus.keySet();
    }

    /**
     * Builds a new HashMap on each call. device_id and device_sn are put first, so a status entry
     * with either key overwrites them.
     */
    public Map<String, Object> getStateMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("device_id", deviceID);
        map.put("device_sn", deviceSN);

        Set<String> keySet = deviceStatus.keySet();
        for (String key : keySet) {
            map.put(key, deviceStatus.get(key));
        }

        return map;
    }

    /**
     * Merges into the existing map: absent keys keep their values and matching keys are replaced.
     * Null values are skipped because ConcurrentHashMap rejects them.
     */
    public void updateWithMap(Map<String, Object> values) {
        Set<String> keySet = values.keySet();
        for (String key : keySet) {
            Object oneValue = values.get(key);
            if (oneValue != null) {
                deviceStatus.put(key, oneValue);
            }
        }
    }

    /**
     * The stored object must be an Integer, or the cast throws ClassCastException; a stored Long 5
     * is not narrowed. The typed overloads below follow the same rule with their own wrapper type.
     */
    public int getDeviceState(String key, int defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);
            if (object != null) {
                defaultValue = (Integer) object;
            }
        }
        return defaultValue;
    }

    public long getDeviceState(String key, long defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);

            if (object != null) {
                defaultValue = (Long) object;
            }
        }
        return defaultValue;
    }

    public short getDeviceState(String key, short defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);

            if (object != null) {
                defaultValue = (Short) object;
            }
        }
        return defaultValue;
    }

    public byte getDeviceState(String key, byte defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);
            if (object != null) {
                defaultValue = (Byte) object;
            }
        }
        return defaultValue;
    }

    public double getDeviceState(String key, double defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);

            if (object != null) {
                defaultValue = (Double) object;
            }
        }
        return defaultValue;
    }

    public float getDeviceState(String key, float defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);

            if (object != null) {
                defaultValue = (Float) object;
            }
        }
        return defaultValue;
    }

    /**
     * A stored string "true" is not parsed; only a Boolean passes the cast.
     */
    public boolean getDeviceState(String key, boolean defaultValue) {
        if (!TextUtils.isEmpty(key) && deviceStatus.containsKey(key)) {
            Object object = deviceStatus.get(key);

            if (object != null) {
                defaultValue = (Boolean) object;
            }
        }
        return defaultValue;
    }

}
