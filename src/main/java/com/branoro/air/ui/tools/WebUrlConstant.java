/*
 * Holds fixed base addresses of web pages that are opened in a webview for three voice-assistant
 * and automation integrations. Each has a test (SIT) and a UAT form, and two also have partner
 * variants. Each getter returns its UAT constant, so switching environment means changing which
 * constant the getter returns.
 */
package com.branoro.air.ui.tools;

/**
 * 功能描述 h5地址创建
 */
public class WebUrlConstant {

    //<---------------------------- Amazon Alexa -------------------------------
    // test url
    public static final String AMAZON_ALEXA_SIT_BASE_URL = "http://h5host.example/static/app/voice-box-sit/alexa_google/alexa.html";
    // uat url
    public static final String AMAZON_ALEXA_UAT_BASE_URL = "http://h5host.example/static/app/voice-box-uat/alexa_google/alexa.html";

    /**
     * Partner variant of the page above; no getter here returns it.
     */
    public static final String CARRIER_AMAZON_ALEXA_UAT_BASE_URL = "http://h5host.example/static/oem-app/partner/voicebox-uat/partner-alexa.html";
    //<---------------------------- Amazon Alexa -------------------------------

    //<---------------------------- Google Home -------------------------------
    // test url
    public static final String GOOGLE_HOME_SIT_BASE_URL = "http://h5host.example/static/app/voice-box-sit/alexa_google/google.html";
    // uat url
    public static final String GOOGLE_HOME_UAT_BASE_URL = "http://h5host.example/static/app/voice-box-uat/alexa_google/google.html";
    public static final String CARRIER_GOOGLE_HOME_UAT_BASE_URL = "http://h5host.example/static/oem-app/partner/voicebox-uat/partner-google.html";
    //<---------------------------- Google Home -------------------------------

    //<------------------------------ IFTTT -----------------------------------
    // test url
    public static final String IFTTT_SIT_BASE_URL = "http://h5host.example/static/app/siri-ifttt-sit/Siri-IFTTT/IFTTT.html";
    // uat url
    public static final String IFTTT_UAT_BASE_URL = "http://h5host.example/static/app/siri-ifttt-uat/Siri-IFTTT/IFTTT.html";

    /**
     * 设置亚马逊智能音箱跳转webview地址
     */
    public static String getAmazonAlexaBaseUrl() {
        // Fixed to the UAT page whatever the build, and the other two getters behave the same way.
        return AMAZON_ALEXA_UAT_BASE_URL;
    }

    /**
     * 设置谷歌智能音箱跳转webview地址
     */
    public static String getGoogleHomeBaseUrl() {
        return GOOGLE_HOME_UAT_BASE_URL;
    }

    /**
     * 设置IFTTT跳转webview地址
     */
    public static String getIFTTTBaseUrl() {
        return IFTTT_UAT_BASE_URL;
    }
}
