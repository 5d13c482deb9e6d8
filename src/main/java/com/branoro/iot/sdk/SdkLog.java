package com.branoro.iot.sdk;

/**
 * Short-named log front end used by the LAN configurator; writes through {@link Logger2}.
 */
public class SdkLog {

    public static void debug(String message) {
        Logger2.logDebug(message);
    }

    public static void warn(String message) {
        Logger2.logWarn(message);
    }

    public static void error(String message) {
        Logger2.logError(message);
    }
}
