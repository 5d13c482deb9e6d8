package com.branoro.iot.sdk.openapi;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartConstant;
import com.branoro.iot.sdk.openapi.common.MSmartCountryChannel;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartKeyDefine;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartTimeZone;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户与设备关联的一些接口：配网，注册设备，设备与用户共享管理；设备状态获取，设置；本地设备扫描；
 */
public interface MSmartUserDeviceManager extends MSmartKeyDefine, MSmartConstant{
    /**
     * 透传数据
     * @param request 请求协议
     * @param operateCode 请求的功能码
     * @param extraParam 附加参数
     * @param callback 请求的回调结果
     */
    public void sendDataToBaseServer(String request, String operateCode, String extraParam, MSmartDataCallback<Bundle> callback);

    /***
     * 配置设备 -
     *
     * @param ssid 关联Wi-Fi名称
     * @param bssid 关联的路由器MAC地址（若广播配网，该参数置空）
     * @param pwd 路由器密码
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param qrcodeData 扫的二维码字符串
     * @param callback 配网过程中状态回调
     */
    public void startConfigureDevice(
            String ssid,
            String bssid,
            String pwd,
            int configureType,
            String qrcodeData,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );

    /***
     * 配置设备 -
     *
     * @param scanResult WiFi信息
     * @param ssid wifi的SSID
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param pwd 路由器密码
     * @param callback 配网时状态回调
     */
    public void startConfigureDevice(
            ScanResult scanResult,
            String ssid,
            int configureType,
            String pwd,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );


    /***
     * 配置设备 -
     *
     * @param ssid 关联Wi-Fi名称
     * @param bssid 关联的路由器MAC地址（若广播配网，该参数置空）
     * @param pwd 路由器密码
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param qrcodeData 二维码字符串
     * @param deviceTypeId 设备类型id
     * @param protocol 第二参数中对应的二维码的 value （比如设备提供了需要用户输入的参数）
     * @param callback 配网时状态回调
     */
    public void startConfigureDevice(
            String ssid,
            String bssid,
            String pwd,
            int configureType,
            String qrcodeData,
            String deviceTypeId,
            int protocol,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );

    /***
     * 配置设备 -
     *
     * @param ssid 关联Wi-Fi名称
     * @param bssid 关联的路由器MAC地址（若广播配网，该参数置空）
     * @param pwd 路由器密码
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param qrcodeData 二维码字符串
     * @param deviceTypeId 设备类型id
     * @param protocol 第二参数中对应的二维码的 value （比如设备提供了需要用户输入的参数）
     * @param prodId 产品ID
     * @param callback 配网时状态回调
     */
    public void startConfigureDevice(
            String ssid,
            String bssid,
            String pwd,
            int configureType,
            String qrcodeData,
            String deviceTypeId,
            int protocol,
            int prodId,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );

    /***
     * 配置设备 -
     *
     * @param ssid 关联Wi-Fi名称
     * @param bssid 关联的路由器MAC地址（若广播配网，该参数置空）
     * @param pwd 路由器密码
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param qrcodeData 二维码字符串
     * @param deviceTypeId 设备类型id
     * @param protocol 第二参数中对应的二维码的 value （比如设备提供了需要用户输入的参数）
     * @param prodId 产品ID
     * @param hardwarecode 硬件编码
     * @param callback 配网时状态回调
     */
    public void startConfigureDevice(
            String ssid,
            String bssid,
            String pwd,
            int configureType,
            String qrcodeData,
            String deviceTypeId,
            int protocol,
            int prodId,
            int hardwarecode,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );

    /***
     * 配置设备 -
     *
     * @param ssid 关联Wi-Fi名称
     * @param bssid 关联的路由器MAC地址（若广播配网，该参数置空）
     * @param pwd 路由器密码
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param qrcodeData 二维码字符串
     * @param deviceTypeId 设备类型id
     * @param protocol 第二参数中对应的二维码的 value （比如设备提供了需要用户输入的参数）
     * @param appkey 密钥
     * @param timeZone 时区
     * @param chnList 国家信道列表
     * @param callback 配网时状态回调
     */
    public void startConfigureDevice(
            String ssid,
            String bssid,
            String pwd,
            int configureType,
            String qrcodeData,
            String deviceTypeId,
            int protocol,
            String appkey,
            MSmartTimeZone timeZone,
            MSmartCountryChannel[] chnList,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );

    /***
     * 配置设备 -
     *
     * @param ssid 关联Wi-Fi名称
     * @param bssid 关联的路由器MAC地址（若广播配网，该参数置空）
     * @param pwd 路由器密码
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param qrcodeData 二维码字符串
     * @param deviceTypeId 设备类型id
     * @param protocol 第二参数中对应的二维码的 value （比如设备提供了需要用户输入的参数）
     * @param prodId 产品ID
     * @param appkey 密钥
     * @param timeZone 时区
     * @param chnList 国家信道列表
     * @param callback 配网时状态回调
     */
    public void startConfigureDevice(
            String ssid,
            String bssid,
            String pwd,
            int configureType,
            String qrcodeData,
            String deviceTypeId,
            int protocol,
            int prodId,
            String appkey,
            MSmartTimeZone timeZone,
            MSmartCountryChannel[] chnList,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );

    /***
     * 配置设备 -
     *
     * @param ssid 关联Wi-Fi名称
     * @param bssid 关联的路由器MAC地址（若广播配网，该参数置空）
     * @param pwd 路由器密码
     * @param configureType 配网类型 {@link #CONFIGURE_TYPE_MSC 广播, #CONFIGURE_TYPE_AP SmartConfig, #CONFIGURE_TYPE_WIFI_BLE Wi-Fi+BLE, #CONFIGURE_TYPE_UNKNOWN 自动, #CONFIGURE_TYPE_ONE_MSC 一键配网, #CONFIGURE_TYPE_ONE_AP 一键配网}
     * @param qrcodeData 二维码字符串
     * @param deviceTypeId 设备类型id
     * @param protocol 第二参数中对应的二维码的 value （比如设备提供了需要用户输入的参数）
     * @param prodId 产品ID
     * @param hardwarecode 硬件编码
     * @param appkey 密钥
     * @param timeZone 时区
     * @param chnList 国家信道列表
     * @param callback 配网时状态回调
     */
    public void startConfigureDevice(
            String ssid,
            String bssid,
            String pwd,
            int configureType,
            String qrcodeData,
            String deviceTypeId,
            int protocol,
            int prodId,
            int hardwarecode,
            String appkey,
            MSmartTimeZone timeZone,
            MSmartCountryChannel[] chnList,
            MSmartStepDataCallback<Bundle> callback,
            HashMap<String,String>... params
    );

    /***
     * 配置设备 -取二维码 protocol 和device_type_id
     *
     * @param qrcode 二维码
     * @return -1表示 二维码解密错误
     */
    public int getConfigureTypeByQRCode(String qrcode);

    /***
     * 暂停执行配置操作
     */
    public void stopConfigureDevice();

    /***
     * 恢复执行设备配置操作.通的配网步骤不成功，继续配网某一个步骤
     */
    public void resumeConfigureDevice();

    /***
     * 获取用户下所有设备列表
     *
     * @param callback
     */
    public void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback);

    /**
     * 设为常用
     * @param deviceID
     * @param callback
     */
    public void sortDevices(String deviceID, MSmartDataCallback<Bundle> callback);


    /***
     * 获得设备列表
     *
     * @param callback 回调请求的结果<br/>
     * @param isRefresh 是否是刷新调用
     */
    public void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback, boolean isRefresh);

    /***
     * 根据ID获取指定设备
     *
     * @param deviceID               设备ID
     */
    public void getDeviceByID(String deviceID, MSmartDataCallback<Bundle> callback);

    /***
     * 获取设备的用户列表
     *
     * @param deviceIDList 设备id列表
     */
    public void getDeviceUserList(List<String> deviceIDList, MSmartDataCallback<List<Bundle>> callback);

    /***
     * 获取某设备的用户列表
     **
     * @param deviceID
     */
    public void getDeviceUserList(String deviceID, MSmartDataCallback<List<Bundle>> callback);

    /***
     * 邀请新用户（暂时与账号查询相关联）
     *
     * @param deviceID 设备id
     * @param userID 账号
     * @param callback 回调请求的结果
     */
    public void inviteDeviceUser(String deviceID, String userID, MSmartCallback callback);

    /***
     * 确认共享设备用户邀请
     *
     * @param invitationID 邀请ID
     * @param verifyCode 验证码
     * @param isAccept true 接受，false 拒绝
     * @param callback 回调请求的结果
     */
    public void confirmDeviceInvitation(String invitationID, String verifyCode, boolean isAccept, MSmartCallback callback);

    /***
     * 确认共享设备用户申请
     *
     * @param deviceID 设备Id
     * @param applyUserId 申请用户Id
     * @param isAccept true 接受，false 拒绝
     * @param callback 回调请求的结果
     */
    public void confirmDeviceApply(String deviceID, String applyUserId, boolean isAccept, MSmartCallback callback);

    /***
     * 申请加入共享设备
     *
     * @param deviceID 设备id
     * @param verifyCode 验证码
     * @param callback 回调请求的结果
     */
    public void applyDevice(String deviceID, String verifyCode, MSmartCallback callback);

    /***
     * 申请激活设备
     *
     * @param deviceID 设备ID
     * @param latitude 纬度
     * @param longitude 经度
     * @param city 城市
     * @param addr 详细地址
     * @param callback 处理结果
     */
    public void activeDevice(String deviceID, String latitude, String longitude, String city, String addr, MSmartDataCallback<Bundle> callback);

    /***
     * 申请激活设备
     *
     * @param deviceID 设备ID
     * @param callback 处理结果
     */
    public void activeDevice(String deviceID, MSmartCallback callback);

    /***
     * 删除共享设备用户
     *
     * @param deviceID 设备id
     * @param userID 用户id
     * @param callback 回调请求的结果
     */
    public void deleteDeviceUser(String deviceID, String userID, MSmartCallback callback);

    /***
     * 删除共享设备用户 支持AI8，zigbee设备
     *
     * @param deviceID 设备id
     * @param userID 用户id
     * @param callback 回调请求的结果
     */
    public void deleteDeviceUser(Boolean isOwner, String deviceID, String userID, MSmartCallback callback);

    /***
     * 删除设备
     *
     * @param deviceID 设备id
     * @param callback 回调请求的结果
     */
    public void deleteDevice(String deviceID, MSmartCallback callback);

    /***
     * 修改设备信息, 只支持长度在48个字节以内 (汉字大概在16个以内)
     *
     * @param deviceID 设备id
     * @param newName 新的设备名称
     * @param roomName 新的房间名称
     * @param callback 回调请求的结果
     */
    public void modifyDeviceInfo(String deviceID, String newName, String roomName, MSmartCallback callback);

    /***
     * 启动设备扫描监听
     *
     * @param listener 监听
     */
    public void registerDeviceScanListener(MSmartDeviceScanListener listener);

    /***
     * 移除设备扫描监听
     *
     * @param listener 监听
     */
    public void removeDeviceScanListener(MSmartDeviceScanListener listener);

    /***
     * 开始蓝牙扫描
     *
     * @param connectMode 蓝牙连接模式
     */
    public void startScan(int connectMode, MSmartDataCallback<BleScanInfo> callback);

    /***
     * 停止蓝牙扫描
     */
    public void stopScan();

    /***
     * 扫描局域网设备
     *
     * @param checkPeriod 扫描时间（毫秒）
     * @param callback 回调扫描请求的结果
     */
    public void startScanLanDevice(int checkPeriod, MSmartDataCallback<List<Bundle>> callback);

    /**
     * 取消配网或添加设备时调用，取消后续操作
     */
    public void stopAddDevice();

    /***
     * 添加设备接口，设备配网后，服务器中并没有此设备的信息，所以需要先添加,之后才能配网或控制
     *
     * @param deviceID             设备的单ID
     * @param deviceName           设备的名称
     * @param callback             回调请求的结果
     */
    public void addDevice(String deviceID, String deviceName, MSmartStepDataCallback<Bundle> callback);

    /***
     * 获取设备状态
     *
     * @param device      设备id
     * @param isFromCloud 是否从云端获取设备状态
     * @param callback    获取设备状态结果
     */
    public void queryDeviceState(String device, boolean isFromCloud, MSmartDataCallback<MSmartDeviceState> callback);

    /***
     * 获取设备状态
     *
     * @param deviceID 设备ID
     * @param isFromCloud 是否从云端获取设备状态
     * @param stateParams 获取状态的参数
     * @param callback 获取设备状态结果
     */
    public void queryDeviceState(String deviceID, boolean isFromCloud, Map<String, Object> stateParams, MSmartDataCallback<MSmartDeviceState> callback);

    /**
     * 设置设备状态,发送到设备
     *
     * @param device 设备id
     * @param originMap 要设置的设备状态
     * @param callback 获取设备状态结果
     */
    public void updateDeviceState(String device, Map<String, Object> originMap, MSmartDataCallback<MSmartDeviceState> callback);

    /**
     * Returns a snapshot held for the given device without a callback. The parameter is named
     * device, as in queryDeviceState and updateDeviceState, and is passed the same device id
     * string.
     */
    public MSmartDeviceState getDeviceState(String device);

    /**
     * 根据设备 ID 或是 SN 得到设备绑定数目
     * @param strDeviceID
     * @param callback -<br/>
     * deviceID
     * device_sn
     * general_type : 1 绑定者 2 分享者
     * share_time
     * invite_user_id
     * invite_user_name<br/>
     */

    public void getDeiceBindInfo(String strDeviceID, MSmartDataCallback<Bundle> callback);

    /***
     * 通过设备ID得到设备名称和类型
     *
     * @param deviceID
     * @param callback device_type_name 名称<br/>
     * device_type_id 类型 <br/>
     * desc 描述<br/>
     */
    public void getDeviceTypeName(String deviceID, MSmartDataCallback<Bundle> callback);

    /**
     * 触发设备同步云端数据
     */
    public void syncCloudData(MSmartCallback callback);

    /***
     * 上传设备数据
     * @param sn 设备sn
     * @param data 原始数据
     * @param callback -<br/>
     * data 返回原始字节
     */
    public void sendDeviceData(String sn, byte[] data, MSmartDataCallback<byte[]> callback);

    /**
     * 查询当前最新版本
     * @param sn 设备sn
     * @param callback
     */
    public void queryDeviceCurrentVer(String sn, MSmartStepDataCallback<Bundle> callback);

    /**
     * 检查设备固件是否有新版本
     * @param strDeviceId 设备ID
     * @param callback <br/>
     * hasNewFirmware:是否检测到固件新版本<br/>
     * model: 新版本固件防伪标记<br/>
     * data 固件描述信息<br/>
     */
    public void checkOTAFirmware(String strDeviceId, MSmartDataCallback<Bundle> callback);

    /**
     * 查询设备版本
     * @param ip
     * @param callback
     */
    public void queryDeviceOTAVersion(String ip, MSmartDataCallback<List<Bundle>> callback);

    /**
     * 联网升级
     * @param strDeviceId 设备id
     * @param loadcode 设备模式编码
     * @param isReference true：线上环境，false：测试环境
     * @param callback
     */
    public void startOTAUpdate(String strDeviceId, String loadcode, boolean isReference, MSmartStepDataCallback<Bundle> callback);

    /**
     * 局域网 OTA 升级
     * @param strDeviceId
     * @param callback 升级结果 ErrorDomain + ErrorCode + ErrorDesc
     */
    public void startDeviceOTA(String strDeviceId, MSmartCallback callback);

}
