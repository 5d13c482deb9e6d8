/*
 * Process-wide entry point that must be initialized once with initSDKWithAppID before its managers
 * are used. Initialization fills the shared SdkConfig, opens the database and starts the
 * lifecycle, log-upload and network components. It then creates the manager objects and caches
 * them by lowercased name for getSDKManager. The volatile mInitialized flag, set last, gates
 * getSDKManager, the server host getter and setter, the version getter and push handling; the
 * other setters write SdkConfig directly.
 */
package com.branoro.iot.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.iot.sdk.DatabaseManager;
import com.branoro.iot.sdk.Flags;
import com.branoro.iot.sdk.SdkFlavor;
import com.branoro.iot.sdk.LifecycleMonitor;
import com.branoro.iot.sdk.LogUploader;
import com.branoro.iot.sdk.NetworkManager;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.SdkEventCenter;
import com.branoro.iot.sdk.SlkLogger;
import com.branoro.iot.sdk.business.MSmartUserManagerProxy;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;

import java.util.HashMap;
import java.util.Map;

public final class MSmartSDK {
    public static final MSmartSDK INSTANCE = new MSmartSDK();
    public static final String USER_MANAGER_NAME = "userManager";
    public static final String FAMILY_MANAGER_NAME = "familyManager";
    public static final String DEVICE_MANAGER_NAME = "deviceManager";
    public static final String REQUEST_MANAGER_NAME = "requestManager";
    public static final String TAG = "MSmartSDK";
    /**
     * Keys are stored lowercased and getSDKManager lowercases its argument, so "UserManager" and
     * "usermanager" both find the entry stored under "usermanager".
     */
    public final Map<String, Object> mManagerCache = new HashMap<>();
    public Context mContext;
    /**
     * Volatile because getSDKManager and the server getters read it without the lock that
     * initSDKWithAppID holds while setting it.
     */
    public volatile boolean mInitialized;

    public static MSmartSDK getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void enableLog(boolean enable) {
        SlkLogger.setDebugEnabled(enable);
        SlkLogger.startLogging();
    }

    public Object getSDKManager(String managerName) {
        // Throws IllegalStateException before initialization and IllegalArgumentException for an
        // empty or unknown name; a name is unknown when its manager was not created, such as the
        // family manager outside the FAMILY flavor.
        if (!mInitialized) {
            throw new IllegalStateException("MSmartSDk was not initialized");
        }
        if (TextUtils.isEmpty(managerName)) {
            throw new IllegalArgumentException("Manager name Illegal!");
        }
        Object manager = mManagerCache.get(managerName.toLowerCase());
        if (manager == null) {
            throw new IllegalArgumentException("Manager name Illegal!");
        }
        return manager;
    }

    public String getServerHost() {
        // Before initialization this returns an empty string without touching SdkConfig, and
        // setServerHost drops its argument.
        return mInitialized ? SdkConfig.getInstance().getServerHost() : "";
    }

    public void setServerHost(String host) {
        if (mInitialized) {
            SdkConfig.getInstance().setServerHost(host);
        }
    }

    public String getServerVersion() {
        return mInitialized ? SdkConfig.getInstance().getServerVersion() : "v1";
    }

    /**
     * Writes even before initialization, but initSDKWithAppID then resets the version to "v1", so
     * a value such as "v2" set earlier is replaced; null also becomes "v1".
     */
    public void setServerVersion(String str) {
        if (str == null) {
            SdkConfig.getInstance().setServerVersion("v1");
        } else {
            SdkConfig.getInstance().setServerVersion(str);
        }
    }

    /**
     * 处理推送消息
     *
     * @param data
     */
    public void handlePushMessage(String data) {
        // Messages are dropped unless the SDK is initialized and a user is logged in; accepted
        // ones are wrapped as event 16387 and handed to the event center.
        if (mInitialized && SdkConfig.getInstance().isLoggedIn()) {
            SlkLogger.logInfo(data);
            MSmartEvent mSmartEvent = new MSmartEvent(16387, data);
            SdkEventCenter.getInstance().intercept(mSmartEvent);
        }
    }

    public synchronized void initSDKWithAppID(Context c, String appID, String appKey, String appSrc) {
        // Repeat calls return here before the argument check, so later calls with different or
        // invalid arguments neither throw nor change anything.
        if (mInitialized) {
            return;
        }
        if (c == null || TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(appSrc)) {
            throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
        }
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held by this singleton.
        mContext = c.getApplicationContext();
        SdkConfig.getInstance().init(mContext, appID, appKey, appSrc, "1");
        SdkConfig.getInstance().setInitialized(Flags.TERTIARY_FLAG);
        // The server host is a setting, the system property sdk.server.host (a run on this machine gives e.g.
        // http://127.0.0.1:8080); by default the flag chooses the host string, the other form carrying an explicit
        // :443 port.
        String accountId = System.getProperty("sdk.server.host", Flags.TERTIARY_FLAG ? "mapp.appsmb.com": "mapp.appsmb.com:443");
        SdkConfig.getInstance().setServerHost(accountId);
        SdkConfig.getInstance().setServerVersion("v1");
        SdkConfig.getInstance().setDebugEnabled(Flags.INVERTED_FLAG);
        SdkConfig.getInstance().setTestMode(Flags.DEFAULT_FLAG);
        DatabaseManager.getInstance().open(mContext, "MSMART_SDK3", 7);
        LifecycleMonitor.getInstance(mContext).start();
        LogUploader.getInstance().startUploader();
        // Managers are created by reflection. Any exception is printed and swallowed, which skips
        // the remaining puts, yet initialization still completes. getSDKManager then throws
        // IllegalArgumentException for the managers that were not created.
        try {
            mManagerCache.put(USER_MANAGER_NAME.toLowerCase(), new MSmartUserManagerProxy());
            // Both branches cache a device manager under the same key; only the FAMILY flavor adds
            // a family manager.
            if (SdkFlavor.FAMILY) {
                SlkLogger.logInfo(this.getClass().getPackage().getName());
                mManagerCache.put(FAMILY_MANAGER_NAME.toLowerCase(),
                    Class.forName("com.branoro.iot.sdk.business.MSmartFamilyManagerProxy").newInstance());
                mManagerCache.put(DEVICE_MANAGER_NAME.toLowerCase(),
                    Class.forName("com.branoro.iot.sdk.business.MSmartFamilyDeviceManagerProxy").newInstance());
            } else {
                mManagerCache.put(DEVICE_MANAGER_NAME.toLowerCase(),
                    Class.forName("com.branoro.iot.sdk.business.MSmartUserDeviceManagerProxy").newInstance());
            }
            if (Flags.TRUE_FLAG) {
                mManagerCache.put(REQUEST_MANAGER_NAME.toLowerCase(),
                    Class.forName("com.branoro.iot.sdk.business.MSmartRequestManagerProxy").newInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().init(mContext);
        // Set only after every component is set up, so a reader that sees true also sees the cache
        // as initialization left it.
        mInitialized = true;
        // the app key is a credential and is masked in the log
        SlkLogger.logVerbose(TAG, String.format("Initializing SDK success:{appID:%s,mAppKey:%s,mAppSrc:%s}",
            appID, "****", appSrc));
    }

    public void registerSDKEventListener(MSmartEventListener listener) {
        if (listener != null) {
            SdkEventCenter.getInstance().addListener(listener);
        }
    }

    public void removeSDKEventListener(MSmartEventListener listener) {
        if (listener != null) {
            SdkEventCenter.getInstance().removeListener(listener);
        }
    }

    public void setSSIDPrefix(String prefix) {
        SdkConfig.getInstance().setSsidPrefix(prefix);
    }

    public void setNeedActiveEmail(boolean value) {
        SdkConfig.getInstance().setNeedActiveEmail(value);
    }
}
