/*
 * Plain data holder that adds public appliance identity, ownership, model, description and Wi-Fi
 * version strings to ApplianceBase.
 */
package com.branoro.iot.sdk;

public class ApplianceInfo2 extends ApplianceBase {
    public String applianceType;
    public String tips;
    public String sn;
    public String applianceId;
    public String applianceName;
    public String modelNumber;
    public String userId;
    public String loginAccount;
    public String applianceDes;
    public String wifiVersion;
}
