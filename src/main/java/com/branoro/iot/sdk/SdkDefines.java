package com.branoro.iot.sdk;

/**
 * Marks the SDK's own event handlers (the device managers).
 */
public interface SdkDefines {
}
