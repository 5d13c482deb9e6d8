package com.branoro.iot.sdk;

import android.content.Context;

public final class SdkConfig {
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
     * brand
     */
    public String brand = "midea";
    /**
     * accountId
     */
    public String accountId;
    /**
     * sessionToken
     */
    public String sessionToken;
    /**
     * access_token
     */
    public volatile String accessToken;
    /**
     * refresh_token
     */
    public volatile String refreshToken;
    /**
     * sessionKey
     */
    public volatile String sessionKey;
    /**
     * sessionId
     */
    public volatile String sessionId;
    /**
     * 指定目标服务器
     */
    public volatile String serverUrl;
    /**
     * 是否登录过
     */
    public volatile boolean loggedIn;
    /**
     * 是否日志打印开启
     */
    public volatile boolean logEnabled;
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
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.region = region;
        this.loggedIn = false;
        this.sessionKey = null;
        this.refreshToken = null;
        this.sessionId = null;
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


    public String getServerUrl() {
        return serverUrl;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBrand() {
        return this.brand;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Throws IllegalStateException until init has marked the SDK initialized.
     */
    public void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("MSmartSDk was not initialized");
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLogEnabled() {
        return logEnabled;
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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }


    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public String getAppId() {
        return appId;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }


    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
