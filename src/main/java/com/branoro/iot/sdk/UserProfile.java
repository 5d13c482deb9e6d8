package com.branoro.iot.sdk;

/**
 * 用户信息
 */
public class UserProfile extends ApplianceBase {

    /**
     * 家庭编号
     */
    public String homegroupNumber;

    /**
     * 家庭id
     */

    public String homegroupId;

    /**
     * 用户id
     */
    public String userId;

    /**
     * 提示
     */
    public String tips;

    /**
     * 登录账户
     */
    public String loginAccount;
}
