/*
 * Appliance data holder that adds owner, identity, type, name, status, version and serial fields
 * as public strings to ApplianceBase.
 */
package com.branoro.iot.sdk;

public class Appliance extends ApplianceBase {
    public String userId;
    public String applianceId;
    public String applianceType;
    public String applianceName;
    public String applianceDes;
    public String onlineStatus;
    public String wifiVersion;
    public String modelNumber;
    public String sn;
    public String tips;
    public String loginAccount;
}
