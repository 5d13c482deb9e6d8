/*
 * Bridges the SDK's public user and device API to cloud requests, local tables, an in-memory
 * device cache and the configuration, state, OTA and BLE helpers. Most calls run a background task
 * on the inherited executor that makes blocking cloud requests through cloudDao, updates deviceDao
 * (device rows keyed by SN), userDeviceDao (user–device rows keyed by SN plus a user value) and
 * the DeviceManager cache, then reports to the caller's callback from onPostExecute. Login,
 * refresh and activation repeat one insert-or-update pattern across these three stores, so a
 * change to one path usually needs the same change in its siblings. The constructor registers the
 * instance with SdkEventCenter, which is how handleEvent receives internal events; the login event
 * wipes bound local data and resyncs it in syncDataAfterLogin. Configuration entry points check
 * DeviceConfigManager.isRunning() first, so only one configuration run is started through them at
 * a time.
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
import com.branoro.iot.sdk.access.cloud.response.UserDeviceListResult;
import com.branoro.iot.sdk.access.cloud.response.UserInfoResult;
import com.branoro.iot.sdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.iot.sdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StopScanModel;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.BaseObserver;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.ScanMideaDeviceObserver;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.StopScanObserver;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartCountryChannel;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartTimeZone;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备/用户管理实现类
 */
public class MSmartUserDeviceManagerImpl extends ScanControllerBase implements MSmartUserDeviceManager {

    /**
     * BLE scanner singleton shared by startScan and stopScan; each startScan registers its own
     * pair of observers on it, and those observers unregister themselves when the stop-scan
     * notification arrives.
     */
    public BleBluetoothManager bleScanner;
    /**
     * User–device relation table, taken once from the DatabaseManager singleton when the instance
     * is built; rows are looked up by device SN together with the value of getCurrentSsid() or an
     * explicit user id.
     */
    public UserDeviceDao userDeviceDao = DatabaseManager.getInstance().getUserDeviceDao();

    /**
     * Construction has side effects beyond field setup: the inherited configHolder is replaced and
     * the instance is registered with the global SdkEventCenter, so login, logout, add and
     * activate events start arriving at handleEvent from this point.
     */
    public MSmartUserDeviceManagerImpl() {
        super();
        this.configHolder = new PushEventHandler();
        // Registration happens before bleScanner is assigned, so the interceptor is live while
        // that last field is still unset.
        SdkEventCenter.getInstance().addInterceptor(this);
        this.bleScanner = BleBluetoothManager.getInstance();
    }


    /**
     * Runs one LAN search on the shared thread pool and converts each non-null DeviceScanResult
     * into a Bundle of strings. The type-name map is rebuilt from deviceTypeNameDao on each
     * completion, so names stored by the last login sync are used. The caller's callback is
     * invoked directly from the task's callback, with no hand-off to the main thread here.
     */
    @Override
    public void startScanLanDevice(int delay, final MSmartDataCallback<List<Bundle>> callback) {
        // The first constructor argument is null and the delay is passed through unchanged; how
        // the delay is used is decided inside DeviceSearchTask.
        DeviceSearchTask task = new DeviceSearchTask(null, delay);
        task.setCallback(new MSmartDataCallback<List<DeviceScanResult>>() {
            @Override
            public void onComplete(List<DeviceScanResult> data) {
                // Capacity is sized to the scan count as an upper bound; null entries are skipped
                // below, so the returned list can be shorter than data.
                List<Bundle> resultDeviceList = new ArrayList<>(data.size());
                // Type-to-name lookup built once per completion so each scan result is resolved
                // with a map get instead of a DAO query; if two stored rows share a type string,
                // the later one in queryAll order wins.
                Map<String, String> types = new HashMap<>();
                List<DeviceTypeName> deviceTypeNames = deviceTypeNameDao.queryAll();
                for (DeviceTypeName deviceType : deviceTypeNames) {
                    types.put(deviceType.getDeviceType(), deviceType.getDeviceTypeName());
                }
                // The DAO list is no longer needed once its entries are copied into the map.
                deviceTypeNames.clear();
                for (DeviceScanResult deviceScanResult : data) {
                    Bundle deviceData = new Bundle();
                    if (deviceScanResult != null) {
                        deviceData.putString("deviceID", deviceScanResult.getDeviceID());
                        deviceData.putString("deviceSN", deviceScanResult.getDeviceSN());
                        // The key is "0x" followed by ByteUtils's hex text of the type. It must
                        // match the type strings stored through deviceTypeNameDao, or typeName is
                        // null and buildDeviceName gets null.
                        String deviceType = "0x" + ByteUtils.toHexString(deviceScanResult.getDeviceType());
                        deviceData.putString("deviceType", deviceType);
                        // The sub type is cast to int and concatenated with an empty string,
                        // giving decimal text; a sub type of 5 becomes "5".
                        deviceData.putString("deviceSubType", "" + (int) deviceScanResult.getDeviceSubType());
                        deviceData.putString("deviceSSID", deviceScanResult.getDeviceSSID());
                        String typeName = types.get(deviceType);
                        // The display name combines the looked-up type name, the SN and the SSID
                        // through DeviceIdUtils.buildDeviceSerial.
                        deviceData.putString("deviceName", DeviceIdUtils.buildDeviceSerial(typeName, deviceScanResult.getDeviceSN(), deviceScanResult.getDeviceSSID()));
                        deviceData.putString("deviceIP", deviceScanResult.getDeviceIP());
                        // MAC bytes are rendered to text by ByteUtils.toMacAddress before they
                        // reach the caller.
                        deviceData.putString("deviceMAC", ByteUtils.toMacAddress(deviceScanResult.getDeviceMAC()));
                        deviceData.putString("deviceWPSCode", deviceScanResult.getRandomCode());
                        // Only non-null scan results reach the list, in the order the search
                        // reported them.
                        resultDeviceList.add(deviceData);
                    }
                }
                // Success is reported even when the search found nothing; the caller then receives
                // an empty list.
                callback.onComplete(resultDeviceList);
            }

            // Search errors are forwarded to the callback's onError.
            @Override
            public void onError(MSmartErrorMessage error) {
                callback.onError(error);
            }
        });
        // The method returns as soon as the task is queued; results arrive later through the
        // callback.
        ThreadPools.getExecutor().execute(task);
    }

    /**
     * 注册监听器，并且根据大小来决定是否加入到扫描器
     */
    @Override
    public void registerDeviceScanListener(MSmartDeviceScanListener listener) {
        // Because of short-circuit evaluation, the add inside the condition runs only when the
        // list is empty; when it succeeds the shared scanCallback is attached to DeviceScanner
        // once, for the first listener only.
        if (scanListeners.size() == 0 && scanListeners.add(listener)) {
            //加入第一个后
            DeviceScanner.getInstance().addSlowListener(scanCallback);
        } else {
            // Later listeners are only added to the list; they are fed through the scanCallback
            // already attached for the first one.
            scanListeners.add(listener);
        }
    }

    /**
     * 取消注册监听器，并且根据大小来决定是否从扫描器去除
     */
    @Override
    public void removeDeviceScanListener(MSmartDeviceScanListener listener) {
        // The removal happens first and the size check second, so scanCallback is detached only
        // when the last registered listener is removed; removing a listener that was never added
        // leaves the scanner attachment untouched.
        if (scanListeners.remove(listener) && scanListeners.size() == 0) {
            DeviceScanner.getInstance().removeListener(scanCallback);
        }
    }


    /**
     * With refresh false the cached local data is returned through the one-argument overload. With
     * refresh true the user's device list is fetched from the cloud in the background, each entry
     * is written to deviceDao, userDeviceDao, the DeviceManager cache and LocalStore, and a bundle
     * is built per entry. A cloud failure changes nothing locally, enqueues an error report and
     * ends in callback.onError.
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback, boolean refresh) {
        // This branch performs no network request; see the one-argument getAllDeviceList.
        if (!refresh) {
            getAllDeviceList(callback);
        } else {
            new AsyncTask<Void, Void, MSmartErrorMessage>() {
                // Filled on the background thread in doInBackground and read in onPostExecute;
                // AsyncTask runs those in order, so no extra locking is used.
                public List<Bundle> deviceBundles = new ArrayList<>();

                @Override
                public MSmartErrorMessage doInBackground(Void[] params) {
                    // The request result is read right after execute returns, so this call is used
                    // as a blocking request inside the background task.
                    HttpTaskHelper userDeviceListTask = cloudDao.getUserDeviceList().execute(null);
                    // Only the success branch touches local storage; the failure branch returns
                    // before any table or cache is changed.
                    if (userDeviceListTask.getResult().isSuccess()) {
                        SlkLogger.logDebug("Sync user device list success!");
                        UserDeviceListResult userDeviceListResult = (UserDeviceListResult) userDeviceListTask.getResult().getData();
                        List<UserDeviceListResult.Device> devices = userDeviceListResult.list;
                        if (devices != null && !devices.isEmpty()) {
                            // The session key is read once for the whole loop; each encrypted SN
                            // from the cloud is decrypted with it and the data IV from SdkConfig.
                            String sessionKey = SdkConfig.getInstance().getSessionKey();
                            for (UserDeviceListResult.Device device : devices) {
                                // Entries whose userType equals "2" produce no device row, no
                                // relation row, no cache entry and no bundle.
                                if ("2".equals(device.userType)) {  //跳过userType为2的设备
                                    continue;
                                }
                                // The decrypted SN is the key for every deviceDao and
                                // userDeviceDao lookup below, so a wrong session key or IV makes
                                // each lookup miss and inserts new rows.
                                String sn = CryptoUtils.decryptAes(device.sn, sessionKey, SdkConfig.getInstance().getDataIv());
                                DeviceInfo deviceInfo = new DeviceInfo();
                                deviceInfo.setDeviceSn(sn);
                                deviceInfo.setDeviceId(device.id);
                                // Only the exact string "1" counts as WAN online; null or any
                                // other value gives false.
                                deviceInfo.setWanOnline("1".equals(device.onlineStatus));
                                deviceInfo.setType(device.type);
                                deviceInfo.setSubtype(device.modelNumber);
                                deviceInfo.setDeviceName(device.name);
                                deviceInfo.setDeviceDescription(device.des);
                                deviceInfo.setProtocolVersion(device.wifiVersion);
                                //重置局域网在线状态
                                deviceInfo.setLanOnline(false);
                                deviceInfo.setProtocolVersion("0");
                                deviceInfo.setModelName(device.modelName);
                                Bundle deviceBundle = new Bundle();

                                //对于设备判断是否已经存在，然后，插入或者更新到数据库
                                DeviceInfo existDeviceInfo = deviceDao.findBySn(sn);
                                // A device not yet stored is inserted with LAN online false, as
                                // set just above.
                                if (existDeviceInfo == null) {
                                    deviceDao.insert(deviceInfo);
                                } else {
                                    // For a stored device the previous LAN online flag is carried
                                    // over before the update, so a cloud refresh keeps a device
                                    // that is reachable on the LAN marked as such.
                                    deviceInfo.setLanOnline(existDeviceInfo.isLanOnline());
                                    deviceDao.update(deviceInfo);
                                }
                                //对于用户设备对应关系的处理
                                UserDevice userDevice = new UserDevice();
                                // The relation row is written with SdkConfig's user id, while the
                                // existence check below looks it up with getCurrentSsid().
                                userDevice.setUserID(SdkConfig.getInstance().getUserId());
                                userDevice.setDeviceSN(sn);
                                userDevice.setDeviceName(device.name);
                                userDevice.setBind(true);
                                // Role "1003" is written when getCurrentSsid() is null or equals
                                // the device's userId, otherwise "1004"; with getCurrentSsid()
                                // "u1" and device.userId "u2" the role is "1004" and isDeviceOwner
                                // below is false.
                                if (getCurrentSsid() == null) {
                                    userDevice.setRoleID("1003");
                                } else {
                                    userDevice.setRoleID(getCurrentSsid().equals(device.userId) ? "1003" : "1004"); //用户身份判断
                                }
                                //不存在则插入，否则更新
                                if (userDeviceDao.findByDeviceAndUser(sn, getCurrentSsid()) == null) {
                                    userDeviceDao.insert(userDevice);
                                } else {
                                    userDeviceDao.update(userDevice);
                                }

                                //反馈数据到设备缓存
                                DeviceManager.getInstance().addDevice(deviceInfo);

                                //载入设备与宿主关系
                                LocalStore.getInstance().saveValueAsync(deviceInfo.getDeviceId(), deviceInfo.getDeviceSn());

                                //组装数据返回
                                deviceBundle.putString("deviceSN", deviceInfo.getDeviceSn());
                                // The bundle is built from deviceInfo after the database step, so
                                // for stored devices the LAN flag reflects the carried-over value.
                                deviceBundle.putString("deviceName", deviceInfo.getDeviceName());
                                deviceBundle.putString("deviceID", deviceInfo.getDeviceId());
                                deviceBundle.putString("deviceType", deviceInfo.getType());
                                deviceBundle.putString("keymodelName", deviceInfo.getModelName());
                                deviceBundle.putString("deviceSubType", deviceInfo.getSubtype());
                                deviceBundle.putString("deviceSSID", deviceInfo.getSsid());
                                deviceBundle.putString("deviceDes", deviceInfo.getDeviceDescription());
                                // isAdded is fixed to true; isActivated comes from the bind flag
                                // set to true above, so both are true for every bundle in this
                                // path.
                                deviceBundle.putBoolean("isAdded", true);
                                deviceBundle.putBoolean("isActivated", userDevice.isBind());
                                // A device counts as online when either the LAN or the WAN flag is
                                // set.
                                deviceBundle.putBoolean("isOnline", deviceInfo.isLanOnline() || deviceInfo.isWanOnline());
                                // Ownership is derived only from the role string: "1003" means
                                // owner, any other role does not.
                                deviceBundle.putBoolean("isDeviceOwner", "1003".equals(userDevice.getRoleID()));  //设备属主

                                // One bundle per non-skipped cloud entry, in cloud order.
                                deviceBundles.add(deviceBundle);
                            }
                            // The cloud response list is emptied once its values are copied into
                            // rows and bundles.
                            devices.clear();
                        }

                        //在非UI线程中进行局域网设备扫描
                        DeviceSearchTask deviceSearchTask = new DeviceSearchTask(null, 5 * 1000);
                        // The LAN search is queued on the single-thread executor and not awaited,
                        // so the callback fires before it finishes and the returned LAN flags come
                        // from the database, not from this search.
                        ThreadPools.getSingleExecutor().execute(deviceSearchTask);
                    } else {
                        // On failure the raw response is logged, mapped to an MSmartErrorMessage,
                        // reported through LogUploader and returned to onPostExecute.
                        SlkLogger.logDebug("Sync user device list failed: " + userDeviceListTask.getResult().toString());
                        MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(userDeviceListTask.getResult());
                        ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                        LogUploader.getInstance().enqueue(errorReport);
                        return errorMessage;
                    }
                    // A null result tells onPostExecute that the sync succeeded.
                    return null;
                }

                @Override
                public void onPostExecute(MSmartErrorMessage errorMessage) {
                    // onPostExecute runs on the main thread, so the caller's callback is invoked
                    // there in both outcomes.
                    if (errorMessage == null) {
                        callback.onComplete(deviceBundles);
                    } else {
                        callback.onError(errorMessage);
                    }
                }
            }.executeOnExecutor(executor);
        }
    }

    /**
     * Reads only local tables: each relation row for getCurrentSsid() is joined with its device
     * row by SN and turned into a bundle. Relation rows whose device row is missing are logged and
     * skipped. doInBackground has no path that returns an error, so this overload reports through
     * onComplete, with an empty list when nothing is stored.
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Written on the background thread and handed to the callback in onPostExecute.
            public List<Bundle> deviceBundles = new ArrayList<>();

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Rows are those recorded for the value of getCurrentSsid(), whatever it is at the
                // time the task runs.
                for (UserDevice userDevice : userDeviceDao.findByUserId(getCurrentSsid())) {
                    // The device row is found through the SN stored in the relation row.
                    DeviceInfo deviceInfo = deviceDao.findBySn(userDevice.getDeviceSN());
                    if (deviceInfo != null) {
                        Bundle deviceBundle = new Bundle();
                        deviceBundle.putString("deviceSN", deviceInfo.getDeviceSn());
                        deviceBundle.putString("deviceName", deviceInfo.getDeviceName());
                        deviceBundle.putString("deviceID", deviceInfo.getDeviceId());
                        deviceBundle.putString("deviceType", deviceInfo.getType());
                        deviceBundle.putString("keymodelName", deviceInfo.getModelName());
                        deviceBundle.putString("deviceSubType", deviceInfo.getSubtype());
                        deviceBundle.putString("deviceSSID", deviceInfo.getSsid());
                        deviceBundle.putString("deviceDes", deviceInfo.getDeviceDescription());
                        deviceBundle.putBoolean("isAdded", true);
                        deviceBundle.putBoolean("isActivated", userDevice.isBind());
                        deviceBundle.putBoolean("isOnline", deviceInfo.isLanOnline() || deviceInfo.isWanOnline());
                        deviceBundle.putBoolean("isDeviceOwner", "1003".equals(userDevice.getRoleID()));
                        deviceBundles.add(deviceBundle);
                        // Skips the warning below for rows that were resolved.
                        continue;
                    }
                    // A relation row without a device row is only logged; it stays in the table
                    // and is left out of the result.
                    SlkLogger.logWarn("The user device no exist in local: " + userDevice.getDeviceSN());
                }
                // Reaching this point is success whatever the number of rows, so onPostExecute
                // takes the onComplete branch.
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                // AsyncTask delivers this on the main thread.
                if (errorMessage == null) {
                    callback.onComplete(deviceBundles);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Delegates unchanged to the ScanControllerBase implementation.
     */
    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        return super.getConfigureTypeByQRCode(qrCode);
    }

    /**
     * Sends the new name and description to the cloud first; only after cloud success are the
     * device row, the cached device and the current user's relation row updated. If the cloud
     * accepts the change but the device row is missing locally, CODE_DEVICE_NOT_EXIST is returned,
     * so the caller sees an error after the server-side change has been made.
     */
    @Override
    public void modifyDeviceInfo(final String deviceID, final String deviceNickName, final String deviceDes, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Blocking request; the result is read on the next line.
                HttpTaskHelper modifyDeviceTask = cloudDao.modifyDeviceInfo(deviceID, deviceNickName, deviceDes).execute(null);
                if (modifyDeviceTask.getResult().isSuccess()) {
                    SlkLogger.logDebug("Request modify device info success");
                    // The local device row is found by device id, not by SN.
                    DeviceInfo deviceInfo = deviceDao.findById(deviceID);
                    if (deviceInfo != null) {
                        deviceInfo.setDeviceName(deviceNickName);
                        deviceInfo.setDeviceDescription(deviceDes);
                        deviceDao.update(deviceInfo);
                        // The cache is keyed by SN; a cached device only gets its name updated, so
                        // its cached description keeps the old value, while a missing entry is
                        // filled with the freshly updated row.
                        DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfo(deviceInfo.getDeviceSn());
                        if (cacheDevice == null) {
                            DeviceManager.getInstance().addDevice(deviceInfo);
                        } else {
                            cacheDevice.setDeviceName(deviceNickName);
                        }
                        // Only the current user's relation row is renamed; relation rows of other
                        // users for the same SN keep their old name.
                        UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), getCurrentSsid());
                        if (userDevice != null) {
                            userDevice.setDeviceName(deviceNickName);
                            userDeviceDao.update(userDevice);
                        }
                        SlkLogger.logDebug("Modify device info success");
                    } else {
                        SlkLogger.logWarn("MSmartUserDeviceManager", "Modify device info,while device not exist in local");
                        // This error is returned after the cloud update has already succeeded.
                        return new MSmartErrorMessage(
                                MSmartErrorCode.CODE_DEVICE_NOT_EXIST,
                                "Device not exist in local!",
                                null);
                    }
                } else {
                    SlkLogger.logError("MSmartUserDeviceManager", "Request modify device info failed: " + modifyDeviceTask.getResult().toString());
                    MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(modifyDeviceTask.getResult());
                    // Cloud failure: no local row or cache entry is modified.
                    return errorMessage;
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Requires both the device row (by id) and the current user's relation row; either missing
     * gives CODE_DEVICE_NOT_EXIST with the same message. Role "1003", compared ignoring case,
     * unbinds the device in the cloud; any other role asks the cloud for the owner and cancels the
     * share. Both success paths delete the relation row and remove the device from the
     * DeviceManager cache, while the deviceDao row itself is kept.
     */
    @Override
    public void deleteDevice(final String deviceID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Local lookup by id happens before any cloud call, so an unknown id fails without
                // network traffic.
                DeviceInfo deviceInfo = deviceDao.findById(deviceID);
                if (deviceInfo == null) {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist in local", null);
                    SlkLogger.logWarn("Delete device failed as device not exist in local: " + errorMessage.toString());
                    return errorMessage;
                }
                // The relation row ties the device's SN to the value of getCurrentSsid().
                UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), getCurrentSsid());
                if (userDevice == null) {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist in local", null);
                    SlkLogger.logWarn("Delete device failed as device not exist in local: " + errorMessage.toString());
                    return errorMessage;
                }
                //属主删除设备
                if ("1003".equalsIgnoreCase(userDevice.getRoleID())) {
                    // Owner path: a single unbind request; local rows are removed only after the
                    // cloud reports success.
                    HttpTaskHelper deleteUserDeviceTask = cloudDao.unbindDevice(deviceID).execute(null);
                    if (!deleteUserDeviceTask.getResult().isSuccess()) {
                        SlkLogger.logError("MSmartUserDeviceManager", "Delete device failed: " + deleteUserDeviceTask.getResult().toString());
                        MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(deleteUserDeviceTask.getResult());
                        return errorMessage;
                    } else {
                        SlkLogger.logInfo("MSmartUserDeviceManager", "Delete device success!");
                        userDeviceDao.delete(userDevice);
                        DeviceManager.getInstance().removeDevice(deviceInfo.getDeviceSn());
                    }
                } else {
                    //分享用户删除设备
                    HttpTaskHelper userDeviceBindInfo = cloudDao.getDeviceBindInfo(deviceID).execute(null);
                    // Shared-user path: the bind info is needed first because cancelShare takes
                    // the owner's id; if this fetch fails nothing is deleted.
                    if (!userDeviceBindInfo.getResult().isSuccess()) {
                        SlkLogger.logError("MSmartUserDeviceManager", "Delete device failed: " + userDeviceBindInfo.getResult().toString());
                        return ErrorMessageMapper.toErrorMessage(userDeviceBindInfo.getResult());
                    }
                    // On success the response data is cast to DeviceBindInfoResult and its userId
                    // is taken as the owner.
                    String owner = ((DeviceBindInfoResult) userDeviceBindInfo.getResult().getData()).userId;
                    // The share is cancelled with the owner's id and the device id.
                    HttpTaskHelper deleteUserTask = cloudDao.cancelShare(owner, deviceID).execute(null);
                    if (!deleteUserTask.getResult().isSuccess()) {
                        SlkLogger.logError("MSmartUserDeviceManager", "Delete device failed: " + deleteUserTask.getResult().toString());
                        MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(deleteUserTask.getResult());
                        return errorMessage;
                    } else {
                        SlkLogger.logInfo("MSmartUserDeviceManager", "Delete device success!");
                        userDeviceDao.delete(userDevice);
                        DeviceManager.getInstance().removeDevice(deviceInfo.getDeviceSn());
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Resolves the device from both the database and the DeviceManager cache and hands the raw
     * bytes to DeviceStateManager.sendRawData. The DAO query runs on the calling thread. When
     * neither source knows the id the error is posted to the main thread, so the callback is not
     * invoked from inside this call.
     */
    @Override
    public void sendDeviceData(final String deviceID, final byte[] data,
                               final MSmartDataCallback<byte[]> callback) {
        DeviceInfo deviceInfo = deviceDao.findById(deviceID);
        // The cache is queried by device id here, while other paths in this class query it by SN.
        DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfoById(deviceID);

        // An error needs both lookups to miss; a device present in only one of them is still sent.
        if (deviceInfo == null && cacheDevice == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(errorMessage);
                }
            });
            return;
        }
        // The cached object is preferred whenever it exists; the database row is used only when
        // the cache misses.
        if (cacheDevice != null) {
            DeviceStateManager.getInstance().sendRawData(cacheDevice, data, callback);
        } else {
            DeviceStateManager.getInstance().sendRawData(deviceInfo, data, callback);
        }
    }

    /**
     * Same device resolution as sendDeviceData; the state map is forwarded unchanged to
     * DeviceStateManager.queryDevice, and a missing device is reported through the main handler.
     */
    @Override
    public void updateDeviceState(final String deviceID, final Map<String, Object> stateMap,
                                  final MSmartDataCallback<MSmartDeviceState> callback) {
        DeviceInfo deviceInfo = deviceDao.findById(deviceID);
        DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfoById(deviceID);

        if (deviceInfo == null && cacheDevice == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(errorMessage);
                }
            });
            return;
        }
        // Cached object first, database row as fallback.
        if (cacheDevice != null) {
            DeviceStateManager.getInstance().queryDevice(cacheDevice, stateMap, callback);
        } else {
            DeviceStateManager.getInstance().queryDevice(deviceInfo, stateMap, callback);
        }
    }

    /**
     * Same device resolution as sendDeviceData; forwards refresh1 and a new, empty condition map
     * to DeviceStateManager.controlDevice, so each call gets its own map.
     */
    @Override
    public void queryDeviceState(final String deviceID, final boolean refresh1,
                                 final MSmartDataCallback<MSmartDeviceState> callback) {
        DeviceInfo deviceInfo1 = deviceDao.findById(deviceID);
        DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfoById(deviceID);

        if (deviceInfo1 == null && cacheDevice == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(errorMessage);
                }
            });
            return;
        }
        if (cacheDevice != null) {
            // The empty HashMap means no conditions are passed for this overload.
            DeviceStateManager.getInstance().controlDevice(cacheDevice, refresh1, new HashMap<String, Object>(), callback);
        } else {
            DeviceStateManager.getInstance().controlDevice(deviceInfo1, refresh1, new HashMap<String, Object>(), callback);
        }
    }

    /**
     * Same as the overload above, except the caller's condition map is passed through as given.
     */
    @Override
    public void queryDeviceState(final String deviceID, final boolean refresh, final Map<String, Object> conditionMap,
                                 final MSmartDataCallback<MSmartDeviceState> callback) {
        DeviceInfo deviceInfo1 = deviceDao.findById(deviceID);
        DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfoById(deviceID);

        if (deviceInfo1 == null && cacheDevice == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist!", null);
                    callback.onError(errorMessage);
                }
            });
            return;
        }
        if (cacheDevice != null) {
            DeviceStateManager.getInstance().controlDevice(cacheDevice, refresh, conditionMap, callback);
        } else {
            DeviceStateManager.getInstance().controlDevice(deviceInfo1, refresh, conditionMap, callback);
        }
    }

    /**
     * Synchronous lookup of the stored state for a device id: the SN is taken from the cached
     * device if present, else from the database row, and DeviceManager's state for that SN is
     * returned. The database is queried even when the cache hits.
     */
    @Override
    public MSmartDeviceState getDeviceState(final String deviceID) {
        DeviceInfo deviceInfo1 = deviceDao.findById(deviceID);
        DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfoById(deviceID);

        // Cache hit wins; the database row only supplies the SN when the cache misses.
        if (cacheDevice != null) {
            return DeviceManager.getInstance().getDeviceState(cacheDevice.getDeviceSn());
        }
        if (deviceInfo1 != null) {
            return DeviceManager.getInstance().getDeviceState(deviceInfo1.getDeviceSn());
        }
        // null when neither the cache nor the database knows the id.
        return null;
    }

    /**
     * Fetches the share user list for several device ids in one cloud request and returns one
     * bundle per non-null user entry. Nothing is written locally. A successful response with no
     * users gives an empty list.
     */
    @Override
    public void getDeviceUserList(final List<String> deviceIDs, final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public List<Bundle> bundles = new ArrayList<>();

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // All ids go in one request, so a single failure fails the whole call.
                HttpTaskHelper allDeviceShareInfoTask = cloudDao.getShareUserList(deviceIDs).execute(null);
                if (allDeviceShareInfoTask.getResult().isSuccess()) {
                    SlkLogger.logInfo("MSmartUserDeviceManager", "Request all device share user list success! ");
                    DeviceShareUserListResult deviceShareUserListResult = (DeviceShareUserListResult) allDeviceShareInfoTask.getResult().getData();
                    List<DeviceShareUserListResult.User> list = deviceShareUserListResult.list;
                    // A null or empty list is treated as success with no entries.
                    if (list != null && !list.isEmpty()) {
                        for (DeviceShareUserListResult.User user : deviceShareUserListResult.list) {
                            if (user == null) {
                                continue;
                            }
                            Bundle userBundle = new Bundle();
                            userBundle.putString("userEmail", user.email);
                            userBundle.putString("userMobile", user.mobile);
                            userBundle.putString("userNickName", user.nickname);
                            userBundle.putString("userID", user.id);
                            // The device id comes from each user entry, so callers can group users
                            // by device when several ids were requested.
                            userBundle.putString("deviceID", user.applianceId);
                            bundles.add(userBundle);
                        }
                    }
                } else {
                    SlkLogger.logError("MSmartUserDeviceManager", "Request all device share uer list failed: " + allDeviceShareInfoTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(allDeviceShareInfoTask.getResult());
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(bundles);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Looks up a device type's display name in the local table filled during login sync and posts
     * the result to the main thread. The DAO query runs on the calling thread. A type not in the
     * table, including any type asked for before the first successful login sync, yields
     * CODE_DEVICE_TYPE_INVALID.
     */
    @Override
    public void getDeviceTypeName(final String deviceType,
                                  final MSmartDataCallback<Bundle> callback) {
        // The type string must match the stored form exactly, because it is used as the query key.
        DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(deviceType);
        if (deviceTypeName != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("deviceTypeName", deviceTypeName.getDeviceTypeName());
            bundle.putString("deviceType", deviceTypeName.getDeviceType());

            // Posted even on success, so the callback runs on the main thread after this method
            // returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(bundle);
                }
            });
        } else {
            SlkLogger.logWarn("Not found device type name: " + deviceType);
            // The warning is logged before the error is posted.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_TYPE_INVALID, "Device type invalid", null));
                }
            });
        }
    }

    /**
     * Delegates to DeviceOtaManager with the SDK context and false as its flag argument.
     */
    @Override
    public void queryDeviceCurrentVer(final String deviceID, final MSmartStepDataCallback<Bundle> callback) {
        DeviceOtaManager.getInstance().getDeviceCurrentVersion(SdkConfig.getInstance().getContext(), deviceID, false, callback);
    }

    /**
     * Starts device configuration from an Android ScanResult of the router. Types 6101 and 6116
     * build AP parameters, 6102 and 6117 build ML parameters, and anything else is rejected.
     * Unlike the string-based overloads, both rejection paths call callback.onError directly on
     * the calling thread instead of posting it.
     */
    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String routerPwd, final int configureType,
                                     final String namePrefix, final MSmartStepDataCallback<Bundle> callback,
                                     final HashMap<String, String>... conditionMaps) {
        // A run already in progress blocks a new start; the caller must stop it first.
        if (!DeviceConfigManager.getInstance().isRunning()) {
            if (configureType == 6101 || configureType == 6116) {
                ApConfigParams configParams = new ApConfigParams();
                // The optional device name comes only from the first map in conditionMaps and only
                // when its "deviceName" key is present; later maps are ignored.
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                //按照本SDK的约定，设备配置必须的参数再此处显示给出
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                // In the AP path the router SSID and the name prefix pass through
                // DeviceIdUtils.stripQuotes; the ML path below uses both as given.
                configParams.setRouterSsid(DeviceIdUtils.stripQuotes(scanResult.SSID));    //路由器名称
                configParams.setRouterSecurityParams(scanResult.capabilities);  //路由器加密类型
                configParams.setRouterMac(routerPwd);  //路由器密码
                configParams.setDeviceSsid(DeviceIdUtils.stripQuotes(namePrefix));    //AP点Name
                // The device's own security settings come from a scan entry whose SSID matches
                // namePrefix; if none is found they stay unset.
                ScanResult sr = findScanResultBySsid(namePrefix);
                if (sr != null) {
                    configParams.setDeviceSecurityParams(sr.capabilities);
                }
                // Android's ScanResult.frequency is in MHz (2412 for the first 2.4 GHz channel),
                // and it is stored as-is as the channel.
                configParams.setChannel(scanResult.frequency); //设置信道
                //生成最新的随机码
                byte[] randomCodes = RandomCodeMapper.getInstance().generateRandomCode();
                // A fresh byte code is generated on each start, so retrying a configuration never
                // reuses the code of a previous attempt.
                configParams.setRandomCodeArray(randomCodes);
                SlkLogger.logDebug("Start configure ap device: " + configParams.toString());
                //启动配置
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_AP, configParams, callback);
            } else if (configureType == 6102 || configureType == 6117) {
                // The ML path stores the router SSID, capabilities, password and BSSID straight
                // from the scan entry.
                DeviceMLConfigParams configParams = new DeviceMLConfigParams();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                configParams.setRouterSSID(scanResult.SSID);    //路由器名称
                configParams.setRouterSecurityParams(scanResult.capabilities);  //路由器加密类型
                configParams.setRouterPassword(routerPwd);  //路由器密码
                configParams.setDeviceSSID(namePrefix);  //设备名称
                configParams.setRouterBSSID(scanResult.BSSID);
                //生成最新的随机码
                int[] randomCodes = RandomCodeMapper.getInstance().generateRandomArray(scanResult.BSSID, routerPwd);
                // The ML code is an int array derived from the router BSSID and the password,
                // unlike the byte code of the AP path.
                configParams.setRandomCodeArray(randomCodes);
                SlkLogger.logDebug("Start config MSC device: " + configParams.toString());
                // DeviceConfigManager takes over from here; progress and results arrive through
                // the step callback.
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_MLC, configParams, callback);
            } else {
                SlkLogger.logError("Start config device failed as invalid config type: " + configureType);
                // Rejected types never reach DeviceConfigManager.
                callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_TYPE_INVALID, "Invalid configure type", null));
            }
        } else {
            SlkLogger.logError("Configure is running,please stop it first!");
            // Delivered synchronously on the calling thread.
            callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING, "Configure is running!", null));
        }
    }

    /**
     * Resumes only when DeviceConfigManager reports waiting or running; otherwise the request is
     * logged and dropped without any callback.
     */
    @Override
    public void resumeConfigureDevice() {
        if (DeviceConfigManager.getInstance().isWaiting() || DeviceConfigManager.getInstance().isRunning()) {
            DeviceConfigManager.getInstance().resumeConfig();
        } else {
            SlkLogger.logError("Resume configuration failed as config not running!");
        }
    }

    /**
     * Stops whatever configuration DeviceConfigManager is running, with no state check.
     */
    @Override
    public void stopConfigureDevice() {
        DeviceConfigManager.getInstance().stopConfig();
    }

    /**
     * Builds one device bundle from local data only, with the same keys as getAllDeviceList. Both
     * the device row (by id) and the current user's relation row must exist; each missing case
     * returns CODE_DEVICE_NOT_EXIST with its own message.
     */
    @Override
    public void getDeviceByID(final String deviceID, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Looked up by device id; the relation lookup below needs the SN from this row.
                DeviceInfo deviceInfo = deviceDao.findById(deviceID);
                if (deviceInfo != null) {
                    // A device stored locally but not linked to the value of getCurrentSsid()
                    // counts as not found.
                    UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), getCurrentSsid());
                    if (userDevice != null) {
                        resultBundle = new Bundle();
                        resultBundle.putString("deviceSN", deviceInfo.getDeviceSn());
                        resultBundle.putString("deviceName", deviceInfo.getDeviceName());
                        resultBundle.putString("deviceID", deviceInfo.getDeviceId());
                        resultBundle.putString("deviceType", deviceInfo.getType());
                        resultBundle.putString("deviceSubType", deviceInfo.getSubtype());
                        resultBundle.putString("keymodelName", deviceInfo.getModelName());
                        resultBundle.putString("deviceSSID", deviceInfo.getSsid());
                        resultBundle.putString("deviceDes", deviceInfo.getDeviceDescription());
                        resultBundle.putBoolean("isAdded", true);
                        resultBundle.putBoolean("isActivated", userDevice.isBind());
                        resultBundle.putBoolean("isOnline", deviceInfo.isLanOnline() || deviceInfo.isWanOnline());
                        resultBundle.putBoolean("isDeviceOwner", "1003".equals(userDevice.getRoleID()));
                    } else {
                        // Message "User device not exist in local" separates this case from the
                        // missing device row below.
                        MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "User device not exist in local", null);
                        SlkLogger.logWarn("Get device by ID failed: " + errorMessage.toString());
                        return errorMessage;
                    }
                } else {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist in local", null);
                    SlkLogger.logWarn("Get device by ID failed: " + errorMessage.toString());
                    return errorMessage;
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(resultBundle);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    //开始添加设备
    @Override
    public void addDevice(String deviceSN, String deviceName, final MSmartStepDataCallback<Bundle> callback) {
        // Starts a TYPE_ADD_LAN run with a DeviceRecord whose name field holds deviceSN and whose
        // version field holds deviceName. If a run is already active, CODE_CONFIGURE_IS_RUNNING is
        // posted to the main thread instead.
        if (!DeviceConfigManager.getInstance().isRunning()) {
            DeviceRecord deviceRecord = new DeviceRecord();
            deviceRecord.setName(deviceSN);
            deviceRecord.setVersion(deviceName);
            DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_ADD_LAN, deviceRecord, callback);
        } else {
            SlkLogger.logError("Configure is running,please stop it first!");
            // Posted, so the error arrives after this method returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING, "Configure is running!", null));
                }
            });
        }
    }

    /**
     * Calls the same stopConfig as stopConfigureDevice, so it ends whichever configuration run is
     * active, not only an add run.
     */
    @Override
    public void stopAddDevice() {
        DeviceConfigManager.getInstance().stopConfig();
    }

    /**
     * Runs syncUserData on the inherited executor and reports the outcome on the main thread.
     * syncCallback may be null; both branches check it before use, so a null callback still
     * performs the sync.
     */
    @Override
    public void syncCloudData(final MSmartCallback syncCallback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // syncUserData is synchronized, so this waits if a login sync or activation helper
                // holds the instance lock.
                MSmartErrorMessage errorMessage = syncUserData();
                return errorMessage;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    // The null check lets callers trigger a sync without listening for its result.
                    if (syncCallback != null) {
                        syncCallback.onComplete();
                    }
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    if (syncCallback != null) {
                        syncCallback.onError(errorMessage);
                    }
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Asks the cloud for the OTA state of one device and returns one bundle per entry. The request
     * runs through a TaskListener rather than an AsyncTask, so the callback fires on whatever
     * thread the HTTP helper uses. A null list in a successful response gives an empty result.
     */
    @Override
    public void queryDeviceOTAVersion(final String deviceId, final MSmartDataCallback<List<Bundle>> callback) {
        // No local state is read or written in this method.
        HttpTaskHelper<CheckOTAStateResult> checkOTATask = cloudDao.checkOtaState(deviceId);
        checkOTATask.execute(new TaskListener<CheckOTAStateResult>() {
            @Override
            public void onFailure(ApiResponse<CheckOTAStateResult> response2) {
                callback.onError(ErrorMessageMapper.toErrorMessage(response2));
            }

            @Override
            public void onSuccess(ApiResponse<CheckOTAStateResult> response2) {
                CheckOTAStateResult result = response2.getData();
                List<Bundle> resultBundles = new ArrayList<>();
                // A null list is treated as no OTA entries rather than as an error.
                if (result.list != null) {
                    for (CheckOTAStateResult.OTAState otaState : result.list) {
                        Bundle otaBundle = new Bundle();
                        // The device id is repeated in each bundle so entries stay self-contained.
                        otaBundle.putString("deviceID", deviceId);
                        otaBundle.putString("otaType", otaState.type);
                        otaBundle.putString("otaVersion", otaState.version);
                        otaBundle.putString("otaNewVersion", otaState.newVersion);
                        otaBundle.putString("otaRule", otaState.rule);
                        otaBundle.putString("otaPackageSize", otaState.packageSize);
                        otaBundle.putString("otaPackageDesc", otaState.packageDesc);
                        otaBundle.putString("otaCreateTime", otaState.createTime);
                        resultBundles.add(otaBundle);
                    }
                }
                callback.onComplete(resultBundles);
            }
        });
    }

    /**
     * Confirms an OTA for the device in the cloud, passing true as the confirmation flag; no local
     * state changes.
     */
    @Override
    public void startDeviceOTA(String deviceId, final MSmartCallback callback) {
        // Result delivery depends on the HTTP helper's listener thread, as in
        // queryDeviceOTAVersion.
        HttpTaskHelper<Void> startOTATask = cloudDao.confirmOta(deviceId, true);
        startOTATask.execute(new TaskListener<Void>() {
            @Override
            public void onFailure(ApiResponse<Void> response2) {
                callback.onError(ErrorMessageMapper.toErrorMessage(response2));
            }

            @Override
            public void onSuccess(ApiResponse<Void> response2) {
                callback.onComplete();
            }
        });
    }

    /**
     * Delegates to DeviceOtaManager with the SDK context and false for its extra flag; progress
     * comes back through the step callback.
     */
    @Override
    public void startOTAUpdate(String deviceId, String firmwareUrl, boolean isWifiUpgrade, MSmartStepDataCallback<Bundle> callback) {
        DeviceOtaManager.getInstance().startOtaUpdate(SdkConfig.getInstance().getContext(), deviceId, firmwareUrl, isWifiUpgrade, false, callback);
    }

    /**
     * Sends a share invitation in the cloud; nothing local changes until the invitation is
     * accepted elsewhere.
     */
    @Override
    public void inviteDeviceUser(final String account, String deviceId, final MSmartCallback callback) {
        // The account string is passed as given.
        HttpTaskHelper<Void> inviteTask = cloudDao.sendShareInvite(account, deviceId);
        inviteTask.execute(new TaskListener<Void>() {

            @Override
            public void onFailure(ApiResponse<Void> response2) {
                SlkLogger.logError("Invite device user failed: " + response2.toString());
                callback.onError(ErrorMessageMapper.toErrorMessage(response2));
            }

            @Override
            public void onSuccess(ApiResponse<Void> response2) {
                SlkLogger.logInfo("MSmartUserDeviceManager", "Invite device user success!");
                callback.onComplete();
            }
        });
    }

    /**
     * Cancels the share for a user in the cloud, then removes that user's relation row for the
     * device. Missing local rows are only logged, so the call still succeeds after a cloud
     * success. The device row and cache are not touched.
     */
    @Override
    public void deleteDeviceUser(final String userId, final String deviceId, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // The cloud call comes first; on failure no local change is made and an error
                // report is enqueued in onPostExecute.
                HttpTaskHelper deleteUserTask = cloudDao.cancelShare(userId, deviceId).execute(null);
                if (deleteUserTask.getResult().isSuccess()) {
                    SlkLogger.logInfo("MSmartUserDeviceManager", "Delete device user success!");
                    DeviceInfo deviceInfo = deviceDao.findById(deviceId);
                    if (deviceInfo != null) {
                        // The lookup is keyed by the given user id, not by getCurrentSsid().
                        UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), userId);
                        if (userDevice != null) {
                            // Deletion uses a new object carrying only the SN and user id, so the
                            // DAO delete matches on those two values.
                            UserDevice target = new UserDevice();
                            target.setDeviceSN(deviceInfo.getDeviceSn());
                            target.setUserID(userId);
                            userDeviceDao.delete(target);
                            SlkLogger.logDebug("Delete user device success");
                        } else {
                            // Cloud and local state can differ here; this case is not turned into
                            // an error.
                            SlkLogger.logWarn("Delete user device success,but user device not exist in local!");
                        }
                    } else {
                        SlkLogger.logWarn("Delete user device success,but device not exist in local!");
                    }
                } else {
                    SlkLogger.logError("MSmartUserDeviceManager", "Delete device user failed: " + deleteUserTask.getResult().toString());
                    MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(deleteUserTask.getResult());
                    return errorMessage;
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Same flow as the three-argument deleteDeviceUser, plus an optional delete of the device row.
     * isDeleteDevice is a Boolean unboxed in the condition below, so a null value throws
     * NullPointerException inside the background task after the cloud share has already been
     * cancelled.
     */
    @Override
    public void deleteDeviceUser(final Boolean isDeleteDevice, final String userId, final String deviceId, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // The cloud cancel always comes first; local deletes follow only on success.
                HttpTaskHelper deleteUserTask = cloudDao.cancelShare(userId, deviceId).execute(null);
                if (deleteUserTask.getResult().isSuccess()) {
                    SlkLogger.logInfo("MSmartUserDeviceManager", "Delete device user success!");
                    DeviceInfo deviceInfo = deviceDao.findById(deviceId);
                    if (deviceInfo != null) {
                        // The device row is deleted when isDeleteDevice is false; when it is true
                        // only the relation row below is removed.
                        if (!isDeleteDevice) {
                            deviceDao.delete(deviceInfo);
                        }
                        // The SN is read from the deviceInfo object already in memory, so this
                        // still works after the row itself was deleted above.
                        UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), userId);
                        if (userDevice != null) {
                            UserDevice target = new UserDevice();
                            target.setDeviceSN(deviceInfo.getDeviceSn());
                            target.setUserID(userId);
                            userDeviceDao.delete(target);
                            SlkLogger.logDebug("Delete user device success");
                        } else {
                            SlkLogger.logWarn("Delete user device success,but user device not exist in local!");
                        }
                    } else {
                        SlkLogger.logWarn("Delete user device success,but device not exist in local!");
                    }
                } else {
                    SlkLogger.logError("MSmartUserDeviceManager", "Delete device user failed: " + deleteUserTask.getResult().toString());
                    MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(deleteUserTask.getResult());
                    return errorMessage;
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Single-id form of getDeviceUserList: the id is wrapped in a one-element list and the same
     * request and bundle layout are used.
     */
    @Override
    public void getDeviceUserList(final String deviceID, final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public List<Bundle> bundles = new ArrayList<>();

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // A new list per call, so the caller's string is not shared with other requests.
                List<String> deviceIDs = new ArrayList<>();
                deviceIDs.add(deviceID);
                HttpTaskHelper allDeviceShareInfoTask = cloudDao.getShareUserList(deviceIDs).execute(null);
                if (allDeviceShareInfoTask.getResult().isSuccess()) {
                    SlkLogger.logDebug("Request device share list success! ");
                    DeviceShareUserListResult deviceShareUserListResult = (DeviceShareUserListResult) allDeviceShareInfoTask.getResult().getData();
                    List<DeviceShareUserListResult.User> list = deviceShareUserListResult.list;
                    if (list != null && !list.isEmpty()) {
                        for (DeviceShareUserListResult.User user : deviceShareUserListResult.list) {
                            if (user == null) {
                                continue;
                            }
                            Bundle userBundle = new Bundle();
                            userBundle.putString("userEmail", user.email);
                            userBundle.putString("userMobile", user.mobile);
                            userBundle.putString("userNickName", user.nickname);
                            userBundle.putString("userID", user.id);
                            userBundle.putString("deviceID", user.applianceId);
                            bundles.add(userBundle);
                        }
                    }
                } else {
                    SlkLogger.logError("Request device share list failed: " + allDeviceShareInfoTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(allDeviceShareInfoTask.getResult());
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(bundles);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sends the answer to a share application in the cloud. On acceptance, with the device known
     * locally, the applicant's relation row is inserted or updated as bound with role "1004".
     * Refusal or a device missing locally leaves the tables unchanged but still counts as success.
     */
    @Override
    public void confirmDeviceApply(final String deviceId, final String account, final boolean fageAgree, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // The agreement flag is sent as given; local writes follow only on cloud success.
                HttpTaskHelper responseTask = cloudDao.respondShare(deviceId, account, fageAgree).execute(null);
                if (responseTask.getResult().isSuccess()) {
                    SlkLogger.logInfo("MSmartUserDeviceManager", "Response device apply success!");
                    // Only acceptance changes local data; refusal just logs.
                    if (fageAgree) {
                        DeviceInfo deviceInfo = deviceDao.findById(deviceId);
                        if (deviceInfo != null) {
                            UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), account);
                            // Insert-or-update keyed by SN and the applicant's account string,
                            // which becomes the relation row's user id.
                            if (userDevice == null) {
                                userDevice = new UserDevice();
                                userDevice.setDeviceSN(deviceInfo.getDeviceSn());
                                userDevice.setUserID(account);
                                userDevice.setDeviceName(deviceInfo.getDeviceName());
                                userDevice.setBind(true);
                                userDevice.setRoleID("1004");
                                userDeviceDao.insert(userDevice);
                            } else {
                                userDevice.setDeviceName(deviceInfo.getDeviceName());
                                userDevice.setBind(true);
                                userDevice.setRoleID("1004");
                                userDeviceDao.update(userDevice);
                            }
                        } else {
                            // Logged only; the caller still receives onComplete.
                            SlkLogger.logWarn("MSmartUserDeviceManager", "Response user device application while device not exist in local");
                        }
                    } else {
                        SlkLogger.logInfo("MSmartUserDeviceManager", "Refuse user device application!");
                    }
                } else {
                    SlkLogger.logError("MSmartUserDeviceManager", "Response device apply failed: " + responseTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(responseTask.getResult());
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Answers a share invitation in the cloud. On acceptance it fetches the device's bind info,
     * decrypts the SN, inserts or updates the device row, inserts or updates the current user's
     * relation row with role "1004" and adds the device to the cache. If the bind-info request
     * fails after the invitation was accepted, an error is returned although the cloud side has
     * already changed.
     */
    @Override
    public void confirmDeviceInvitation(final String deviceId, final String userId, final boolean fageAgree, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // The invitation answer is sent first; device details are requested only after it
                // succeeds.
                HttpTaskHelper responseTask = cloudDao.respondShare(deviceId, userId, fageAgree).execute(null);
                if (responseTask.getResult().isSuccess()) {
                    SlkLogger.logInfo("MSmartUserDeviceManager", "Response device invitation success!");
                    // Refusal only logs; no device or relation row is created.
                    if (fageAgree) {
                        //获取设备信息
                        HttpTaskHelper deviceInfoTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);
                        // Without bind info nothing local is created, because the SN comes from
                        // this response.
                        if (deviceInfoTask.getResult().isSuccess()) {
                            DeviceBindInfoResult deviceBindInfoResult = (DeviceBindInfoResult) deviceInfoTask.getResult().getData();
                            // The SN arrives encrypted and is decrypted with the session key and
                            // data IV, as in the list syncs.
                            String deviceSN = CryptoUtils.decryptAes(deviceBindInfoResult.sn, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());
                            DeviceInfo deviceInfo = deviceDao.findBySn(deviceSN);
                            // A new device row starts with LAN online false and the WAN flag taken
                            // from the bind info.
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfo();
                                deviceInfo.setDeviceSn(deviceSN);
                                deviceInfo.setDeviceId(deviceId);
                                deviceInfo.setDeviceName(deviceBindInfoResult.name);
                                deviceInfo.setType(deviceBindInfoResult.type);
                                deviceInfo.setSubtype(deviceBindInfoResult.modelNumber);
                                deviceInfo.setDeviceDescription(deviceBindInfoResult.des);
                                deviceInfo.setWanOnline("1".equals(deviceBindInfoResult.onlineStatus));
                                deviceInfo.setLanOnline(false);
                                deviceDao.insert(deviceInfo);
                            } else {
                                // Updating an existing row refreshes name, type, sub type,
                                // description and WAN flag, but leaves its stored device id and
                                // LAN flag as they were.
                                deviceInfo.setDeviceName(deviceBindInfoResult.name);
                                deviceInfo.setType(deviceBindInfoResult.type);
                                deviceInfo.setSubtype(deviceBindInfoResult.modelNumber);
                                deviceInfo.setDeviceDescription(deviceBindInfoResult.des);
                                deviceInfo.setWanOnline("1".equals(deviceBindInfoResult.onlineStatus));
                                deviceDao.update(deviceInfo);
                            }
                            // Relation row keyed by the decrypted SN and the value of
                            // getCurrentSsid().
                            UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceSN, getCurrentSsid());
                            if (userDevice == null) {
                                userDevice = new UserDevice();
                                userDevice.setDeviceSN(deviceSN);
                                userDevice.setUserID(getCurrentSsid());
                                userDevice.setBind(true);
                                userDevice.setRoleID("1004");
                                userDevice.setDeviceName(deviceBindInfoResult.name);
                                userDeviceDao.insert(userDevice);
                            } else {
                                userDevice.setUserID(getCurrentSsid());
                                userDevice.setBind(true);
                                userDevice.setRoleID("1004");
                                userDevice.setDeviceName(deviceBindInfoResult.name);
                                userDeviceDao.update(userDevice);
                            }
                            // Added to the cache in both branches, using the object just written
                            // to the database.
                            DeviceManager.getInstance().addDevice(deviceInfo);
                        } else {
                            // The invitation stays accepted in the cloud even though this path
                            // reports an error.
                            SlkLogger.logWarn("Response device invitation success,but get device info failed: " + deviceInfoTask.getResult().toString());
                            return ErrorMessageMapper.toErrorMessage(deviceInfoTask.getResult());
                        }
                    } else {
                        SlkLogger.logInfo("MSmartUserDeviceManager", "Refuse device invitation");
                    }
                } else {
                    SlkLogger.logError("MSmartUserDeviceManager", "Response device invitation failed: " + responseTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(responseTask.getResult());
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sends a share request for the device to its owner's account in the cloud; local tables are
     * not touched by either outcome.
     */
    @Override
    public void applyDevice(final String deviceId, String ownerAccount, final MSmartCallback callback) {
        // The listener runs on the HTTP helper's thread, not through the inherited executor.
        HttpTaskHelper applyDeviceTask = cloudDao.sendShareRequest(deviceId, ownerAccount);
        applyDeviceTask.execute(new TaskListener<Void>() {
            @Override
            public void onFailure(ApiResponse<Void> response2) {
                SlkLogger.logError("Apply device failed: " + response2.toString());
                callback.onError(ErrorMessageMapper.toErrorMessage(response2));
            }

            @Override
            public void onSuccess(ApiResponse<Void> response2) {
                SlkLogger.logError("Apply device failed: " + response2.toString());
                callback.onComplete();
            }
        });
    }

    /**
     * Asks the cloud whether a Wi-Fi firmware is available and returns its URL and update info in
     * a bundle. No local data is written.
     */
    @Override
    public void checkOTAFirmware(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Blocking request; the typed response is read on the next line.
                HttpTaskHelper checkTask = cloudDao.checkWifiFirmware(deviceId).execute(null);
                ApiResponse<CheckFirmwareResult> response2 = checkTask.getResult();
                if (response2.isSuccess()) {
                    SlkLogger.logDebug("Request check OTA firmware success");
                    CheckFirmwareResult checkFirmwareResult = response2.getData();
                    resultBundle = new Bundle();
                    // Only these two fields of the firmware result are passed on, under the keys
                    // "firmware_url" and "firmware_info".
                    resultBundle.putString("firmware_url", checkFirmwareResult.url);
                    resultBundle.putString("firmware_info", checkFirmwareResult.wifiUpdateInfo);
                } else {
                    SlkLogger.logDebug("Request check OTA firmware failed: " + checkTask.getResult());
                    return ErrorMessageMapper.toErrorMessage(checkTask.getResult());
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(resultBundle);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Activates a stored device in the cloud. The parameter is passed to findBySn, so it must be a
     * device SN despite its name. After binding, the new cloud id is stored, the bind info
     * refreshes the name and WAN flag when available, the current user's relation row becomes
     * owner ("1003") and the cache is added to or updated.
     */
    @Override
    public void activeDevice(final String deviceID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Looked up by SN; an unknown value fails before any cloud call.
                DeviceInfo deviceInfo = deviceDao.findBySn(deviceID);
                if (deviceInfo == null) {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_DEVICE_NOT_EXIST, "Device not exist in local", null);
                    SlkLogger.logWarn("Active device failed as device not exist in local: " + errorMessage.toString());
                    return errorMessage;
                }
                // Bind request built from the stored row's name, type, sub type and description.
                HttpTaskHelper activeTask = cloudDao.bindDevice(deviceInfo.getDeviceSn(), deviceInfo.getDeviceName(), deviceInfo.getType(), deviceInfo.getSubtype(), deviceInfo.getDeviceDescription()).execute(null);
                if (activeTask.getResult().isSuccess()) {
                    SlkLogger.logInfo("MSmartUserDeviceManager", "Active device success!");
                    BindDeviceResult deviceInfoResult = (BindDeviceResult) activeTask.getResult().getData();
                    // The cloud-assigned id replaces the row's id further down.
                    String dId = deviceInfoResult.id;
                    //获取设备信息
                    boolean isOnline = deviceInfo.isWanOnline();
                    // If this follow-up request fails, activation still succeeds: the stored WAN
                    // flag and the stored name are kept.
                    HttpTaskHelper deviceInfoTask = cloudDao.getDeviceBindInfo(dId).execute(null);
                    if (deviceInfoTask.getResult().isSuccess()) {
                        DeviceBindInfoResult deviceBindInfoResult = (DeviceBindInfoResult) deviceInfoTask.getResult().getData();
                        // The cloud's online status overrides the stored WAN flag when the bind
                        // info arrives.
                        isOnline = "1".equals(deviceBindInfoResult.onlineStatus); //云端返回的在线状态作为参考
                        //更新下NickName
                        deviceInfo.setDeviceName(deviceBindInfoResult.name);
                    } else {
                        SlkLogger.logWarn("Active device success,while request device bind info failed: " + deviceInfoTask.getResult().toString());
                    }

                    // The relation row is keyed by the SN passed in and the value of
                    // getCurrentSsid().
                    UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceID, getCurrentSsid());
                    if (userDevice == null) {
                        userDevice = new UserDevice();
                        userDevice.setDeviceSN(deviceID);
                        userDevice.setUserID(getCurrentSsid());
                        userDevice.setDeviceName(deviceInfo.getDeviceName());
                        userDevice.setBind(true);
                        userDevice.setRoleID("1003");
                        userDeviceDao.insert(userDevice);
                    } else {
                        userDevice.setUserID(getCurrentSsid());
                        userDevice.setDeviceName(deviceInfo.getDeviceName());
                        userDevice.setBind(true);
                        userDevice.setRoleID("1003");
                        userDeviceDao.update(userDevice);
                    }

                    //更新DeviceId及在线状态
                    deviceInfo.setDeviceId(dId);
                    // Id and WAN flag are written to the row after the relation row, so the
                    // relation row never holds the device id.
                    deviceInfo.setWanOnline(isOnline);
                    deviceDao.update(deviceInfo);
                    // A cached device only receives the new id; its name and WAN flag in the cache
                    // are not refreshed here.
                    if (DeviceManager.getInstance().getDeviceInfo(deviceID) == null) {
                        DeviceManager.getInstance().addDevice(deviceInfo);
                    } else {
                        DeviceManager.getInstance().updateDeviceId(deviceInfo.getDeviceSn(), dId);
                    }

                } else {
                    SlkLogger.logError("MSmartUserDeviceManager", "Active device failed: " + activeTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(activeTask.getResult());
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * 处理内部的事件，包括登录、注销、添加设备和激活设备。
     *
     * @param event SDK内部的事件
     * @return 处理结果
     */
    @Override
    public MSmartErrorMessage handleEvent(MSmartEvent event) {
        // Dispatches internal SDK events by numeric code; codes not handled here go to
        // ScanControllerBase.handleEvent. A null return means the event was handled without error.
        switch (event.eventCode) {
            // The login event code: runs the full synchronous resync with the event's extra data.
            case 4097:
                SlkLogger.logVerbose("Handle login success internal event!");
                //登录成功
                return syncDataAfterLogin(event.getExtraData());
            // The logout event code: only the DeviceManager cache is released; the database tables
            // are kept.
            case 4098:
                SlkLogger.logVerbose("Handle logout success internal event!");
                //注销成功
                DeviceManager.getInstance().release();
                // Falls through to the common null return below.
                break;
            // The activation event: the "device" extra must hold a serializable DeviceInfo; a
            // missing extra makes activeDeviceBySn throw IllegalArgumentException.
            case 16386:
                SlkLogger.logVerbose("Handle internal active event!");
                // The result of activeDeviceBySn is returned as is, including its code-0 success
                // message with the device in its extras.
                return activeDeviceBySn((DeviceInfo) event.getExtraData().getSerializable("device"));
            // The add event: the device from the "device" extra is stored locally and cached
            // without any cloud call.
            case 16385:
                SlkLogger.logVerbose("Handle internal add event!");
                //添加设备到库和内存
                return addLocalDevice((DeviceInfo) event.getExtraData().getSerializable("device"));
            // Every other code is left to the base class.
            default:
                return super.handleEvent(event);
        }
        // Reached only by the logout case.
        return null;
    }


    /**
     * 用户登录成功后进行数据同步。
     *
     * @param bundle 额外数据
     * @return 返回结果
     */
    public final synchronized MSmartErrorMessage syncDataAfterLogin(Bundle bundle) {
        // Rebuilds local data after login under the instance lock. It first resets the cache and
        // state manager, clears the type-name, account and group tables, and deletes every bound
        // relation row together with its device row. It then issues the three cloud requests and
        // applies their results in order: types, user info, device list. The first failure
        // enqueues a report and returns, so steps already applied stay and later ones are skipped;
        // a user-info failure leaves new type names stored but no device rows.
        SlkLogger.logVerbose("Sync data after login success!");
        // Start time for the cost log written at the end.
        long lastTime = System.currentTimeMillis();
        //初始化设备信息
        DeviceManager.getInstance().init();
        // The type table is emptied before the fetch, so a failed fetch leaves it empty until the
        // next successful sync, and getDeviceTypeName then fails for every type.
        deviceTypeNameDao.clearTable();
        //清空数据
        accountDao.clearTable();
        // groupDao holds the user info written further down, so it is cleared before that write.
        groupDao.clearTable();

        //初始化DeviceState
        DeviceStateManager deviceStateManager = DeviceStateManager.getInstance();
        // Initialised with the SDK context and false as its flag.
        deviceStateManager.init(SdkConfig.getInstance().getContext(), false);

        //清除已激活的用户设备关系及对应设备
        List<UserDevice> userDevices = userDeviceDao.findAll();
        // Only rows with the bind flag set are removed; unbound relation rows and their device
        // rows survive the login.
        for (UserDevice userDevice : userDevices) {
            if (userDevice.isBind()) {
                userDeviceDao.delete(userDevice);
                // Device rows are deleted by the SN of each bound relation row, so a device shared
                // by several bound rows is deleted by the first and the later deletes find
                // nothing.
                deviceDao.deleteBySn(userDevice.getDeviceSN());
            }
        }
        // The list from findAll is emptied once processed.
        userDevices.clear();
        // From here on the three cloud requests run one after another before any result is
        // inspected.
        SlkLogger.logVerbose("Begin request data");
        //同步数据
        HttpTaskHelper deviceTypeTask = cloudDao.getDeviceTypeList().execute(null);
        // User info comes through cacheStore rather than cloudDao.
        HttpTaskHelper userDetailHelper = cacheStore.getUserInfo().execute(null);
        // The device list is fetched even when the earlier requests will turn out to have failed;
        // it is only applied if both earlier results succeed.
        HttpTaskHelper userDeviceListTask = cloudDao.getUserDeviceList().execute(null);
        // Type names are applied first, so the LAN scan started at the end can already resolve
        // names.
        if (deviceTypeTask.getResult().isSuccess()) {
            SlkLogger.logVerbose("Sync device type data success!");
            DeviceTypeListResult deviceTypeListResult = (DeviceTypeListResult) deviceTypeTask.getResult().getData();
            List<DeviceTypeListResult.DeviceType> types = deviceTypeListResult.list;
            if (types != null && !types.isEmpty()) {
                for (DeviceTypeListResult.DeviceType type : types) {
                    DeviceTypeName deviceTypeName = new DeviceTypeName();
                    deviceTypeName.setDeviceType(type.type);
                    deviceTypeName.setDeviceTypeName(type.name);
                    // One insert per cloud type; the table was cleared above, so rows from
                    // previous logins are not duplicated.
                    deviceTypeNameDao.insert(deviceTypeName);
                }
                // The cloud response list is emptied after copying.
                types.clear();
            }
        } else {
            SlkLogger.logVerbose("Sync device type data failed: " + deviceTypeTask.getResult().toString());
            MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(deviceTypeTask.getResult());
            ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
            LogUploader.getInstance().enqueue(errorReport);
            // Failing here skips user info and device list processing even though their responses
            // are already in memory.
            return errorMessage;
        }

        // User info is written only after the type names succeeded.
        if (userDetailHelper.getResult().isSuccess()) {
            SlkLogger.logVerbose("Sync user info success!");
            UserInfoResult userInfoResult = (UserInfoResult) userDetailHelper.getResult().getData();
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(SdkConfig.getInstance().getUserId());
            userInfo.setMobile(userInfoResult.mobile);
            userInfo.setEmail(userInfoResult.email);
            userInfo.setAddress(userInfoResult.address);
            userInfo.setAge(userInfoResult.age);
            userInfo.setNickName(userInfoResult.nickname);
            userInfo.setUserName(userInfoResult.signature);
            userInfo.setSex(userInfoResult.sex);
            userInfo.setTelephone(userInfoResult.phone);
            userInfo.setExtraInfo(userInfoResult.profilePicUrl);
            // Update first; when the update reports no change, the row is inserted instead.
            if (!groupDao.update(userInfo)) {
                groupDao.insert(userInfo);
            }

            // The account table was cleared at the start, so this is the only account row written
            // since then by this method.
            Account account = new Account();
            // The account row uses the server's user id, while the user info row above is keyed by
            // the SDK's user id.
            account.setUserId(userInfoResult.id);
            // The login bundle must carry "userAccount"; a null bundle throws NullPointerException
            // while the instance lock is held.
            account.setUserAccount(bundle.getString("userAccount"));  //写入用户账号
            // The password column is stored as an empty string.
            account.setUserPassword("");
            // Written only after the user info row.
            accountDao.insertAccount(account);
        } else {
            SlkLogger.logVerbose("Sync user info failed: " + userDetailHelper.getResult().toString());
            MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(userDetailHelper.getResult());
            ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
            LogUploader.getInstance().enqueue(errorReport);
            return errorMessage;
        }

        // Device-list handling is identical to the refresh branch of getAllDeviceList, except that
        // no bundles are built.
        if (userDeviceListTask.getResult().isSuccess()) {
            SlkLogger.logVerbose("Sync user device list success!");
            UserDeviceListResult userDeviceListResult = (UserDeviceListResult) userDeviceListTask.getResult().getData();
            List<UserDeviceListResult.Device> devices = userDeviceListResult.list;
            if (devices != null && !devices.isEmpty()) {
                String sessionKey = SdkConfig.getInstance().getSessionKey();
                for (UserDeviceListResult.Device device : devices) {
                    // userType "2" entries are skipped here as in the other list syncs.
                    if ("2".equals(device.userType)) {  //跳过userType为2的设备
                        continue;
                    }
                    // The encrypted SN from the cloud is decrypted with the session key and data
                    // IV read from SdkConfig.
                    String sn = CryptoUtils.decryptAes(device.sn, sessionKey, SdkConfig.getInstance().getDataIv());
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceSn(sn);
                    deviceInfo.setDeviceId(device.id);
                    deviceInfo.setWanOnline("1".equals(device.onlineStatus));
                    deviceInfo.setType(device.type);
                    deviceInfo.setSubtype(device.modelNumber);
                    deviceInfo.setDeviceName(device.name);
                    deviceInfo.setDeviceDescription(device.des);
                    deviceInfo.setProtocolVersion(device.wifiVersion);
                    deviceInfo.setLanOnline(false);
                    deviceInfo.setProtocolVersion("0");
                    deviceInfo.setModelName(device.modelName);
                    //对于设备判断是否已经存在，然后，插入或者更新到数据库
                    DeviceInfo existDeviceInfo = deviceDao.findBySn(sn);
                    if (existDeviceInfo == null) {
                        deviceDao.insert(deviceInfo);
                    } else {
                        // Bound device rows were deleted above, so a row found here is one whose
                        // relation was unbound; its LAN flag is kept.
                        deviceInfo.setLanOnline(existDeviceInfo.isLanOnline());
                        deviceDao.update(deviceInfo);
                    }
                    //对于用户设备对应关系的处理
                    UserDevice userDevice = new UserDevice();
                    // As in the refresh path, the row stores SdkConfig's user id while the lookup
                    // below uses getCurrentSsid().
                    userDevice.setUserID(SdkConfig.getInstance().getUserId());
                    userDevice.setDeviceSN(sn);
                    userDevice.setDeviceName(device.name);
                    userDevice.setBind(true);
                    // Role "1003" when getCurrentSsid() is null or equals the device's userId,
                    // otherwise "1004".
                    if (getCurrentSsid() == null) {
                        userDevice.setRoleID("1003");
                    } else {
                        userDevice.setRoleID(getCurrentSsid().equals(device.userId) ? "1003" : "1004"); //用户身份判断
                    }
                    //不存在则插入，否则更新
                    if (userDeviceDao.findByDeviceAndUser(sn, getCurrentSsid()) == null) {
                        userDeviceDao.insert(userDevice);
                    } else {
                        userDeviceDao.update(userDevice);
                    }
                    //反馈数据到设备缓存
                    DeviceManager.getInstance().addDevice(deviceInfo);
                    //载入设备与宿主关系
                    LocalStore.getInstance().saveValueAsync(deviceInfo.getDeviceId(), deviceInfo.getDeviceSn());
                }

                // The response list is emptied once every entry is stored.
                devices.clear();

            }
            //在非UI线程中进行局域网设备扫描
            DeviceSearchTask deviceSearchTask = new DeviceSearchTask(null, 5 * 1000);
            // The LAN search runs on the single executor and is not awaited; the method returns
            // while it runs.
            ThreadPools.getSingleExecutor().execute(deviceSearchTask);
        } else {
            SlkLogger.logDebug("Sync user device list failed: " + userDeviceListTask.getResult().toString());
            MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(userDeviceListTask.getResult());
            ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
            LogUploader.getInstance().enqueue(errorReport);
            // A device-list failure still leaves the type names and user info from the steps above
            // in place.
            return errorMessage;
        }
        // Elapsed milliseconds are logged only when all three steps succeed.
        SlkLogger.logDebug("Sync data after login coast time: " + (System.currentTimeMillis() - lastTime));
        return null;
    }

    /**
     * Resync used by syncCloudData, under the same lock as the login sync. Unlike the login sync
     * it keeps the type and account tables, does not reset the cache or state manager and starts
     * no LAN search. Its cleanup is also different: after a successful device-list fetch the whole
     * relation table is cleared and rebuilt, while device rows are only inserted or updated, so
     * devices no longer on the account keep their device rows and cache entries.
     */
    public final synchronized MSmartErrorMessage syncUserData() {
        SlkLogger.logVerbose("Sync data after login success!");
        // Start time for the cost log.
        long lastTime = System.currentTimeMillis();
        SlkLogger.logDebug("Begin request data");
        //同步数据
        HttpTaskHelper userDetailHelper = cacheStore.getUserInfo().execute(null);
        // Both requests complete before either result is examined; a user-info failure returns
        // without applying the device list.
        HttpTaskHelper userDeviceListTask = cloudDao.getUserDeviceList().execute(null);

        // User info is applied first and its failure stops the sync before the relation table is
        // cleared.
        if (userDetailHelper.getResult().isSuccess()) {
            SlkLogger.logDebug("Sync user info success!");
            UserInfoResult userInfoResult = (UserInfoResult) userDetailHelper.getResult().getData();
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(SdkConfig.getInstance().getUserId());
            userInfo.setMobile(userInfoResult.mobile);
            userInfo.setEmail(userInfoResult.email);
            userInfo.setAddress(userInfoResult.address);
            userInfo.setAge(userInfoResult.age);
            userInfo.setNickName(userInfoResult.nickname);
            userInfo.setUserName(userInfoResult.signature);
            userInfo.setSex(userInfoResult.sex);
            userInfo.setTelephone(userInfoResult.phone);
            userInfo.setExtraInfo(userInfoResult.profilePicUrl);
            // Same update-then-insert rule as the login sync.
            if (!groupDao.update(userInfo)) {
                groupDao.insert(userInfo);
            }
        } else {
            SlkLogger.logVerbose("Sync user info failed: " + userDetailHelper.getResult().toString());
            MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(userDetailHelper.getResult());
            ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
            LogUploader.getInstance().enqueue(errorReport);
            return errorMessage;
        }

        // The relation table is cleared only inside this success branch, so a failed fetch leaves
        // existing relations untouched.
        if (userDeviceListTask.getResult().isSuccess()) {
            SlkLogger.logDebug("Sync user device list success!");
            UserDeviceListResult userDeviceListResult = (UserDeviceListResult) userDeviceListTask.getResult().getData();
            List<UserDeviceListResult.Device> devices = userDeviceListResult.list;
            //清空用户设备关系
            userDeviceDao.clearTable();
            // Because the table was just cleared, rows of other users, such as those written by
            // confirmDeviceApply, are gone after the sync; within the loop, a repeated SN updates
            // the row inserted earlier in the same loop.
            if (devices != null && !devices.isEmpty()) {
                String sessionKey = SdkConfig.getInstance().getSessionKey();
                for (UserDeviceListResult.Device device : devices) {
                    if ("2".equals(device.userType)) {  //跳过userType为2的设备
                        continue;
                    }
                    String sn = CryptoUtils.decryptAes(device.sn, sessionKey, SdkConfig.getInstance().getDataIv());
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceSn(sn);
                    deviceInfo.setDeviceId(device.id);
                    deviceInfo.setWanOnline("1".equals(device.onlineStatus));
                    deviceInfo.setType(device.type);
                    deviceInfo.setSubtype(device.modelNumber);
                    deviceInfo.setDeviceName(device.name);
                    deviceInfo.setDeviceDescription(device.des);
                    deviceInfo.setProtocolVersion(device.wifiVersion);
                    deviceInfo.setLanOnline(false);
                    deviceInfo.setProtocolVersion("0");
                    deviceInfo.setModelName(device.modelName);
                    //对于设备判断是否已经存在，然后，插入或者更新到数据库
                    DeviceInfo existDeviceInfo = deviceDao.findBySn(sn);
                    if (existDeviceInfo == null) {
                        deviceDao.insert(deviceInfo);
                    } else {
                        deviceInfo.setLanOnline(existDeviceInfo.isLanOnline());
                        deviceDao.update(deviceInfo);
                    }
                    //对于用户设备对应关系的处理
                    UserDevice userDevice = new UserDevice();
                    userDevice.setUserID(SdkConfig.getInstance().getUserId());
                    userDevice.setDeviceSN(sn);
                    userDevice.setDeviceName(device.name);
                    userDevice.setBind(true);
                    if (getCurrentSsid() == null) {
                        userDevice.setRoleID("1003");
                    } else {
                        userDevice.setRoleID(getCurrentSsid().equals(device.userId) ? "1003" : "1004"); //用户身份判断
                    }
                    // Keyed by SN and getCurrentSsid(), as in the other list syncs.
                    if (userDeviceDao.findByDeviceAndUser(sn, getCurrentSsid()) == null) {
                        userDeviceDao.insert(userDevice);
                    } else {
                        userDeviceDao.update(userDevice);
                    }

                    //反馈数据到设备缓存
                    DeviceManager.getInstance().addDevice(deviceInfo);
                    //载入设备与宿主关系
                    LocalStore.getInstance().saveValueAsync(deviceInfo.getDeviceId(), deviceInfo.getDeviceSn());
                }
                // The response list is emptied after the loop.
                devices.clear();
            }

            // Cost is logged only on success, and excludes nothing since no LAN search is started
            // here.
            SlkLogger.logDebug("Sync data after login coast time: " + (System.currentTimeMillis() - lastTime));
        } else {
            SlkLogger.logDebug("Sync user device list failed: " + userDeviceListTask.getResult().toString());
            MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(userDeviceListTask.getResult());
            ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
            LogUploader.getInstance().enqueue(errorReport);
            // The error report is enqueued here; syncCloudData's onPostExecute builds and enqueues
            // another for the same message.
            return errorMessage;
        }
        return null;
    }

    /**
     * Stores a device from an internal add event without any cloud call: the device row is
     * inserted or replaced, the current user's relation row becomes owner ("1003") and bound, and
     * the device is added to the cache. It returns null on success and throws
     * IllegalArgumentException on a null device.
     */
    public final synchronized MSmartErrorMessage addLocalDevice(DeviceInfo deviceInfo) {
        // Null is rejected with an exception rather than an error message, so it propagates out of
        // handleEvent.
        if (deviceInfo == null) {
            throw new IllegalArgumentException("Add device but device illegal!");
        }
        //添加设备
        DeviceInfo existDeviceInfo = deviceDao.findBySn(deviceInfo.getDeviceSn());
        // Insert-or-update keyed by SN.
        if (existDeviceInfo == null) {
            deviceDao.insert(deviceInfo);
        } else {
            // The passed object replaces the stored row as it is; unlike the list syncs, the
            // stored LAN flag is not carried over.
            deviceDao.update(deviceInfo);
        }

        // Relation row keyed by SN and getCurrentSsid().
        UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), getCurrentSsid());
        if (userDevice == null) {
            userDevice = new UserDevice();
            userDevice.setDeviceSN(deviceInfo.getDeviceSn());
            userDevice.setUserID(getCurrentSsid());
            userDevice.setDeviceName(deviceInfo.getDeviceName());
            userDevice.setBind(true);
            // Devices added through this path are recorded with the owner role.
            userDevice.setRoleID("1003");
            userDeviceDao.insert(userDevice);
        } else {
            userDevice.setUserID(getCurrentSsid());
            userDevice.setDeviceName(deviceInfo.getDeviceName());
            userDevice.setBind(true);
            userDevice.setRoleID("1003");
            userDeviceDao.update(userDevice);
        }
        // Added to the cache after both table writes.
        DeviceManager.getInstance().addDevice(deviceInfo);
        // No failure path returns a message; every non-throwing call reports success.
        return null;
    }

    /**
     * 通过SN绑定激活设备，并更新数据库、用户设备关系与设备缓存
     *
     * @param deviceInfo 待激活的设备
     * @return 成功时错误码为0，附带激活后的设备信息
     */
    public final synchronized MSmartErrorMessage activeDeviceBySn(DeviceInfo deviceInfo) {
        // Binds a device in the cloud by SN for the activation event. It fills a missing name,
        // binds, reads the bind info for the online state, writes the device row, makes the
        // current user owner ("1003") and updates the cache. Success is an MSmartErrorMessage with
        // code 0 and the DeviceInfo under the "device" extra, not null as in the other helpers, so
        // callers must check the code.
        if (deviceInfo == null) {
            throw new IllegalArgumentException("Add device but device illegal!");
        }
        // An empty or null name is built from the stored type name, the SN and the SSID; when the
        // type is not in the table, buildDeviceSerial receives "" as the type name.
        if (TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(deviceInfo.getType());
            deviceInfo.setDeviceName(DeviceIdUtils.buildDeviceSerial(deviceTypeName != null ? deviceTypeName.getDeviceTypeName() : "", deviceInfo.getDeviceSn(), deviceInfo.getSsid()));
        }
        // Blocking request on whatever thread called handleEvent, while the instance lock is held.
        HttpTaskHelper<BindDeviceResult> activeTask = cloudDao.bindDevice(deviceInfo.getDeviceSn(), deviceInfo.getDeviceName(), deviceInfo.getType(), deviceInfo.getSubtype(), deviceInfo.getDeviceDescription()).execute(null);
        if (activeTask.getResult().isSuccess()) {
            SlkLogger.logInfo("MSmartUserDeviceManager", "Active device by SN success! ");
            // The cloud-assigned id becomes the device id in the row and the cache.
            String dId = ((BindDeviceResult) activeTask.getResult().getData()).id;
            HttpTaskHelper deviceInfoTask = cloudDao.getDeviceBindInfo(dId).execute(null);
            // The stored row decides between insert and update further down and supplies the
            // fallback online state.
            DeviceInfo existDeviceInfo = deviceDao.findBySn(deviceInfo.getDeviceSn());
            // Default WAN flag: the stored row's value when it exists, otherwise the incoming
            // object's value; a successful bind-info reply overrides it.
            boolean isOnline;
            if (existDeviceInfo == null) {
                isOnline = deviceInfo.isWanOnline();
            } else {
                isOnline = existDeviceInfo.isWanOnline();
            }
            // A failed bind-info request only logs; activation still succeeds with the fallback
            // flag.
            if (deviceInfoTask.getResult().isSuccess()) {
                isOnline = "1".equals(((DeviceBindInfoResult) deviceInfoTask.getResult().getData()).onlineStatus);
            } else {
                SlkLogger.logWarn("Active device success,while request device bind info failed: " + deviceInfoTask.getResult().toString());
            }
            // The incoming object is updated in both cases because it is returned in the extras
            // and may be cached.
            deviceInfo.setDeviceId(dId);
            deviceInfo.setWanOnline(isOnline);
            // A new device is stored as the incoming object with its new id and WAN flag.
            if (existDeviceInfo == null) {
                SlkLogger.logDebug("Add device to db: " + deviceInfo.toString());
                deviceDao.insert(deviceInfo);
            } else {
                // For a stored device only the id, WAN flag and name change; its other stored
                // fields, including the LAN flag, stay as they were.
                existDeviceInfo.setDeviceId(dId);
                existDeviceInfo.setWanOnline(isOnline);
                existDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
                SlkLogger.logDebug("Update device to db: " + existDeviceInfo.toString());
                deviceDao.update(existDeviceInfo);
            }
            // Relation row keyed by SN and getCurrentSsid(), set to bound owner.
            UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceInfo.getDeviceSn(), getCurrentSsid());
            if (userDevice == null) {
                userDevice = new UserDevice();
                userDevice.setDeviceSN(deviceInfo.getDeviceSn());
                userDevice.setUserID(getCurrentSsid());
                userDevice.setDeviceName(deviceInfo.getDeviceName());
                userDevice.setBind(true);
                userDevice.setRoleID("1003");
                userDeviceDao.insert(userDevice);
            } else {
                userDevice.setUserID(getCurrentSsid());
                userDevice.setDeviceName(deviceInfo.getDeviceName());
                userDevice.setBind(true);
                userDevice.setRoleID("1003");
                userDeviceDao.update(userDevice);
            }
            // The cache is checked by SN; an existing entry gets the new id and name but keeps its
            // cached WAN flag.
            DeviceInfo cacheDevice = DeviceManager.getInstance().getDeviceInfo(deviceInfo.getDeviceSn());
            if (cacheDevice == null) {
                DeviceManager.getInstance().addDevice(deviceInfo);
            } else {
                // updateDeviceId takes the SN and the new id, so the cache keeps the same entry
                // with a changed id.
                DeviceManager.getInstance().updateDeviceId(deviceInfo.getDeviceSn(), dId);
                cacheDevice.setDeviceName(deviceInfo.getDeviceName());
            }
            // Code 0 marks success for handleEvent callers.
            MSmartErrorMessage resultMessage = new MSmartErrorMessage(0);
            Bundle extras = new Bundle();
            extras.putSerializable("device", deviceInfo);
            resultMessage.setExtras(extras);
            return resultMessage;
        }
        // Failure: nothing local is written, an error report is enqueued and the mapped message is
        // returned.
        MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(activeTask.getResult());
        SlkLogger.logError("MSmartUserDeviceManager", "Active device by SN failed: " + errorMessage.toString());
        ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
        LogUploader.getInstance().enqueue(errorReport);
        return errorMessage;
    }

    /**
     * 绑定激活设备
     *
     * @param deviceSN      设备SN
     * @param deviceType    设备类型
     * @param deviceSubType 设备子类型
     * @param key           绑定参数，随绑定请求一并提交
     * @param keyToken      绑定参数，随绑定请求一并提交
     * @param callback      激活绑定回调函数
     */
    @Override
    public void activeDevice(final String deviceSN, final String deviceType, final String deviceSubType, final String key, final String keyToken, final MSmartDataCallback<Bundle> callback) {
        // Binds a device that need not be stored yet, sending key and keyToken with the request. A
        // new DeviceInfo is built from the SN, type and sub type with a generated name and empty
        // description. On success the relation row becomes owner ("1003"), the device row is
        // inserted or overwritten from the new object and the cache is added to or updated; the
        // callback receives a bundle built from that object.
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Assigned in doInBackground and read in onPostExecute only when no error was
            // returned.
            public DeviceInfo deviceInfo = null;

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // A new object per call; values from any stored row are not read into it.
                deviceInfo = new DeviceInfo();
                deviceInfo.setDeviceSn(deviceSN);
                deviceInfo.setType(deviceType);
                deviceInfo.setSubtype(deviceSubType);
                // The type name comes from the table filled during login; an unknown type gives ""
                // to the name builder.
                DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(deviceType);
                // The SSID argument is "", so the name depends only on the type name and the SN.
                String deviceName = DeviceIdUtils.buildDeviceSerial(deviceTypeName != null ? deviceTypeName.getDeviceTypeName() : "", deviceInfo.getDeviceSn(), "");
                deviceInfo.setDeviceName(deviceName);
                deviceInfo.setDeviceDescription("");
                SlkLogger.logVerbose("The device info :" + deviceInfo.toString());
                // The bind carries key and keyToken; nothing local is written before it succeeds.
                HttpTaskHelper activeTask = cloudDao.bindDeviceWithVerification(deviceInfo.getDeviceSn(), deviceInfo.getDeviceName(), deviceInfo.getType(), deviceInfo.getSubtype(), deviceInfo.getDeviceDescription(), key, keyToken).execute(null);
                if (activeTask.getResult().isSuccess()) {
                    SlkLogger.logInfo("MSmartUserDeviceManager", "Active device success!");
                    String dId = ((BindDeviceResult) activeTask.getResult().getData()).id;
                    HttpTaskHelper deviceInfoTask = cloudDao.getDeviceBindInfo(dId).execute(null);
                    // Starts from the new object's WAN flag and is replaced by the cloud value
                    // when bind info arrives.
                    boolean isOnline = deviceInfo.isWanOnline();
                    if (deviceInfoTask.getResult().isSuccess()) {
                        DeviceBindInfoResult deviceBindInfoResult = (DeviceBindInfoResult) deviceInfoTask.getResult().getData();
                        isOnline = "1".equals(deviceBindInfoResult.onlineStatus);
                        deviceInfo.setDeviceName(deviceBindInfoResult.name);
                    } else {
                        SlkLogger.logWarn("Active device success,while request device bind info failed: " + deviceInfoTask.getResult().toString());
                    }
                    // The relation row is written before the device row, using the name possibly
                    // replaced by the bind info.
                    UserDevice userDevice = userDeviceDao.findByDeviceAndUser(deviceSN, getCurrentSsid());
                    if (userDevice == null) {
                        userDevice = new UserDevice();
                        userDevice.setDeviceSN(deviceSN);
                        userDevice.setUserID(getCurrentSsid());
                        userDevice.setDeviceName(deviceInfo.getDeviceName());
                        userDevice.setBind(true);
                        userDevice.setRoleID("1003");
                        userDeviceDao.insert(userDevice);
                    } else {
                        userDevice.setUserID(getCurrentSsid());
                        userDevice.setDeviceName(deviceInfo.getDeviceName());
                        userDevice.setBind(true);
                        userDevice.setRoleID("1003");
                        userDeviceDao.update(userDevice);
                    }
                    // Id and WAN flag are set after the relation row, which does not hold the id.
                    deviceInfo.setDeviceId(dId);
                    deviceInfo.setWanOnline(isOnline);
                    // Stored row looked up by the SN passed in.
                    DeviceInfo existDeviceInfo = deviceDao.findBySn(deviceSN);
                    if (existDeviceInfo == null) {
                        deviceDao.insert(deviceInfo);
                    } else {
                        // An existing row is overwritten field by field from the new object,
                        // except its LAN flag, which is kept; its description becomes "".
                        existDeviceInfo.setDeviceSn(deviceInfo.getDeviceSn());
                        existDeviceInfo.setType(deviceInfo.getType());
                        existDeviceInfo.setSubtype(deviceInfo.getSubtype());
                        existDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
                        existDeviceInfo.setDeviceDescription(deviceInfo.getDeviceDescription());
                        existDeviceInfo.setDeviceId(deviceInfo.getDeviceId());
                        existDeviceInfo.setWanOnline(deviceInfo.isWanOnline());
                        deviceDao.update(existDeviceInfo);
                    }
                    // A cached device only receives the new id; its name and flags in the cache
                    // are not refreshed.
                    if (DeviceManager.getInstance().getDeviceInfo(deviceSN) == null) {
                        DeviceManager.getInstance().addDevice(deviceInfo);
                    } else {
                        DeviceManager.getInstance().updateDeviceId(deviceInfo.getDeviceSn(), dId);
                    }
                    return null;
                }
                SlkLogger.logError("MSmartUserDeviceManager", "Active device failed: " + activeTask.getResult().toString());
                return ErrorMessageMapper.toErrorMessage(activeTask.getResult());
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                // The bundle carries fewer keys than getAllDeviceList's bundles: no model name,
                // SSID, description or role flags.
                if (errorMessage == null) {
                    Bundle deviceBundle = new Bundle();
                    deviceBundle.putString("deviceSN", deviceInfo.getDeviceSn());
                    deviceBundle.putString("deviceName", deviceInfo.getDeviceName());
                    deviceBundle.putString("deviceID", deviceInfo.getDeviceId());
                    deviceBundle.putString("deviceType", deviceInfo.getType());
                    deviceBundle.putString("deviceSubType", deviceInfo.getSubtype());
                    // The LAN flag comes from the newly built object, not from any stored row.
                    deviceBundle.putBoolean("isOnline", deviceInfo.isLanOnline() || deviceInfo.isWanOnline());
                    callback.onComplete(deviceBundle);
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }


    /**
     * Reads one device's bind info from the cloud and returns it as a bundle; no local data is
     * written. When bindStatus is "1" only the device id and isActivated are returned; otherwise
     * full device and owner details are included.
     */
    @Override
    public void getDeiceBindInfo(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Blocking request inside the background task.
                HttpTaskHelper<DeviceBindInfoResult> deviceInfoTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);
                if (deviceInfoTask.getResult().isSuccess()) {
                    DeviceBindInfoResult deviceBindInfoResult = (DeviceBindInfoResult) deviceInfoTask.getResult().getData();
                    // The same response data is cast again here; the check is on the exact string
                    // "1".
                    if ("1".equals(((DeviceBindInfoResult) deviceInfoTask.getResult().getData()).bindStatus)) {
                        resultBundle = new Bundle();
                        resultBundle.putString("deviceID", deviceId);
                        resultBundle.putBoolean("isActivated", true);
                    } else {
                        //读取设备信息
                        resultBundle = new Bundle();
                        // The SN is put into the bundle as received, without the decryptAes step
                        // the other paths apply to cloud SNs.
                        resultBundle.putString("deviceSN", deviceBindInfoResult.sn);
                        resultBundle.putString("deviceName", deviceBindInfoResult.name);
                        resultBundle.putString("deviceID", deviceId);
                        resultBundle.putString("deviceType", deviceBindInfoResult.type);
                        resultBundle.putString("deviceSubType", deviceBindInfoResult.modelNumber);
                        resultBundle.putString("deviceDes", deviceBindInfoResult.des);
                        resultBundle.putBoolean("isAdded", true);
                        // isActivated is true in both branches.
                        resultBundle.putBoolean("isActivated", true);
                        resultBundle.putBoolean("isOnline", "1".equals(deviceBindInfoResult.onlineStatus));
                        resultBundle.putString("ownerID", deviceBindInfoResult.userId);
                        resultBundle.putString("ownerAccount", deviceBindInfoResult.userAccount);
                        resultBundle.putString("userName", deviceBindInfoResult.userName);
                    }
                } else {
                    MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(deviceInfoTask.getResult());
                    SlkLogger.logWarn("Get device bind info failed: " + errorMessage.toString());
                    return errorMessage;
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(resultBundle);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sends a sort request for the given id to the cloud and, on success, returns an empty Bundle.
     * Failures are reported through LogUploader before reaching the callback.
     */
    @Override
    public void sortDevices(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public Bundle resultBundle;

            {
                // Created when the task object is constructed, so onComplete receives an empty
                // Bundle rather than null.
                resultBundle = new Bundle();
            }

            @Override
            public MSmartErrorMessage doInBackground(Void[] params) {
                // Blocking request; no local order is stored.
                HttpTaskHelper userDeviceListTask = cloudDao.sortDevices(deviceId).execute(null);
                if (userDeviceListTask.getResult().isSuccess()) {
                    // Success carries no data back from the cloud.
                    return null;
                } else {
                    SlkLogger.logDebug("Sync user device sort failed: " + userDeviceListTask.getResult().toString());
                    MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(userDeviceListTask.getResult());
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    return errorMessage;
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(resultBundle);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Starts a BLE scan that reports each found device to the callback, which may be called many
     * times per scan. A timeout of zero or less becomes 60; its unit is whatever scheduleStopScan
     * expects. Each call registers its own observer pair, and the stop observer removes both when
     * the stop notification arrives, so overlapping calls each report to their own callback until
     * their stop.
     */
    @Override
    public void startScan(int timeout, MSmartDataCallback<BleScanInfo> callback) {
        // 0 and negative values share the default, so a timeout of -5 behaves like 60.
        if (timeout <= 0) {
            timeout = 60;
        }
        // The scan observer is built with two empty strings and forwards every BleScanInfo it
        // receives to the caller.
        BaseObserver mideaObserver = new ScanMideaDeviceObserver("", "") {
            @Override
            public void onDataChange(BleScanInfo data) {
                callback.onComplete(data);
            }
        };
        // Cleans up this call's observers when the scanner reports a stop.
        StopScanObserver stopScanObserver = new StopScanObserver() {
            @Override
            public void onDataChange(StopScanModel data) {
                // this refers to the stop observer itself, so it unregisters alongside the data
                // observer.
                bleScanner.unregisterObserver(mideaObserver);
                bleScanner.unregisterObserver(this);
            }
        };
        // Both observers are registered before the stop is scheduled, so a stop notification
        // cannot arrive before the stop observer is listening.
        bleScanner.registerObserver(mideaObserver);
        bleScanner.registerObserver(stopScanObserver);
        // The stop is scheduled after registration; this method returns immediately.
        bleScanner.scheduleStopScan(timeout);
    }

    @Override
    public void stopScan() {
        // Delegates directly to the BLE scanner.
        bleScanner.stopScan();
    }

    /**
     * String form of the router-based configuration: the router SSID, a password passed as
     * routerMac and the cipher are given directly, and scan entries are looked up by SSID. Types
     * 6101 and 6116 build AP parameters, 6102 and 6117 ML parameters; other types and a running
     * configuration produce errors posted to the main thread.
     */
    @Override
    public void startConfigureDevice(final String routerSsid, final String routerMac, String cipher, final int configureType,
                                     final String namePrefix, final MSmartStepDataCallback<Bundle> callback,
                                     final HashMap<String, String>... conditionMaps) {
        // The running check comes before type validation, so an invalid type during a run reports
        // CODE_CONFIGURE_IS_RUNNING.
        if (!DeviceConfigManager.getInstance().isRunning()) {
            if (configureType == 6101 || configureType == 6116) {
                ApConfigParams configParams = new ApConfigParams();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                //按照本SDK的约定，设备配置必须的参数再此处显示给出
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                // The AP path strips quotes from the router SSID and the name prefix; the ML path
                // uses them as given.
                configParams.setRouterSsid(DeviceIdUtils.stripQuotes(routerSsid));    //路由器名称
                configParams.setRouterSecurityParams(cipher);  //路由器加密类型
                configParams.setRouterMac(routerMac);  //路由器密码
                configParams.setDeviceSsid(DeviceIdUtils.stripQuotes(namePrefix));    //AP点Name
                // The device's security settings come from a scan entry matching namePrefix and
                // stay unset when none is found.
                ScanResult sr = findScanResultBySsid(namePrefix);
                if (sr != null) {
                    configParams.setDeviceSecurityParams(sr.capabilities);
                }
                // The channel is set only when the router appears in the scan results; otherwise
                // it keeps the params' default.
                ScanResult scanResult = findScanResultBySsid(routerSsid);
                if (scanResult != null) {
                    configParams.setChannel(scanResult.frequency); //设置信道
                }
                //生成最新的随机码
                byte[] randomCodes = RandomCodeMapper.getInstance().generateRandomCode();
                configParams.setRandomCodeArray(randomCodes);
                SlkLogger.logDebug("Start configure ap device: " + configParams.toString());
                //启动配置
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_AP, configParams, callback);
            } else if (configureType == 6102 || configureType == 6117) {
                DeviceMLConfigParams configParams = new DeviceMLConfigParams();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                configParams.setRouterSSID(routerSsid);    //路由器名称
                configParams.setRouterSecurityParams(cipher);  //路由器加密类型
                configParams.setRouterPassword(routerMac);  //路由器密码
                configParams.setDeviceSSID(namePrefix);  //设备名称

                // BSSID, fallback capabilities and the random array all depend on finding the
                // router in the scan results; without it none of them is set.
                ScanResult scanResult = findScanResultBySsid(routerSsid);
                if (scanResult != null) {
                    configParams.setRouterBSSID(scanResult.BSSID);
                    // The scan's capabilities are used only when the caller passed a null or empty
                    // cipher.
                    if (TextUtils.isEmpty(cipher)) {
                        configParams.setRouterSecurityParams(scanResult.capabilities);
                    }
                    //生成最新的随机码
                    int[] randomCodes = RandomCodeMapper.getInstance().generateRandomArray(scanResult.BSSID, routerMac);
                    configParams.setRandomCodeArray(randomCodes);
                }
                SlkLogger.logDebug("Start config MSC device: " + configParams.toString());
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_MLC, configParams, callback);
            } else {
                SlkLogger.logError("Start config device failed as invalid config type: " + configureType);
                // Posted to the main thread, unlike the ScanResult overload.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_TYPE_INVALID, "Invalid configure type", null));
                    }
                });
            }
        } else {
            SlkLogger.logError("Configure is running,please stop it first!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING, "Configure is running!", null));
                }
            });
        }
    }

    /**
     * Delegates with configCount 0.
     */
    @Override
    public void startConfigureDevice(final String routerSsid, final String routerMac, String cipher, final int configureType,
                                     final String namePrefix, String code, int configTimeout,
                                     final MSmartStepDataCallback<Bundle> callback, final HashMap<String, String>... conditionMaps) {
        // Also inherits the isChina default of 1 from the next overload.
        startConfigureDevice(routerSsid, routerMac, cipher, configureType, namePrefix, code, configTimeout, 0, callback, conditionMaps);
    }

    /**
     * Delegates with isChina 1.
     */
    @Override
    public void startConfigureDevice(final String routerSsid, final String routerMac, String cipher, final int configureType,
                                     final String namePrefix, String code, int configTimeout, int configCount,
                                     final MSmartStepDataCallback<Bundle> callback, final HashMap<String, String>... conditionMaps) {
        // Values are passed through unchanged to the full overload.
        startConfigureDevice(routerSsid, routerMac, cipher, configureType, namePrefix, code, configTimeout, configCount, 1, callback, conditionMaps);
    }

    /**
     * Full router-based configuration with three families: AP (6101, 6116), ML (6102, 6117) and
     * 6103, which builds a DeviceConfig started as TYPE_WIFI_BLE with pin code, count and region
     * flag. configTimeout is written as the channel in the AP and 6103 paths and replaced by the
     * router's frequency only when it is 0 and the router is in the scan results. Errors are
     * posted to the main thread.
     */
    @Override
    public void startConfigureDevice(final String routerSsid, final String routerMac, String cipher, final int configureType,
                                     final String namePrefix, String code, int configTimeout, int configCount, int isChina,
                                     final MSmartStepDataCallback<Bundle> callback, final HashMap<String, String>... conditionMaps) {
        if (!DeviceConfigManager.getInstance().isRunning()) {
            if (configureType == 6101 || configureType == 6116) {
                ApConfigParams configParams = new ApConfigParams();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                //按照本SDK的约定，设备配置必须的参数再此处显示给出
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                configParams.setRouterSsid(DeviceIdUtils.stripQuotes(routerSsid));    //路由器名称
                configParams.setRouterSecurityParams(cipher);  //路由器加密类型
                configParams.setRouterMac(routerMac);  //路由器密码
                configParams.setDeviceSsid(DeviceIdUtils.stripQuotes(namePrefix));    //AP点Name
                ScanResult sr = findScanResultBySsid(namePrefix);
                if (sr != null) {
                    configParams.setDeviceSecurityParams(sr.capabilities);
                }

                // configTimeout is stored as the channel here.
                configParams.setChannel(configTimeout); //设备配置信道

                ScanResult scanResult = findScanResultBySsid(routerSsid);
                // With configTimeout 0 and the router found at 2437 MHz the channel becomes 2437;
                // with configTimeout 6 it stays 6 whatever the scan shows.
                if (scanResult != null && configTimeout == 0) {
                    configParams.setChannel(scanResult.frequency); //未指定时使用路由器的信道
                }
                //生成最新的随机码
                byte[] randomCodes = RandomCodeMapper.getInstance().generateRandomCode();
                configParams.setRandomCodeArray(randomCodes);

                SlkLogger.logDebug("Start configure ap device: " + configParams.toString());
                //启动配置
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_AP, configParams, callback);
            } else if (configureType == 6102 || configureType == 6117) {
                DeviceMLConfigParams configParams = new DeviceMLConfigParams();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                configParams.setRouterSSID(routerSsid);    //路由器名称
                configParams.setRouterSecurityParams(cipher);  //路由器加密类型
                configParams.setRouterPassword(routerMac);  //路由器密码
                configParams.setDeviceSSID(namePrefix);  //设备名称

                // Same scan-dependent rules as the string overload above.
                ScanResult scanResult = findScanResultBySsid(routerSsid);
                if (scanResult != null) {
                    configParams.setRouterBSSID(scanResult.BSSID);
                    if (TextUtils.isEmpty(cipher)) {
                        configParams.setRouterSecurityParams(scanResult.capabilities);
                    }
                    //生成最新的随机码
                    int[] randomCodes = RandomCodeMapper.getInstance().generateRandomArray(scanResult.BSSID, routerMac);
                    configParams.setRandomCodeArray(randomCodes);
                }
                SlkLogger.logDebug("Start config MSC device: " + configParams.toString());
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_MLC, configParams, callback);
            } else if (configureType == 6103) {
                // The 6103 path carries the pin code, config count and region flag that the other
                // paths do not.
                DeviceConfig configParams = new DeviceConfig();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                configParams.setDeviceSsid(namePrefix);
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                configParams.setRouterSsid(routerSsid);
                configParams.setRouterPassword(routerMac);
                configParams.setRouterSecurityParams(cipher);
                // code is used only in this path.
                configParams.setPinCode(code);
                configParams.setChannel(configTimeout);
                configParams.setConfigCount(configCount);
                // isChina is narrowed to a byte, so values outside -128 to 127 wrap; 256 becomes
                // 0.
                configParams.setRegionFlag((byte) isChina);

                ScanResult scanResult = findScanResultBySsid(routerSsid);
                if (scanResult != null) {
                    configParams.setRouterBssid(scanResult.BSSID);
                    if (TextUtils.isEmpty(cipher)) {
                        configParams.setRouterSecurityParams(scanResult.capabilities);
                    }
                    // The channel falls back to the router's frequency only when configTimeout is
                    // 0 and the router was found.
                    if (configTimeout == 0) {
                        configParams.setChannel(scanResult.frequency); //未指定时使用路由器的信道
                    }
                    //生成随机码
                    int[] randomCodes = RandomCodeMapper.getInstance().generateRandomArray(scanResult.BSSID, routerMac);
                    configParams.setRandomCodeArray(randomCodes);
                }
                //启动配置
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_WIFI_BLE, configParams, callback);
            } else {
                SlkLogger.logError("Start config device failed as invalid config type: " + configureType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_TYPE_INVALID, "Invalid configure type", null));
                    }
                });
            }
        } else {
            SlkLogger.logError("Configure is running,please stop it first!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING, "Configure is running!", null));
                }
            });
        }
    }

    /**
     * Delegates with configCount 0.
     */
    @Override
    public void startConfigureDevice(final String routerSsid, final String routerMac, String cipher, final int configureType,
                                     final String namePrefix, String code, int configTimeout,
                                     String nationCode, MSmartTimeZone timeZone, MSmartCountryChannel[] channels, final MSmartStepDataCallback<Bundle> callback, final HashMap<String, String>... conditionMaps) {
        // The isChina default of 1 is added by the next overload.
        startConfigureDevice(routerSsid, routerMac, cipher, configureType, namePrefix, code, configTimeout, 0, nationCode, timeZone, channels, callback, conditionMaps);
    }

    /**
     * Delegates with isChina 1.
     */
    @Override
    public void startConfigureDevice(final String routerSsid, final String routerMac, String cipher, final int configureType,
                                     final String namePrefix, String code, int configTimeout, int configCount,
                                     String nationCode, MSmartTimeZone timeZone, MSmartCountryChannel[] channels,
                                     final MSmartStepDataCallback<Bundle> callback, final HashMap<String, String>... conditionMaps) {
        // All other values pass through unchanged.
        startConfigureDevice(routerSsid, routerMac, cipher, configureType, namePrefix, code, configTimeout, configCount, 1, nationCode, timeZone, channels, callback, conditionMaps);
    }

    /**
     * Variant of the full router-based configuration that also carries nationCode, timeZone and
     * country channels. The AP path sends nationCode as its pin code and timeZone.value as its
     * flag; the 6103 path stores them as nation code and time zone next to the pin code from code.
     * A null timeZone throws NullPointerException in the AP and 6103 paths; the ML path ignores
     * these three arguments.
     */
    @Override
    public void startConfigureDevice(final String routerSsid, final String routerMac, String cipher, final int configureType,
                                     final String namePrefix, String code, int configTimeout, int configCount, int isChina,
                                     String nationCode, MSmartTimeZone timeZone, MSmartCountryChannel[] channels,
                                     final MSmartStepDataCallback<Bundle> callback, final HashMap<String, String>... conditionMaps) {
        if (!DeviceConfigManager.getInstance().isRunning()) {
            if (configureType == 6101 || configureType == 6116) {
                ApConfigParams configParams = new ApConfigParams();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                //按照本SDK的约定，设备配置必须的参数再此处显示给出
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                configParams.setRouterSsid(DeviceIdUtils.stripQuotes(routerSsid));    //路由器名称
                configParams.setRouterSecurityParams(cipher);  //路由器加密类型
                configParams.setRouterMac(routerMac);  //路由器密码
                configParams.setDeviceSsid(DeviceIdUtils.stripQuotes(namePrefix));    //AP点Name
                ScanResult sr = findScanResultBySsid(namePrefix);
                if (sr != null) {
                    configParams.setDeviceSecurityParams(sr.capabilities);
                }

                // configTimeout is stored as the channel, as in the overload without nation data.
                configParams.setChannel(configTimeout); //设备配置信道
                configParams.setPinCode(nationCode);
                // timeZone.value is read directly, so timeZone must not be null for AP types.
                configParams.setFlag(timeZone.value);
                configParams.setCountryChannels(channels);

                ScanResult scanResult = findScanResultBySsid(routerSsid);
                if (scanResult != null && configTimeout == 0) {
                    configParams.setChannel(scanResult.frequency); //未指定时使用路由器的信道
                }

                //生成最新的随机码
                byte[] randomCodes = RandomCodeMapper.getInstance().generateRandomCode();
                configParams.setRandomCodeArray(randomCodes);

                SlkLogger.logDebug("Start configure ap device: " + configParams.toString());
                //启动配置
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_AP, configParams, callback);
            } else if (configureType == 6102 || configureType == 6117) {
                DeviceMLConfigParams configParams = new DeviceMLConfigParams();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());  //用户上下文
                configParams.setRouterSSID(routerSsid);    //路由器名称
                configParams.setRouterSecurityParams(cipher);  //路由器加密类型
                configParams.setRouterPassword(routerMac);  //路由器密码
                configParams.setDeviceSSID(namePrefix);  //设备名称

                ScanResult scanResult = findScanResultBySsid(routerSsid);
                if (scanResult != null) {
                    configParams.setRouterBSSID(scanResult.BSSID);
                    if (TextUtils.isEmpty(cipher)) {
                        configParams.setRouterSecurityParams(scanResult.capabilities);
                    }
                    //生成最新的随机码
                    int[] randomCodes = RandomCodeMapper.getInstance().generateRandomArray(scanResult.BSSID, routerMac);
                    configParams.setRandomCodeArray(randomCodes);
                }
                SlkLogger.logDebug("Start config MSC device: " + configParams.toString());
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_MLC, configParams, callback);
            } else if (configureType == 6103) {
                DeviceConfig configParams = new DeviceConfig();
                if (conditionMaps != null && conditionMaps.length > 0 && conditionMaps[0].containsKey("deviceName")) {
                    configParams.setDeviceName(conditionMaps[0].get("deviceName"));
                }
                configParams.setDeviceSsid(namePrefix);
                configParams.setContext(SdkConfig.getInstance().getContext().getApplicationContext());
                configParams.setRouterSsid(routerSsid);
                configParams.setRouterPassword(routerMac);
                configParams.setRouterSecurityParams(cipher);
                configParams.setPinCode(code);
                configParams.setChannel(configTimeout);
                // In this path nationCode keeps its own field and the pin code comes from code.
                configParams.setNationCode(nationCode);
                // Read directly from timeZone, so a null timeZone throws here for type 6103.
                configParams.setTimeZone(timeZone.value);
                configParams.setCountryChannels(channels);
                configParams.setConfigCount(configCount);
                // isChina is narrowed to a byte here too, so 256 becomes 0.
                configParams.setRegionFlag((byte) isChina);

                ScanResult scanResult = findScanResultBySsid(routerSsid);
                if (scanResult != null) {
                    configParams.setRouterBssid(scanResult.BSSID);
                    if (TextUtils.isEmpty(cipher)) {
                        configParams.setRouterSecurityParams(scanResult.capabilities);
                    }
                    if (configTimeout == 0) {
                        configParams.setChannel(scanResult.frequency); //未指定时使用路由器的信道
                    }

                    //生成随机码
                    int[] randomCodes = RandomCodeMapper.getInstance().generateRandomArray(scanResult.BSSID, routerMac);
                    configParams.setRandomCodeArray(randomCodes);
                }

                //启动配置
                DeviceConfigManager.getInstance().startConfig(DeviceConfigManager.ConfigType.TYPE_WIFI_BLE, configParams, callback);
            } else {
                SlkLogger.logError("Start config device failed as invalid config type: " + configureType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_TYPE_INVALID, "Invalid configure type", null));
                    }
                });
            }
        } else {
            SlkLogger.logError("Configure is running,please stop it first!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MSmartErrorMessage(MSmartErrorCode.CODE_CONFIGURE_IS_RUNNING, "Configure is running!", null));
                }
            });
        }
    }

}
