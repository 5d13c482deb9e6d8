/*
 * Plain data holder adding homegroup, user, tips and appliance string fields to ApplianceBase.
 */
package com.branoro.iot.sdk;

public class ApplianceHomegroupInfo extends ApplianceBase {
    public String homegroupId;
    public String userIds;
    public String tips;
    public String homegroupNumber;
    public String applianceId;
}
