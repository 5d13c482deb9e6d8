package com.branoro.iot.sdk.access.cloud.response.family;

/**
 * Reply of the 2G device bind.
 */
public class Device2GBindResult {
    public String applianceId;
    public String applianceSn;
    public String applianceName;
    public String applianceType;
    public String modelNumber;
    public String onlineStatus;
}
