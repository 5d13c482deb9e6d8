package com.branoro.iot.sdk;

import android.util.Log;

/**
 * Log front end of the SDK; the log methods and settings are those of {@link SdkLogger}.
 */
public class SlkLogger extends SdkLogger {

    /**
     * To log debug message under the given tag as it is, without the location prefix.
     *
     * @param tag     the tag
     * @param message the message
     */
    public static void logTagged(String tag, String message) {
        // Always logs at debug level, with the tag passed through unchanged.
        logLong(Log.DEBUG, tag, message);
    }
}
