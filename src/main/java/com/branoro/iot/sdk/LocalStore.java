/*
 * A lazily created singleton, using double-checked locking on the volatile instance. Each of its
 * methods forwards to DeviceConfigurator, and failures are never returned to the caller.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

public class LocalStore {
    public volatile static LocalStore instance;

    public static LocalStore getInstance() {
        if (instance == null) {
            synchronized (LocalStore.class) {
                if (instance == null) {
                    instance = new LocalStore();
                }
            }
        }

        return instance;
    }

    public void saveValue(String key, String value) {
        try {
            // IllegalArgumentException from configureWifi is ignored without a trace.
            DeviceConfigurator.getInstance().configureWifi(key, value);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void saveValueAsync(final String key, final String value) {
        // Runs on the cached pool and returns at once; any exception is only printed.
        ThreadPools.getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceConfigurator.getInstance().trySaveDeviceKey(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveEntry(String sn, String key, String channel, String tag) {
        // Does nothing for an empty key; ErrorCodeException from registration is only printed.
        if(TextUtils.isEmpty(key)) return;
        try {
            DeviceConfigurator.getInstance().registerDevice(sn, key, channel, tag);
        } catch (ErrorCodeException e) {
            e.printStackTrace();
        }
    }
}
