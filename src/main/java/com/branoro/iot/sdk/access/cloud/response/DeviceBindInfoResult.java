package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the bind info call: the device and who it is bound to.
 */
public class DeviceBindInfoResult {
    public String sn;
    public String name;
    public String type;
    public String modelNumber;
    public String des;
    /**
     * The statuses are text as the reply gives them, not booleans, so compare them as strings.
     */
    public String onlineStatus;
    public String activeStatus;
    public String bindStatus;
    public String userId;
    public String userAccount;
    public String userName;
    public String homegroupId;
    public String homegroupName;
    public String homegroupNumber;
}
