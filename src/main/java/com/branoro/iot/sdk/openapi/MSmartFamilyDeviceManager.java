package com.branoro.iot.sdk.openapi;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartConstant;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartKeyDefine;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;

import java.util.List;
import java.util.Map;

/**
 * 家全局设备管理
 */
public interface MSmartFamilyDeviceManager extends MSmartKeyDefine, MSmartConstant {

    /**
     * 组网，扫描所有设备
     *
     * @param scanTime 扫描时长
     * @param callback
     */
    void startScanLanDevice(int scanTime, MSmartDataCallback<List<Bundle>> callback);

    /**
     * 添加设备
     *
     * @param scanResult Wi-Fi扫描结果
     * @param token         扫描二维码获取的用于组网的TOKEN,采用动态口令模式配网必须有效
     * @param wifiPassword  Wi-FiSSID密码
     * @param deviceLocation 设备所在房间
     * @param keyBytes       秘钥，可选
     * @param devicePluginListener
     */
    void startConfigureDevice(ScanResult scanResult, String token, int configureType,
                              String wifiPassword, String deviceLocation, Bundle keyBytes, MSmartStepDataCallback<Bundle> devicePluginListener);

    /**
     * 添加设备
     *
     * @param token         扫描二维码获取的用于组网的TOKEN,采用动态口令模式配网必须有效
     * @param deviceType    设备类型
     * @param deviceSN      设备序列号
     * @param modelNumber
     * @param wifiPassword  Wi-FiSSID密码
     * @param deviceLocation 设备所在房间
     * @param enCode        加密MAC
     * @param keyBytes      秘钥，可选
     * @param devicePluginListener
     */
    void startConfigureDevice(String token, String deviceType, String deviceSN, int modelNumber,
                              String wifiPassword, String deviceLocation, String enCode, int configureType, Bundle keyBytes, MSmartStepDataCallback<Bundle>
        devicePluginListener);

    /**
     * 通过二维码添加2G设备
     *
     * @param token         扫描二维码获取的用于组网的TOKEN,采用动态口令模式配网必须有效
     * @param deviceType    设备类型
     * @param devicePluginListener
     */
     void add2GDeviceByQRCode(String token, String deviceType, MSmartDataCallback<Bundle> devicePluginListener);

    /**
     * 激活设备
     *
     * @param deviceId 设备ID
     * @param callback 回调
     */
     void activeDevice(String deviceId,String familyID,MSmartCallback callback);

    /**
     * 添加设备
     *
     * @param deviceId 设备ID
     * @param familyId 家庭id
     * @param deviceName 设备名称
     * @param callback
     */
     void addDevice(String deviceId, String familyId, String deviceName, MSmartStepDataCallback<Bundle> callback);

    /**
     * 同步云端数据
     *
     * @param callback
     */
     void syncCloudData(MSmartCallback callback);

    /**
     * 停止添加
     */
     void stopConfigureDevice();

    /**
     * 停止扫描
     */
     void stopScan();

    /**
     *
     * @param scanTime 扫描时长
     * @param baseServerDeviceListener
     */

     void startScan(int scanTime, MSmartDataCallback<BleScanInfo> baseServerDeviceListener);

    /**
     * 删除设备
     *
     * @param deviceId
     * @param baseServerResultListener
     */
     void deleteDevice(String deviceId, MSmartCallback baseServerResultListener);

    /**
     * 修改设备信息
     *
     * @param deviceId   设备ID
     * @param deviceName 设备名字
     * @param roomName   房间
     * @param baseServerResultListener 后台请求结果回调
     */
     void modifyDeviceInfo(String deviceId, String deviceName, String roomName,
                           MSmartCallback baseServerResultListener);

    /**
     * 获取家下所有设备列表
     *
     * @param familyId
     * @param baseServerDeviceInfoListListener 后台请求结果回调
     */
     void getFamilyDeviceList(String familyId, MSmartDataCallback<List<Bundle>>
        baseServerDeviceInfoListListener);

    /**
     * 停止配网
     */
     void stopAddDevice();

    /**
     * 继续配网
     */
     void resumeConfigureDevice();

    /**
     * 调用SDK自带的API发送数据
     *
     * @param deviceId     设备id
     * @param servicePath 请求地址
     * @param requestBody  封装好的请求实体（JSON字符串）
     * @param baseServerResultListener 回调
     */
     void sendDataToBaseServer(String deviceId, String servicePath, String requestBody,
                               MSmartDataCallback<Bundle> baseServerResultListener);


    /**
     * 发送本地和云端数据通路
     *
     * @param deviceId     设备id
     * @param localData       本地数据
     * @param baseServerResultListener 回调
     */
     void sendDeviceData(String deviceId, byte[] localData,
                         MSmartDataCallback<byte[]> baseServerResultListener);

    /**
     * 获取全屋用户设备列表
     */
     void getAllDeviceList(
        MSmartDataCallback<List<Bundle>>
            baseServerAllDeviceListListener);

    /**
     * 查询设备状态
     *
     * @param deviceID  设备ID
     * @param cloud     是否获取云端状态
     * @param baseServerDeviceValueListener
     */
     void queryDeviceState(String deviceID, boolean cloud, Map<String, Object> deviceParams, MSmartDataCallback<MSmartDeviceState> baseServerDeviceValueListener);

    /**
     * 查询设备状态
     *
     * @param deviceID  设备ID
     * @param cloud     是否获取云端状态
     * @param baseServerDeviceValueListener
     */
     void queryDeviceState(String deviceID, boolean cloud,
                           MSmartDataCallback<MSmartDeviceState>
                               baseServerDeviceValueListener);

    /**
     * 更新设备状态
     *
     * @param deviceID   设备ID
     * @param updateData 数据，支持批量数据更新
     */
     void updateDeviceState(String deviceID, Map<String,Object> updateData,
                            MSmartDataCallback<MSmartDeviceState>
                                baseServerDeviceValueListener);

    /**
     * 根据设备ID获取设备信息
     *
     * @param deviceId
     * @param baseServerDeviceInfo
     */
     void getDeviceByID(String deviceId, MSmartDataCallback<Bundle>
        baseServerDeviceInfo);

    /**
     * 获取设备类型名称
     *
     * @param deviceTypeCode
     * @param deviceTypeName
     */
     void getDeviceTypeName(String deviceTypeCode,
                            MSmartDataCallback<Bundle> deviceTypeName);

    /**
     * 获取设备状态
     *
     * @param deviceId
     * @return
     */
    MSmartDeviceState getDeviceState(String deviceId);

    /**
     * 获取设备激活信息
     *
     * @param deviceId
     * @param callback
     */
     void getDeviceActiveInfo(String deviceId, MSmartDataCallback<Bundle> callback);

    /**
     * 上传设备对应的产品码
     *
     * @param deviceId
     */
     void uploadDeviceProductCode(String deviceId, String productCode, MSmartCallback callback);

    /**
     * 启动设备 升级
     *
     * @param deviceId
     * @param authCode
     * @param isCloudUpgrade false使用P2P升级，true使用http升级
     * @param baseServerStepDataCallback
     */
    void startOTAUpdate(String deviceId, String authCode,
                        boolean isCloudUpgrade,
                        MSmartStepDataCallback<Bundle> baseServerStepDataCallback);

    /**
     * 按属性特征值获取配网类型
     *
     * @param CodeJson 扫描二维码内容
     * @return 二维码类型
     * */
    int getConfigureTypeByQRCode(String CodeJson);

    /**
     * 根据参数配网
     */
    void startConfigureDevice(String familyId, String deviceType, String SSID, int connTyep, String accountId, String roomName, Bundle options, MSmartStepDataCallback<Bundle> callback);

    /**
     * 检查固件更新
     * */

    void checkOTAFirmware(String deviceId, MSmartDataCallback<Bundle> callback);

    /**
     *
     * 检测设备模组升级
     * */
    void queryDeviceCurrentVer(String deviceId, MSmartStepDataCallback<Bundle> callback);

    /**
     *
     * 开始设备升级
     * */
    void startDeviceOTA(String deviceId, MSmartCallback callback);

    /**
     * 查询设备固件更新版本信息
     * */

    void queryDeviceOTAVersion(String deviceId, MSmartDataCallback<List<Bundle>> callback);

    /**
     *
     * 注册设备扫描监听
     * @param listener : listener
     * */
    void registerDeviceScanListener(MSmartDeviceScanListener listener);

    /**
     * 移除扫描监听
     * @param listener : listener
     * */

    void removeDeviceScanListener(MSmartDeviceScanListener listener);

}
