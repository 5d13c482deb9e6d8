/*
 * Singleton that checks Wi-Fi credentials, device keys and device registration arguments before
 * handing them to DeviceKeyManager or ConfigRepository. Its repository comes from
 * ConfigRepository.getInstance() when the configurator is created.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

public class DeviceConfigurator {

    public ConfigRepository configRepository = ConfigRepository.getInstance();

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    public static volatile DeviceConfigurator instance;

    public static DeviceConfigurator getInstance() {
        if (instance == null) {
            synchronized (DeviceConfigurator.class) {
                if (instance == null) {
                    instance = new DeviceConfigurator();
                }
            }
        }
        return instance;
    }

    public void configureWifi(String ssid, String pwd) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("Invalid ssid");
        }
        // A missing password becomes an empty string, so the stored pair never carries null.
        if (TextUtils.isEmpty(pwd)) {
            pwd = "";
        }
        DeviceKeyManager.getInstance().setConfig(new KeyValuePair(ssid, pwd));
    }

    public final void saveDeviceKey(String key, final String sn) {
        if (sn == null || sn.isEmpty()) {
            throw new IllegalArgumentException("Invalid sn");

        }
        // An absent key is ignored silently, while an absent sn is an error.
        if (key == null || key.isEmpty()) {
            return;
        }
        configRepository.saveKey(sn, key);
    }

    /**
     * Same as saveDeviceKey, but any exception, including the invalid-sn one, is printed and
     * swallowed.
     */
    public void trySaveDeviceKey(String key, String sn) {
        try {
            saveDeviceKey(key, sn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 新增设备时需要调用本接口
     *
     * @param deviceId 设备id
     * @param mac      wifi 的mac
     * @param ip       设备的IP
     * @param sn       设备SN
     */
    public void registerDevice(String deviceId, String mac, String ip, String sn) throws ErrorCodeException {
        if (deviceId == null || mac == null || ip == null || sn == null) {
            throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
        }
        // Null and empty values are rejected with the same message. Only then is the call
        // forwarded, which may throw ErrorCodeException.
        if ("".equals(deviceId) || "".equals(mac) || "".equals(ip) || "".equals(sn)) {
            throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
        }
        configRepository.registerDevice(deviceId, mac, ip, sn);
    }

}
