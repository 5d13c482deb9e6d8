/*
 * Plain data holder for a homegroup join request, with public string fields and an ACCEPT constant
 * of "1".
 */
package com.branoro.iot.sdk;

public class HomegroupJoinRequest extends ApplianceBase {

    public static final String ACCEPT = "1";

    public String homegroupId;
    public String homegroupNumber;
    public String tips;
    public String accept;
    public String adminAccount;
    public String memAccount;
}
