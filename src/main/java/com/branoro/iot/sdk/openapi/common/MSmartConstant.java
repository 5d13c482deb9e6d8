package com.branoro.iot.sdk.openapi.common;

/**
 * Shared constants mixed into both manager interfaces. The verify code and gender values are
 * strings, while the configure types are ints compared against the configureType argument.
 * Changing a value changes what is sent or matched, not just a label.
 */
public interface MSmartConstant {
	/***
	 * 验证码的类型 - 注册
	 */
	public final static String VERIFY_CODE_TYPE_REGISTER = "1";
	/***
	 * 验证码的类型 - 重置密码
	 */
	public final static String VERIFY_CODE_TYPE_RESET_PWD = "2";
	/***
	 * 验证码的类型 - 更新手机号
	 */
	public final static String VERIFY_CODE_TYPE_UPDATE_MOBILE = "3";
	/***
	 * 性别 - 男
	 */
	public final static String GENDER_MALE = "1";
	/***
	 * 性别 - 女
	 */
	public final static String GENDER_FEMALE = "2";
	
	/***
	 * 配网类型 - 表示MSC，广播
	 */
	public final static int CONFIGURE_TYPE_MSC = 0x17D6;
	/***
	 * 配网类型 - 表示AP
	 */
	public final static int CONFIGURE_TYPE_AP = 0x17D5;
	/***
	 * 配网类型 - 表示WIFI_BLE
	 */
	public final static int CONFIGURE_TYPE_WIFI_BLE = 0x17D7;
	/***
	 * 配网类型 - 表示未知
	 */
	public final static int CONFIGURE_TYPE_UNKNOWN = 0x17D8;

	/***
	 * 配网类型 - 一键配网(MSC)
	 */
	public final static int CONFIGURE_TYPE_ONE_MSC = 0x17E5;
	/***
	 * 配网类型 - 一键配网
	 */
	public final static int CONFIGURE_TYPE_ONE_AP = 0x17E4;
	
}
