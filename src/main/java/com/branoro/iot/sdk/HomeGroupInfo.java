package com.branoro.iot.sdk;

/**
 * Home group information.
 *
 */
public class HomeGroupInfo extends ApplianceBase {

    /**
     * User ID under this home group.
     */
    public String userId;

    /**
     * User account under this home group.
     */
    public String loginAccount;

    /**
     * Stored as given; this class does no parsing or checking of any field.
     */
    public String homegroupNumber;

    public String tips;

    public String homegroupId;


}
