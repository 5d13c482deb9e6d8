/*
 * Public-field data holder for one shared appliance: owner, identity, model, naming, share
 * acceptance and Wi-Fi details. It extends ApplianceBase and has no behaviour of its own.
 */
package com.branoro.iot.sdk;

/**
 * 设备信息集合
 */
public class ApplianceSharePush extends ApplianceBase {


    /**
     * Value of onlineStatus that marks the appliance as online.
     */
    public static final String ONLINE = "1";

    /**
     * Value of accept meaning the share was accepted. It equals ONLINE but applies to a different
     * field.
     */
    public static final String ACCEPT = "1";

    /**
     * 在线状态，在线为 ONLINE
     */
    public String onlineStatus;

    /**
     * 用户ID
     */
    public String userId;

    /**
     * 设备唯一ID
     */
    public String sn;

    /**
     * 设备ID
     */
    public String applianceId;

    /**
     * 设备类型
     */
    public String applianceType;

    /**
     * 设备型号
     */
    public String modelNumber;

    /**
     * 是否接受分享，接受为 ACCEPT
     */
    public String accept;

    /**
     * 设备名
     */
    public String applianceName;

    /**
     * 登录账号
     */
    public String loginAccount;

    /**
     * 设备描述
     */
    public String applianceDes;

    /**
     * 提示信息
     */
    public String tips;

    public String wifiVersion;
}
