/*
 * Plain data holder for moving an appliance between users: old and new user id, account, home
 * group id and number, plus tips.
 */
package com.branoro.iot.sdk;

public class ApplianceTransferInfo extends ApplianceBase {
    public String applianceId;

    public String oldUserId;

    public String oldUserAccount;

    public String oldHomegroupId;

    public String oldHomegroupNumber;

    public String newUserId;

    public String newHomegroupId;

    public String newHomegroupNumber;

    public String newUserAccount;

    public String tips;

}
