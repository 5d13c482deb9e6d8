package com.branoro.iot.sdk;

/**
 * Appliance entity information.
 *
 */
public class ApplianceInfo4 extends ApplianceBase {

    public String applianceId;

    public String tips;

}
