/*
 * Holds the SDK's process-wide settings in one eagerly created instance: app credentials and
 * region set by init, the server location, the device hotspot SSID prefix, and the login session
 * state. Other code reads and writes these through plain getters and setters. init must run before
 * ensureInitialized will pass; it stores the application context instead of the context passed in
 * and clears the login and session values. Session fields are volatile, so a value written on one
 * thread is visible to others, but no setter checks or combines values.
 */
package com.branoro.iot.sdk;

import android.content.Context;

public final class SdkConfig {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    public static final SdkConfig INSTANCE = new SdkConfig();
    /**
     * sdk初始化状态
     */
    public boolean initialized;
    /**
     * 应用上下文
     */
    public Context context;
    /**
     * app appId
     */
    public String appId;
    /**
     * appKey
     */
    public String appKey;
    /**
     * appSecret appSecret
     */
    public String appSecret;

    /**
     * 用户所属区域
     */
    public String region;
    /**
     * 设备热点 SSID 前缀
     */
    public String ssidPrefix = "midea";
    /**
     * 服务器主机
     */
    public String serverHost;
    /**
     * 服务器接口版本
     */
    public String serverVersion;
    /**
     * 登录用户的 userId
     */
    public volatile String userId;
    /**
     * 登录会话的 sessionId
     */
    public volatile String sessionId;
    /**
     * sessionKey
     */
    public volatile String sessionKey;
    /**
     * 默认家庭 id
     */
    public volatile String defaultFamilyId;
    /**
     * 登录返回的 randomData，解密后作为数据加密的 IV
     */
    public volatile String dataIv;
    /**
     * 是否登录过
     */
    public volatile boolean loggedIn;
    /**
     * 新账号是否需要邮件激活
     */
    public volatile boolean needActiveEmail;
    /**
     * debug模式
     */
    public volatile boolean debugEnabled;
    /**
     * 是否为测试模式
     */
    public volatile boolean testMode;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, String appSecret, String region) {
        // Keeps the application context so that a passed Activity is not held by this long-lived
        // object.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.region = region;
        // Calling init again logs the session out: loggedIn, sessionKey, sessionId and
        // defaultFamilyId are reset. userId, dataIv, the server settings and the other flags keep
        // their previous values.
        this.loggedIn = false;
        this.sessionKey = null;
        this.sessionId = null;
        this.defaultFamilyId = null;
        // Set last, after every credential field has been written.
        this.initialized = true;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getRegion() {
        return region;
    }


    public Context getContext() {
        return context;
    }


    public String getDataIv() {
        return dataIv;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the built-in prefix until setSsidPrefix replaces it.
     */
    public String getSsidPrefix() {
        return this.ssidPrefix;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getDefaultFamilyId() {
        return defaultFamilyId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Throws IllegalStateException until init has marked the SDK initialized.
     */
    public void ensureInitialized() {
        // Also fails when setInitialized(false) has been called after init.
        if (!initialized) {
            throw new IllegalStateException("MSmartSDk was not initialized");
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isNeedActiveEmail() {
        return needActiveEmail;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setDefaultFamilyId(String defaultFamilyId) {
        this.defaultFamilyId = defaultFamilyId;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setNeedActiveEmail(boolean needActiveEmail) {
        this.needActiveEmail = needActiveEmail;
    }

    public void setSsidPrefix(String ssidPrefix) {
        this.ssidPrefix = ssidPrefix;
    }


    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public String getAppId() {
        return appId;
    }

    public void setDataIv(String dataIv) {
        this.dataIv = dataIv;
    }


    /**
     * Sets or clears the flag without running init, which changes what ensureInitialized accepts.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
