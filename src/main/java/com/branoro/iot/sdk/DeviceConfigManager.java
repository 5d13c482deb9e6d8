/*
 * Holds one shared manager with at most one configuration step, configHelper, and routes start,
 * resume, stop and state checks to it. startConfig refuses while a step runs, cancels a waiting
 * one, builds a helper for the ConfigType and delegates to it. All instance methods lock the
 * manager, so their nested calls reuse the lock and the check and replacement of configHelper do
 * not interleave across threads.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

/**
 * The type Device config manager.
 */
public class DeviceConfigManager {

    public static volatile DeviceConfigManager INSTANCE;

    public volatile BaseConfigStep configHelper;

    /**
     * 单例
     */
    public static DeviceConfigManager getInstance() {
        // Double-checked locking: the volatile INSTANCE makes the unlocked check see a fully built
        // object, and the recheck under the class lock keeps two racing threads from creating two.
        if (INSTANCE == null) {
            synchronized (DeviceConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Start config.
     */
    public final synchronized boolean startConfig(ConfigType type, ContextHolder configParams,
                                                  MSmartStepDataCallback<Bundle> callback) {
        if (this.isRunning()) {
            throw new IllegalStateException("Device configuration is running, please stop it first!");
        }

        if (this.isWaiting()) {
            this.stopConfig();
        }
        new Exception().printStackTrace();
        switch (type) {
            case TYPE_AP:
                this.configHelper = new DeviceApConfigurator();
                break;
            case TYPE_MLC:
                this.configHelper = new DeviceMlcConfigHelper();
                break;
            case TYPE_WIFI_BLE:
                this.configHelper = null;
                // A retry count of 0, or params that are not WifiConfigParams, select
                // BleDeviceConfigurator2; a count of 1 or more, e.g. 2, selects
                // DeviceBleSecondConfigHelper.
                if (configParams instanceof WifiConfigParams) {
                    int retryCountInt = ((WifiConfigParams) configParams).getRetryCount();
                    if (retryCountInt >= 1) {
                        this.configHelper = new DeviceBleSecondConfigHelper();
                    }
                }
                // configHelper is null here unless the second-attempt helper was chosen above.
                if (configHelper == null) {
                    this.configHelper = new BleDeviceConfigurator2();
                }
                break;
            case TYPE_ADD_LAN:
                this.configHelper = new LanDeviceConfigurator();
                break;
            case TYPE_NONE:
            // TYPE_NONE throws. If a waiting step was stopped above, configHelper is now null;
            // otherwise the previous non-running helper stays.
            default:
                throw new IllegalArgumentException("Device config type is NONE!");
        }

        return this.configHelper.startConfig(configParams, callback);
    }

    /**
     * Is waiting boolean.
     *
     * @return the boolean
     */
    public synchronized boolean isWaiting() {
        return this.configHelper != null
                && BaseConfigStep.ConfigState.STATE_WAITING == this.configHelper.getState();
    }

    /**
     * Resume config boolean.
     *
     * @return the boolean
     */
    public final synchronized boolean resumeConfig() {
        // A waiting step is not restarted here; the result is the helper's own isRunning answer. A
        // running step counts as resumed and returns true. With no helper, or any other state, an
        // IllegalStateException is thrown.
        if (this.isWaiting()) {
            return this.configHelper.isRunning();
        }

        if (this.isRunning()) {
            SdkLogger.logWarn("Device configuration is waiting!");
            return true;
        }

        throw new IllegalStateException("Resume failed,Device configuration is not in waiting!");
    }

    /**
     * Stop config.
     */
    public synchronized void stopConfig() {
        if (this.configHelper != null) {
            this.configHelper.cancel();
        }
        this.configHelper = null;
    }

    /**
     * Is running boolean.
     *
     * @return the boolean
     */
    public synchronized boolean isRunning() {
        SdkLogger.logInfo("configImpl", "mDeviceConfigHelper=" + this.configHelper + " state=" + (this.configHelper == null ? "null" : this.configHelper.getState()));
        return this.configHelper != null
                && BaseConfigStep.ConfigState.STATE_RUNNING == this.configHelper.getState();
    }

    /**
     * 设备配网相关
     */
    public enum ConfigType {
        TYPE_AP,
        TYPE_MLC,
        TYPE_WIFI_BLE,
        TYPE_ADD_LAN,
        TYPE_NONE
    }
}
