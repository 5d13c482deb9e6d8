/*
 * Holds an appliance id and its tips text as public fields.
 */
package com.branoro.iot.sdk;

public class ApplianceTipMessage extends ApplianceBase{

    public String applianceId;
    public String tips;

    public ApplianceTipMessage() {

    }
}
