package com.branoro.iot.sdk;

/**
 * Second name of {@link Logger2} used by the BLE configuration helpers.
 */
public class LogUtil extends Logger2 {
}
