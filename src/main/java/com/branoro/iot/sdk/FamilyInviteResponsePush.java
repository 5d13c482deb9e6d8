/*
 * Plain holder of string fields for a family invite response push, extending ApplianceBase; ACCEPT
 * is the string 1.
 */
package com.branoro.iot.sdk;

public class FamilyInviteResponsePush extends ApplianceBase {
    public static final String ACCEPT = "1";
    public String accept;
    public String homegroupId;
    public String homegroupNumber;
    public String loginAccount;
    public String tips;
    public String userId;
}
