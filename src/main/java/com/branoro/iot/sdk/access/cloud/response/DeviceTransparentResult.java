package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the transparent send: the device reply, AES hex.
 */
public class DeviceTransparentResult {
    public String reply;
}
