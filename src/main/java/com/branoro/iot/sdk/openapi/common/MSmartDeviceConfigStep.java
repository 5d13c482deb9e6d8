package com.branoro.iot.sdk.openapi.common;

/**
 * Steps reported through MSmartStepDataCallback during configuration. The constant order follows
 * the declared sequence, so inserting or reordering entries changes ordinal() values for any code
 * that relies on them.
 */
public enum MSmartDeviceConfigStep {

	/***
	 * 使能WIFI操作
	 */
	ENABLE_WIFI,

	/***
	 * 连接路由器
	 */
	CONNECT_ROUTER, 

	/***
	 * 连接设备AP热点
	 */
	CONNECT_DEVICE_AP, 


	/***
	 * 在设备的AP热点下查找设备
	 */	
	FIND_DEVICE_IN_AP,

	/***
	 * 连接设备
	 */
	CONNECT_DEVICE, 

	/***
	 * 写设备id
	 */
	WRITE_DEVICE_ID,
	
	/***
	 * 配网过程中，获取设备基本信息。如：三代Wi-Fi模组的版本号等等
	 */
	GET_DEVICE_BASIC_INFO,
	
	/***
	 * 写Wi-Fi配置
	 */
	WRITE_WIFI_CONFIGURATION, 


	/***
	 * 使设备STA，回到路由器模式
	 */
	SWITCH_STA, 

	
	/***
	 * 重新连接路由器
	 */
	RECONNECT_ROUTER, 

	/***
	 * 发送MSC广播
	 */
	SEND_MSC_BROADCAST, 

	/***
	 * 在路由器中查找设备
	 */
	FIND_DEVICE_IN_ROUTER, 
	
	
	/***
	 * 在广域网中查找设备
	 */
	FIND_DEVICE_IN_WAN, 

	/***
	 * 添加设备
	 */
	ADD_DEVICE, 

	/***
	 * 激活设备
	 */
	ACTIVE_DEVICE, 
	
	/***
	 * 蓝牙连接
	 */
	BLE_CONNECT,

	/***
	 * 双方发送随机数及加密算法
	 */
	BLE_PRIVATEKEY,
	/***
	 * 生成随机数，并加密
	 */
	BLE_PUBLICKEY,

	/***
	 * 发送验证指令，生成并获取code
	 */
	BLE_GET_SN,
	/***
	 * 发送token，证明合法性
	 */
	BLE_SENDTOKEN,

	/***
	 * 发送WiFiInfo
	 */
	BLE_SEND_WIFI_INFO,

	/***
	 * 配置设备
	 */
	CONFIG;

}
