/*
 * Appliance data with an appliance id and tips text, extending ApplianceBase.
 */
package com.branoro.iot.sdk;

public class ApplianceNotice extends ApplianceBase {
    public String applianceId;
    public String tips;
}
