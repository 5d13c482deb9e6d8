package com.branoro.iot.sdk.access.cloud.response.user;

/**
 * Reply of the bind calls: the new appliance id.
 */
public class BindDeviceResult {
    public String id;
    public String modelNumber;
}
