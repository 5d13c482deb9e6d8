package com.branoro.iot.sdk;

/**
 * Appliance entity information.
 *
 */
public class SessionKeys extends ApplianceBase {

    public String applianceId;

    public String tips;

    /**
     * AES key of the session: the key the login handed out (SdkConfig session key).
     */
    public static String getKey() {
        return SdkConfig.getInstance().getSessionKey();
    }

    /**
     * AES IV of the session: the login's randomData (kept as the SdkConfig data IV).
     */
    public static String getIv() {
        return SdkConfig.getInstance().getDataIv();
    }

    /**
     * Same value as getKey, read from SdkConfig on every call, so a new login shows here at once.
     */
    public static String getDataKey() {
        return getKey();
    }

    /**
     * Same value as getIv; the two pairs always agree.
     */
    public static String getDataIv() {
        return getIv();
    }

    /**
     * Whether a new account must be activated by email (MSmartSDK.setNeedActiveEmail).
     */
    public static boolean isNeedActive() {
        return SdkConfig.getInstance().isNeedActiveEmail();
    }

}
