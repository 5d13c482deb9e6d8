/*
 * Plain data holder that adds public string fields describing an appliance and its owner to what
 * ApplianceBase holds, with no behaviour of its own.
 */
package com.branoro.iot.sdk;

public class ApplianceInfo extends ApplianceBase {

    public String tips;

    public String userId;

    public String applianceId;

    public String applianceName;

    /**
     * 设备描述信息
     */
    public String applianceDes;

    public String applianceType;

    public String modelNumber;

    public String sn;

    public String wifiVersion;

    public String loginAccount;

}
