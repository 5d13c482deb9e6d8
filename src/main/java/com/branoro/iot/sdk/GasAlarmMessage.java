package com.branoro.iot.sdk;

/**
 * Gas alarm push of an appliance.
 */
public class GasAlarmMessage extends ApplianceBase {
    /**
     * Public fields without accessors; each stays null until assigned.
     */
    public String applianceId;

    public String tips;
}
