/*
 * Exposes the SDK's request-manager operations: activating devices through the cloud, reading the
 * current user's families and devices from the local database, sending raw HTTP requests, and
 * AES-encoding strings with the session key. Each activation overload runs on a background
 * AsyncTask that follows the same path. It binds the device in the cloud, fetches bind info,
 * inserts or updates the DeviceInfo row, records a family or user relation, updates the
 * DeviceManager cache and fills a result Bundle. onPostExecute then hands that Bundle to the
 * callback on the main thread. The local list methods run synchronously on the caller's thread,
 * and the raw request helpers return at once while the shared static HttpClient reports through
 * listeners. Session id, session key, data IV, app key and the initialization flag are all read
 * from the SdkConfig singleton when each call runs.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.iot.sdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.iot.sdk.openapi.MSmartRequestManager;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the request-manager interface on top of ScanControllerBase. deviceDao,
 * deviceTypeNameDao, cloudDao, executor and getCurrentSsid() are used here without being declared
 * in this class, so they come through the base class. The value returned by getCurrentSsid()
 * serves as the user key for every local membership and user-device query.
 */
public class SdkRequestManager extends ScanControllerBase implements MSmartRequestManager
{
    /**
     * Static, so every instance of this manager sends through one client. Its requests run on the
     * cached thread pool. Within this class it is used only by the submit helpers, which return
     * before the response arrives.
     */
    public static final HttpClient httpClient = new HttpClient(ThreadPools.getCachedExecutor());
    /**
     * Inner, non-static factory, so each instance is bound to this manager. GET helpers get
     * session requests from it and the HTTP POST helper gets app requests.
     */
    public ManagerRequestFactory requestFactory;
    /**
     * Membership rows linking users to families. Every family-scoped activation checks them before
     * any network call, and both local list methods start from them.
     */
    public UserFamilyDao userFamilyDao;
    /**
     * Device-to-family relation rows, looked up by serial number when activating and by family id
     * when listing devices.
     */
    public FamilyDeviceDao familyDeviceDao;
    /**
     * Family detail rows, read only by getFamilyListFromLocal to fill each family Bundle.
     */
    public FamilyDao familyDao;
    /**
     * User-to-device relation rows, written only by the two activation overloads that take no
     * family id.
     */
    public UserDeviceDao deviceUserDao;

    public SdkRequestManager()
    {
        // Built before the DAOs are fetched; it holds no state of its own beyond the outer manager
        // reference.
        requestFactory = new ManagerRequestFactory();

        // All four DAOs come from the DatabaseManager singleton at construction. The database must
        // therefore be obtainable before a manager is created, and these references are kept for
        // the manager's lifetime.
        userFamilyDao = DatabaseManager.getInstance().getUserFamilyDao();
        familyDeviceDao = DatabaseManager.getInstance().getFamilyDeviceDao();
        familyDao = DatabaseManager.getInstance().getFamilyDao();
        deviceUserDao = DatabaseManager.getInstance().getUserDeviceDao();
    }

    /**
     * Family-scoped activation by active code. The serial number is not known in advance and is
     * taken from the cloud's bind-info reply. Because of that, a failed bind-info request here
     * ends the task with an error and writes no local rows. The serial-number overloads instead
     * carry on with a fallback in that case.
     */
    @Override
    public void activeDeviceByActiveCode(final String familyID, final String deviceType, final String deviceSubType, final String deviceName, final String reserved, final String verifyCode, final String activeCode, final String bindServerId, final String bindToken, final String bindExtra, final MSmartDataCallback<Bundle> callback)
    {
        // The task's result type is the error message: a null result means success, and the data
        // travels in resultBundle instead.
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>()
        {
            // Written only in doInBackground and read only in onPostExecute. AsyncTask runs
            // onPostExecute after doInBackground has finished, so the value is visible there
            // without extra locking.
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void... params)
            {
                //check user have this family in local
                final FamilyMember query = userFamilyDao.findByFamilyAndUser(familyID, getCurrentSsid());
                // The cloud is contacted only when the current user already has a local membership
                // row for familyID. Without one, the task returns ERROR_FAMILY_NOT_EXIST and
                // nothing is sent.
                if (query != null)
                {
                    // Normalizes the type to carry a "0x" prefix. For example, "AC" becomes "0xAC"
                    // while "0xAC" stays as it is. The check is case-sensitive, so "0XAC" becomes
                    // "0x0XAC".
                    String type = deviceType.startsWith("0x") ? deviceType : "0x" + deviceType;
                    String tempDeviceName = deviceName;
                    // The fallback applies only when the caller's name is null or empty. The name
                    // then comes from the type-name table keyed by the normalized type. A missing
                    // row gives an empty string rather than null, so the name sent to the cloud is
                    // never null on this path.
                    if (TextUtils.isEmpty(tempDeviceName))
                    {
                        DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(type);
                        if (null != deviceTypeName)
                        {
                            tempDeviceName = deviceTypeName.getDeviceTypeName();
                        }
                        else
                        {
                            tempDeviceName = "";
                        }
                    }
                    // Built before any network call and holding only name, type and subtype. The
                    // serial, device id and WAN flag are filled in after the cloud replies.
                    DeviceInfo dbDevice = new DeviceInfo();
                    dbDevice.setDeviceName(tempDeviceName);
                    dbDevice.setType(type);
                    // A null or empty subtype is stored as "0", and the same value is passed to
                    // the bind call just below. A model number from the bind reply may still
                    // override it later.
                    dbDevice.setSubtype(TextUtils.isEmpty(deviceSubType) ? "0" : deviceSubType);

                    //step 1: bind device in cloud
                    HttpTaskHelper bindResultTask = cloudDao.bindHomeDeviceWithLocation(familyID, activeCode, tempDeviceName, type, dbDevice.getSubtype(),
                            verifyCode, activeCode, bindServerId, bindToken, bindExtra).execute(null);
                    // The bind call runs synchronously through execute(null), which is why all of
                    // this sits in doInBackground. activeCode fills two of its argument positions.
                    // Only a successful bind proceeds; otherwise the bind result is mapped to the
                    // returned error.
                    if (bindResultTask.getResult().isSuccess())
                    {
                        // Logged as soon as the cloud accepts the bind, before bind info or any
                        // local write.
                        SlkLogger.logInfo("Active device by SN success! ");

                        //step 2: request device info from cloud
                        String deviceId = ((BindDeviceResult) bindResultTask.getResult().getData()).id;
                        // The id from the bind reply keys the bind-info request and later becomes
                        // the stored and returned deviceId.
                        HttpTaskHelper infoResultTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);
                        // Unlike the serial-number overloads, this path cannot continue without
                        // bind info, because the serial only exists in that reply.
                        if (infoResultTask.getResult().isSuccess())
                        {
                            // The cast matches the data type that getDeviceBindInfo's result
                            // carries on success.
                            DeviceBindInfoResult bindInfo = (DeviceBindInfoResult) infoResultTask.getResult().getData();
                            //the serial number comes back encrypted with the session key
                            dbDevice.setDeviceSn(CryptoUtils.decryptAes(bindInfo.sn, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv()));
                            // The lookup uses the decrypted serial, so an existing row for the
                            // same serial is updated in place rather than duplicated.
                            DeviceInfo deviceInfo = deviceDao.findBySn(dbDevice.getDeviceSn());
                            // The device counts as WAN-online only when onlineStatus is exactly
                            // "1". Null, "0" or any other value gives false, because equals is
                            // called on the literal.
                            boolean wanOnline = "1".equals(bindInfo.onlineStatus);
                            // The id and WAN flag are set on dbDevice even when an existing row is
                            // found. This is because the result Bundle and the in-memory cache are
                            // filled from dbDevice, not from the stored row.
                            dbDevice.setDeviceId(deviceId);
                            dbDevice.setWanOnline(wanOnline);
                            //step 3: save device to db
                            //prevent null modeNumber
                            if (!TextUtils.isEmpty(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber))
                            {
                                // A non-empty model number from the bind reply replaces the
                                // subtype. For example, subtype "0" was sent and the reply carries
                                // modelNumber "M1", so "M1" is stored for a new row and returned
                                // in the Bundle. A null or empty model number keeps "0".
                                dbDevice.setSubtype(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber);
                            }
                            // A new serial is inserted with every field of dbDevice. An existing
                            // row gets only its id, WAN flag, LAN flag and name overwritten, so
                            // its stored type and subtype are kept even though the Bundle reports
                            // dbDevice's values.
                            if (null == deviceInfo)
                            {
                                // The insert and update branches log the same message, so the log
                                // does not show which one ran.
                                SlkLogger.logInfo("Add device to db: " + deviceId);
                                deviceDao.insert(dbDevice);
                            }
                            else
                            {
                                SlkLogger.logInfo("Add device to db: " + deviceId);
                                deviceInfo.setDeviceId(deviceId);
                                deviceInfo.setWanOnline(wanOnline);
                                // The LAN flag is taken from dbDevice, which this method never
                                // sets. The existing row therefore gets whatever default a new
                                // DeviceInfo holds.
                                deviceInfo.setLanOnline(dbDevice.isLanOnline());
                                deviceInfo.setDeviceName(dbDevice.getDeviceName());
                                // Persists the four copied fields onto the existing row.
                                deviceDao.update(deviceInfo);
                            }

                            //step 4: record device relation in FamilyDevice table
                            FamilyDevice device = familyDeviceDao.findByDeviceSn(dbDevice.getDeviceSn());
                            // The relation is looked up by serial alone. An existing relation to a
                            // different family is moved to familyID and marked activated rather
                            // than adding a second row.
                            if (device == null)
                            {
                                device = new FamilyDevice();
                                device.setDeviceSN(dbDevice.getDeviceSn());
                                device.setFamilyID(familyID);
                                device.setActivated(true);
                                // A new relation is saved with the serial, the target family and
                                // the activated flag.
                                familyDeviceDao.saveDevice(device);
                            }
                            else
                            {
                                device.setFamilyID(familyID);
                                device.setActivated(true);
                                // An existing relation is updated in place, keeping any other
                                // fields it already has.
                                familyDeviceDao.updateDevice(device);
                            }

                            //step 5: save  in-memory data
                            DeviceInfo devInfo = DeviceManager.getInstance().getDeviceInfo(dbDevice.getDeviceSn());
                            // Keeps the DeviceManager cache in step with the database. An uncached
                            // serial gets dbDevice itself as its cache entry.
                            if (null == devInfo)
                            {
                                //step 4.1: cache device
                                DeviceManager.getInstance().addDevice(dbDevice);
                            }
                            else
                            {
                                // Only the cached device id is refreshed. The cached name, type
                                // and online flags are left as they were.
                                DeviceManager.getInstance().updateDeviceId(dbDevice.getDeviceSn(), deviceId);
                            }

                            //step 6: notify caller
                            resultBundle = new Bundle();
                            // Uses the same keys as getDeviceListFromLocal, so callers can read
                            // activation results and listed devices the same way.
                            resultBundle.putString("deviceName", dbDevice.getDeviceName());
                            resultBundle.putString("deviceID", dbDevice.getDeviceId());
                            resultBundle.putString("deviceType", dbDevice.getType());
                            resultBundle.putString("deviceSubType", dbDevice.getSubtype());
                            // deviceSSID and deviceDes are never set in this method, so they carry
                            // whatever a new DeviceInfo holds.
                            resultBundle.putString("deviceSSID", dbDevice.getSsid());
                            resultBundle.putString("deviceDes", dbDevice.getDeviceDescription());
                            resultBundle.putBoolean("isAdded", true);
                            // Always true here, since the relation was marked activated just
                            // above.
                            resultBundle.putBoolean("isActivated", device.isActivated());
                            // Online if either flag is set. In practice this is the WAN flag from
                            // bind info, because the LAN flag is never set on dbDevice here.
                            resultBundle.putBoolean("isOnline", dbDevice.isWanOnline() || dbDevice.isLanOnline());
                            resultBundle.putString("deviceSN", dbDevice.getDeviceSn());
                            // Always equal to the familyID argument, since the relation was just
                            // assigned to it.
                            resultBundle.putString("familyID", device.getFamilyID());
                            // Returning null tells onPostExecute to deliver resultBundle through
                            // onComplete.
                            return null;
                        }
                        // Reached when the cloud bind succeeded but bind info failed. The device
                        // is then bound in the cloud while no database row, relation or cache
                        // entry is written locally.
                        SlkLogger.logWarn("Active device success,while request device bind info failed: " + infoResultTask.getResult().toString());
                        return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                    }
                    else
                    {
                        // The full bind result is logged, then mapped to the error message the
                        // caller receives.
                        SlkLogger.logError("Active device by SN failed: " + bindResultTask.getResult().toString());
                        return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                    }
                }
                else
                {
                    SlkLogger.logWarn("Active device to family,but user have no such family in local");
                    // No network call was made on this path. The error carries a fixed message and
                    // a null third argument.
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST, "Family not exist", null);
                }
            }

            // Runs on the main thread after doInBackground. Exactly one of onComplete or onError
            // fires for each task.
            @Override
            public void onPostExecute(MSmartErrorMessage msmartErrorMessage)
            {
                // A null error always comes with a filled resultBundle, because every success
                // branch builds the Bundle before returning null.
                if (msmartErrorMessage == null)
                {
                    callback.onComplete(resultBundle);
                }
                else
                {
                    callback.onError(msmartErrorMessage);
                }
            }
        };

        // Runs on the base-class executor instead of AsyncTask's default serial queue. How many
        // activations run at once depends on that executor.
        task.executeOnExecutor(executor);
    }

    /**
     * Returns one Bundle per device reachable through the current user's family memberships. It
     * reads only the local database, on the caller's thread.
     */
    @Override
    public List<Bundle> getDeviceListFromLocal()
    {
        // Stays empty when the user has no memberships or no family has devices. It is never null.
        List<Bundle> deviceList = new ArrayList<>();
        // Only FamilyDevice relations are walked. Devices tied to the user only through UserDevice
        // rows, as written by the family-less activation overloads, do not appear in this list.
        List<FamilyMember> familyMemberList = userFamilyDao.findByUser(getCurrentSsid());
        for (FamilyMember fm : familyMemberList)
        {
            // Each membership's family id selects that family's device relations.
            List<FamilyDevice> familyDevices = familyDeviceDao.findByFamilyId(fm.getFamilyId());
            for (FamilyDevice fd : familyDevices)
            {
                // A relation whose serial has no DeviceInfo row is skipped without logging.
                DeviceInfo deviceInfo = deviceDao.findBySn(fd.getDeviceSN());
                if (deviceInfo != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceName", deviceInfo.getDeviceName());
                    bundle.putString("deviceID", deviceInfo.getDeviceId());
                    bundle.putString("deviceType", deviceInfo.getType());
                    bundle.putString("deviceSubType", deviceInfo.getSubtype());
                    bundle.putString("deviceSSID", deviceInfo.getSsid());
                    bundle.putString("deviceDes", deviceInfo.getDeviceDescription());
                    // Always true for listed devices, matching the activation results.
                    bundle.putBoolean("isAdded", true);
                    // The activated flag comes from the relation row, not from the device row.
                    bundle.putBoolean("isActivated", fd.isActivated());
                    // Online if either the LAN flag or the WAN flag stored on the device row is
                    // set.
                    bundle.putBoolean("isOnline", deviceInfo.isLanOnline() || deviceInfo.isWanOnline());
                    bundle.putString("deviceSN", deviceInfo.getDeviceSn());
                    // Taken from the relation row, so it names the family the device was found
                    // through.
                    bundle.putString("familyID", fd.getFamilyID());

                    // Bundles are added in membership order, then in the order findByFamilyId
                    // returns relations.
                    deviceList.add(bundle);
                }
            }
        }

        return deviceList;
    }

    /**
     * Returns one Bundle per membership whose family row exists locally. It reads only the
     * database, on the caller's thread.
     */
    @Override
    public List<Bundle> getFamilyListFromLocal()
    {
        List<Bundle> results = new ArrayList<>();
        // Uses the same membership query as getDeviceListFromLocal, so both lists cover the same
        // families.
        List<FamilyMember> familyMemberList = userFamilyDao.findByUser(getCurrentSsid());
        for (FamilyMember fm : familyMemberList)
        {
            FamilyInfo familyInfo = familyDao.queryById(fm.getFamilyId());
            // A membership pointing at a missing family row is logged and left out rather than
            // returned half-filled.
            if (familyInfo != null)
            {
                Bundle bundleFamily = new Bundle();
                bundleFamily.putString("familyID", familyInfo.getFamilyId());
                bundleFamily.putString("familyNumber", familyInfo.getFamilyNumber());
                bundleFamily.putString("familyName", familyInfo.getFamilyName());
                // The default flag comes from the membership row, so it is specific to this user
                // rather than to the family.
                bundleFamily.putBoolean("isDefaultFamily", fm.isDefaultFamily());
                // True only when the membership's role id string equals "1001". A null role id
                // gives false, because equals is called on the literal.
                bundleFamily.putBoolean("isFamilyOwner", "1001".equals(fm.getRoleId()));
                bundleFamily.putString("familyDescription", familyInfo.getFamilyDescription());
                bundleFamily.putString("familyAddress", familyInfo.getFamilyAddress());
                // The "familyBG" key is filled from getFamilyOwnerId().
                bundleFamily.putString("familyBG", familyInfo.getFamilyOwnerId());
                bundleFamily.putString("familyCoordinate", familyInfo.getFamilyCoordinate());
                // The creation time is passed through as the stored string, unparsed.
                bundleFamily.putString("familyCreateTime", familyInfo.getFamilyCreateTime());

                results.add(bundleFamily);
            }
            else
            {
                // Logged once for each such membership; the loop then continues with the next one.
                SlkLogger.logWarn("Family not exist in local,but found it int user family list!");
            }
        }

        return results;
    }

    @Override
    public String getLoginSession()
    {
        // Returned straight from SdkConfig with no network call, so it reflects whatever session
        // id that singleton currently holds.
        return SdkConfig.getInstance().getSessionId();
    }

    /**
     * Sends a GET to the path given in params and passes the raw response body to the callback. It
     * returns before the response arrives.
     */
    @Override
    public void submitGetRequest(String params, final Map<String, String> top, final MSmartDataCallback<String> callback)
    {
        // In the inner factory, newGetRequest builds a session request for the given path.
        ApiRequest request = requestFactory.newGetRequest(params);
        // top is handed to the request as its parameter map.
        request.setParams(top);
        // Headers are applied with the current app key and a null third argument before the
        // request is sent on either branch.
        com.branoro.iot.sdk.RequestFactory.applyHeaders(request, SdkConfig.getInstance().getAppKey(), null);

        // When SdkConfig reports initialized, the request goes through getWithSession; otherwise
        // it goes through plain get. Both branches use identical listeners.
        if (SdkConfig.getInstance().isInitialized())
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Failures are turned into an error message by ErrorMessageMapper, the same
                    // mapper the activation paths use.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // The success callback receives the raw response string. It is not parsed, so
                    // callers handle the body format themselves.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Asynchronous: this method returns at once and the listener fires later from the
            // client.
            httpClient.getWithSession(request, null, apiTaskListener);
        }
        else
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Same failure handling as the initialized branch.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // Same raw-body pass-through as the initialized branch.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Used before SdkConfig is initialized, sending without the session-aware path.
            httpClient.get(request, null, apiTaskListener);
        }
    }

    /**
     * Sends a POST built as an app request to the path in params and returns the raw body through
     * the callback.
     */
    @Override
    public void submitHttpPostRequest(String params, final Map<String, String> top, final MSmartDataCallback<String> callback)
    {
        // newPostRequest in the inner factory builds an app request, not a session request.
        ApiRequest request = requestFactory.newPostRequest(params);
        request.setParams(top);
        // Headers use the app key, as in the other submit helpers.
        com.branoro.iot.sdk.RequestFactory.applyHeaders(request, SdkConfig.getInstance().getAppKey(), null);

        // Chooses postWithSession or plain post depending on whether SdkConfig is initialized.
        if (SdkConfig.getInstance().isInitialized())
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Failure responses are mapped to error messages.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // Raw body string passed through unparsed.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Asynchronous; the method returns before this listener fires.
            httpClient.postWithSession(request, null, apiTaskListener);
        }
        else
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Same failure mapping for the uninitialized branch.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // Same pass-through for the uninitialized branch.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Plain post, used before SdkConfig is initialized.
            httpClient.post(request, null, apiTaskListener);
        }
    }

    /**
     * Sends a POST like submitHttpPostRequest, except that the request is built through
     * newGetRequest, which gives a session request rather than an app request.
     */
    @Override
    public void submitPostRequest(String params, final Map<String, String> top, final MSmartDataCallback<String> callback)
    {
        // The factory's newGetRequest resolves to newSessionRequest, so the POST below starts from
        // a session request.
        ApiRequest request = requestFactory.newGetRequest(params);
        request.setParams(top);
        // Headers use the app key and a null third argument.
        com.branoro.iot.sdk.RequestFactory.applyHeaders(request, SdkConfig.getInstance().getAppKey(), null);

        // Initialized SDKs post with the session; others use plain post.
        if (SdkConfig.getInstance().isInitialized())
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Failure mapped to an error message.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // Raw body passed through.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Asynchronous send with session.
            httpClient.postWithSession(request, null, apiTaskListener);
        }
        else
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Same failure mapping.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // Same raw-body pass-through.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Plain post when not initialized.
            httpClient.post(request, null, apiTaskListener);
        }
    }

    /**
     * Posts params and files as one request and returns the raw response body. The request is
     * built through newGetRequest, so it starts from a session request.
     */
    @Override
    public void submitUploadFileRequest(String params, final Map<String, String> top, Map<String, File> files, final MSmartDataCallback<String> callback)
    {
        ApiRequest request = requestFactory.newGetRequest(params);
        // Parameters are set before any files are attached.
        request.setParams(top);
        // A null or empty file map adds no files, and the request is still sent with its
        // parameters only.
        if (null != files && files.size() > 0)
        {
            // Files are attached in the map's key iteration order, each under its own key.
            for (String keyStr : files.keySet())
            {
                // files.get(keyStr) is attached as returned; a null value in the map is passed to
                // addFile unchanged.
                request.addFile(keyStr, files.get(keyStr));
            }
        }
        // Headers are applied after all files are attached.
        com.branoro.iot.sdk.RequestFactory.applyHeaders(request, SdkConfig.getInstance().getAppKey(), null);

        // Same initialized check as the other submit helpers decides between session and plain
        // post.
        if (SdkConfig.getInstance().isInitialized())
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Failure mapped to an error message.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // Raw body passed through.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Asynchronous post with session.
            httpClient.postWithSession(request, null, apiTaskListener);
        }
        else
        {
            TaskListener<String> apiTaskListener = new TaskListener<String>()
            {
                @Override
                public void onFailure(ApiResponse<String> response)
                {
                    // Same failure mapping.
                    callback.onError(ErrorMessageMapper.toErrorMessage(response));
                }

                @Override
                public void onSuccess(ApiResponse<String> response)
                {
                    // Same raw-body pass-through.
                    String result = response.getRawData();
                    callback.onComplete(result);
                }
            };

            // Plain post when not initialized.
            httpClient.post(request, null, apiTaskListener);
        }
    }

    /**
     * Family-scoped activation where the caller supplies the serial number. Unlike the active-code
     * overloads, a failed bind-info request is only logged. Local records are still written, with
     * the WAN flag falling back to the stored or default value.
     */
    @Override
    public void activeDeviceBySN(final String deviceSN, final String familyID, final String deviceType, final String deviceSubType, final String deviceName, final MSmartDataCallback<Bundle> callback)
    {
        // Same result convention as the other activation tasks: a null error means success, and
        // the data is in resultBundle.
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>()
        {
            // Set in doInBackground and read in onPostExecute.
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void... params)
            {
                //check user have this family in local
                final FamilyMember query = userFamilyDao.findByFamilyAndUser(familyID, getCurrentSsid());
                // Without a local membership row for familyID, no cloud call is made and the
                // family-not-exist error is returned.
                if (query != null)
                {
                    DeviceInfo dbDevice = new DeviceInfo();
                    // The serial is known up front here, so it is set before the bind rather than
                    // taken from bind info.
                    dbDevice.setDeviceSn(deviceSN);
                    // Uses contains rather than startsWith, so any type containing "0x" anywhere
                    // is kept as given. For example, "AC" becomes "0xAC".
                    dbDevice.setType(deviceType.contains("0x") ? deviceType : "0x" + deviceType);
                    String tempDeviceName = deviceName;
                    // The fallback applies only when the given name is null or empty.
                    if (TextUtils.isEmpty(tempDeviceName))
                    {
                        DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(dbDevice.getType());
                        if (null != deviceTypeName)
                        {
                            // The name is built from the type name and the serial by
                            // buildDeviceSerial. If no type-name row exists, the name stays as
                            // passed, possibly null or empty.
                            tempDeviceName = DeviceIdUtils.buildDeviceSerial(deviceTypeName.getDeviceTypeName(), deviceSN, null);
                        }
                    }
                    dbDevice.setDeviceName(tempDeviceName);
                    // The subtype is stored as given, possibly null; there is no "0" default here,
                    // unlike the active-code overloads.
                    dbDevice.setSubtype(deviceSubType);

                    //step 1: bind device in cloud
                    HttpTaskHelper bindResultTask = cloudDao.bindHomeDevice(familyID, deviceSN, tempDeviceName, dbDevice.getType()
                            , deviceSubType, null, null, null).execute(null);
                    // Only a successful bind continues; the bind call above ran synchronously.
                    if (bindResultTask.getResult().isSuccess())
                    {
                        // Logged before bind info or any local write.
                        SlkLogger.logInfo("Active device by SN success! ");

                        //step 2: request device info from cloud
                        String deviceId = ((BindDeviceResult) bindResultTask.getResult().getData()).id;
                        // The bind-info request also blocks, but its failure does not stop this
                        // overload.
                        HttpTaskHelper infoResultTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);
                        // Looked up before the bind-info check so that the WAN fallback can use
                        // the stored row.
                        DeviceInfo deviceInfo = deviceDao.findBySn(dbDevice.getDeviceSn());
                        // Fallback WAN flag: the stored row's value when the serial is already
                        // known, otherwise a new DeviceInfo's default.
                        boolean wanOnline = deviceInfo == null ? dbDevice.isWanOnline() : deviceInfo.isWanOnline();
                        if (infoResultTask.getResult().isSuccess())
                        {
                            // A successful bind-info reply overrides the fallback, and only the
                            // exact string "1" counts as online.
                            wanOnline = "1".equals(((DeviceBindInfoResult) infoResultTask.getResult().getData()).onlineStatus);
                        }
                        else
                        {
                            // A failed bind-info request is logged, and the activation still
                            // completes with the fallback WAN flag.
                            SlkLogger.logWarn("Active device success,while request device bind info failed: " + infoResultTask.getResult().toString());
                        }

                        // dbDevice carries the new id so that the cache and the result Bundle see
                        // it.
                        dbDevice.setDeviceId(deviceId);
                        // The resolved WAN flag goes onto dbDevice as well as onto any existing
                        // row below.
                        dbDevice.setWanOnline(wanOnline);
                        //step 3: save device to db
                        //prevent null modeNumber
                        if (!TextUtils.isEmpty(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber))
                        {
                            // A non-empty model number from the bind reply replaces the caller's
                            // subtype, including a null one.
                            dbDevice.setSubtype(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber);
                        }
                        // Insert for a new serial; for an existing serial, only the id, WAN flag,
                        // LAN flag and name are overwritten.
                        if (null == deviceInfo)
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            deviceDao.insert(dbDevice);
                        }
                        else
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            // The existing row keeps its stored type and subtype.
                            deviceInfo.setDeviceId(deviceId);
                            deviceInfo.setWanOnline(wanOnline);
                            // Copies the LAN flag from dbDevice, which this method never sets.
                            deviceInfo.setLanOnline(dbDevice.isLanOnline());
                            deviceInfo.setDeviceName(dbDevice.getDeviceName());
                            // Persists the changes to the existing row.
                            deviceDao.update(deviceInfo);
                        }

                        //step 4: record device relation in FamilyDevice table
                        FamilyDevice device = familyDeviceDao.findByDeviceSn(dbDevice.getDeviceSn());
                        // The relation is keyed by serial only, so an earlier relation is
                        // reassigned to familyID and marked activated.
                        if (device == null)
                        {
                            device = new FamilyDevice();
                            device.setDeviceSN(dbDevice.getDeviceSn());
                            device.setFamilyID(familyID);
                            device.setActivated(true);
                            // A new relation row is saved for this serial and family.
                            familyDeviceDao.saveDevice(device);
                        }
                        else
                        {
                            device.setFamilyID(familyID);
                            device.setActivated(true);
                            // An existing relation row is updated in place.
                            familyDeviceDao.updateDevice(device);
                        }

                        //step 5: save  in-memory data
                        DeviceInfo devInfo = DeviceManager.getInstance().getDeviceInfo(dbDevice.getDeviceSn());
                        // The cache gets dbDevice when the serial is not cached; otherwise only
                        // the cached id is refreshed.
                        if (null == devInfo)
                        {
                            //step 4.1: cache device
                            DeviceManager.getInstance().addDevice(dbDevice);
                        }
                        else
                        {
                            // The cached name and flags are left unchanged.
                            DeviceManager.getInstance().updateDeviceId(dbDevice.getDeviceSn(), deviceId);
                        }

                        //step 6: notify caller
                        resultBundle = new Bundle();
                        // Same Bundle keys as the other family-scoped overloads and
                        // getDeviceListFromLocal.
                        resultBundle.putString("deviceName", dbDevice.getDeviceName());
                        resultBundle.putString("deviceID", dbDevice.getDeviceId());
                        resultBundle.putString("deviceType", dbDevice.getType());
                        resultBundle.putString("deviceSubType", dbDevice.getSubtype());
                        resultBundle.putString("deviceSSID", dbDevice.getSsid());
                        resultBundle.putString("deviceDes", dbDevice.getDeviceDescription());
                        resultBundle.putBoolean("isAdded", true);
                        // True, since the relation was just marked activated.
                        resultBundle.putBoolean("isActivated", device.isActivated());
                        // Online if either flag on dbDevice is set.
                        resultBundle.putBoolean("isOnline", dbDevice.isWanOnline() || dbDevice.isLanOnline());
                        resultBundle.putString("deviceSN", dbDevice.getDeviceSn());
                        // Equals the familyID argument after the relation update above.
                        resultBundle.putString("familyID", device.getFamilyID());
                    }
                    else
                    {
                        SlkLogger.logError("Active device by SN failed: " + bindResultTask.getResult().toString());
                        // A bind failure returns the mapped error, and nothing is written locally.
                        return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                    }
                }
                else
                {
                    SlkLogger.logWarn("Active device to family,but user have no such family in local");
                    // The family-not-exist error is returned before any network call.
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST, "Family not exist", null);
                }

                // Reached only through the bind-success branch; both failure branches return
                // earlier.
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage msmartErrorMessage)
            {
                // Null means success, so the filled resultBundle is delivered.
                if (msmartErrorMessage == null)
                {
                    callback.onComplete(resultBundle);
                }
                else
                {
                    callback.onError(msmartErrorMessage);
                }
            }
        };

        // Runs on the base-class executor rather than AsyncTask's default serial queue.
        task.executeOnExecutor(executor);
    }

    /**
     * Active-code activation with no family. The device is tied to the current user through a
     * UserDevice row instead of a FamilyDevice row, and there is no membership check. As in the
     * family version, a failed bind-info request ends with an error, because the serial comes only
     * from that reply.
     */
    @Override
    public void activeDeviceByActiveCode(final String deviceType, final String deviceSubType, final String deviceName, final String reserved, final String verifyCode, final String activeCode, final String bindServerId, final String bindToken, final String bindExtra, final MSmartDataCallback<Bundle> callback)
    {
        // Same result convention: a null error means success, and the data is in resultBundle.
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>()
        {
            // Set in doInBackground and read in onPostExecute.
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void... params)
            {
                // startsWith check: "AC" becomes "0xAC" and "0xAC" is kept. This is
                // case-sensitive.
                String type = deviceType.startsWith("0x") ? deviceType : "0x" + deviceType;
                String tempDeviceName = deviceName;
                // An empty or null name falls back to the type name, or to an empty string when no
                // type-name row exists.
                if (TextUtils.isEmpty(tempDeviceName))
                {
                    DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(type);
                    if (null != deviceTypeName)
                    {
                        tempDeviceName = deviceTypeName.getDeviceTypeName();
                    }
                    else
                    {
                        tempDeviceName = "";
                    }
                }
                // Holds name, type and subtype before the bind; the serial arrives with bind info.
                DeviceInfo dbDevice = new DeviceInfo();
                dbDevice.setDeviceName(tempDeviceName);
                dbDevice.setType(type);
                // A null or empty subtype is stored and sent as "0".
                dbDevice.setSubtype(TextUtils.isEmpty(deviceSubType) ? "0" : deviceSubType);

                //step 1: bind device in cloud
                HttpTaskHelper bindResultTask = cloudDao.bindDeviceWithLocation(activeCode, tempDeviceName, type, dbDevice.getSubtype(),
                        verifyCode, activeCode, bindServerId, bindToken, bindExtra).execute(null);
                // bindDeviceWithLocation takes the same arguments as the family version minus the
                // family id. It runs synchronously and gates everything after it.
                if (bindResultTask.getResult().isSuccess())
                {
                    SlkLogger.logInfo("Active device by SN success! ");

                    //step 2: request device info from cloud
                    String deviceId = ((BindDeviceResult) bindResultTask.getResult().getData()).id;
                    // The id from the bind reply keys the bind-info request.
                    HttpTaskHelper infoResultTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);
                    // Without bind info there is no serial, so this overload cannot continue on
                    // failure.
                    if (infoResultTask.getResult().isSuccess())
                    {
                        // Cast to the bind-info data type carried on success.
                        DeviceBindInfoResult bindInfo = (DeviceBindInfoResult) infoResultTask.getResult().getData();
                        //the serial number comes back encrypted with the session key
                        dbDevice.setDeviceSn(CryptoUtils.decryptAes(bindInfo.sn, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv()));
                        // Looked up by the decrypted serial, so a known device is updated rather
                        // than duplicated.
                        DeviceInfo deviceInfo = deviceDao.findBySn(dbDevice.getDeviceSn());
                        // Only an onlineStatus of exactly "1" counts as WAN-online.
                        boolean wanOnline = "1".equals(bindInfo.onlineStatus);
                        dbDevice.setDeviceId(deviceId);
                        dbDevice.setWanOnline(wanOnline);
                        //step 3: save device to db
                        //prevent null modeNumber
                        if (!TextUtils.isEmpty(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber))
                        {
                            // A non-empty model number overrides the subtype, for example "0"
                            // becoming "M1".
                            dbDevice.setSubtype(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber);
                        }
                        // New serials are inserted whole; existing rows get only id, WAN flag, LAN
                        // flag and name.
                        if (null == deviceInfo)
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            deviceDao.insert(dbDevice);
                        }
                        else
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            deviceInfo.setDeviceId(deviceId);
                            deviceInfo.setWanOnline(wanOnline);
                            // The LAN flag is copied from dbDevice, which this method never sets.
                            deviceInfo.setLanOnline(dbDevice.isLanOnline());
                            deviceInfo.setDeviceName(dbDevice.getDeviceName());
                            deviceDao.update(deviceInfo);
                        }

                        //step 4: record device relation in UserDevice table
                        UserDevice deviceUser = deviceUserDao.findByDeviceAndUser(dbDevice.getDeviceSn(), getCurrentSsid());
                        // The relation is keyed by serial and current user. Both branches leave it
                        // bound, with role id "1003" and the current device name.
                        if (deviceUser == null)
                        {
                            UserDevice newDeviceUser = new UserDevice();
                            newDeviceUser.setDeviceSN(dbDevice.getDeviceSn());
                            newDeviceUser.setUserID(getCurrentSsid());
                            newDeviceUser.setDeviceName(dbDevice.getDeviceName());
                            newDeviceUser.setBind(true);
                            // A new relation gets role id "1003", the same value the update branch
                            // writes.
                            newDeviceUser.setRoleID("1003");
                            deviceUserDao.insert(newDeviceUser);
                        }
                        else
                        {
                            // Sets the same user id that the lookup just matched on.
                            deviceUser.setUserID(getCurrentSsid());
                            deviceUser.setDeviceName(dbDevice.getDeviceName());
                            deviceUser.setBind(true);
                            deviceUser.setRoleID("1003");
                            // An existing relation is updated in place with the bound flag, role
                            // and name.
                            deviceUserDao.update(deviceUser);
                        }

                        //step 5: save  in-memory data
                        DeviceInfo devInfo = DeviceManager.getInstance().getDeviceInfo(dbDevice.getDeviceSn());
                        // Adds dbDevice to the cache when the serial is not cached; otherwise only
                        // the cached id changes.
                        if (null == devInfo)
                        {
                            //step 4.1: cache device
                            DeviceManager.getInstance().addDevice(dbDevice);
                        }
                        else
                        {
                            // The cached name and online flags are not touched here.
                            DeviceManager.getInstance().updateDeviceId(dbDevice.getDeviceSn(), deviceId);
                        }

                        //step 6: notify caller
                        resultBundle = new Bundle();
                        // Same Bundle keys as the family overloads, except that no familyID is
                        // added.
                        resultBundle.putString("deviceName", dbDevice.getDeviceName());
                        resultBundle.putString("deviceID", dbDevice.getDeviceId());
                        resultBundle.putString("deviceType", dbDevice.getType());
                        resultBundle.putString("deviceSubType", dbDevice.getSubtype());
                        resultBundle.putString("deviceSSID", dbDevice.getSsid());
                        resultBundle.putString("deviceDes", dbDevice.getDeviceDescription());
                        resultBundle.putBoolean("isAdded", true);
                        // Hard-coded true, since the relation above is always marked bound.
                        resultBundle.putBoolean("isActivated", true);
                        // Online if either flag on dbDevice is set.
                        resultBundle.putBoolean("isOnline", dbDevice.isWanOnline() || dbDevice.isLanOnline());
                        // There is no familyID key, because no family is involved.
                        resultBundle.putString("deviceSN", dbDevice.getDeviceSn());
                        // Null error, so onPostExecute delivers resultBundle.
                        return null;
                    }
                    // Bound in the cloud but bind info failed, so no local record, relation or
                    // cache entry is written.
                    SlkLogger.logWarn("Active device success,while request device bind info failed: " + infoResultTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                }
                else
                {
                    // A bind failure is logged in full and mapped to the returned error.
                    SlkLogger.logError("Active device by SN failed: " + bindResultTask.getResult().toString());
                    return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage msmartErrorMessage)
            {
                // Null error means success, so the filled Bundle is delivered.
                if (msmartErrorMessage == null)
                {
                    callback.onComplete(resultBundle);
                }
                else
                {
                    callback.onError(msmartErrorMessage);
                }
            }
        };

        // Executed on the base-class executor.
        task.executeOnExecutor(executor);
    }

    /**
     * Family-scoped activation from the active code alone. The serial and device type are
     * recovered locally from the code before any network call, so a failed bind-info request is
     * only logged, as in the serial-number overloads.
     */
    @Override
    public void activeDeviceByActiveCode(final String activeCode, final String familyID, final String deviceSubType, final String bindServerId, final String bindToken, final MSmartDataCallback<Bundle> callback)
    {
        // Same result convention: a null error means success, and the data is in resultBundle.
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>()
        {
            // Set in doInBackground and read in onPostExecute.
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void... params)
            {
                //check user have this family in local
                final FamilyMember query = userFamilyDao.findByFamilyAndUser(familyID, getCurrentSsid());
                // No local membership for familyID means no decoding and no network call, only the
                // family-not-exist error.
                if (query != null)
                {
                    //step 0: decode device sn from active code
                    String activeCodeLowerCase = activeCode.toLowerCase();
                    // The first two characters of the lower-cased code are the hex device type,
                    // and the rest is ciphertext. For example, "AC3F..." becomes "ac3f...", giving
                    // hexDt "ac" and ciphertext "3f...". A code shorter than two characters makes
                    // substring throw here.
                    String hexDt = activeCodeLowerCase.substring(0, 2);
                    // The key is the first 16 characters of the MD5 of "0x", hexDt and a fixed
                    // suffix, so it depends only on the device type. The IV comes from SdkConfig,
                    // and the decrypted serial is upper-cased.
                    String sn = CryptoUtils.decryptAes(activeCodeLowerCase.substring(2), CryptoUtils.md5("0x" + hexDt + "_msmart").substring(0, 16), SdkConfig.getInstance().getDataIv()).toUpperCase();
                    // Looks up the type name under the same "0x"-prefixed type that is stored on
                    // the device.
                    DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType("0x" + hexDt);
                    // The name is always built from the serial, with an empty type name when no
                    // type-name row exists. Unlike the other overloads, there is no
                    // caller-supplied name to prefer.
                    String deviceName = DeviceIdUtils.buildDeviceSerial(deviceTypeName != null ? deviceTypeName.getDeviceTypeName() : "", sn, null);
                    DeviceInfo dbDevice = new DeviceInfo();
                    dbDevice.setDeviceSn(sn);
                    dbDevice.setDeviceName(deviceName);
                    // The type is stored as "0x" plus the lower-case hex pair from the code.
                    dbDevice.setType("0x" + hexDt);
                    // The subtype is stored as given, possibly null, until a model number
                    // overrides it.
                    dbDevice.setSubtype(deviceSubType);

                    //step 1: bind device in cloud
                    HttpTaskHelper bindResultTask = cloudDao.bindHomeDevice(familyID, dbDevice.getDeviceSn(), dbDevice.getDeviceName(), dbDevice.getType()
                            , dbDevice.getSubtype(), null, bindServerId, bindToken).execute(null);
                    // The bind sends the decoded serial together with bindServerId and bindToken.
                    // It runs synchronously, and only success continues.
                    if (bindResultTask.getResult().isSuccess())
                    {
                        SlkLogger.logInfo("Active device by SN success! ");

                        //step 2: request device info from cloud
                        String deviceId = ((BindDeviceResult) bindResultTask.getResult().getData()).id;
                        // Bind info is fetched, but its failure only affects the WAN flag.
                        HttpTaskHelper infoResultTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);

                        // Looked up by the decoded serial before the WAN fallback is chosen.
                        DeviceInfo deviceInfo = deviceDao.findBySn(dbDevice.getDeviceSn());
                        // Fallback WAN flag: the stored row's value, or a new DeviceInfo's
                        // default.
                        boolean wanOnline = deviceInfo == null ? dbDevice.isWanOnline() : deviceInfo.isWanOnline();
                        if (infoResultTask.getResult().isSuccess())
                        {
                            // A successful reply overrides the fallback; only "1" counts as
                            // online.
                            wanOnline = "1".equals(((DeviceBindInfoResult) infoResultTask.getResult().getData()).onlineStatus);
                        }
                        else
                        {
                            // Logged, and activation continues with the fallback.
                            SlkLogger.logWarn("Active device success,while request device bind info failed: " + infoResultTask.getResult().toString());
                        }
                        // dbDevice gets the new id for the cache and the Bundle.
                        dbDevice.setDeviceId(deviceId);
                        dbDevice.setWanOnline(wanOnline);
                        //step 3: save device to db
                        //prevent null modeNumber
                        if (!TextUtils.isEmpty(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber))
                        {
                            // A non-empty model number replaces the subtype taken from the caller.
                            dbDevice.setSubtype(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber);
                        }
                        // Insert for new serials; existing rows get only id, WAN flag, LAN flag
                        // and name, and keep their stored type and subtype.
                        if (null == deviceInfo)
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            deviceDao.insert(dbDevice);
                        }
                        else
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            deviceInfo.setDeviceId(deviceId);
                            deviceInfo.setWanOnline(wanOnline);
                            // The LAN flag is copied from dbDevice, which is never set here.
                            deviceInfo.setLanOnline(dbDevice.isLanOnline());
                            deviceInfo.setDeviceName(dbDevice.getDeviceName());
                            deviceDao.update(deviceInfo);
                        }

                        //step 4: record device relation in FamilyDevice table
                        FamilyDevice device = familyDeviceDao.findByDeviceSn(dbDevice.getDeviceSn());
                        // Relation keyed by serial; an existing one is reassigned to familyID and
                        // marked activated.
                        if (device == null)
                        {
                            device = new FamilyDevice();
                            device.setDeviceSN(dbDevice.getDeviceSn());
                            device.setFamilyID(familyID);
                            device.setActivated(true);
                            // New relation saved for this serial and family.
                            familyDeviceDao.saveDevice(device);
                        }
                        else
                        {
                            device.setFamilyID(familyID);
                            device.setActivated(true);
                            // Existing relation updated in place.
                            familyDeviceDao.updateDevice(device);
                        }

                        //step 5: save  in-memory data
                        DeviceInfo devInfo = DeviceManager.getInstance().getDeviceInfo(dbDevice.getDeviceSn());
                        // Cache add when uncached, otherwise an id-only refresh.
                        if (null == devInfo)
                        {
                            //step 4.1: cache device
                            DeviceManager.getInstance().addDevice(dbDevice);
                        }
                        else
                        {
                            DeviceManager.getInstance().updateDeviceId(dbDevice.getDeviceSn(), deviceId);
                        }

                        //step 6: notify caller
                        resultBundle = new Bundle();
                        // Same keys as the other family-scoped results.
                        resultBundle.putString("deviceName", dbDevice.getDeviceName());
                        resultBundle.putString("deviceID", dbDevice.getDeviceId());
                        resultBundle.putString("deviceType", dbDevice.getType());
                        resultBundle.putString("deviceSubType", dbDevice.getSubtype());
                        resultBundle.putString("deviceSSID", dbDevice.getSsid());
                        resultBundle.putString("deviceDes", dbDevice.getDeviceDescription());
                        resultBundle.putBoolean("isAdded", true);
                        // True after the relation update above.
                        resultBundle.putBoolean("isActivated", device.isActivated());
                        resultBundle.putBoolean("isOnline", dbDevice.isWanOnline() || dbDevice.isLanOnline());
                        resultBundle.putString("deviceSN", dbDevice.getDeviceSn());
                        // Equals the familyID argument.
                        resultBundle.putString("familyID", device.getFamilyID());
                    }
                    else
                    {
                        SlkLogger.logError("Active device by SN failed: " + bindResultTask.getResult().toString());
                        // Bind failure mapped and returned; nothing is written locally.
                        return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                    }
                }
                else
                {
                    SlkLogger.logWarn("Active device to family,but user have no such family in local");
                    // Returned before the active code is decoded.
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST, "Family not exist", null);
                }

                // Reached only after a successful bind.
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage msmartErrorMessage)
            {
                // Null error, so the Bundle is delivered.
                if (msmartErrorMessage == null)
                {
                    callback.onComplete(resultBundle);
                }
                else
                {
                    callback.onError(msmartErrorMessage);
                }
            }
        };

        // Runs on the base-class executor.
        task.executeOnExecutor(executor);
    }

    /**
     * Works like the family-scoped serial-number overload, except that the bind request is built
     * explicitly. This lets each requestExtra entry be added as an extra request parameter before
     * sending.
     */
    @Override
    public void activeDeviceBySN(final String deviceSN, final String familyID, final String deviceType, final String deviceSubType, final String deviceName, final Bundle requestExtra, final MSmartDataCallback<Bundle> callback)
    {
        // Same result convention: a null error means success, and the data is in resultBundle.
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>()
        {
            // Set in doInBackground and read in onPostExecute.
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void... params)
            {
                //check user have this family in local
                final FamilyMember query = userFamilyDao.findByFamilyAndUser(familyID, getCurrentSsid());
                // Missing local membership means no request is built or sent.
                if (query != null)
                {
                    DeviceInfo dbDevice = new DeviceInfo();
                    dbDevice.setDeviceSn(deviceSN);
                    // contains check: "AC" becomes "0xAC"; any type containing "0x" is kept as
                    // given.
                    dbDevice.setType(deviceType.contains("0x") ? deviceType : "0x" + deviceType);
                    String tempDeviceName = deviceName;
                    // The name fallback is built from the type name and serial, and only when the
                    // given name is null or empty.
                    if (TextUtils.isEmpty(tempDeviceName))
                    {
                        DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(dbDevice.getType());
                        if (null != deviceTypeName)
                        {
                            tempDeviceName = DeviceIdUtils.buildDeviceSerial(deviceTypeName.getDeviceTypeName(), deviceSN, null);
                        }
                    }
                    dbDevice.setDeviceName(tempDeviceName);
                    // The subtype is stored as given, possibly null.
                    dbDevice.setSubtype(deviceSubType);

                    // Builds the same bind request that bindHomeDevice sends, but without sending
                    // it yet, so extras can be added first.
                    ApiRequest request = cloudDao.createBindHomeDeviceRequest(familyID, deviceSN, tempDeviceName, dbDevice.getType(),
                            deviceSubType, null, null, null);
                    // A null requestExtra adds nothing. For each key, Bundle.getString returns
                    // null when the stored value is not a String, so such entries are added with a
                    // null value.
                    if (requestExtra != null)
                    {
                        for (String key : requestExtra.keySet())
                        {
                            // Extras are added after the standard bind parameters.
                            request.addParam(key, requestExtra.getString(key));
                        }
                    }

                    //step 1: bind device in cloud
                    JsonResponse responseParser = new JsonResponse<>(BindDeviceResult.class);

                    // The parser is typed to BindDeviceResult, so the later casts of getData()
                    // match this request's reply. The method string sends it as a POST.
                    ApiCall apiRequest = new ApiCall<>(request, responseParser, "POST");
                    // Synchronous execution, like the other cloud calls in these tasks.
                    HttpTaskHelper bindResultTask = apiRequest.execute(null);
                    // Only a successful bind continues.
                    if (bindResultTask.getResult().isSuccess())
                    {
                        SlkLogger.logInfo("Active device by SN success! ");

                        //step 2: request device info from cloud
                        String deviceId = ((BindDeviceResult) bindResultTask.getResult().getData()).id;
                        // A bind-info failure only affects the WAN flag on this path.
                        HttpTaskHelper infoResultTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);
                        DeviceInfo deviceInfo = deviceDao.findBySn(dbDevice.getDeviceSn());
                        // Fallback WAN flag from the stored row, or a new DeviceInfo's default.
                        boolean wanOnline = deviceInfo == null ? dbDevice.isWanOnline() : deviceInfo.isWanOnline();
                        if (infoResultTask.getResult().isSuccess())
                        {
                            // A successful reply overrides the fallback; only "1" counts as
                            // online.
                            wanOnline = "1".equals(((DeviceBindInfoResult) infoResultTask.getResult().getData()).onlineStatus);
                        }
                        else
                        {
                            // Logged, and activation continues.
                            SlkLogger.logWarn("Active device success,while request device bind info failed: " + infoResultTask.getResult().toString());
                        }

                        // The id is put on dbDevice for the cache and the Bundle.
                        dbDevice.setDeviceId(deviceId);
                        dbDevice.setWanOnline(wanOnline);
                        //step 3: save device to db
                        //prevent null modeNumber
                        if (!TextUtils.isEmpty(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber))
                        {
                            // A non-empty model number replaces the given subtype.
                            dbDevice.setSubtype(((BindDeviceResult) bindResultTask.getResult().getData()).modelNumber);
                        }
                        // Insert for a new serial; otherwise only id, WAN flag, LAN flag and name
                        // are overwritten.
                        if (null == deviceInfo)
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            deviceDao.insert(dbDevice);
                        }
                        else
                        {
                            SlkLogger.logInfo("Add device to db: " + deviceId);
                            deviceInfo.setDeviceId(deviceId);
                            deviceInfo.setWanOnline(wanOnline);
                            // The LAN flag is copied from dbDevice, which is never set here.
                            deviceInfo.setLanOnline(dbDevice.isLanOnline());
                            deviceInfo.setDeviceName(dbDevice.getDeviceName());
                            deviceDao.update(deviceInfo);
                        }

                        //step 4: record device relation in FamilyDevice table
                        FamilyDevice device = familyDeviceDao.findByDeviceSn(dbDevice.getDeviceSn());
                        // Relation keyed by serial, reassigned to familyID if it exists.
                        if (device == null)
                        {
                            device = new FamilyDevice();
                            device.setDeviceSN(dbDevice.getDeviceSn());
                            device.setFamilyID(familyID);
                            device.setActivated(true);
                            familyDeviceDao.saveDevice(device);
                        }
                        else
                        {
                            device.setFamilyID(familyID);
                            device.setActivated(true);
                            // Existing relation updated in place.
                            familyDeviceDao.updateDevice(device);
                        }

                        //step 5: save  in-memory data
                        DeviceInfo devInfo = DeviceManager.getInstance().getDeviceInfo(dbDevice.getDeviceSn());
                        // Cache add or id-only refresh.
                        if (null == devInfo)
                        {
                            //step 4.1: cache device
                            DeviceManager.getInstance().addDevice(dbDevice);
                        }
                        else
                        {
                            DeviceManager.getInstance().updateDeviceId(dbDevice.getDeviceSn(), deviceId);
                        }

                        //step 6: notify caller
                        resultBundle = new Bundle();
                        // Same Bundle keys as the other family-scoped overloads.
                        resultBundle.putString("deviceName", dbDevice.getDeviceName());
                        resultBundle.putString("deviceID", dbDevice.getDeviceId());
                        resultBundle.putString("deviceType", dbDevice.getType());
                        resultBundle.putString("deviceSubType", dbDevice.getSubtype());
                        resultBundle.putString("deviceSSID", dbDevice.getSsid());
                        resultBundle.putString("deviceDes", dbDevice.getDeviceDescription());
                        resultBundle.putBoolean("isAdded", true);
                        // True after the relation update.
                        resultBundle.putBoolean("isActivated", device.isActivated());
                        resultBundle.putBoolean("isOnline", dbDevice.isWanOnline() || dbDevice.isLanOnline());
                        resultBundle.putString("deviceSN", dbDevice.getDeviceSn());
                        // Equals the familyID argument.
                        resultBundle.putString("familyID", device.getFamilyID());
                    }
                    else
                    {
                        SlkLogger.logError("Active device by SN failed: " + bindResultTask.getResult().toString());
                        // Bind failure mapped and returned.
                        return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                    }
                }
                else
                {
                    SlkLogger.logWarn("Active device to family,but user have no such family in local");
                    // Returned before any request is built.
                    return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST, "Family not exist", null);
                }

                // Reached only through the bind-success branch.
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage msmartErrorMessage)
            {
                // Null error, so the Bundle is delivered.
                if (msmartErrorMessage == null)
                {
                    callback.onComplete(resultBundle);
                }
                else
                {
                    callback.onError(msmartErrorMessage);
                }
            }
        };

        // Runs on the base-class executor.
        task.executeOnExecutor(executor);
    }

    /**
     * Serial-number activation with no family and no membership check. The binding is recorded in
     * a UserDevice row for the current user, and a failed bind-info request only changes how the
     * WAN flag is chosen.
     */
    @Override
    public void activeDeviceBySN(final String deviceSN, final String deviceType, final String deviceSubType, final String deviceName, final Bundle requestExtra, final MSmartDataCallback<Bundle> callback)
    {
        // Same result convention: a null error means success, and the data is in resultBundle.
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>()
        {
            // Set in doInBackground and read in onPostExecute.
            public Bundle resultBundle;

            @Override
            public MSmartErrorMessage doInBackground(Void... params)
            {
                DeviceInfo dbDevice = new DeviceInfo();
                dbDevice.setDeviceSn(deviceSN);
                // contains check: "AC" becomes "0xAC"; types already containing "0x" are kept.
                dbDevice.setType(deviceType.contains("0x") ? deviceType : "0x" + deviceType);
                String tempDeviceName = deviceName;
                // The name fallback uses the type name plus serial; without a type-name row, the
                // given name is kept.
                if (TextUtils.isEmpty(tempDeviceName))
                {
                    DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(dbDevice.getType());
                    if (null != deviceTypeName)
                    {
                        tempDeviceName = DeviceIdUtils.buildDeviceSerial(deviceTypeName.getDeviceTypeName(), deviceSN, null);
                    }
                }
                dbDevice.setDeviceName(tempDeviceName);
                // The subtype is stored as given. Unlike the family overloads, this one never
                // applies the model number from the bind reply.
                dbDevice.setSubtype(deviceSubType);

                //step 1: bind device in cloud
                HttpTaskHelper bindResultTask = cloudDao.bindDevice(deviceSN, tempDeviceName, dbDevice.getType()
                        , deviceSubType, null).execute(null);
                // bindDevice takes no family id. It runs synchronously, and only success
                // continues.
                if (bindResultTask.getResult().isSuccess())
                {
                    SlkLogger.logInfo("Active device by SN success! ");

                    //step 2: request device info from cloud
                    String deviceId = ((BindDeviceResult) bindResultTask.getResult().getData()).id;
                    // Bind info is fetched, but its failure is not fatal here.
                    HttpTaskHelper infoResultTask = cloudDao.getDeviceBindInfo(deviceId).execute(null);

                    // Looked up by the deviceSN argument, which is the same serial already set on
                    // dbDevice.
                    DeviceInfo deviceInfo = deviceDao.findBySn(deviceSN);
                    // Fallback WAN flag from the stored row, or a new DeviceInfo's default.
                    boolean wanOnline = deviceInfo == null ? dbDevice.isWanOnline() : deviceInfo.isWanOnline();
                    if (infoResultTask.getResult().isSuccess())
                    {
                        // A successful reply overrides the fallback; only "1" counts as online.
                        wanOnline = "1".equals(((DeviceBindInfoResult) infoResultTask.getResult().getData()).onlineStatus);
                    }
                    else
                    {
                        // Logged, and activation continues.
                        SlkLogger.logWarn("Active device success,while request device bind info failed: " + infoResultTask.getResult().toString());
                    }
                    // The id goes onto dbDevice for the cache and the Bundle.
                    dbDevice.setDeviceId(deviceId);
                    dbDevice.setWanOnline(wanOnline);
                    //step 3: save device to db
                    if (deviceInfo == null)
                    {
                        // Logs the whole device object rather than just the id.
                        SlkLogger.logInfo("Add device to db: " + dbDevice.toString());
                        deviceDao.insert(dbDevice);
                    }
                    else
                    {

                        // The existing row gets the new id, WAN flag, LAN flag and name, and keeps
                        // its stored type and subtype.
                        deviceInfo.setDeviceId(deviceId);
                        deviceInfo.setWanOnline(wanOnline);
                        // The LAN flag is copied from dbDevice, which is never set here.
                        deviceInfo.setLanOnline(dbDevice.isLanOnline());
                        deviceInfo.setDeviceName(dbDevice.getDeviceName());
                        // Logs the updated row before it is saved.
                        SlkLogger.logInfo("Update device to db: " + deviceInfo.toString());
                        deviceDao.update(deviceInfo);
                    }

                    //step 4: record device relation in UserDevice table
                    UserDevice deviceUser = deviceUserDao.findByDeviceAndUser(dbDevice.getDeviceSn(), getCurrentSsid());
                    // The relation is keyed by serial and current user, and both branches leave it
                    // bound with role id "1003".
                    if (deviceUser == null)
                    {
                        deviceUser = new UserDevice();
                        deviceUser.setDeviceSN(dbDevice.getDeviceSn());
                        deviceUser.setUserID(getCurrentSsid());
                        deviceUser.setDeviceName(dbDevice.getDeviceName());
                        deviceUser.setBind(true);
                        // Same role id as the update branch.
                        deviceUser.setRoleID("1003");
                        deviceUserDao.insert(deviceUser);
                    }
                    else
                    {
                        // Sets the same user id that the lookup matched on.
                        deviceUser.setUserID(getCurrentSsid());
                        deviceUser.setDeviceName(dbDevice.getDeviceName());
                        deviceUser.setBind(true);
                        deviceUser.setRoleID("1003");
                        // Existing relation updated in place.
                        deviceUserDao.update(deviceUser);
                    }

                    //step 5: save  in-memory data
                    DeviceInfo devInfo = DeviceManager.getInstance().getDeviceInfo(dbDevice.getDeviceSn());
                    // Caches dbDevice when the serial is not cached yet.
                    if (null == devInfo)
                    {
                        //step 4.1: cache device
                        DeviceManager.getInstance().addDevice(dbDevice);
                    }
                    else
                    {
                        // Besides refreshing the id, this overload renames the cached object
                        // directly. The other overloads leave the cached name untouched.
                        DeviceManager.getInstance().updateDeviceId(dbDevice.getDeviceSn(), deviceId);
                        // Changes the cached DeviceInfo object itself, so anyone holding that
                        // instance sees the new name.
                        devInfo.setDeviceName(dbDevice.getDeviceName());
                    }

                    //step 6: notify caller
                    resultBundle = new Bundle();
                    // Same keys as the other family-less overload, with no familyID key.
                    resultBundle.putString("deviceName", dbDevice.getDeviceName());
                    resultBundle.putString("deviceID", dbDevice.getDeviceId());
                    resultBundle.putString("deviceType", dbDevice.getType());
                    resultBundle.putString("deviceSubType", dbDevice.getSubtype());
                    resultBundle.putString("deviceSSID", dbDevice.getSsid());
                    resultBundle.putString("deviceDes", dbDevice.getDeviceDescription());
                    resultBundle.putBoolean("isAdded", true);
                    // Read from the relation just marked bound, so it is true.
                    resultBundle.putBoolean("isActivated", deviceUser.isBind());
                    // Online if either flag on dbDevice is set.
                    resultBundle.putBoolean("isOnline", dbDevice.isWanOnline() || dbDevice.isLanOnline());
                    // No familyID is added, because no family is involved.
                    resultBundle.putString("deviceSN", dbDevice.getDeviceSn());
                }
                else
                {
                    SlkLogger.logError("Active device by SN failed: " + bindResultTask.getResult().toString());
                    // Bind failure mapped and returned; nothing is written locally.
                    return ErrorMessageMapper.toErrorMessage(bindResultTask.getResult());
                }

                // Reached only after the success branch.
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage msmartErrorMessage)
            {
                // Null error, so the Bundle is delivered.
                if (msmartErrorMessage == null)
                {
                    callback.onComplete(resultBundle);
                }
                else
                {
                    callback.onError(msmartErrorMessage);
                }
            }
        };

        // Runs on the base-class executor.
        task.executeOnExecutor(executor);
    }

    /**
     * Decode AES data with sessionKey.
     *
     * @param encodeData: String Data which want to decode by session key.
     * @return decoded value
     */
    @Override
    public String decodeByAESByDataKey(String encodeData)
    {
        // Uses the session key and data IV held by SdkConfig at call time. This is the same pair
        // the active-code overloads use to decrypt the serial from bind info.
        return CryptoUtils.decryptAes(encodeData, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());
    }

    /**
     * Encode AES data with sessionKey.
     *
     * @param data: String Data which want to encode by session key.
     * @return encoded value
     */
    @Override
    public String encodeByAESByDataKey(String data)
    {
        // Uses the same session key and IV pair as decodeByAESByDataKey, both read from SdkConfig
        // on each call.
        return CryptoUtils.encryptAes(data, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());
    }

    /**
     * Inner factory that chooses which base request kind each helper starts from. GET-style
     * helpers get session requests and the HTTP POST helper gets app requests.
     */
    public class ManagerRequestFactory extends com.branoro.iot.sdk.RequestFactory
    {
        /**
         * Despite the name, no HTTP method is set here. Both submitGetRequest and the non-HTTP
         * post helpers build through this method.
         */
        public ApiRequest newGetRequest(String url)
        {
            // Delegates to newSessionRequest with the given path.
            return newSessionRequest(url);
        }

        /**
         * Used only by submitHttpPostRequest in this class.
         */
        public ApiRequest newPostRequest(String url)
        {
            // Delegates to the base factory's newAppRequest with the given path.
            return super.newAppRequest(url);
        }
    }
}
