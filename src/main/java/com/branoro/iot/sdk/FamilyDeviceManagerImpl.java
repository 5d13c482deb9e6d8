/*
 * Implements the family device API: most operations check the user's family membership in local
 * tables, call cloud endpoints, then mirror the results into the device, family and family-device
 * tables and the DeviceManager cache. Most asynchronous operations do their blocking work in an
 * AsyncTask on ScanControllerBase.executor and answer on the main thread, several of them queuing
 * a failure report first. Configuration, state, raw-data and OTA work is delegated to
 * DeviceConfigManager, DeviceStateManager and DeviceOtaManager. handleEvent drives the login
 * resync, the logout release and the local add and bind flows; syncData, syncDataAfterLogin,
 * addDeviceToFamilyLocal and bindAndActivateDevice share this instance's lock.
 */
package com.branoro.iot.sdk;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.iot.sdk.access.cloud.response.CheckOTAStateResult;
import com.branoro.iot.sdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.iot.sdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.iot.sdk.access.cloud.response.UserInfoResult;
import com.branoro.iot.sdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.iot.sdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyListResult;
import com.branoro.iot.sdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StopScanModel;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.BaseObserver;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.ScanMideaDeviceObserver;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.StopScanObserver;
import com.branoro.iot.sdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited members from ScanControllerBase (deviceDao, cloudDao, cacheStore,
 * mainHandler, scanListeners, scanCallback, executor, getCurrentSsid) as well as the stores
 * declared here. getCurrentSsid() is the user key passed to every findByFamilyAndUser and
 * findByUser lookup in this class.
 */
public class FamilyDeviceManagerImpl extends ScanControllerBase implements MSmartFamilyDeviceManager {
    /**
     * Membership rows holding family id, user key, role id and default flag; the local gate for
     * family-scoped operations.
     */
    public UserFamilyDao familyStore;
    /**
     * Links a device SN to a family id and an activated flag. Lookups go by SN through
     * findByDeviceSn, so each SN is handled as belonging to one family at a time.
     */
    public FamilyDeviceDao familyDeviceStore;
    /**
     * Family descriptions such as name, number and address; in this class they are written only by
     * the two sync methods.
     */
    public FamilyDao familyInfoStore;
    /**
     * Issues the home-group list request used by both sync methods.
     */
    public HomeGroupApi familyRequestService;

    /**
     * Shared BLE scanner singleton; startScan registers observers on it and stopScan asks it to
     * stop.
     */
    public BleBluetoothManager bleScanner;
    /**
     * Takes every DAO from the DatabaseManager singleton. The user-info table is held in the
     * inherited groupDao field, which the sync methods read and write. The instance registers
     * itself with SdkEventCenter as an interceptor, and handleEvent is this class's entry point
     * for those events.
     */
    public FamilyDeviceManagerImpl() {
        super();
        familyStore = DatabaseManager.getInstance().getUserFamilyDao();
        accountDao = DatabaseManager.getInstance().getAccountDao();
        deviceTypeNameDao = DatabaseManager.getInstance().getDeviceTypeNameDao();
        groupDao = DatabaseManager.getInstance().getUserDao();

        familyDeviceStore = DatabaseManager.getInstance().getFamilyDeviceDao();
        familyInfoStore = DatabaseManager.getInstance().getFamilyDao();

        familyRequestService = new HomeGroupApi();

        // configHolder is an inherited field; each manager instance sets it to a new
        // PushEventHandler.
        configHolder = new PushEventHandler();
        SdkEventCenter.getInstance().addInterceptor(this);

        // 获取ble扫描器单例
        bleScanner = BleBluetoothManager.getInstance();
    }

    // -------------------------------------------------------------------------------------------
    // family device operations
    // -------------------------------------------------------------------------------------------

    @Override
    public void activeDevice(final String deviceSn, final String familyId, final MSmartCallback callback) {
        // Runs the membership check, the bind request and the DB updates on
        // ScanControllerBase.executor. doInBackground returns null for success or the error to
        // report, and onPostExecute turns that into exactly one callback on the main thread.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // Membership is checked only against the local table, so a family that exists on
                // the cloud but has not been synced yet is rejected here.
                boolean isInFamily = familyStore.findByFamilyAndUser(familyId, getCurrentSsid()) != null;
                if(!isInFamily) {
                    SlkLogger.logWarn("Active device to family,but user have no such family in local");
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,"Family not exist",null);
                }

                // The device must already be stored locally by SN, because the bind request sends
                // its name, type and subtype. A miss returns the same error code as the failed
                // membership check.
                DeviceInfo device = deviceDao.findBySn(deviceSn);
                if(device == null){
                    SlkLogger.logWarn("Active device to family,but family have no such device in local");
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,"Family not exist",null);
                }

                // 绑定+激活
                HttpTaskHelper httpTaskHelper = cloudDao.bindHomeDevice(familyId, device.getDeviceSn(), device.getDeviceName(),device.getType(), device.getSubtype(),null,null,null).execute(null);
                // execute(null) is called without a listener and its result is read straight away,
                // so the bind runs as a blocking step on this background thread.
                if(httpTaskHelper.getResult().isSuccess()){
                    SlkLogger.logInfo("MSmartFamilyDeviceManager", "Active device by SN success! ");

                    // The cloud assigns the device id in the bind response. Further down, this id
                    // replaces any id held locally for this SN, both in the cache and in the DB.
                    String deviceId = ((BindDeviceResult)httpTaskHelper.getResult().getData()).id;

                    // 查询在线信息
                    boolean isActivited = false;
                    // These are the defaults used when the bind-info request fails: activated is
                    // false and the WAN flag is the one already stored. Example: the bind
                    // succeeds, bind-info fails and the stored WAN flag is true. The family-device
                    // row is then saved with activated=false, and the device stays marked online.
                    boolean isOnline = device.isWanOnline();
                    HttpTaskHelper bindInfoTaskHelper = cloudDao.getDeviceBindInfo(deviceId).execute(null);
                    // This second request only refines the stored flags. Its failure is logged and
                    // does not fail the activation.
                    if (bindInfoTaskHelper.getResult().isSuccess()) {
                        DeviceBindInfoResult result = (DeviceBindInfoResult)bindInfoTaskHelper.getResult().getData();
                        // The cloud reports flags as strings. Only the exact value "1" counts as
                        // true, so null or any other value gives false.
                        isActivited = "1".equals(result.activeStatus);
                        isOnline = "1".equals(result.onlineStatus);
                    }else {
                        SlkLogger.logWarn("Active device success,while request device bind info failed: "+bindInfoTaskHelper.getResult().toString());
                    }

                    // 保存到DB
                    FamilyDevice familyDevice = familyDeviceStore.findByDeviceSn(deviceSn);
                    // Upsert keyed by SN: a device already linked to another family is moved to
                    // familyId rather than duplicated.
                    if(familyDevice == null) {
                        familyDevice = new FamilyDevice();
                        familyDevice.setDeviceSN(deviceSn);
                        familyDevice.setFamilyID(familyId);
                        familyDevice.setActivated(isActivited);
                        familyDeviceStore.saveDevice(familyDevice);
                    } else {
                        // 设备已经存在
                        familyDevice.setFamilyID(familyId);
                        familyDevice.setActivated(isActivited);
                        familyDeviceStore.updateDevice(familyDevice);
                    }

                   // 激活后保存DeviceId
                    DeviceManager.getInstance().updateDeviceId(device.getDeviceSn(), deviceId);
                    // The id is pushed to the DeviceManager cache before the DB row is updated, so
                    // both hold the cloud id once doInBackground returns.
                    device.setDeviceId(deviceId);
                    device.setWanOnline(isOnline);
                    deviceDao.update(device);
                }else{
                    SlkLogger.logError("MSmartFamilyDeviceManager", "Active device by SN failed: "+httpTaskHelper.getResult().toString());
                    // A failed bind returns before any local write, so neither table nor the cache
                    // changes.
                    return ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                // Runs on the main thread. A failure is queued as an ErrorReport on LogUploader
                // before onError is called; success calls onComplete with no data.
                if(error == null){
                    callback.onComplete();
                }else{
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void add2GDeviceByQRCode(final String code, final String familyId, final MSmartDataCallback<Bundle> callback) {
        // Adds a 2G device from a QR code. The encrypted SN extracted from the code is bound to
        // the family on the cloud. The SN decrypted from the reply then keys the local rows, and
        // the stored device fields are returned to the caller as a Bundle.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            // Set on the background thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground; it stays null on any failure path.
            private Bundle b;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                boolean isInFamily = familyStore.findByFamilyAndUser(familyId, getCurrentSsid()) != null;
                if(!isInFamily) {
                    SlkLogger.logWarn("Add 2G device to family,but user has no such a family!");
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,"Family not exist",null);
                }

                // 提取加密SN
                String encryptSn = DeviceIdUtils.extractCode(code);
                // A null or empty extraction means the code carried no usable SN. It is reported
                // with the family-not-exist error code and no request is made.
                if(TextUtils.isEmpty(encryptSn)) {
                    SlkLogger.logWarn("Add 2G device to family,but QRCode has a invalid crypt SN!");
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,"Family not exist",null);
                }

                // The SN is sent still encrypted. The reply's SN is decrypted next with
                // SdkConfig's session key and data IV.
                HttpTaskHelper httpTaskHelper = cloudDao.bind2GDevice(encryptSn,familyId).execute(null);
                if(httpTaskHelper.getResult().isSuccess()){
                    SlkLogger.logInfo("MSmartFamilyDeviceManager", "Add 2G device by QR code success! ");

                    // 解析2G返回值
                    Device2GBindResult ret = (Device2GBindResult)httpTaskHelper.getResult().getData();
                    // Both the device table and the family-device table are keyed by the value
                    // this decryption yields.
                    String decryptSn = CryptoUtils.decryptAes(ret.applianceSn,SdkConfig.getInstance().getSessionKey(),SdkConfig.getInstance().getDataIv());

                    // 保存到DB及缓存
                    DeviceInfo device = deviceDao.findBySn(decryptSn);
                    // New rows also take modelName from modelNumber, while the update branch
                    // leaves an existing modelName untouched. Both branches reset LAN online to
                    // false and rebuild the SSID tag from the decrypted SN and the cloud type, so
                    // isOnline below equals the cloud WAN flag.
                    if(device == null) {
                        device = new DeviceInfo();
                        device.setDeviceSn(decryptSn);
                        device.setDeviceId(ret.applianceId);
                        device.setType(ret.applianceType);
                        device.setSubtype(ret.modelNumber);
                        device.setWanOnline("1".equals(ret.onlineStatus));
                        device.setLanOnline(false);
                        device.setDeviceName(ret.applianceName);
                        device.setModelName(ret.modelNumber);

                        String deviceSsid = DeviceIdUtils.buildDeviceTag(decryptSn,ret.applianceType); // 根据实际的类型及SN拼接
                        device.setSsid(deviceSsid);

                        deviceDao.insert(device);
                    } else {
                        device.setDeviceId(ret.applianceId);
                        device.setType(ret.applianceType);
                        device.setSubtype(ret.modelNumber);
                        device.setWanOnline("1".equals(ret.onlineStatus));
                        device.setLanOnline(false);
                        device.setDeviceName(ret.applianceName);

                        String deviceSsid = DeviceIdUtils.buildDeviceTag(decryptSn,ret.applianceType); // 根据实际的类型及SN拼接
                        device.setSsid(deviceSsid);

                        deviceDao.update(device);
                    }

                    // 保存到DB
                    FamilyDevice familyDevice = familyDeviceStore.findByDeviceSn(decryptSn);
                    // Unlike activeDevice, the 2G bind marks the link activated at once, whether
                    // the row is new or reused.
                    if(familyDevice == null) {
                        familyDevice = new FamilyDevice();
                        familyDevice.setDeviceSN(decryptSn);
                        familyDevice.setFamilyID(familyId);
                        familyDevice.setActivated(true);
                        familyDeviceStore.saveDevice(familyDevice);
                    } else {
                        // 设备已经存在
                        familyDevice.setFamilyID(familyId);
                        familyDevice.setActivated(true);
                        familyDeviceStore.updateDevice(familyDevice);
                    }

                    // The device enters the DeviceManager cache only after both tables are
                    // written.
                    DeviceManager.getInstance().addDevice(device);

                    // 返回KV数据
                    b = new Bundle();
                    // Keys match those of getAllDeviceList and getDeviceByID, except that
                    // deviceDes, familyID and masterID are absent here.
                    b.putString("deviceName",device.getDeviceName());
                    b.putString("deviceID",device.getDeviceId());
                    b.putString("deviceType",device.getType());
                    b.putString("deviceSubType",device.getSubtype());
                    b.putString("deviceSSID",device.getSsid());
                    b.putBoolean("isAdded", true);
                    b.putBoolean("isActivated",true);
                    b.putBoolean("isOnline", device.isLanOnline()||device.isWanOnline());
                    b.putString("deviceSN",device.getDeviceSn());
                }else{
                    SlkLogger.logError("MSmartFamilyDeviceManager", "Add 2G device by QR code failed: "+httpTaskHelper.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    callback.onComplete(b);
                }else{
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void addDevice(final String ssid, final String password, final String familyId, final MSmartStepDataCallback<Bundle> callback) {
        // Hands LAN addition to DeviceConfigManager with TYPE_ADD_LAN after a local membership
        // check. The ssid, password and family id are packed into a DeviceRecord's name, version
        // and mac fields, the form startConfig receives here. Progress and success reach the step
        // callback through DeviceConfigManager; only a failed membership check is reported from
        // this method.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // Declared final so the posted Runnable can capture it; it is assigned only in the
                // failure branch.
                final MSmartErrorMessage error;
                boolean isInFamily = familyStore.findByFamilyAndUser(familyId, getCurrentSsid()) != null;
                if(isInFamily) {
                    DeviceRecord device = new DeviceRecord();
                    device.setName(ssid);
                    device.setVersion(password);
                    device.setMac(familyId);

                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_ADD_LAN,device,callback);

                } else {
                    error = new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,"Family not exist",null);
                    SlkLogger.logWarn("Add device to family,but user has no such a family!");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
                // No onPostExecute is defined, so this return value is ignored. Every callback
                // goes through startConfig or the Runnable posted to mainHandler.
                return null;
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void checkOTAFirmware(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        // Asks the cloud for a firmware check on deviceId and returns its URL and update info
        // under firmware_url and firmware_info. No local state is read or written.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            private Bundle bundle;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpTaskHelper helper = cloudDao.checkWifiFirmware(deviceId).execute(null);
                ApiResponse result = helper.getResult();
                if (result.isSuccess()) {
                    SlkLogger.logInfo("Request check OTA firmware success");
                    CheckFirmwareResult data = (CheckFirmwareResult) result.getData();
                    bundle = new Bundle();
                    bundle.putString("firmware_url",data.url);
                    bundle.putString("firmware_info",data.wifiUpdateInfo);
                } else {
                    SlkLogger.logInfo("Request check OTA firmware failed: "+helper.getResult());
                    return ErrorMessageMapper.toErrorMessage(helper.getResult());
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    callback.onComplete(bundle);
                }else{
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void deleteDevice(final String deviceId, final MSmartCallback callback) {
        // The device is deleted on the cloud first. Local cleanup runs only after the cloud
        // accepts, so a failed request leaves every local row in place.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpTaskHelper httpTaskHelper = cloudDao.deleteDevice(deviceId).execute(null);
                if(httpTaskHelper.getResult().isSuccess()){
                    SlkLogger.logInfo("MSmartFamilyDeviceManager", "Delete device success! ");

                    // Local cleanup is located through the DeviceManager cache by id. When the
                    // cache has no entry for this id, the cloud deletion still reports success and
                    // nothing local is removed.
                    DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(deviceId);
                    if (device != null) {
                        FamilyDevice familyDevice = familyDeviceStore.findByDeviceSn(device.getDeviceSn());
                        // The cached device's SN finds the family-device row, while
                        // DeviceManager.removeDevice is called with the id.
                        familyDeviceStore.removeDevice(familyDevice);
                        DeviceManager.getInstance().removeDevice(deviceId);
                    }
                } else {
                    SlkLogger.logError("MSmartFamilyDeviceManager", "Delete device failed: "+httpTaskHelper.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    callback.onComplete();
                }else{
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        // Builds one Bundle per device across all families of the current user, reading only local
        // tables. No network call is made, so the result reflects the last sync.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            // Filled in doInBackground and handed to the callback as is. It stays empty when the
            // user has no families or no linked devices.
            List<Bundle> list = new ArrayList<>();
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // The lookup is nested: first the user's families, then the family-device rows of
                // each family, then the device row by SN. A family-device row whose SN has no
                // device row is skipped without a log.
                List<FamilyMember> familyList = familyStore.findByUser(getCurrentSsid());
                for(FamilyMember family:familyList) {
                    List<FamilyDevice> familyDeviceList = familyDeviceStore.findByFamilyId(family.getFamilyId());
                    for(FamilyDevice familyDevice:familyDeviceList) {
                        DeviceInfo dcr = deviceDao.findBySn(familyDevice.getDeviceSN());
                        if (dcr != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceName", dcr.getDeviceName());
                            bundle.putString("deviceID", dcr.getDeviceId());
                            bundle.putString("deviceType", dcr.getType());
                            bundle.putString("deviceSubType", dcr.getSubtype());
                            bundle.putString("deviceSSID", dcr.getSsid());
                            bundle.putString("deviceDes", dcr.getDeviceDescription());
                            bundle.putBoolean("isAdded", true);
                            bundle.putBoolean("isActivated", familyDevice.isActivated());
                            // A device counts as online when it is reachable over LAN or WAN.
                            bundle.putBoolean("isOnline", dcr.isLanOnline() || dcr.isWanOnline());
                            bundle.putString("deviceSN", dcr.getDeviceSn());
                            bundle.putString("familyID", familyDevice.getFamilyID());
                            bundle.putString("masterID", dcr.getMasterId());
                            list.add(bundle);
                        }
                    }
                }

                // This path has no error case, so the caller always gets onComplete, possibly with
                // an empty list, and no failure report is queued.
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    callback.onComplete(list);
                }else{
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    /**
     * Delegates to ScanControllerBase unchanged.
     */
    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        return super.getConfigureTypeByQRCode(qrCode);
    }

    @Override
    public void getDeviceActiveInfo(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        // Fetches the cloud bind info for deviceId and refreshes the stored WAN flag as a side
        // effect. It returns SN, name, type, model number, description, the activation and online
        // flags and, when activated, the family fields.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            private Bundle bundle;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpTaskHelper httpTaskHelper = cloudDao.getDeviceBindInfo(deviceId).execute(null);

                // The bundle is created before the success check. On failure it is discarded,
                // because onPostExecute then calls onError.
                bundle = new Bundle();
                if(httpTaskHelper.getResult().isSuccess()){
                    DeviceBindInfoResult result = (DeviceBindInfoResult)httpTaskHelper.getResult().getData();

                    // 更新缓存到DB
                    boolean isOnline = "1".equals(result.onlineStatus);
                    // The lookup goes by id. A device not stored locally still yields a full
                    // Bundle; only the WAN refresh is skipped.
                    DeviceInfo device = deviceDao.findById(deviceId);
                    if(device != null) {
                        // Compares the stored WAN flag with the cloud's online value and writes
                        // the WAN flag only when they differ.
                        final boolean oldOnlineStatus = device.isWanOnline();
                        if(oldOnlineStatus ^ isOnline){
                            // 设备在线状态变更
                            device.setWanOnline(isOnline);
                            deviceDao.update(device);
                        }
                    }

                    bundle.putString("deviceSN",result.sn);
                    bundle.putString("deviceName",result.name);
                    bundle.putString("deviceType",result.type);
                    bundle.putString("deviceSubType",result.modelNumber);
                    bundle.putString("deviceDes",result.des);

                    // Activated requires both bindStatus and activeStatus to equal "1". Example:
                    // bindStatus "1" with activeStatus "0" gives false, and the familyID,
                    // familyNumber and familyName keys are left out.
                    boolean isActived = "1".equals(result.bindStatus) && "1".equals(result.activeStatus);
                    bundle.putBoolean("isActivated",isActived);
                    // Unlike the list methods, isOnline here is the cloud's value alone, with no
                    // LAN component.
                    bundle.putBoolean("isOnline", "1".equals(result.onlineStatus));
                    if(isActived) {
                        bundle.putString("familyID",result.homegroupId);
                        bundle.putString("familyNumber",result.homegroupNumber);
                        bundle.putString("familyName",result.homegroupName);
                    }
                }else{
                    SlkLogger.logError("MSmartFamilyDeviceManager", "Request get device active info failed: "+httpTaskHelper.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                // The read-only lookups here, this one, getDeviceByID and the two list methods,
                // call onError without queuing a failure report.
                if(error == null){
                    callback.onComplete(bundle);
                }else{
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        // Local-only lookup. A device is returned only if it is stored, linked to a family, and
        // that family belongs to the current user. Each failed check falls through to one
        // CODE_DEVICE_NOT_EXIST error; the last two checks log a warning first.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            private Bundle bundle;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                DeviceInfo device = deviceDao.findById(deviceId);
                if(device != null) {
                    FamilyDevice familyDevice = familyDeviceStore.findByDeviceSn(device.getDeviceSn());
                    if(familyDevice != null) {
                        // 校验用户
                        boolean isInFamily = familyStore.findByFamilyAndUser(familyDevice.getFamilyID(), getCurrentSsid()) != null;
                        if(isInFamily) {
                            bundle = new Bundle();
                            bundle.putString("deviceName",device.getDeviceName());
                            bundle.putString("deviceID",device.getDeviceId());
                            bundle.putString("deviceType",device.getType());
                            bundle.putString("deviceSubType",device.getSubtype());
                            bundle.putString("deviceSSID",device.getSsid());
                            bundle.putString("deviceDes",device.getDeviceDescription());
                            bundle.putBoolean("isAdded", true);
                            bundle.putBoolean("isActivated",familyDevice.isActivated());
                            bundle.putBoolean("isOnline", device.isLanOnline()||device.isWanOnline());
                            bundle.putString("deviceSN",device.getDeviceSn());
                            bundle.putString("familyID",familyDevice.getFamilyID());
                            bundle.putString("masterID",device.getMasterId());

                            // This is the only success return; the code below builds the error
                            // shared by the three failure cases.
                            return null;
                        } else {
                            SlkLogger.logWarn("Get device by ID error,device not in user family!");
                        }
                    }else {
                        SlkLogger.logWarn("Get device by ID error,device not in any family!");
                    }
                }

                MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist in local!",null);
                SlkLogger.logError("Get device by ID failed: "+error);

               return error;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    callback.onComplete(bundle);
                }else{
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);

    }

    /**
     * Synchronous: the DB and the DeviceManager cache are both queried on the calling thread. The
     * cached entry's SN wins when both exist; with neither, null is returned rather than an error.
     */
    @Override
    public MSmartDeviceState getDeviceState(String deviceId) {
        DeviceInfo device = deviceDao.findById(deviceId);
        DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfoById(deviceId);
        MSmartDeviceState state = null;
        if(cacheDevice != null){
            state = DeviceManager.getInstance().getDeviceState(cacheDevice.getDeviceSn());
        }else if(device != null) {
            state = DeviceManager.getInstance().getDeviceState(device.getDeviceSn());
        }

        return state;
    }

    /**
     * Reads only the local type-name table, which in this class is filled only by
     * syncDataAfterLogin. The query runs on the calling thread, and both outcomes are posted to
     * mainHandler, so the callback never runs inline.
     */
    @Override
    public void getDeviceTypeName(final String deviceType, final MSmartDataCallback<Bundle> callback) {
        // 仅查询DB
        DeviceTypeName device = deviceTypeNameDao.queryByType(deviceType);
        if(device != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("deviceTypeName",device.getDeviceTypeName());
            bundle.putString("deviceType",device.getDeviceType());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(bundle);
                }
            });
        } else {
            SlkLogger.logWarn("Not found device type name: "+deviceType);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_TYPE_INVALID,"Device type invalid",null));
                }
            });
        }
    }

    @Override
    public void getFamilyDeviceList(final String familyId, final MSmartDataCallback<List<Bundle>> callback) {
        // Same Bundle layout as getAllDeviceList, but limited to one family. It fails with
        // ERROR_FAMILY_NOT_EXIST when the current user has no local membership row for familyId.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            List<Bundle> list = new ArrayList<>();
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // 查询指定家庭绑定的设备
                FamilyMember userFamily = familyStore.findByFamilyAndUser(familyId,getCurrentSsid());
                if(userFamily != null) {
                    List<FamilyDevice> familyDevices = familyDeviceStore.findByFamilyId(userFamily.getFamilyId());
                    for (FamilyDevice familyDevice : familyDevices) {
                        DeviceInfo dcr = deviceDao.findBySn(familyDevice.getDeviceSN());
                        if (dcr != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceName", dcr.getDeviceName());
                            bundle.putString("deviceID", dcr.getDeviceId());
                            bundle.putString("deviceType", dcr.getType());
                            bundle.putString("deviceSubType", dcr.getSubtype());
                            bundle.putString("deviceSSID", dcr.getSsid());
                            bundle.putString("deviceDes", dcr.getDeviceDescription());
                            bundle.putBoolean("isAdded", true);
                            bundle.putBoolean("isActivated", familyDevice.isActivated());
                            bundle.putBoolean("isOnline", dcr.isLanOnline() || dcr.isWanOnline());
                            bundle.putString("deviceSN", dcr.getDeviceSn());
                            bundle.putString("familyID", familyDevice.getFamilyID());
                            bundle.putString("masterID", dcr.getMasterId());
                            list.add(bundle);
                        }
                    }
                }else{
                    MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,"Family not exist in local",null);
                    SlkLogger.logError("Get family device list failed: "+error.toString());
                    return error;
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    callback.onComplete(list);
                }else{
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);

    }

    @Override
    public void modifyDeviceInfo(final String deviceId, final String newName,final String newDescription, final MSmartCallback callback) {
        // Changes name and description on the cloud first, then mirrors both into the local device
        // row; the DeviceManager cache entry is not touched here. If the cloud accepts but no
        // local row exists, CODE_DEVICE_NOT_EXIST is reported even though the remote change
        // stands.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpTaskHelper helper = cloudDao.modifyDeviceInfo(deviceId, newName, newDescription).execute(null);
                ApiResponse result = helper.getResult();
                if (result.isSuccess()) {
                    SlkLogger.logInfo("Request modify device info success");
                    DeviceInfo device = deviceDao.findById(deviceId);
                    if (device != null) {
                        device.setDeviceName(newName);
                        device.setDeviceDescription(newDescription);
                        deviceDao.update(device);
                    } else {
                        SlkLogger.logWarn("MSmartFamilyDeviceManager", "Modify device info,while device not exist in local");
                        return new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist in local!", null);
                    }
                } else {
                    SlkLogger.logError("MSmartFamilyDeviceManager", "Request modify device info failed: " + helper.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(helper.getResult());
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if (error == null) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void queryDeviceCurrentVer(final String deviceId, final MSmartStepDataCallback<Bundle> callback) {
        // Delegates to DeviceOtaManager with the SDK context and the flag false; progress and
        // result reach the caller through the step callback.
        DeviceOtaManager.getInstance().getDeviceCurrentVersion(SdkConfig.getInstance().getContext(),deviceId,false,callback);
    }

    @Override
    public void queryDeviceOTAVersion(final String deviceId, final MSmartDataCallback<List<Bundle>> callback) {
        // Uses the listener form of execute, so the callback is invoked from the TaskListener
        // methods rather than through an AsyncTask.
        cloudDao.checkOtaState(deviceId).execute(new TaskListener<CheckOTAStateResult>() {
            @Override
            public void onSuccess(ApiResponse<CheckOTAStateResult> result) {
                CheckOTAStateResult ret = result.getData();
                List<Bundle> b = new ArrayList<>();
                List<CheckOTAStateResult.OTAState> otas = ret.list;
                // One Bundle per OTA entry, carrying deviceID and the entry's type, versions,
                // rule, package size, description and create time. A null list completes with an
                // empty list.
                if(otas != null) {
                    for (CheckOTAStateResult.OTAState ota : otas) {
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceID", deviceId);
                        bundle.putString("otaType", ota.type);
                        bundle.putString("otaVersion", ota.version);
                        bundle.putString("otaNewVersion", ota.newVersion);
                        bundle.putString("otaRule", ota.rule);
                        bundle.putString("otaPackageSize", ota.packageSize);
                        bundle.putString("otaPackageDesc", ota.packageDesc);
                        bundle.putString("otaCreateTime", ota.createTime);
                        b.add(bundle);
                    }
                }
                callback.onComplete(b);

            }

            @Override
            public void onFailure(ApiResponse<CheckOTAStateResult> result) {
                callback.onError(ErrorMessageMapper.toErrorMessage(result));
            }
        });

    }

    @Override
    public void queryDeviceState(final String deviceId, final boolean force, final MSmartDataCallback<MSmartDeviceState> callback) {
        // The DB row and the DeviceManager entry are both looked up synchronously; the cached
        // entry is preferred and the DB row is the fallback. Only a miss in both is posted to
        // mainHandler as an error. Otherwise DeviceStateManager.controlDevice takes over with the
        // force flag and an empty extras map.
        final DeviceInfo device = deviceDao.findById(deviceId);
        DeviceInfo deviceById = DeviceManager.getInstance().getDeviceInfoById(deviceId);
        if (device == null && deviceById == null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SlkLogger.logError("MSmartFamilyDeviceManager", "Query device state failed: device not exist in local");
                    MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(error);
                }
            });
            // This return keeps the not-found case from reaching controlDevice with a null device.
            return;
        }
        if(deviceById != null) {
            DeviceStateManager.getInstance().controlDevice(deviceById,force,new HashMap<String, Object>(),callback);
        } else {
            DeviceStateManager.getInstance().controlDevice(device,force,new HashMap<String, Object>(),callback);
        }

    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceScanListener listener) {
        // scanListeners is inherited. Because the size check follows the add, addSlowListener is
        // called on every registration, not only the first.
        scanListeners.add(listener);
        if(scanListeners.size() > 0){
            DeviceScanner.getInstance().addSlowListener(scanCallback);
        }
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceScanListener listener) {
        // scanCallback is detached once the set is empty; removing an unknown listener from an
        // empty set also triggers the detach.
        scanListeners.remove(listener);
        if(scanListeners.size() == 0){
            DeviceScanner.getInstance().removeListener(scanCallback);
        }
    }

    @Override
    public synchronized void resumeConfigureDevice() {
        // Resumes only while DeviceConfigManager is waiting or running. Otherwise the call is only
        // logged, and the caller is told nothing because this method has no callback.
        if(DeviceConfigManager.getInstance().isWaiting() || DeviceConfigManager.getInstance().isRunning()){
            // 发送恢复配网的event
            DeviceConfigManager.getInstance().resumeConfig();
        } else {
            SlkLogger.logError("Resume configuration failed as config not running!");
        }
    }

    @Override
    public void sendDeviceData(final String deviceId, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        // Same lookup and preference as queryDeviceState; the raw bytes are passed to
        // DeviceStateManager.sendRawData unchanged.
        final DeviceInfo device = deviceDao.findById(deviceId);
        DeviceInfo deviceById = DeviceManager.getInstance().getDeviceInfoById(deviceId);
        if (device == null && deviceById == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(error);
                }
            });
            return;
        }
        if(deviceById != null) {
            DeviceStateManager.getInstance().sendRawData(deviceById,data,callback);
        } else {
            DeviceStateManager.getInstance().sendRawData(device,data,callback);
        }

    }

    /**
     * Picks a configuration path from device_type: 6101 and 6116 build ApConfigParams, 6102 and
     * 6117 build DeviceMLConfigParams, and any other value is rejected. Errors are reported by
     * calling callback.onError directly on the caller's thread, not posted. Router data comes from
     * the ScanResult, while device_password serves as the device SSID and as the SSID searched for
     * in the scan results.
     */
    @Override
    public void startConfigureDevice(final ScanResult result,final String router_password,final int device_type,final String device_password,final String deviceId,final Bundle reserve,final MSmartStepDataCallback<Bundle> callback) {
        // 检测当前配置状态，如果正在配置中，则不允许进行新的配置
        if(!DeviceConfigManager.getInstance().isRunning()){
            switch (device_type){
                case 6101:
                case 6116:{
                    ApConfigParams params = new ApConfigParams();
                    params.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                    // deviceId goes to setRouterMacInternal and router_password to setRouterMac;
                    // the string overloads below use the same mapping.
                    params.setRouterMacInternal(deviceId);
                    params.setRouterSsid(DeviceIdUtils.stripQuotes(result.SSID)); //保存路由器Ssid
                    params.setRouterSecurityParams(result.capabilities); //保存路由器安全类型
                    params.setRouterMac(router_password);
                    params.setDeviceSsid(DeviceIdUtils.stripQuotes(device_password));
                    // tsn is optional; without it the params' mac is not set here.
                    if(reserve!=null && reserve.containsKey("tsn")){
                        params.setMac(reserve.getString("tsn"));
                    }

                    // When a scan result with the device SSID is found, its capabilities and
                    // frequency supply the device security and channel. With no match, both are
                    // left unset.
                    ScanResult ap = findScanResultBySsid(device_password);
                    if(ap!=null){
                        params.setDeviceSecurityParams(ap.capabilities);
                        params.setChannel(ap.frequency);
                    }
                    // A new random code array is generated for every AP attempt and stored in the
                    // params before startConfig.
                    byte[] codes = RandomCodeMapper.getInstance().generateRandomCode();
                    params.setRandomCodeArray(codes);
                    SlkLogger.logInfo("Start configure ap device: "+ params.toString());
                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_AP,params,callback);
                }break;
                case 6102:
                case 6117:{
                    DeviceMLConfigParams params = new DeviceMLConfigParams();
                    params.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                    params.setDeviceId(deviceId); // 保存设备Id
                    params.setRouterSSID(DeviceIdUtils.stripQuotes(result.SSID)); // 保存路由器SSID，需要去掉头和尾的引号
                    params.setRouterSecurityParams(result.capabilities); // 保存路由器的安全类型，如[WPA2-PSK-CCMP][ESS]等
                    params.setRouterPassword(router_password); // 保存路由器密码
                    // The router BSSID comes straight from the caller's ScanResult; the string
                    // overloads look it up by SSID instead.
                    params.setRouterBSSID(result.BSSID);
                    params.setDeviceSSID(DeviceIdUtils.stripQuotes(device_password)); // 保存设备SSID
                    // 保存tsn等自定义参数（如果有）
                    if(reserve!=null && reserve.containsKey("tsn")){
                        params.reserve(reserve.getString("tsn"));
                    }

                    SlkLogger.logInfo("Start config MSC device: "+params.toString());
                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_MLC, params, callback);
                }break;
                default:{
                    SlkLogger.logError("Start config device failed as invalid config type: "+device_type);
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_TYPE_INVALID,"Invalid configure type",null));
                }break;
            }
        } else {
            // This branch answers with CODE_CONFIGURE_IS_RUNNING and starts nothing while a
            // configuration is already running.
            SlkLogger.logError("Configure is running,please stop it first!");
            callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING,"Configure is running!",null));
        }
    }

    @Override
    public void startDeviceOTA(final String deviceId, final MSmartCallback callback) {
        // Confirms the OTA on the cloud with the flag true. No local state changes, and the
        // listener's result goes straight to the callback.
        cloudDao.confirmOta(deviceId, true).execute(new TaskListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> result) {
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> result) {
                callback.onError(ErrorMessageMapper.toErrorMessage(result));
            }
        });
    }

    @Override
    public void startOTAUpdate(final String deviceId, final String version, final boolean useMobile, final MSmartStepDataCallback<Bundle> callback) {
        // Delegates to DeviceOtaManager with the SDK context, the flag false and the caller's
        // useMobile choice.
        DeviceOtaManager.getInstance().startOtaUpdate(SdkConfig.getInstance().getContext(),deviceId,version,false,useMobile,callback);
    }

    @Override
    public void startScan(int duration,final MSmartDataCallback<BleScanInfo> callback) {
        // A non-positive duration falls back to 60. Example: startScan(0, cb) and startScan(-5,
        // cb) both schedule the stop with 60.
        if(duration <= 0){
            duration = 60;
        }
        // Forwards every BleScanInfo to callback.onComplete, so the callback can fire many times
        // during one scan.
        final BaseObserver observer = new ScanMideaDeviceObserver("", "") {
            @Override
            public void onDataChange(BleScanInfo data) {
                callback.onComplete(data);
            }
        };

        // When the stop notification arrives, this observer unregisters the result observer and
        // then itself, so neither stays registered on the shared scanner after the scan ends.
        final StopScanObserver stopScanObserver = new StopScanObserver() {
            @Override
            public void onDataChange(StopScanModel data) {
                // 取消扫描结果监听
                bleScanner.unregisterObserver(observer);
                // 取消停止扫描监听
                bleScanner.unregisterObserver(this);
            }
        };

        // Both observers are registered before the stop is scheduled.
        bleScanner.registerObserver(observer);
        bleScanner.registerObserver(stopScanObserver);
        bleScanner.scheduleStopScan(duration);
    }

    @Override
    public void startScanLanDevice(int duration, final MSmartDataCallback<List<Bundle>> callback) {
        // 启动扫描
        DeviceSearchTask deviceSearchTask = new DeviceSearchTask(null, duration);
        // Runs a LAN search for duration and converts each raw result into a Bundle keyed like the
        // other device lists, plus deviceIP, deviceMAC and deviceWPSCode.
        deviceSearchTask.setCallback(new MSmartDataCallback<List<DeviceScanResult>>() {
            @Override
            public void onComplete(List<DeviceScanResult> data) {
                // Sized to the raw result count; null entries are skipped, so the final list can
                // be shorter.
                List<Bundle> results = new ArrayList<>(data.size());

                // 将扫描结果转换为KV数据
                Map<String,String> nameMap = new HashMap<>();
                // Type names are loaded once per completion into a map keyed by the stored device
                // type, then looked up for each result.
                List<DeviceTypeName> names = deviceTypeNameDao.queryAll();
                for(DeviceTypeName dtn : names) {
                    nameMap.put(dtn.getDeviceType(), dtn.getDeviceTypeName());
                }
                // Only the list returned by queryAll is cleared; the map keeps its names.
                names.clear();

                for(DeviceScanResult dsr : data){
                    Bundle result = new Bundle();
                    if(dsr != null) {
                        result.putString("deviceID", dsr.getDeviceID());
                        result.putString("deviceSN", dsr.getDeviceSN());
                        // The type key is "0x" followed by the hex from ByteUtils.toHex. Example:
                        // if toHex returns "ab", the key is "0xab". A name is found only if the
                        // type table stores exactly that string; otherwise buildDeviceSerial
                        // receives null as the type name.
                        String type = "0x" + ByteUtils.toHex(dsr.getDeviceType());
                        result.putString("deviceType", type);
                        // The subtype is written as a decimal string after the cast to int.
                        result.putString("deviceSubType", "" + (int) dsr.getDeviceSubType());
                        result.putString("deviceSSID", dsr.getDeviceSSID());
                        result.putString("deviceName", DeviceIdUtils.buildDeviceSerial(nameMap.get(type),dsr.getDeviceSN(),dsr.getDeviceSSID()));
                        result.putString("deviceIP", dsr.getDeviceIP());
                        result.putString("deviceMAC", ByteUtils.formatMac(dsr.getDeviceMAC()));
                        result.putString("deviceWPSCode", dsr.getRandomCode());
                        results.add(result);
                    }
                }

                callback.onComplete(results);
            }

            // Search errors are passed on to the caller's callback.
            @Override
            public void onError(MSmartErrorMessage error) {
                callback.onError(error);
            }
        });
        // The callback is invoked by the task itself; nothing here posts it to the main thread.
        ThreadPools.getExecutor().execute(deviceSearchTask);
    }

    @Override
    public void stopAddDevice() {
        // Same call as stopConfigureDevice; this variant is not synchronized.
        DeviceConfigManager.getInstance().stopConfig();
    }

    @Override
    public synchronized void stopConfigureDevice() {
        DeviceConfigManager.getInstance().stopConfig();
    }

    @Override
    public void stopScan() {
        // The observers set up by startScan remove themselves only when their stop observer is
        // notified.
        bleScanner.stopScan();
    }

    @Override
    public void syncCloudData(final MSmartCallback callback) {
        // Runs syncData on the executor. Unlike the other asynchronous methods, this one accepts a
        // null callback, and a failure report is queued even then.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // syncData is synchronized, so this background task waits while a login sync,
                // local add or bind holds the lock.
                return syncData();
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    if(callback != null) {
                        callback.onComplete();
                    }
                }else{
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    if(callback != null) {
                        callback.onError(error);
                    }
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);
    }

    @Override
    public void updateDeviceState(final String deviceId, final Map<String, Object> data, final MSmartDataCallback<MSmartDeviceState> callback) {
        // Same lookup and preference as queryDeviceState; the caller's data map goes to
        // DeviceStateManager.queryDevice.
        final DeviceInfo device = deviceDao.findById(deviceId);
        DeviceInfo deviceById = DeviceManager.getInstance().getDeviceInfoById(deviceId);
        if (device == null && deviceById == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(error);
                }
            });
            return;
        }
        if(deviceById != null) {
            DeviceStateManager.getInstance().queryDevice(deviceById,data,callback);
        } else {
            DeviceStateManager.getInstance().queryDevice(device,data,callback);
        }
    }

    @Override
    public void uploadDeviceProductCode(final String deviceId, final String productCode, final MSmartCallback callback) {
        // Resolves the device from the cache first and falls back to the DB only on a miss. The
        // SN, not the id, is sent with the product code.
        new AsyncTask<Void, Void, MSmartErrorMessage>(){
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(deviceId);
                if (device == null){
                    device = deviceDao.findById(deviceId);
                }
                if (device != null) {
                    HttpTaskHelper httpTaskHelper = cloudDao.uploadProductCode(device.getDeviceSn(),productCode).execute(null);
                    if(httpTaskHelper.getResult().isSuccess()){
                        SlkLogger.logInfo("MSmartFamilyDeviceManager", "Upload device product code success! ");
                    }else{
                        SlkLogger.logError("MSmartFamilyDeviceManager", "Upload device product code failed: "+httpTaskHelper.getResult().toString());
                        return ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
                    }
                } else {
                    SlkLogger.logError("Upload device product code failed as device not exist in local");
                    return new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist in local!", null);
                }

                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                if(error == null){
                    callback.onComplete();
                }else{
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(error);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(error);
                }
            }
        }.executeOnExecutor(ScanControllerBase.executor);

    }

    @Override
    public MSmartErrorMessage handleEvent(MSmartEvent event) {
        // Dispatches by eventCode: 4097 runs the login sync with the event's extra data, and 4098
        // clears the device cache and scan listeners, then returns null. 16385 adds a device
        // locally, 16386 binds and activates one, and every other code goes to ScanControllerBase.
        switch (event.eventCode){
            case 4097:{
                SlkLogger.logDebug("Handle login success internal event!");
                // The sync result is returned directly, so a sync failure becomes handleEvent's
                // return value.
                return syncDataAfterLogin(event.getExtraData());
            }
            case 4098:{
                SlkLogger.logDebug("Handle logout success internal event!");

                // 清除缓存
                DeviceManager.getInstance().release();
                // Listeners registered before logout are dropped, so they must be registered again
                // to receive scan results afterwards.
                scanListeners.clear();
            }break;
            case 16385:{
                SlkLogger.logDebug("Handle internal add event!");
                // 添加到内存
                DeviceInfo device = (DeviceInfo)event.getExtraData().getSerializable("device");
                // familyID is optional in the event. An empty value falls back to SdkConfig's
                // default family, which the sync methods set from the cloud's isDefault flag.
                String familyId = event.getExtraData().getString("familyID");
                if (TextUtils.isEmpty(familyId)){
                    familyId = SdkConfig.getInstance().getDefaultFamilyId();
                }
                // If both the event value and the default family are empty, addDeviceToFamilyLocal
                // throws IllegalArgumentException, and it propagates out of handleEvent.
                return addDeviceToFamilyLocal(device,familyId);
            }
            // This case has no braces. Its locals can reuse the names from the 16385 case only
            // because that case keeps its own inside a block.
            case 16386:
                SlkLogger.logDebug("Handle internal active event!");
                DeviceInfo device = (DeviceInfo)event.getExtraData().getSerializable("device");
                String familyId = event.getExtraData().getString("familyID");
                if (TextUtils.isEmpty(familyId)){
                    familyId = SdkConfig.getInstance().getDefaultFamilyId();
                }
                // The optional tsn from the event is forwarded to the bind request. On success the
                // result is a code-0 message carrying the device, not null.
                return bindAndActivateDevice(device,familyId,event.getExtraData().getString("tsn"));
            default:
                return super.handleEvent(event);
        }

        // Reached only by the logout case.
        return null;
    }

    // -------------------------------------------------------------------------------------------
    // private methods
    // -------------------------------------------------------------------------------------------

    /**
     * 从云端同步用户、家庭及设备信息
     */
    public final synchronized MSmartErrorMessage syncData() {
        // Refreshes user info, the family list and family devices from the cloud, then reconciles
        // the local family-device table with the cloud. Processing is nested: families are applied
        // only if user info succeeded, and devices only if families succeeded. The first failure
        // returns its mapped error, with the earlier steps already written.
        SlkLogger.logInfo("Sync data!");
        long start = System.currentTimeMillis();

        // 批量执行请求
        SlkLogger.logInfo("Begin request data");
        // All three requests run before any result is inspected, so a failed user-info call still
        // costs the family and device requests.
        HttpTaskHelper userInfoTask = cacheStore.getUserInfo().execute(null);
        HttpTaskHelper familyTask = familyRequestService.getHomeGroupList().execute(null);
        HttpTaskHelper deviceTask = cloudDao.getAllFamilyDeviceList().execute(null);

        if(userInfoTask.getResult().isSuccess()){
            SlkLogger.logDebug("Sync user info success!");
            UserInfoResult ui = (UserInfoResult) userInfoTask.getResult().getData();
            // The user row is keyed by SdkConfig's user id. The cloud's signature is stored as the
            // user name, and profilePicUrl as extra info.
            UserInfo localUserInfo = new UserInfo();
            localUserInfo.setUserId(SdkConfig.getInstance().getUserId());
            localUserInfo.setMobile(ui.mobile);
            localUserInfo.setEmail(ui.email);
            localUserInfo.setAddress(ui.address);
            localUserInfo.setAge(ui.age);
            localUserInfo.setNickName(ui.nickname);
            localUserInfo.setUserName(ui.signature);
            localUserInfo.setSex(ui.sex);
            localUserInfo.setTelephone(ui.phone);
            localUserInfo.setExtraInfo(ui.profilePicUrl);

            // Upsert: insert when no row exists for this id, else update.
            UserInfo dbUserInfo = groupDao.findById(localUserInfo.getUserId());
            if(dbUserInfo == null) {
                groupDao.insert(localUserInfo);
            } else {
                groupDao.update(localUserInfo);
            }

            if(familyTask.getResult().isSuccess()){
                SlkLogger.logDebug("Sync family list data success!");
                FamilyListResult result = (FamilyListResult)familyTask.getResult().getData();
                List<FamilyListResult.Family> familyList = result.list;
                // The family-info table is wiped and rebuilt only when the cloud returns at least
                // one family; a null or empty list keeps the old rows. Membership rows are
                // upserted and never cleared here, so memberships of families the cloud no longer
                // lists stay in place.
                if(familyList!=null && !familyList.isEmpty()) {
                    familyInfoStore.clearTable();
                    for(FamilyListResult.Family fl:familyList) {
                        FamilyInfo familyInfo = new FamilyInfo();
                        familyInfo.setFamilyId(fl.id);
                        familyInfo.setFamilyName(fl.name);
                        familyInfo.setFamilyNumber(fl.number);
                        familyInfo.setFamilyCreateTime(fl.createTime);
                        familyInfo.setFamilyCoordinate(fl.coordinate);
                        familyInfo.setFamilyAddress(fl.address);
                        familyInfo.setFamilyOwnerId(fl.profilePicUrl);
                        familyInfo.setFamilyDescription(fl.des);
                        // The table was just cleared, so this check finds a row only when the
                        // cloud list repeats an id.
                        if (familyInfoStore.queryById(familyInfo.getFamilyId()) == null) {
                            familyInfoStore.insert(familyInfo);
                        }else {
                            familyInfoStore.update(familyInfo);
                        }
                        FamilyMember family = new FamilyMember();
                        family.setFamilyId(fl.id);
                        family.setUserId(getCurrentSsid());
                        family.setDefault("1".equals(fl.isDefault));
                        family.setRoleId(fl.roleId);
                        if(familyStore.findByFamilyAndUser(family.getFamilyId(),family.getUserId()) == null) {
                            familyStore.insert(family);
                        }else{
                            familyStore.update(family);
                        }

                        // If several families are flagged default, the last one in the list ends
                        // up as SdkConfig's default family id.
                        if(family.isDefault()) {
                            // 设置默认的homegroup
                            SdkConfig.getInstance().setDefaultFamilyId(fl.id);
                        }
                    }
                }

                if(deviceTask.getResult().isSuccess()){
                    SlkLogger.logDebug("Sync family device data success!");
                    AllFamilyDevListResult familyDevices = (AllFamilyDevListResult) deviceTask.getResult().getData();
                    List<AllFamilyDevListResult.FamilyDevice> families = familyDevices.homeList;

                    // 查询DB中所有设备
                    List<FamilyDevice> dbDeviceList= familyDeviceStore.findAll();
                    // Every local family-device row, keyed by SN. Entries still in the map after
                    // the cloud loop are deleted locally.
                    Map<String,FamilyDevice> deviceMap = new HashMap<>(dbDeviceList.size());
                    for (FamilyDevice fd:dbDeviceList){
                        deviceMap.put(fd.getDeviceSN(),fd);
                    }

                    // 检查删除或者新增的设备
                    if(families != null && !families.isEmpty()) {
                        // A null or empty home list skips this loop entirely, so the deletion pass
                        // below then removes every local family-device row.
                        for(AllFamilyDevListResult.FamilyDevice family:families) {
                            List<AllFamilyDevListResult.Device> devices = family.applianceList;
                            if(devices!=null && !devices.isEmpty()) {
                                // The session key is read once per family. Each cloud SN is
                                // decrypted with it and SdkConfig's data IV, and the decrypted
                                // value keys every local table.
                                String sessionKey = SdkConfig.getInstance().getSessionKey();
                                for(AllFamilyDevListResult.Device device:devices) {
                                    // 转换设备模型并写入缓存
                                    String decryptSn = CryptoUtils.decryptAes(device.sn,sessionKey, SdkConfig.getInstance().getDataIv());
                                    DeviceInfo deviceInfo = new DeviceInfo();
                                    deviceInfo.setDeviceSn(decryptSn);
                                    deviceInfo.setDeviceId(device.id);
                                    boolean wanOnline = "1".equals(device.onlineStatus);
                                    deviceInfo.setWanOnline(wanOnline);

                                    deviceInfo.setType(device.type);
                                    // An empty model number is stored as subtype "0".
                                    deviceInfo.setSubtype(TextUtils.isEmpty(device.modelNumber)?"0":device.modelNumber);
                                    deviceInfo.setDeviceName(device.name);
                                    deviceInfo.setDeviceDescription(device.des);
                                    deviceInfo.setLanOnline(false);
                                    deviceInfo.setProtocolVersion("0");
                                    deviceInfo.setMasterId(device.masterId);

                                    DeviceInfo dbDevice = deviceDao.findBySn(deviceInfo.getDeviceSn());
                                    if (dbDevice == null) {
                                        deviceDao.insert(deviceInfo);
                                    } else {
                                        // The cloud list carries no LAN flag, so an existing row
                                        // keeps its stored value, while new rows start LAN
                                        // offline.
                                        deviceInfo.setLanOnline(dbDevice.isLanOnline());
                                        deviceDao.update(deviceInfo);
                                    }

                                    // 保存到homegroup表
                                    FamilyDevice familyDevice = new FamilyDevice();
                                    // Every device the cloud lists is stored as activated,
                                    // replacing the flag the local row had.
                                    familyDevice.setActivated(true);
                                    familyDevice.setFamilyID(family.homegroupId);
                                    familyDevice.setDeviceSN(decryptSn);
                                    // A new SN is saved and also added to the DeviceManager cache
                                    // and to LocalStore as an id-to-SN pair. A known SN is updated
                                    // and removed from the map, so it survives the deletion pass,
                                    // and its cache entry stays as it was. Example: local {A, B}
                                    // and cloud {B, C} give C added, B updated and A deleted.
                                    if (deviceMap.get(decryptSn) == null) {
                                        // 新增设备
                                        familyDeviceStore.saveDevice(familyDevice);

                                        DeviceManager.getInstance().addDevice(deviceInfo);
                                        LocalStore.getInstance().saveValueAsync(deviceInfo.getDeviceId(), deviceInfo.getDeviceSn());
                                    } else {
                                        // 更新设备
                                        familyDeviceStore.updateDevice(familyDevice);

                                        deviceMap.remove(decryptSn);
                                    }
                                }
                            }
                        }
                    }

                    // 位于本地DB但是不在云端的设备需要删除
                    for(String key:deviceMap.keySet()) {
                        // Iterates over the keys without modifying the map. Each leftover SN loses
                        // its family-device row and its DeviceManager entry, which is removed here
                        // by SN; the device table row itself stays.
                        FamilyDevice otherDevice = deviceMap.get(key);
                        familyDeviceStore.removeDevice(otherDevice);

                        SlkLogger.logDebug("Delete other device:"+key);
                        DeviceManager.getInstance().removeDevice(key);
                    }
                } else {
                    SlkLogger.logWarn("Sync family device data failed: "+deviceTask.getResult().toString());
                    // Family and user rows written above stay in place even though the device step
                    // failed.
                    return ErrorMessageMapper.toErrorMessage(deviceTask.getResult());
                }
            }else {
                SlkLogger.logDebug("Sync family list data failed: "+familyTask.getResult().toString());
                return ErrorMessageMapper.toErrorMessage(familyTask.getResult());
            }
        }else {
            SlkLogger.logDebug("Sync user info failed: "+userInfoTask.getResult().toString());
            return ErrorMessageMapper.toErrorMessage(userInfoTask.getResult());
        }

        // Timing is logged only when every step succeeded.
        long end = System.currentTimeMillis();
        SlkLogger.logInfo("Sync data coast time: "+(end-start));

        return null;
    }

    /**
     * 刷新设备状态
     * @param deviceId 要刷新的设备ID
     */
    @Override
    public void queryDeviceState(final String deviceId, final boolean force,
                                 final Map<String, Object> extras, final MSmartDataCallback<MSmartDeviceState> callback) {
        // Same as the three-argument queryDeviceState, except that the caller's extras map is
        // passed to controlDevice instead of an empty one.
        final DeviceInfo device = deviceDao.findById(deviceId);
        DeviceInfo deviceById = DeviceManager.getInstance().getDeviceInfoById(deviceId);
        if (device == null && deviceById == null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SlkLogger.logError("MSmartFamilyDeviceManager", "Query device state failed: device not exist in local");
                    MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(error);
                }
            });
            return;
        }
        if(deviceById != null) {
            DeviceStateManager.getInstance().controlDevice(deviceById,force,extras,callback);
        } else {
            DeviceStateManager.getInstance().controlDevice(device,force,extras,callback);
        }
    }

    /**
     * Rebuilds local state for a freshly logged-in user. It resets the DeviceManager cache and
     * DeviceStateManager, wipes the type-name, account, user, family and membership tables, and
     * drops every activated family-device row together with its device row. It then reloads from
     * four cloud requests, each step applied only after the previous one succeeded, and the first
     * failure returns its mapped error.
     */
    public final synchronized MSmartErrorMessage syncDataAfterLogin(Bundle args) {
        SlkLogger.logDebug("Sync data after login success!");
        long start = System.currentTimeMillis();

        DeviceManager.getInstance().init();

        // 清除相关的本地数据
        deviceTypeNameDao.clearTable();
        accountDao.clearTable();
        groupDao.clearTable();
        familyInfoStore.clearTable();
        familyStore.clearTable();

        // 清除本地设备
        DeviceStateManager.getInstance().init(SdkConfig.getInstance().getContext(),false);
        // Only activated links and their device rows are deleted; links with activated false, such
        // as those created by addDeviceToFamilyLocal, survive the login.
        List<FamilyDevice> dbDeviceList= familyDeviceStore.findAll();
        for (FamilyDevice fd:dbDeviceList){
            if (fd.isActivated()) {
                FamilyDevice familyDevice = fd;
                familyDeviceStore.removeDevice(familyDevice);
                deviceDao.deleteBySn(fd.getDeviceSN());
            }
        }
        dbDeviceList.clear();

        // 批量执行请求
        SlkLogger.logDebug("Begin request data");
        // All four requests run before any result is checked. A failure partway through leaves the
        // tables cleared above only partly refilled.
        HttpTaskHelper typeListTask = cloudDao.getDeviceTypeList().execute(null);
        HttpTaskHelper userInfoTask = cacheStore.getUserInfo().execute(null);
        HttpTaskHelper familyTask = familyRequestService.getHomeGroupList().execute(null);
        HttpTaskHelper deviceTask = cloudDao.getAllFamilyDeviceList().execute(null);

        // 转换类型列表并更新DB
         if(typeListTask.getResult().isSuccess()){
            SlkLogger.logDebug("Sync device type data success!");
            DeviceTypeListResult result = (DeviceTypeListResult)typeListTask.getResult().getData();
            List<DeviceTypeListResult.DeviceType> typeList = result.list;
            if(typeList!=null && !typeList.isEmpty()){
                for(DeviceTypeListResult.DeviceType dt:typeList){
                    DeviceTypeName typeName = new DeviceTypeName();
                    typeName.setDeviceType(dt.type);
                    typeName.setDeviceTypeName(dt.name);
                    // Plain inserts suffice because the type table was cleared above; these rows
                    // supply the type names used by buildDeviceSerial.
                    deviceTypeNameDao.insert(typeName);
                }
                // Only the response list is cleared after its rows are stored.
                typeList.clear();
            }

            if(userInfoTask.getResult().isSuccess()){
                SlkLogger.logDebug("Sync user info success!");
                UserInfoResult ui = (UserInfoResult) userInfoTask.getResult().getData();
                UserInfo localUserInfo = new UserInfo();
                localUserInfo.setUserId(SdkConfig.getInstance().getUserId());
                localUserInfo.setMobile(ui.mobile);
                localUserInfo.setEmail(ui.email);
                localUserInfo.setAddress(ui.address);
                localUserInfo.setAge(ui.age);
                localUserInfo.setNickName(ui.nickname);
                localUserInfo.setUserName(ui.signature);
                localUserInfo.setSex(ui.sex);
                localUserInfo.setTelephone(ui.phone);
                localUserInfo.setExtraInfo(ui.profilePicUrl);
                // Plain insert, because the user table was cleared at the start.
                groupDao.insert(localUserInfo);

                // 更新活跃账户信息
                Account account = new Account();
                // The account row takes the cloud's user id and the login name from the args key
                // "userAccount", while the user row above uses SdkConfig's user id.
                account.setUserId(ui.id);
                account.setUserAccount(args.getString("userAccount"));
                account.setUserPassword("");
                accountDao.insertAccount(account);

                // 查询家庭信息，更新设备以及默认的homegroupId
                if(familyTask.getResult().isSuccess()){
                    SlkLogger.logInfo("Sync family list data success!");
                    FamilyListResult familyResult = (FamilyListResult)familyTask.getResult().getData();
                    List<FamilyListResult.Family> familyList = familyResult.list;
                    // An empty or missing family list leaves both family tables empty after the
                    // clear, but the device step still runs.
                    if(familyList!=null && !familyList.isEmpty()) {
                        for(FamilyListResult.Family fl:familyList) {
                            FamilyInfo familyInfo = new FamilyInfo();
                            familyInfo.setFamilyId(fl.id);
                            familyInfo.setFamilyName(fl.name);
                            familyInfo.setFamilyNumber(fl.number);
                            familyInfo.setFamilyCreateTime(fl.createTime);
                            familyInfo.setFamilyCoordinate(fl.coordinate);
                            familyInfo.setFamilyAddress(fl.address);
                            familyInfo.setFamilyOwnerId(fl.profilePicUrl);
                            familyInfo.setFamilyDescription(fl.des);
                            // Plain inserts, since both family tables were cleared at the start.
                            familyInfoStore.insert(familyInfo);
                            FamilyMember family = new FamilyMember();
                            family.setFamilyId(fl.id);
                            // The membership user here is the SDK's user id, while syncData and
                            // every lookup use getCurrentSsid(); the lookups find these rows only
                            // when the two values match.
                            family.setUserId(SdkConfig.getInstance().getUserId()); // userId
                            family.setDefault("1".equals(fl.isDefault));
                            family.setRoleId(fl.roleId);
                            familyStore.insert(family);
                            if(family.isDefault()) {
                                // 设置默认的homegroup
                                SdkConfig.getInstance().setDefaultFamilyId(fl.id);
                            }
                        }
                    }

                    if(deviceTask.getResult().isSuccess()){
                        SlkLogger.logInfo("Sync family device data success!");
                        AllFamilyDevListResult familyDevices = (AllFamilyDevListResult) deviceTask.getResult().getData();
                        List<AllFamilyDevListResult.FamilyDevice> families = familyDevices.homeList;

                        // 检查删除或者新增的设备
                        if(families != null && !families.isEmpty()) {
                            for(AllFamilyDevListResult.FamilyDevice family:families) {
                                List<AllFamilyDevListResult.Device> devices = family.applianceList;
                                if(devices!=null && !devices.isEmpty()) {
                                    String sessionKey = SdkConfig.getInstance().getSessionKey();
                                    for(AllFamilyDevListResult.Device device:devices) {
                                        // 转换设备模型并写入缓存
                                        String decryptSn = CryptoUtils.decryptAes(device.sn,sessionKey, SdkConfig.getInstance().getDataIv());
                                        DeviceInfo deviceInfo = new DeviceInfo();
                                        deviceInfo.setDeviceSn(decryptSn);
                                        deviceInfo.setDeviceId(device.id);
                                        boolean wanOnline = "1".equals(device.onlineStatus);
                                        deviceInfo.setWanOnline(wanOnline);

                                        deviceInfo.setType(device.type);
                                        deviceInfo.setSubtype(TextUtils.isEmpty(device.modelNumber)?"0":device.modelNumber);
                                        deviceInfo.setDeviceName(device.name);
                                        deviceInfo.setDeviceDescription(device.des);
                                        deviceInfo.setLanOnline(false);
                                        deviceInfo.setProtocolVersion("0");
                                        deviceInfo.setMasterId(device.masterId);

                                        DeviceInfo dbDevice = deviceDao.findBySn(deviceInfo.getDeviceSn());
                                        if (dbDevice == null) {
                                            deviceDao.insert(deviceInfo);
                                        } else {
                                            deviceInfo.setLanOnline(dbDevice.isLanOnline());
                                            deviceDao.update(deviceInfo);
                                        }

                                        // 保存到homegroup表
                                        FamilyDevice familyDevice = new FamilyDevice();
                                        familyDevice.setActivated(true);
                                        familyDevice.setFamilyID(family.homegroupId);
                                        familyDevice.setDeviceSN(decryptSn);
                                        // Unlike syncData, this upsert checks the table by SN
                                        // directly. Every listed device is added to the
                                        // DeviceManager cache and to LocalStore whether new or
                                        // not. No deletion pass follows, because activated links
                                        // were already removed.
                                        FamilyDevice fd = familyDeviceStore.findByDeviceSn(deviceInfo.getDeviceSn());
                                        if (fd == null) {
                                            // 新增设备
                                            familyDeviceStore.saveDevice(familyDevice);
                                        } else {
                                            // 更新设备
                                            familyDeviceStore.updateDevice(familyDevice);
                                        }

                                        DeviceManager.getInstance().addDevice(deviceInfo);
                                        LocalStore.getInstance().saveValueAsync(deviceInfo.getDeviceId(), deviceInfo.getDeviceSn());
                                    }
                                }
                            }
                        }

                        // Once devices are stored, a LAN search task is queued on ThreadPools'
                        // single executor with 10000 as its duration argument and no callback;
                        // this method does not wait for it.
                        DeviceSearchTask deviceSearchTask = new DeviceSearchTask(null,10000);
                        ThreadPools.getSingleExecutor().execute(deviceSearchTask);
                    } else {
                        SlkLogger.logWarn("Sync family device data failed: "+deviceTask.getResult().toString());
                        return ErrorMessageMapper.toErrorMessage(deviceTask.getResult());
                    }
                }else {
                    SlkLogger.logWarn("Sync family list data failed: "+familyTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(familyTask.getResult());
                }
            }else {
                SlkLogger.logDebug("Sync user info failed: "+userInfoTask.getResult().toString());
                return ErrorMessageMapper.toErrorMessage(userInfoTask.getResult());
            }
        }else{
            SlkLogger.logDebug("Sync device type data failed: "+typeListTask.getResult().toString());
            return ErrorMessageMapper.toErrorMessage(typeListTask.getResult());
        }

        // Timing is logged only after every step succeeded.
        long end = System.currentTimeMillis();
        SlkLogger.logInfo("Sync data after login coast time: "+(end-start));

        return null;
    }

    /**
     * String overload for callers without a ScanResult: the router SSID and security type arrive
     * as plain strings. On the MLC path the router BSSID comes from a scan result matching ssid
     * and stays unset when there is none. Unlike the ScanResult overload, this one is
     * synchronized.
     */
    @Override
    public synchronized void startConfigureDevice(String ssid, String password, String security, int configType,
                                                  final String deviceName, final String deviceId, final Bundle param, final MSmartStepDataCallback<Bundle> callback) {
        if(!DeviceConfigManager.getInstance().isRunning()){
            switch (configType){
                case 6101:
                case 6116:{
                    ApConfigParams params = new ApConfigParams();
                    params.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                    params.setRouterMacInternal(deviceId);
                    params.setRouterSsid(DeviceIdUtils.stripQuotes(ssid)); //保存路由器Ssid
                    params.setRouterSecurityParams(security); //保存路由器安全类型
                    params.setRouterMac(password);
                    params.setDeviceSsid(DeviceIdUtils.stripQuotes(deviceName));
                    if(param!=null && param.containsKey("tsn")){
                        params.setMac(param.getString("tsn"));
                    }

                    // As in the ScanResult overload, a scan result matching the device SSID
                    // supplies the device security and channel.
                    ScanResult ap = findScanResultBySsid(deviceName);
                    if(ap!=null){
                        params.setDeviceSecurityParams(ap.capabilities);
                        params.setChannel(ap.frequency);
                    }
                    byte[] codes = RandomCodeMapper.getInstance().generateRandomCode();
                    params.setRandomCodeArray(codes);
                    SlkLogger.logInfo("Start configure ap device: "+ params.toString());
                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_AP,params,callback);
                }break;
                case 6102:
                case 6117:{
                    DeviceMLConfigParams params = new DeviceMLConfigParams();
                    params.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                    params.setDeviceId(deviceId); // 保存设备Id
                    params.setRouterSSID(DeviceIdUtils.stripQuotes(ssid)); // 保存路由器SSID，需要去掉头和尾的引号
                    params.setRouterSecurityParams(security); // 保存路由器的安全类型，如[WPA2-PSK-CCMP][ESS]等
                    params.setRouterPassword(password); // 保存路由器密码
                    params.setDeviceSSID(DeviceIdUtils.stripQuotes(deviceName)); // 保存设备SSID
                    // 保存tsn等自定义参数（如果有）
                    if(param!=null && param.containsKey("tsn")){
                        params.reserve(param.getString("tsn"));
                    }

                    // The BSSID is only as current as the last scan that findScanResultBySsid
                    // searches.
                    ScanResult ap = findScanResultBySsid(ssid);
                    if(ap!=null)
                        params.setRouterBSSID(ap.BSSID);

                    SlkLogger.logInfo("Start config MSC device: "+params.toString());
                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_MLC, params, callback);
                }break;
                default:{
                    SlkLogger.logError("Start config device failed as invalid config type: "+configType);
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_TYPE_INVALID,"Invalid configure type",null));
                }break;
            }
        } else {
            SlkLogger.logError("Configure is running,please stop it first!");
            callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING,"Configure is running!",null));
        }
    }

    /**
     * 设备配置
     */
    @Override
    public void startConfigureDevice(String ssid,
                                     String password,
                                     String security,
                                     int configType,
                                     String deviceName,
                                     String deviceId,
                                     String version,
                                     int port,
                                     Bundle param,
                                     final MSmartStepDataCallback<Bundle> callback) {
        // 检测当前配置状态，如果正在配置中，则不允许进行新的配置
        if(!DeviceConfigManager.getInstance().isRunning()){
            // Same AP and MLC paths as the eight-argument overload, plus 6103, which builds a
            // DeviceConfig for TYPE_WIFI_BLE and is the only case that uses version and port. This
            // overload is not synchronized.
            switch (configType){
                case 6101:
                case 6116:{
                    // 使用ap配网
                    ApConfigParams params = new ApConfigParams();
                    params.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                    params.setRouterMacInternal(deviceId);
                    params.setRouterSsid(DeviceIdUtils.stripQuotes(ssid)); //保存路由器Ssid
                    params.setRouterSecurityParams(security); //保存路由器安全类型
                    params.setRouterMac(password);
                    params.setDeviceSsid(DeviceIdUtils.stripQuotes(deviceName));
                    if(param!=null && param.containsKey("tsn")){
                        params.setMac(param.getString("tsn"));
                    }

                    ScanResult ap = findScanResultBySsid(deviceName);
                    if(ap!=null){
                        params.setDeviceSecurityParams(ap.capabilities);
                        params.setChannel(ap.frequency);
                    }
                    byte[] codes = RandomCodeMapper.getInstance().generateRandomCode();
                    params.setRandomCodeArray(codes);
                    SlkLogger.logInfo("Start configure ap device: "+ params.toString());
                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_AP,params,callback);
                }break;
                case 6102:
                case 6117:{
                    // 使用msc配网
                    DeviceMLConfigParams params = new DeviceMLConfigParams();
                    params.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                    params.setDeviceId(deviceId); // 保存设备Id
                    params.setRouterSSID(DeviceIdUtils.stripQuotes(ssid)); // 保存路由器SSID，需要去掉头和尾的引号
                    params.setRouterSecurityParams(security); // 保存路由器的安全类型，如[WPA2-PSK-CCMP][ESS]等
                    params.setRouterPassword(password); // 保存路由器密码
                    params.setDeviceSSID(DeviceIdUtils.stripQuotes(deviceName)); // 保存设备SSID
                    // 保存tsn等自定义参数（如果有）
                    if(param!=null && param.containsKey("tsn")){
                        params.reserve(param.getString("tsn"));
                    }

                    ScanResult ap = findScanResultBySsid(ssid);
                    if(ap!=null)
                        params.setRouterBSSID(ap.BSSID);

                    SlkLogger.logInfo("Start config MSC device: "+params.toString());
                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_MLC, params, callback);
                }break;
                case 6103:{
                    // 使用wifi+ble配网
                    DeviceConfig wifiBleConfig = new DeviceConfig();
                    // The values map as follows: deviceName to setDeviceId, ssid to setHost,
                    // password to setAppId, security to setVersion, version to setCipher, deviceId
                    // to setAddress and port to setConnectTimeout.
                    wifiBleConfig.setDeviceId(deviceName);
                    wifiBleConfig.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                    wifiBleConfig.setHost(ssid);
                    wifiBleConfig.setAppId(password);
                    wifiBleConfig.setVersion(security);
                    wifiBleConfig.setCipher(version);
                    wifiBleConfig.setAddress(deviceId);//deviceId
                    wifiBleConfig.setConnectTimeout(port);

                    // A scan result matching deviceName overrides the version and connect timeout
                    // set above with its capabilities and frequency. With no match, the caller's
                    // security and port stay.
                    ScanResult ap = findScanResultBySsid(deviceName);
                    if(ap!=null){
                        wifiBleConfig.setVersion(ap.capabilities);
                        wifiBleConfig.setConnectTimeout(ap.frequency);
                    }

                    if(param!=null && param.containsKey("tsn")){
                        // tsn, when present, goes to setRegion.
                        wifiBleConfig.setRegion(param.getString("tsn"));
                    }
                    DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_WIFI_BLE, wifiBleConfig, callback);
                }break;
                default:{
                    SlkLogger.logError("Start config device failed as invalid config type: "+configType);
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_TYPE_INVALID,"Invalid configure type",null));
                }break;
            }
        } else {
            SlkLogger.logError("Configure is running,please stop it first!");
            callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING,"Configure is running!",null));
        }
    }

    /**
     * Records a device in a family locally, with no cloud call, and throws
     * IllegalArgumentException for a null device or empty family id. The device row is inserted
     * before the ownership check, so a call rejected with ERROR_NOT_FAMILY_OWNER still leaves that
     * row stored. The family-device link and the DeviceManager entry are written only when the
     * user's role id is "1001".
     */
    public final synchronized MSmartErrorMessage addDeviceToFamilyLocal(DeviceInfo deviceInfo, String familyId){
        if(deviceInfo == null || TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Add device but device or family ID illegal!");
        }

        // 更新设备到DB
        DeviceInfo dbDevice = deviceDao.findBySn(deviceInfo.getDeviceSn());
        // An existing device row is left unchanged; only a missing one is inserted, given a
        // generated name when none was supplied.
        if (dbDevice == null) {
            // A missing device-type row makes findByType return null, and a null type name is
            // then passed into the name builder; the type table is filled only by syncDataAfterLogin.
            if (TextUtils.isEmpty(deviceInfo.getDeviceName())){
                DeviceTypeName typeName = deviceTypeNameDao.queryByType(deviceInfo.getType());
                String name = DeviceIdUtils.buildDeviceSerial(typeName == null ? null : typeName.getDeviceTypeName(),deviceInfo.getDeviceSn(),deviceInfo.getSsid());
                deviceInfo.setDeviceName(name);
            }
            deviceDao.insert(deviceInfo);
        }

        // 校验homeId和用户是否对应
        boolean isValidFamily = false;
        FamilyMember family = familyStore.findByFamilyAndUser(familyId,getCurrentSsid());
        if(family != null) {
            // A missing membership row and any role id other than "1001" are both rejected.
            isValidFamily = "1001".equals(family.getRoleId()); // 创建者角色
        }

        if(!isValidFamily) {
            MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.ERROR_NOT_FAMILY_OWNER,"User not family owner!",null);
            SlkLogger.logWarn("Add device failed: "+error.toString());
            return error;
        }

        // 更新到DB
        FamilyDevice fd = familyDeviceStore.findByDeviceSn(deviceInfo.getDeviceSn());
        // New links start with activated false. An existing link is moved to familyId but keeps
        // its activated flag. Example: a device that was already activated and is added again to
        // another family stays activated=true under the new family.
        if(fd == null) {
            fd = new FamilyDevice();
            fd.setDeviceSN(deviceInfo.getDeviceSn());
            fd.setFamilyID(familyId);
            fd.setActivated(false);
            familyDeviceStore.saveDevice(fd);
        } else {
            fd.setFamilyID(familyId);
            familyDeviceStore.updateDevice(fd);
        }

        // Returns null on success, which handleEvent passes on unchanged.
        DeviceManager.getInstance().addDevice(deviceInfo);
        return null;
    }

    /**
     * Binds the device to a family on the cloud, with the optional tsn, then records it locally as
     * activated; it throws IllegalArgumentException for a null device or empty family id. A blank
     * name is replaced before the request with one built from the stored type name, the SN and the
     * SSID, so the cloud receives that generated name.
     */
    public final synchronized MSmartErrorMessage bindAndActivateDevice(DeviceInfo deviceInfo, String familyId,String tsn){
        if(deviceInfo == null || TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Add device but device or family ID illegal!");
        }

        // 若名字为空，生成默认名字
        if (TextUtils.isEmpty(deviceInfo.getDeviceName())){
            DeviceTypeName typeName = deviceTypeNameDao.queryByType(deviceInfo.getType());
            String name = DeviceIdUtils.buildDeviceSerial(typeName.getDeviceTypeName(),deviceInfo.getDeviceSn(),deviceInfo.getSsid());
            deviceInfo.setDeviceName(name);
        }

        // 激活设备
        HttpTaskHelper<BindDeviceResult> httpTaskHelper = cloudDao.bindHomeDevice(familyId, deviceInfo.getDeviceSn(), deviceInfo.getDeviceName(),deviceInfo.getType(), deviceInfo.getSubtype(),tsn,null,null).execute(null);
        if(httpTaskHelper.getResult().isSuccess()){
            SlkLogger.logInfo("MSmartFamilyDeviceManager", "Active device by SN success! ");

            // The typed HttpTaskHelper lets the id be read without the cast used in activeDevice.
            String deviceId = httpTaskHelper.getResult().getData().id;

            // 查询在线信息
            HttpTaskHelper bindInfoTaskHelper = cloudDao.getDeviceBindInfo(deviceId).execute(null);
            DeviceInfo dbDevice = deviceDao.findBySn(deviceInfo.getDeviceSn());
            // If bind info fails, the online flag falls back to the stored row's WAN flag when a
            // row exists, else to the incoming device's flag.
            boolean isOnline =  dbDevice==null?deviceInfo.isWanOnline():dbDevice.isWanOnline();
            if (bindInfoTaskHelper.getResult().isSuccess()) {
                DeviceBindInfoResult result = (DeviceBindInfoResult)bindInfoTaskHelper.getResult().getData();
                isOnline = "1".equals(result.onlineStatus);
            }else {
                SlkLogger.logWarn("Active device success,while request device bind info failed: "+bindInfoTaskHelper.getResult().toString());
            }

            // 更新设备到DB
            deviceInfo.setDeviceId(deviceId);
            deviceInfo.setWanOnline(isOnline);
            // A new SN is inserted as the whole incoming object. For an existing SN, only the id,
            // WAN flag and name are copied onto the stored row, so its other stored fields are
            // kept.
            if (dbDevice == null) {
                SlkLogger.logInfo("Add device to db: "+deviceId);
                deviceDao.insert(deviceInfo);
            } else {
                SlkLogger.logInfo("Add device to db: "+deviceId);
                dbDevice.setDeviceId(deviceId);
                dbDevice.setWanOnline(isOnline);
                dbDevice.setDeviceName(deviceInfo.getDeviceName()); // 名字也需要更新
                deviceDao.update(dbDevice);
            }

            // 更新设备到DB
            FamilyDevice familyDevice = familyDeviceStore.findByDeviceSn(deviceInfo.getDeviceSn());
            if(familyDevice == null) {
                familyDevice = new FamilyDevice();
                familyDevice.setDeviceSN(deviceInfo.getDeviceSn());
                familyDevice.setFamilyID(familyId);
                // The link is always activated and moved to familyId, whether it is new or reused.
                familyDevice.setActivated(true);
                familyDeviceStore.saveDevice(familyDevice);
            } else {
                familyDevice.setFamilyID(familyId);
                familyDevice.setActivated(true);
                familyDeviceStore.updateDevice(familyDevice);
            }

            // The cache is keyed by SN: an absent device is added, and a present one only has its
            // id updated.
            if(DeviceManager.getInstance().getDeviceInfo(deviceInfo.getDeviceSn()) == null) {
                DeviceManager.getInstance().addDevice(deviceInfo);
            } else {
                DeviceManager.getInstance().updateDeviceId(deviceInfo.getDeviceSn(),deviceId);
            }

            // Success is returned as a message with code 0 carrying the updated device under the
            // key "device", not as null as in addDeviceToFamilyLocal, so a non-null result here
            // does not by itself mean failure.
            MSmartErrorMessage error = new MSmartErrorMessage(0);
            Bundle data = new Bundle();
            data.putSerializable("device",deviceInfo);
            error.setExtras(data);
            return error;
        }else{
            MSmartErrorMessage error = ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
            SlkLogger.logError("MSmartFamilyDeviceManager", "Active device by SN failed: "+error.toString());

            return error;
        }
    }
}
