package com.branoro.iot.sdk;

/**
 * Push telling that a home group was deleted.
 */
public class FamilyDeletePush extends ApplianceBase {
    /**
     * These are public fields with no accessors. Each one is null until set.
     */
    public String homegroupId;

    public String homegroupNumber;

    public String loginAccount;

    public String userId;

    public String tips;
}
