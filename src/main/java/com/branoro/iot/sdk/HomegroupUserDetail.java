/*
 * Plain data holder of public string fields for one homegroup user's detail.
 */
package com.branoro.iot.sdk;

public class HomegroupUserDetail extends ApplianceBase {

    public String homegroupId;
    public String homegroupNumber;
    public String userId;
    public String loginAccount;
    public String tips;
}
