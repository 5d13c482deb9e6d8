package com.branoro.ac.meisdk.common;

/**
 * Settings of the SDK's signed plugin requests: the server's base URL and the app key that signs and encrypts them.
 * DataBase.setEnvironment sets both for the chosen environment; a run or test points BASE_URL at another server
 * (e.g. "http://127.0.0.1:8080") by assigning it after that.
 */
public class BuildConfig {
    public static String BASE_URL;
    public static String appKye;

    static {
        init();
    }

    /**
     * Starts from the production settings.
     */
    public static void init() {
        BASE_URL = "https://api.example";
        appKye = getAppKyeProduct();
    }

    static String getAppKyeDebug() {
        return "meisdk-debug-app-key";
    }

    static String getAppKyeProduct() {
        return "meisdk-product-app-key";
    }
}
