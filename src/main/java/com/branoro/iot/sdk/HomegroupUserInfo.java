/*
 * Plain data holder with the same five public string fields as HomegroupUserDetail.
 */
package com.branoro.iot.sdk;

public class HomegroupUserInfo extends ApplianceBase {

    public String homegroupId;
    public String homegroupNumber;
    public String userId;
    public String loginAccount;
    public String tips;
}
