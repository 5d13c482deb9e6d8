/*
 * Plain data holder that adds public appliance identity, account, firmware and description fields
 * to ApplianceInfo2.
 */
package com.branoro.iot.sdk;

public class ApplianceInfo7 extends ApplianceInfo2 {
  public String sn;

  public String applianceName;

  public String applianceType;
  /**
   * 1-接受
   */
  public String accept;
  public String wifiVersion;
  public String loginAccount;
  public String modelNumber;
  /**
   * Value to compare the accept field against.
   */
  public static final String ACCEPT = "1";
  public String userId;
  public String tips;
  public String applianceId;
  public String applianceDes;
}
