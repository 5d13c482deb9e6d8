package com.branoro.iot.sdk;

/**
 * Push telling that an appliance was added to a home group.
 */
public class HomegroupApplianceInfo extends ApplianceBase {
    /**
     * All four fields are public strings that stay null until assigned.
     */
    public String applianceId;

    public String homegroupId;

    public String homegroupNumber;

    public String tips;
}
