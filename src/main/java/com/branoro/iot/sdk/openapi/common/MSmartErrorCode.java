package com.branoro.iot.sdk.openapi.common;

/**
 * 错误代码
 */
public interface MSmartErrorCode {
	/***************************************************************
	 ***** 全局错误代码
	 **********************************/

	// 成功
	public static final int CODE_SUCCESS = 0x00;
	// 重复请求
	public static final int CODE_REPEAT_CALL = 0x1100;
	// 用户未登录
	public static final int CODE_USER_NOT_LOGGED = 0x1101;
	// 设备不存在
	public static final int CODE_DEVICE_NOT_EXIST = 0x1201;
	// 设备已绑定
	public static final int CODE_DEVICE_ALREADY_BIND = 0x1202;
	// 设备类型错误
	public static final int CODE_DEVICE_TYPE_INVALID = 0x1205;

	/**************************全局错误 ： HTTP**************************/
	// HTTP请求错误
	public static final int CODE_HTTP_FAILED = 0x2000;
	// HTTP连接超时
	public static final int CODE_HTTP_TIMEOUT = 0x2001;
	// HTTP的请求 resolver错误
	public static final int CODE_HTTP_RESOLVER_FAILED = 0x2002;
	// HTTP的请求报错
	public static final int CODE_HTTP_ERROR = 0x2003;
	// HTTP的HttpEntity 服务器返回的CODE不是200，HttpEntity为null
	public static final int CODE_HTTP_SERVER_CODE = 0x2004;

	/************************** 家庭错误 **************************/
	/***
	 * 家庭不存在
	 */
	public static final int ERROR_FAMILY_NOT_EXIST = 0x1351;
	
	/***
	 * 用户不在家庭内
	 */
	public static final int ERROR_NOT_IN_FAMILY = 0x1352;
	
	/***
	 * 操作者不是家庭拥有者
	 */
	public static final int ERROR_NOT_FAMILY_OWNER = 0x1353;
	/**********************************************************************************************************************************
	 *********************************************************** 模块错误 开始 ********************************************************
	 **********************************************************************************************************************************/

	/***************************************************************
	 ***** CONFIGURE模块 (0x3000 - 0x3FFF)
	 **********************************/

	/***
	 * 配置错误
	 */

	// 配网过程中Type获取失败
	public static final int CODE_CONFIGURE_TYPE_INVALID = 0x3001;
	// 配网过程已经运行
	public static final int CODE_CONFIGURE_IS_RUNNING = 0x3002;


	/**************************CONFIGURE********************************/
	// 开启Wi-Fi失败
	public static final int CODE_ENABLE_WIFI_FAILED = 0x3100;

	/**************************连接路由器********************************/
	// 连接路由器失败
	public static final int CODE_CONNECT_ROUTER_FAILED = 0x3200;
	// 不支持此种加密方式的Wi-Fi
	public static final int CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED = 0x3201;
	// 当前路由器密码错误
	public static final int CODE_CONNECT_ROUTER_PWD_WRONG = 0x3202;
	// 发送的BSSID，系统没有匹配的路由器wifi
	public static final int CODE_CONNECT_ROUTER_WIFI_NOT_ENABLE = 0x3203;
	// 连接路由器超时
	public static final int CODE_CONNECT_ROUTER_TIMEOUT = 0x3204;

	/**************************连接设备AP********************************/
	// 连接设备AP失败
	public static final int CODE_CONNECT_AP_FAILED = 0x3300;
	// 丝网关热点没有开启或者不存在
	public static final int CODE_CONNECT_AP_WIFI_NOT_ENABLE = 0x3301;
	// 连接超时
	public static final int CODE_CONNECT_AP_TIMEOUT = 0x3302;
	// 连接热点因密码错误失败
	public static final int CODE_CONNECT_AP_PWD_WRONG = 0x3303;

	/**************************FIND DEVICE IN AP********************************/
	// 在Device Ap中查找设备超时
	public static final int CODE_FIND_DEVICE_IN_AP_TIMEOUT = 0x3400;


	/**************************连接设备********************************/
	// 连接设备失败
	public static final int CODE_CONNECT_DEVICE_FAILED = 0x3500;
	// 连接设备时出现异常(UnknownHost,BindException等)
	public static final int CODE_CONNECT_DEVICE_EXCEPTION = 0x3501;

	/**************************写设备ID********************************/
	// 写设备ID失败
	public static final int CODE_WRITE_ID_FAILED = 0x3600;
	// 写设备ID中断
	public static final int CODE_WRITE_ID_INTERRUPT = 0x3601;
	// 写设备ID超时
	public static final int CODE_WRITE_ID_TIMEOUT = 0x3602;
	// 写设备ID时解析异常
	public static final int CODE_WRITE_ID_RESOLVE_FAILED = 0x3603;
	// 写设备ID时断开连接设备
	public static final int CODE_WRITE_ID_DEVICE_DISCONNECT = 0x3604;

	/**************************写wifi配置********************************/
	// 写Wi-Fi配置失败
	public static final int CODE_WRITE_WIFI_CFG_FAILED = 0x3900;
	// 写Wi-Fi配置中断
	public static final int CODE_WRITE_WIFI_CFG_INTERRUPT = 0x3901;
	// 写Wi-Fi配置超时
	public static final int CODE_WRITE_WIFI_CFG_TIMEOUT = 0x3902;
	// 写Wi-Fi配置时解析异常
	public static final int CODE_WRITE_WIFI_CFG_RESOLVE_FAILED = 0x3903;
	// 写Wi-Fi配置时断开连接设备
	public static final int CODE_WRITE_WIFI_CFG_DEVICE_DISCONNECT = 0x3904;

	/**************************SWITCH STA********************************/
	// Switch STA 失败
	public static final int CODE_SWITCH_STA_FAILED = 0x3800;
	// Switch STA 中断
	public static final int CODE_SWITCH_STA_INTERRUPT = 0x3801;
	// Switch STA 超时
	public static final int CODE_SWITCH_STA_TIMEOUT = 0x3802;
	// Switch STA 解析异常
	public static final int CODE_SWITCH_STA_RESOLVE_FAILED = 0x3803;
	// Switch STA 断开连接设备
	public static final int CODE_SWITCH_STA_DEVICE_DISCONNECT = 0x3804;


	/**************************RECONNECT Router********************************/
	// 连接路由器失败
	public static final int CODE_RECONNECT_ROUTER_FAILED = 0x3a00;
	// 不支持此种加密方式的Wi-Fi
	public static final int CODE_RECONNECT_ROUTER_SECURITY_UNSUPPORTED = 0x3a01;
	// 当前路由器密码错误
	public static final int CODE_RECONNECT_ROUTER_PWD_WRONG = 0x3a02;
	// 发送的BSSID，系统没有匹配的路由器wifi
	public static final int CODE_RECONNECT_ROUTER_WIFI_NOT_ENABLE = 0x3a03;
	// 连接路由器超时
	public static final int CODE_RECONNECT_ROUTER_TIMEOUT = 0x3a04;


	/**************************Find Device In Router********************************/
	// 在路由器模式中查找指定的设备超时.用户操作失败
	public static final int CODE_FIND_DEVICE_IN_ROUTER_TIMEOUT = 0x3b00;



	/******************************** MSC广播配网 ******************************************/
	// MSC广播配网过程中路由器存在不支持的加密算法
	public static final int CODE_MULTICAST_CONFIGURE_WIFI_INVALID = 0x3c01;
	// MSC广播配网失败，指广播配网失败
	public static final int CODE_MULTICAST_CONFIGURE_FAILED = 0x3c00;

	/********************* OTA 升级错误 UDP ******************************/
	// 未搜索到 OTA 升级文件（升级类能，默认搜索第一个 bin 文件）
	public static final int OTA_NOT_FIND_FILE = 0x2201;
	// 设备反馈写入状态错误（升级类能，升级过程中反馈异常）
	public static final int OTA_FILE_CHECKSUM_ERROR = 0x2203;
	// 升级超时
	public static final int OTA_TFTP_TIME_OUI = 0x2204;
	// UDP 请求错误，无升级发包
	public static final int OTA_UNKNOWN_MESSAGE = 0x2200;
	// 下载文件出错，如网络中断
	public static final int OTA_DOWNLOAD_ERROR = 0x2202;
	// 不支持升级
	public static final int OTA_NONSUPPORT_PROTOCOL = 0x2206;
	// 非法文件
	public static final int OTA_BAD_FILE_NAME = 0x2205;
	// 非法版本
	public static final int OTA_INVALID_PARTITION = 0x2207;
	// 升级文件错误
	public static final int OTA_IMAGE_HDR_ERROR = 0x2208;
	// WiFi 模组重启失败
	public static final int REBOOT_WIFI_FIRMWARE_FAILED = 0x2209;
	/***************************** END ************************************/

	/***************************************************************
	 ***** CONTROL 模块 (0x2100 - 0x21FF)
	 **********************************/

	/***************************** 控制错误    ****************************/
	// 发送数据失败
	public static final int CODE_SEND_DATA_FAILED = 0x2100;
	// send data 中断
	public static final int CODE_SEND_DATA_INTERRUPT = 0x2101;
	// 发送數據超時
	public static final int CODE_SEND_DATA_TIMEOUT = 0x2102;
	// 接收數據解析失败
	public static final int CODE_SEND_DATA_RESOLVE_FAILED = 0x2103;
	// 数据传输时进行断开连接
	public static final int CODE_SEND_DATA_DEVICE_DISCONNECT = 0x2104;
	// 接收的数据没有所需要的数据
	public static final int CODE_SEND_DATA_PROTOCOL_RESOLVE_FAILED = 0x2105;
	// 该协议传输参数错误
	public static final int CODE_SEND_DATA_PROTOCOL_ILLEGAL = 0x2106;


	/**********************************************************************************************************************************
	 *********************************************************** 蓝牙错误码 ***********************************
	 *********************************************************/
	// 蓝牙连接wifi设备失败
	public static final int CODE_BLE_DEVICE_CONNECT_WIFI_FAILED = 0x481;
	// 扫描超时，找不到设备
	public static final int CODE_BLE_DEVICE_FIND_WIFI_FAILED = 0x480;
	// 写入RSA密钥失败
	public static final int CODE_BLE_PRIVATEKEY_FAILED = 0x47C;
	// 生成公钥失败
	public static final int CODE_BLE_PUBLICKEY_FAILED = 0x47D;
	// 发送wifi用户名及密码（WifiInfo）失败
	public static final int CODE_BLE_SEND_WIFIINFO_FAILED = 0x47E;
	// 发送验证码（code）失败
	public static final int CODE_BLE_SEND_COUNTCODE_FAILED = 0x489;
	// DNS解析失败
	public static final int CODE_BLE_DEVICE_ANALY_DNS_FAILED = 0x482;
	// 设备连接tcp服务失败
	public static final int CODE_BLE_DEVICE_TCP_FAILED = 0x483;
	// sst转换失败
	public static final int CODE_BLE_DEVICE_SST_FAILED = 0x484;
	// SDK加密失败
	public static final int CODE_BLE_DEVICE_SDK_FAILED = 0x485;
	// 设备服务关闭
	public static final int CODE_BLE_DEVICE_SERVICE_CLOSE = 0x486;
	// 发送数据失败
	public static final int CODE_BLE_DEVICE_SEND_DATA_FAILED = 0x487;
	// 发送数据超时
	public static final int CODE_BLE__DEVICE_TASK_TIMEOUT = 0x488;
	// 未知异常
	public static final int CODE_BLE_DEVICE_UNKOWN_ERROR = 0x270F;
	// 蓝牙断开
	public static final int CODE_BLE_DISCONNECT = 0x47B;
	// 恢复配网错误
	public static final int CODE_BLE__DEVICE_RESUME_CONFIG_ERROR = 0x4B1;
	// 生成token失败
	public static final int CODE_BLE_DEVICE_TOKEN_ERROR = 0x4B2;

	// 局域网扫描找不到设备
	public static final int CODE_BLE_FIND_DEVICE_IN_WAN_TIMEOUT = 0x47F;


	/**********************************************************************************************************************************
	 *********************************************************** A0 错误**************************************
	 *********************************************************/

	// A0 连接的客户端设备网络中断
	public static final int CODE_GET_A0_INTERRUPT = 14081;
	// 等待A0包回复，超时
	public static final int CODE_GET_A0_TIMEOUT = 14082;
	// A0 resolve 错误
	public static final int CODE_GET_A0D_RESOLVE_FAILED = 14083;
	// A0设备，连接方断开连接，提前停止服务
	public static final int CODE_GET_A0_DEVICE_DISCONNECT = 14084;
	// A0 设备回信错误
	public static final int CODE_GET_A0_FAILED = 14080;

}
