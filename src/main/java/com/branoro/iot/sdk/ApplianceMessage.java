/*
 * Appliance record that adds a message text and the id of its appliance.
 */
package com.branoro.iot.sdk;

public class ApplianceMessage extends ApplianceBase {

    public String msg;
    public String applianceId;
}
