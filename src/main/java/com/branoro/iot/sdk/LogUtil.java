package com.branoro.iot.sdk;

/**
 * Second name of {@link SdkLogger} used by the BLE configuration helpers.
 */
public class LogUtil extends SdkLogger {
}
