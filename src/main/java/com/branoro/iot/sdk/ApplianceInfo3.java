/*
 * Plain data holder that adds public string fields for an appliance's identity, model, versions,
 * owner account and description to ApplianceBase.
 */
package com.branoro.iot.sdk;

/**
 * <h3>设备信息</h3>
 */

public class ApplianceInfo3 extends ApplianceBase {

	public String wifiVersion;

	public String tips;

	public String modelNumber;

	public String sn;

	public String userId;

	public String loginAccount;

	public String applianceId;

	public String applianceName;

	public String applianceType;

	public String applianceDes;

}
