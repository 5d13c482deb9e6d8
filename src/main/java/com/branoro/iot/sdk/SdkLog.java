package com.branoro.iot.sdk;

/**
 * Short-named log front end used by the LAN configurator; writes through {@link SdkLogger}.
 */
public class SdkLog {

    public static void debug(String message) {
        // Each call goes straight to SdkLogger, so its level and file settings apply.
        SdkLogger.logDebug(message);
    }

    public static void warn(String message) {
        SdkLogger.logWarn(message);
    }

    public static void error(String message) {
        SdkLogger.logError(message);
    }
}
