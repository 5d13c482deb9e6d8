/*
 * Implements the family (home group) operations of MSmartFamilyManager by pairing each cloud
 * request with the matching changes to local stores. Most methods run an AsyncTask on the shared
 * executor. Its doInBackground makes a blocking cloud call through HomeGroupApi, ApplianceApi or
 * AccountApi and, on success, writes to the family, user-family, family-device, device and user
 * DAOs and to DeviceManager's in-memory list; onPostExecute then reports a result or an error on
 * the main thread. getFamilyByID and getFamilyList read only local stores, while
 * inviteFamilyMember and joinFamily pass a WanCallback to the cloud request instead of using a
 * task. The current user id and default family id live in SdkConfig, and family results go out as
 * Bundles under a fixed set of string keys shared by several methods.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.iot.sdk.access.cloud.response.UserInfoResult;
import com.branoro.iot.sdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyBGResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.iot.sdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.iot.sdk.openapi.MSmartFamilyManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Keeps no per-call state of its own. Each operation's working data lives in its anonymous task,
 * and the only shared state is the static executor, the DAO references and the values held in
 * SdkConfig.
 */
public class FamilyManagerImpl implements MSmartFamilyManager {

    /**
     * Static, so tasks from every instance are queued on this one executor from ThreadPools. Each
     * task is started with executeOnExecutor and this executor, never with AsyncTask's default
     * one.
     */
    public static ExecutorService executor = ThreadPools.getSingleExecutor();
    /**
     * Cloud client for the home-group requests: create, delete, modify, member list, invites, join
     * requests, default family, search and background photo upload.
     */
    public HomeGroupApi cloudApi = new HomeGroupApi();
    /**
     * Used only to download a family's device list after an invitation is accepted.
     */
    public ApplianceApi familyDevApi = new ApplianceApi();
    /**
     * Used for the account search in joinFamilyResponse, which turns an account string into a user
     * id before the join reply is sent.
     */
    public AccountApi localStore = new AccountApi();
    /**
     * Each DAO reference is taken from the DatabaseManager singleton once, when the instance is
     * constructed. The methods reach them through the getters at the end of the class.
     */
    public DeviceDao deviceStore = DatabaseManager.getInstance().getDeviceDao();
    /**
     * Rows link a device serial number to a family id and carry an activated flag; deleteFamily,
     * quitFamily and inviteFamilyMemberResponse read and write them.
     */
    public FamilyDeviceDao memberStore = DatabaseManager.getInstance().getFamilyDeviceDao();
    /**
     * Rows link a user id to a family id with a role id and a default flag. A role id of "1001" is
     * what every method here reads as family owner, and joining members are given "1002".
     */
    public UserFamilyDao userFamilyStore = DatabaseManager.getInstance().getUserFamilyDao();
    /**
     * Family rows keyed by family id, holding number, name, description, address, coordinate,
     * create time and the owner-id field that carries the background picture URL.
     */
    public FamilyDao homeGroupStore = DatabaseManager.getInstance().getFamilyDao();
    /**
     * User rows, written here only by joinFamilyResponse when an accepted user is not yet stored.
     */
    public UserDao userStore = DatabaseManager.getInstance().getUserDao();

    /**
     * Creates the family in the cloud, then stores it locally with the current user as owner. The
     * local writes happen only after the cloud call succeeds, so a cloud failure leaves every
     * store untouched.
     */
    @Override
    public void createFamily(final String familyName, final String familyDescription, final String address, final String coordinate, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // Filled in doInBackground and read in onPostExecute. AsyncTask runs those two in
            // order, so the bundle is complete by the time the callback receives it.
            public Bundle result;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                // execute(null) is used as a blocking call that returns the response directly,
                // which is why it runs inside doInBackground and not on the caller's thread.
                WanResult<AddFamilyResult> response = cloudApi.addHomeGroup(familyName, familyDescription, address, coordinate).execute(null);
                if (response.getResponse().isSuccess()){
                    SlkLogger.logInfo("MSmartFamilyManager", "Create family success!");
                    // Only the id and number come from the cloud reply; name, description, address
                    // and coordinate are the caller's own arguments copied into the new row.
                    AddFamilyResult data = response.getResponse().getData();
                    FamilyInfo info = new FamilyInfo();
                    info.setFamilyId(data.id);
                    info.setFamilyNumber(data.number);
                    info.setFamilyName(familyName);
                    info.setFamilyDescription(familyDescription);
                    info.setFamilyAddress(address);
                    info.setFamilyCoordinate(coordinate);
                    getHomeGroupStore().insert(info);
                    // The relation ties the new family to the current user from SdkConfig; without
                    // it getFamilyList and getFamilyByID would not find the family for this user.
                    FamilyMember member = new FamilyMember();
                    member.setFamilyId(data.id);
                    member.setUserId(getUserId());
                    // Role "1001" is the value every reader in this class compares against for
                    // isFamilyOwner, so the creator shows as owner. The new family is not made
                    // default; setDefaultFamily does that.
                    member.setRoleId("1001");
                    member.setDefaultFamily(false);
                    getUserFamilyStore().insert(member);

                    // Same key set as getFamilyByID, getFamilyList, modifyFamilyInfo and
                    // setDefaultFamily, so a key renamed here must be renamed there too.
                    // isDefaultFamily and isFamilyOwner are fixed to false and true to match the
                    // relation just inserted.
                    result = new Bundle();
                    result.putString("familyID", info.getFamilyId());
                    result.putString("familyNumber", info.getFamilyNumber());
                    result.putString("familyName", info.getFamilyName());
                    result.putBoolean("isDefaultFamily", false);
                    result.putBoolean("isFamilyOwner", true);
                    result.putString("familyDescription", info.getFamilyDescription());
                    result.putString("familyAddress", info.getFamilyAddress());
                    // familyBG is read from the owner-id field, because uploadFamilyBGPhoto and
                    // inviteFamilyMemberResponse store the background picture URL there.
                    result.putString("familyBG", info.getFamilyOwnerId());
                    result.putString("familyCoordinate", info.getFamilyCoordinate());
                    result.putString("familyCreateTime", info.getFamilyCreateTime());
                    // A null error is the success signal for onPostExecute; the data itself
                    // travels in the result field, not in the task's return value.
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Create family  failed: " + response.getResponse().toString());
                    // ErrorMessageMapper turns the failed cloud response into the error object
                    // handed to the caller.
                    MSmartErrorMessage errorMessage =  ErrorMessageMapper.toErrorMessage(response.getResponse());
                    return errorMessage;
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                // Runs on the main thread. On failure a report is built from the error and queued
                // on LogUploader before the caller's onError runs, the same order every task in
                // this class follows.
                if (null == errorMessage) {
                    callback.onComplete(result);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Deletes the family in the cloud, then removes its local traces for the current user: the
     * user's relation, the family row, each family-device relation, the matching device rows and
     * DeviceManager's in-memory entries.
     */
    @Override
    public void deleteFamily(final String familyId, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<Void> response = cloudApi.deleteHomeGroup(familyId).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Request delete family success!");
                    //1. delete userFamilyRelation at local
                    FamilyMember entity = getUserFamilyStore().findByFamilyAndUser(familyId, getUserId());
                    // Each delete is guarded by a lookup, so a family that is already missing
                    // locally still ends in success; the cloud delete has gone through by then.
                    if (null != entity) {
                        getUserFamilyStore().deleteByFamilyAndUser(familyId, getUserId());
                    }
                    //2. delete family at local
                    FamilyInfo info = getHomeGroupStore().queryById(familyId);
                    if (null != info) {
                        getHomeGroupStore().delete(new FamilyInfo(familyId));
                    }
                    //3. delete family device relations and devices at local
                    List<FamilyDevice> devices = getMemberStore().findByFamilyId(familyId);
                    // Each device linked to the family is removed from three places in turn, all
                    // keyed by its serial number. The device row itself is deleted, whereas
                    // quitFamily only unlinks it.
                    for (FamilyDevice device : devices) {
                        //3.1 delete family device relation
                        getMemberStore().removeDevice(device);
                        //3.2 delete device
                        getDeviceStore().deleteBySn(device.getDeviceSN());
                        //3.3 delete device in device list in memory
                        DeviceManager.getInstance().removeDevice(device.getDeviceSN());
                    }
                    // Local cleanup has no failure result of its own, so success is reported once
                    // the cloud call has succeeded.
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Request delete family failed: " + response.getResponse().toString());
                    MSmartErrorMessage errorMessage =  ErrorMessageMapper.toErrorMessage(response.getResponse());
                    return errorMessage;
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(executor);
    }

    /**
     * Removes userId, which may be any member and not only the current user, from the family in
     * the cloud, then deletes that user's local relation row if one exists. Device relations and
     * the family row are left alone.
     */
    @Override
    public void deleteFamilyMember(final String userId, final String familyId, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                // The argument order swaps here: this method takes userId first, while
                // deleteMember takes familyId first.
                WanResult<Void> response = cloudApi.deleteMember(familyId,userId).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Delete family member success!");
                    FamilyMember member = getUserFamilyStore().findByFamilyAndUser(familyId, userId);
                    // A missing local relation is not an error; the cloud removal already
                    // succeeded, so the call still completes.
                    if (member != null) {
                        getUserFamilyStore().delete(member);
                    }
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Delete family member failed: " + response.getResponse());
                    MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(response.getResponse());
                    return errorMessage;
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Answers from local stores only, with no cloud request. The current user must have a relation
     * to the family and the family row must exist.
     */
    @Override
    public void getFamilyByID(final String familyId, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, Bundle>() {

            @Override
            public Bundle doInBackground(Void... params) {
                // Stays null when either lookup fails, and onPostExecute turns a null bundle into
                // ERROR_FAMILY_NOT_EXIST, so the caller cannot tell a missing relation from a
                // missing family row.
                Bundle result = null;
                FamilyMember member = getUserFamilyStore().findByFamilyAndUser(familyId, getUserId());
                if (member != null) {
                    FamilyInfo info =  getHomeGroupStore().queryById(familyId);
                    if (info != null) {
                        result = new Bundle();
                        result.putString("familyID", info.getFamilyId());
                        result.putString("familyNumber", info.getFamilyNumber());
                        result.putString("familyName", info.getFamilyName());
                        // Both flags come from the relation row, not from the family row, which is
                        // why the relation must be found first.
                        result.putBoolean("isDefaultFamily", member.isDefaultFamily());
                        // True only for role "1001"; a member stored with "1002" reads as a
                        // non-owner.
                        result.putBoolean("isFamilyOwner", "1001".equals(member.getRoleId()));
                        result.putString("familyDescription", info.getFamilyDescription());
                        result.putString("familyAddress", info.getFamilyAddress());
                        result.putString("familyBG", info.getFamilyOwnerId());
                        result.putString("familyCoordinate", info.getFamilyCoordinate());
                        result.putString("familyCreateTime", info.getFamilyCreateTime());
                    } else {
                        // A missing family row is logged as an error here, while a missing
                        // relation below is logged only as a warning.
                        SlkLogger.logError("Family not exist in local!");
                    }
                } else {
                    SlkLogger.logWarn("Family not exist in local!");
                }

                return result;
            }

            @Override
            public void onPostExecute(Bundle resultBundle) {
                if (null != resultBundle) {
                    callback.onComplete(resultBundle);
                } else {
                    // This error is built locally rather than mapped from a cloud response, since
                    // no request was made.
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                            MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,
                            "Family not exist in local with the ID!",
                            null
                            );
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Builds the current user's family list from local stores only, one bundle per relation whose
     * family row exists. No cloud refresh happens here, so the list reflects whatever earlier
     * calls have stored.
     */
    @Override
    public void getFamilyList(final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // Collected in doInBackground and handed to onComplete as is; with no relations for
            // the user the caller gets an empty list, not an error.
            public List<Bundle> bundleList = new ArrayList<>();

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                List<FamilyMember> userFamilyList = getUserFamilyStore().findByUser(getUserId());
                for (FamilyMember member : userFamilyList) {
                    FamilyInfo homeGroup = getHomeGroupStore().queryById(member.getFamilyId());
                    // A relation with no family row is logged and skipped, so the list can be
                    // shorter than the relation count. Example: relations for families A, B and C
                    // with only A and C stored yield two bundles.
                    if (null != homeGroup) {
                        Bundle bundle = new Bundle();
                        bundle.putString("familyID", homeGroup.getFamilyId());
                        bundle.putString("familyNumber", homeGroup.getFamilyNumber());
                        bundle.putString("familyName", homeGroup.getFamilyName());
                        bundle.putBoolean("isDefaultFamily", member.isDefaultFamily());
                        // Owner and default flags are per user, so they come from the relation row
                        // while every other value comes from the family row.
                        bundle.putBoolean("isFamilyOwner", "1001".equals(member.getRoleId()));
                        bundle.putString("familyDescription", homeGroup.getFamilyDescription());
                        bundle.putString("familyAddress", homeGroup.getFamilyAddress());
                        bundle.putString("familyBG", homeGroup.getFamilyOwnerId());
                        bundle.putString("familyCoordinate", homeGroup.getFamilyCoordinate());
                        bundle.putString("familyCreateTime", homeGroup.getFamilyCreateTime());
                        bundleList.add(bundle);
                    } else {
                        SlkLogger.logWarn("Family not exist in local,but found it int user family list!");
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete(bundleList);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Fetches the member list from the cloud on every call and stores nothing locally. Each member
     * becomes one bundle of user fields plus an owner flag.
     */
    @Override
    public void getFamilyMemberList(final String familyId, final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public List<Bundle> bundleList = new ArrayList<>();

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<FamilyMemberListResult> response = cloudApi.getMemberList(familyId).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Request family members success!");
                    FamilyMemberListResult result = response.getResponse().getData();
                    // A null or empty list from the cloud still counts as success and gives the
                    // caller an empty list; null entries inside the list are skipped.
                    if (null != result.list && !result.list.isEmpty()){
                        for (FamilyMemberListResult.FamilyMember member : result.list) {
                            if (null == member) {
                                continue;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("userID", member.userId);
                            bundle.putString("userEmail", member.email);
                            bundle.putString("userMobile", member.mobile);
                            bundle.putString("userNickName", member.nickname);
                            bundle.putString("profilePicUrl", member.profilePicUrl);
                            // Owner is decided by the same "1001" role rule used for local
                            // relations.
                            bundle.putBoolean("isFamilyOwner", "1001".equals(member.roleId));
                            bundleList.add(bundle);
                        }
                    }
                    return null;
                } else {
                    SlkLogger.logError("Request family members failed: " + response.getResponse().toString());
                    MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(response.getResponse());
                    return errorMessage;
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete(bundleList);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sends the invitation through a WanCallback instead of an AsyncTask, so the outcome arrives
     * on whatever thread the cloud client uses. Nothing is stored locally; the relation is written
     * only when the invited user accepts through inviteFamilyMemberResponse.
     */
    @Override
    public void inviteFamilyMember(final String familyID, String account, final MSmartCallback callback) {
        cloudApi.addMember(familyID, account).execute(new WanCallback<Void>() {

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logInfo("MSmartFamilyManager", "Request invite family member success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> response) {
                // The failure path logs, queues a report and calls onError, matching the order
                // used by the tasks.
                SlkLogger.logError("MSmartFamilyManager", "Request invite family member failed: " + response.toString());
                MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(response);
                ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                LogUploader.getInstance().enqueue(report);
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Answers an invitation for the current user. On decline only the cloud is told; on accept it
     * also writes the membership, fetches the family row if missing and syncs the family's devices
     * into the local stores and DeviceManager.
     */
    @Override
    public void inviteFamilyMemberResponse(final String familyID, final boolean isAccept, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<Void> response = cloudApi.respondAddMember(familyID,isAccept).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Response invite family member success!");
                    // Only the cloud reply to the response itself can fail this call. Everything
                    // in the accept branch logs warnings on trouble but still ends in success.
                    if (isAccept) {
                        //1. create userFamilyRelation
                        FamilyMember member = getUserFamilyStore().findByFamilyAndUser(familyID, getUserId());
                        // An existing relation is overwritten with role "1002" and no default
                        // flag, so any role it held before is replaced and the user reads as a
                        // non-owner afterwards.
                        if (member == null) {
                            member = new FamilyMember();
                            member.setFamilyId(familyID);
                            member.setUserId(getUserId());
                            member.setDefaultFamily(false);
                            member.setRoleId("1002");
                            getUserFamilyStore().insert(member);
                        } else {
                            member.setDefaultFamily(false);
                            member.setRoleId("1002");
                            getUserFamilyStore().update(member);
                        }
                        //2. download family device list from cloud
                        WanResult<FamilyDevListResult> getFamilyDevListResponse = familyDevApi.getFamilyDeviceList(familyID).execute(null);
                        //3. save family info to local if not exist yet
                        FamilyInfo info = getHomeGroupStore().queryById(familyID);
                        // The family row is fetched from the cloud only when it is not stored yet;
                        // an existing row is kept as it is and not refreshed.
                        if (info == null) {
                            WanResult<SearchFamilyResult> searchResult = cloudApi.searchHomeGroup(familyID).execute(null);
                            if (searchResult.getResponse().isSuccess()) {
                                SlkLogger.logInfo("MSmartFamilyManager", "Search home info success!");
                                SearchFamilyResult searchFamilyResult = searchResult.getResponse().getData();
                                info = new FamilyInfo();
                                info.setFamilyId(searchFamilyResult.homegroup.id);
                                info.setFamilyNumber(searchFamilyResult.homegroup.number);
                                info.setFamilyName(searchFamilyResult.homegroup.name);
                                info.setFamilyDescription(searchFamilyResult.homegroup.des);
                                info.setFamilyAddress(searchFamilyResult.homegroup.address);
                                // The picture URL from the search goes into the owner-id field,
                                // which the bundles in this class read back as familyBG.
                                info.setFamilyOwnerId(searchFamilyResult.homegroup.profilePicUrl);
                                info.setFamilyCoordinate(searchFamilyResult.homegroup.coordinate);
                                info.setFamilyCreateTime(searchFamilyResult.homegroup.createTime);
                                getHomeGroupStore().insert(info);
                            } else {
                                SlkLogger.logWarn("MSmartFamilyManager", "Search home info failed:" + searchResult.getResponse().toString());
                            }
                        }
                        //4. parse family device list

                        if (getFamilyDevListResponse.getResponse().isSuccess()) {
                            // The device list was requested before the family-info step but is
                            // only checked here, so a failed list download leaves the membership
                            // and family row in place and just logs a warning.
                            SlkLogger.logInfo("MSmartFamilyManager", "Request family deviceList success!");
                            FamilyDevListResult familyDevListResult = getFamilyDevListResponse.getResponse().getData();
                            List<FamilyDevListResult.Device> remotedevices = familyDevListResult.list;
                            // A null or empty list means no device, relation or DeviceManager
                            // changes at all.
                            if (null != remotedevices && !remotedevices.isEmpty()){
                                String sn;
                                DeviceInfo device;
                                // For each remote device the local device row is created or
                                // refreshed, its family relation is created or moved, and the
                                // DeviceInfo is added to DeviceManager whether it was new or
                                // already stored.
                                for (FamilyDevListResult.Device remoteDev: remotedevices){
                                    //1. check and add device in local
                                    // the serial number comes encrypted from the cloud
                                    sn = CryptoUtils.decryptAes(remoteDev.sn, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());
                                    // The decrypted serial number, produced with the session key
                                    // and data IV from SdkConfig, keys every device and relation
                                    // lookup in this loop, so both values must be set before an
                                    // invitation is accepted.
                                    device = getDeviceStore().findBySn(sn);
                                    // A new device row starts LAN-offline with an empty SSID. WAN
                                    // online is true only when onlineStatus is "1"; for example
                                    // "0" gives false.
                                    if (null == device) {
                                        //local devices store not exist this device
                                        device = new DeviceInfo();
                                        device.setDeviceId(remoteDev.id);
                                        device.setDeviceSn(sn);
                                        device.setWanOnline("1".equals(remoteDev.onlineStatus));
                                        device.setType(remoteDev.type);
                                        device.setSubtype(remoteDev.modelNumber);
                                        device.setDeviceName(remoteDev.name);
                                        device.setDeviceDescription(remoteDev.des);
                                        device.setSsid("");
                                        device.setModelName(remoteDev.modelName);
                                        device.setLanOnline(false);
                                        getDeviceStore().insert(device);
                                    } else {
                                        // For a device already stored only WAN online status and
                                        // device id are refreshed; its name, type and model stay
                                        // as they were.
                                        device.setWanOnline("1".equals(remoteDev.onlineStatus));
                                        device.setDeviceId(remoteDev.id);
                                        getDeviceStore().update(device);
                                    }

                                    //2. check and add  family device relation
                                    FamilyDevice member2 = getMemberStore().findByDeviceSn(sn);
                                    // The relation is looked up by serial number alone, so a
                                    // device already linked to another family is moved to this
                                    // family rather than given a second relation. Activated is
                                    // true only for activeStatus "1".
                                    if (null == member2) {
                                        member2 = new FamilyDevice();
                                        member2.setFamilyID(familyID);
                                        member2.setActivated("1".equals(remoteDev.activeStatus));
                                        member2.setDeviceSN(sn);
                                        getMemberStore().saveDevice(member2);
                                    } else {
                                        member2.setFamilyID(familyID);
                                        member2.setActivated("1".equals(remoteDev.activeStatus));
                                        getMemberStore().updateDevice(member2);
                                    }
                                    //3. check and add device to memory device list
                                    DeviceManager.getInstance().addDevice(device);
                                }
                            }
                        } else {
                            SlkLogger.logWarn("MSmartFamilyManager", "Request family deviceList failed: " + getFamilyDevListResponse.getResponse().toString());
                        }
                    }
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Response invite family member failed: " + response.getResponse().toString());
                    // Reached only when the cloud rejects the response; no local change has been
                    // made on this path.
                    return ErrorMessageMapper.toErrorMessage(response.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sends the current user's request to join a family through a WanCallback. Nothing is stored
     * locally, and unlike the other failure paths no error report is queued before onError.
     */
    @Override
    public void joinFamily(final String familyID, final MSmartCallback callback) {
        cloudApi.sendJoinRequest(familyID).execute(new WanCallback<Void>() {
            @Override
            public void onFailure(ApiResponse<Void> response) {
                SlkLogger.logDebug("Request join family failed: " + response.toString());
                MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(response);
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                SlkLogger.logDebug("Request join family success!");
                callback.onComplete();
            }
        });
    }

    /**
     * Answers another user's request to join. The account string is first resolved to a user id by
     * a cloud search, then that id is accepted or rejected; on accept that user's relation and
     * user row are added locally if absent.
     */
    @Override
    public void joinFamilyResponse(final boolean isAccept, final String familyID, final String account, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                // Both cloud calls must succeed. A failed account search returns its own mapped
                // error before any join reply is sent.
                WanResult<UserInfoResult> searchAccountresponse = localStore.searchAccount(account).execute(null);
                if (searchAccountresponse.getResponse().isSuccess()) {
                    SlkLogger.logDebug("Request get user account success!");
                    UserInfoResult userInfoResult = searchAccountresponse.getResponse().getData();
                    String userId = userInfoResult.id;
                    WanResult<Void> response = cloudApi.respondJoinRequest(familyID,userId,isAccept).execute(null);
                    if (response.getResponse().isSuccess()) {
                        SlkLogger.logDebug("Response join family request success!");
                        if (isAccept) {
                            // 1. check family exist in local
                            FamilyInfo familyInfo = getHomeGroupStore().queryById(familyID);
                            // A missing family row is only logged; the relation below is still
                            // written.
                            if (familyInfo == null) {
                                SlkLogger.logDebug("Response user join family,but family not exist in local!");
                            }
                            // 2. add family user relation to local
                            FamilyMember relation =  getUserFamilyStore().findByFamilyAndUser(familyID, userId);
                            // Keyed by the requesting user's id, not the current user's. An
                            // existing relation is kept unchanged, whereas
                            // inviteFamilyMemberResponse overwrites one.
                            if (relation == null) {
                                relation = new FamilyMember();
                                relation.setUserId(userId);
                                relation.setFamilyId(familyID);
                                relation.setDefaultFamily(false);
                                relation.setRoleId("1002");
                                getUserFamilyStore().insert(relation);
                            }
                            // 3. whether user store has the user
                            UserInfo userInfo = getUserStore().findById(userId);
                            // Only an unknown user is inserted; a stored user row is not refreshed
                            // from the search reply.
                            if (userInfo == null) {
                                userInfo = new UserInfo();
                                // Reads the account-search reply again, so the stored user row
                                // matches the id used for the join reply. Signature is stored as
                                // the user name and the picture URL as extra info.
                                UserInfoResult userInfoResult3 = searchAccountresponse.getResponse().getData();
                                userInfo.setUserId(userInfoResult3.id);
                                userInfo.setMobile(userInfoResult3.mobile);
                                userInfo.setEmail(userInfoResult3.email);
                                userInfo.setAddress(userInfoResult3.address);
                                userInfo.setAge(userInfoResult3.age);
                                userInfo.setNickName(userInfoResult3.nickname);
                                userInfo.setSex(userInfoResult3.sex);
                                userInfo.setTelephone(userInfoResult3.phone);
                                userInfo.setUserName(userInfoResult3.signature);
                                userInfo.setExtraInfo(userInfoResult3.profilePicUrl);
                                getUserStore().insert(userInfo);
                            }
                        }
                        return null;
                    } else {
                        SlkLogger.logDebug("Response join family request failed: " + response.getResponse().toString());
                        return ErrorMessageMapper.toErrorMessage(response.getResponse());
                    }
                } else {
                    SlkLogger.logDebug("Request get user account failed: " + searchAccountresponse.getResponse().toString());
                    return ErrorMessageMapper.toErrorMessage(searchAccountresponse.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Renames and redescribes a family in the cloud, then updates the local row and returns the
     * full family bundle. Address and coordinate are not changed by this call.
     */
    @Override
    public void modifyFamilyInfo(final String familyId, final String familyName, final String familyDescription, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle result = null;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<Void> response = cloudApi.modifyHomeGroup(familyId,familyName,familyDescription).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Request modify family success!");
                    FamilyMember relation = getUserFamilyStore().findByFamilyAndUser(familyId,getUserId());
                    FamilyInfo homeGroup = getHomeGroupStore().queryById(familyId); //get home group
                    // Both the family row and the current user's relation must exist locally. If
                    // either is missing the call ends with ERROR_FAMILY_NOT_EXIST even though the
                    // cloud change has already been applied.
                    if (null != homeGroup && null != relation){
                        homeGroup.setFamilyName(familyName);
                        homeGroup.setFamilyDescription(familyDescription);
                        getHomeGroupStore().update(homeGroup);
                    } else {
                        SlkLogger.logError("Request modify family,but family not exist in local!");
                        return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,
                                "Modify family while the family not exist in local !",null);
                    }
                    // Built from the updated row, so name and description carry the new values;
                    // the default and owner flags come from the relation.
                    result = new Bundle();
                    result.putString("familyID", homeGroup.getFamilyId());
                    result.putString("familyNumber", homeGroup.getFamilyNumber());
                    result.putString("familyName", homeGroup.getFamilyName());
                    result.putBoolean("isDefaultFamily", relation.isDefaultFamily());
                    result.putBoolean("isFamilyOwner", "1001".equals(relation.getRoleId()));
                    result.putString("familyDescription", homeGroup.getFamilyDescription());
                    result.putString("familyAddress", homeGroup.getFamilyAddress());
                    result.putString("familyBG", homeGroup.getFamilyOwnerId());
                    result.putString("familyCoordinate", homeGroup.getFamilyCoordinate());
                    result.putString("familyCreateTime", homeGroup.getFamilyCreateTime());
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Request modify family failed: " + response.getResponse().toString());
                    return ErrorMessageMapper.toErrorMessage(response.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete(result);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * The current user leaves the family: after the cloud call, their relation, the family's
     * device relations and the DeviceManager entries are removed. The family row and device rows
     * stay in their stores, unlike in deleteFamily.
     */
    @Override
    public void quitFamily(final String familyId, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<Void> response = cloudApi.quitHomeGroup(familyId).execute(null);
                // The relation below is deleted without a prior lookup, unlike in deleteFamily.
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Request quite family success!");
                    //1. delete userFamilyRelation at local
                    getUserFamilyStore().deleteByFamilyAndUser(familyId, getUserId());
                    //2. delete family device relations at local
                    List<FamilyDevice> devices = getMemberStore().findByFamilyId(familyId);
                    // Every device relation of the family goes, along with the matching in-memory
                    // device, keyed by serial number.
                    for (FamilyDevice device : devices) {
                        //2.1 delete family device relation
                        getMemberStore().removeDevice(device);
                        //2.2 delete device in device list in memory
                        DeviceManager.getInstance().removeDevice(device.getDeviceSN());
                    }
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Request quit family failed: " + response.getResponse().toString());
                    return ErrorMessageMapper.toErrorMessage(response.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete();
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Looks the family up in the cloud only and writes nothing locally. Its bundle lacks
     * isDefaultFamily and isFamilyOwner, which depend on a local relation, and adds the creator's
     * email, mobile and nickname.
     */
    @Override
    public void searchFamilyByFamilyId(final String familyId, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle result = null;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<SearchFamilyResult> response = cloudApi.searchHomeGroup(familyId).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Search family by ID success!");
                    SearchFamilyResult result2 = response.getResponse().getData();
                    result = new Bundle();
                    result.putString("familyID", result2.homegroup.id);
                    result.putString("familyNumber", result2.homegroup.number);
                    result.putString("familyName", result2.homegroup.name);
                    result.putString("familyDescription", result2.homegroup.des);
                    result.putString("familyAddress", result2.homegroup.address);
                    // familyBG is taken straight from the cloud picture URL here, the same value
                    // other methods store in the owner-id field.
                    result.putString("familyBG", result2.homegroup.profilePicUrl);
                    result.putString("familyCoordinate", result2.homegroup.coordinate);
                    result.putString("familyCreateTime", result2.homegroup.createTime);
                    result.putString("familyOwnerEmail", result2.homegroup.creatorEmail);
                    result.putString("familyOwnerMobile", result2.homegroup.creatorMobile);
                    result.putString("familyOwnerNickName", result2.homegroup.creatorNickname);
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Search family by ID failed: " + response.getResponse().toString());
                    return ErrorMessageMapper.toErrorMessage(response.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete(result);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Makes a family the current user's default in the cloud, then brings SdkConfig and the
     * relation flags in line and returns the family bundle.
     */
    @Override
    public void setDefaultFamily(final String familyId, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle result;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<Void> response = cloudApi.setDefaultHomeGroup(familyId).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logInfo("MSmartFamilyManager", "Request set default family success!");
                    FamilyMember oldDefaultRelation, newDefaultRelation;
                    // The previous default is read before anything changes, since it is needed
                    // later to clear the old relation's flag.
                    String oldDefaultId = getDefaultFamilyId();
                    newDefaultRelation = getUserFamilyStore().findByFamilyAndUser(familyId,getUserId());
                    // When the family is already the default, nothing is updated and the
                    // relation found above is used for the result.
                    if (!familyId.equals(oldDefaultId)) {
                        // Example: default A, new B: SdkConfig is set to B, B's relation gets the
                        // flag and A's loses it. familyId must be non-null because equals is
                        // called on it.
                        setDefaultFamilyId(familyId);
                        // Reads the same relation looked up just above; its flag is then set and
                        // saved.
                        newDefaultRelation = getUserFamilyStore().findByFamilyAndUser(familyId,getUserId());
                        if (newDefaultRelation != null) {
                            newDefaultRelation.setDefaultFamily(true);
                            getUserFamilyStore().update(newDefaultRelation);
                        }
                        // When nothing is found for the old id, for instance when no default was
                        // stored before, no flag is cleared.
                        oldDefaultRelation = getUserFamilyStore().findByFamilyAndUser(oldDefaultId,getUserId());
                        if (oldDefaultRelation != null) {
                            oldDefaultRelation.setDefaultFamily(false);
                            getUserFamilyStore().update(oldDefaultRelation);
                        }
                    }
                    // If the family row or relation is missing the call fails, although by this
                    // point SdkConfig and the relation flags may already name the new family.
                    FamilyInfo familyInfo = getHomeGroupStore().queryById(familyId);
                    if (null != familyInfo && newDefaultRelation != null){
                        result = new Bundle();
                        result.putString("familyID", familyInfo.getFamilyId());
                        result.putString("familyNumber", familyInfo.getFamilyNumber());
                        result.putString("familyName", familyInfo.getFamilyName());
                        // Always true, since this family has just been made the default.
                        result.putBoolean("isDefaultFamily", true);
                        result.putBoolean("isFamilyOwner", "1001".equals(newDefaultRelation.getRoleId()));
                        result.putString("familyDescription", familyInfo.getFamilyDescription());
                        result.putString("familyAddress", familyInfo.getFamilyAddress());
                        result.putString("familyBG", familyInfo.getFamilyOwnerId());
                        result.putString("familyCoordinate", familyInfo.getFamilyCoordinate());
                        result.putString("familyCreateTime", familyInfo.getFamilyCreateTime());
                    } else {
                        SlkLogger.logWarn("Family not exist in local!");
                        return new MSmartErrorMessage(MSmartErrorCode.ERROR_FAMILY_NOT_EXIST,
                                "Set family default while the family not exist in local!",null);
                    }
                    return null;
                } else {
                    SlkLogger.logError("MSmartFamilyManager", "Request set default family failed: " + response.getResponse().toString());
                    return ErrorMessageMapper.toErrorMessage(response.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete(result);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Uploads a picture file for the family and returns its URL under familyBG.
     */
    @Override
    public void uploadFamilyBGPhoto(final String filePath, final String familyID, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle result;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                WanResult<FamilyBGResult> response = cloudApi.uploadProfilePic(filePath, familyID).execute(null);
                if (response.getResponse().isSuccess()) {
                    SlkLogger.logVerbose("Request upload family bg photo success!");
                    FamilyInfo familyInfo = getHomeGroupStore().queryById(familyID);
                    // A family not stored locally is not an error: the upload still succeeds and
                    // only the returned bundle carries the URL.
                    if (null != familyInfo){
                        // The URL is kept in the owner-id field, which is where every family
                        // bundle in this class reads familyBG from.
                        familyInfo.setFamilyOwnerId(response.getResponse().getData().profilePicUrl);
                        getHomeGroupStore().update(familyInfo);
                    }
                    result = new Bundle();
                    result.putString("familyBG", response.getResponse().getData().profilePicUrl);
                    return null;
                } else {
                    SlkLogger.logVerbose("Request upload family bg photo failed: " + response.getResponse().toString());
                    return ErrorMessageMapper.toErrorMessage(response.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (null == errorMessage) {
                    callback.onComplete(result);
                } else {
                    ErrorReport report = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(report);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Every task reads its stores through these getters rather than the fields directly.
     */
    public FamilyDao getHomeGroupStore() {
        return homeGroupStore;
    }

    public UserFamilyDao getUserFamilyStore() {
        return userFamilyStore;
    }

    public FamilyDeviceDao getMemberStore() {
        return memberStore;
    }

    public DeviceDao getDeviceStore() {
        return deviceStore;
    }

    public UserDao getUserStore() {
        return userStore;
    }

    /**
     * The current user id is taken from SdkConfig's user id. Every relation lookup in
     * this class is keyed by it.
     */
    public final String getUserId() {
        return SdkConfig.getInstance().getUserId();
    }

    /**
     * The default family id in SdkConfig is kept apart from the per-relation default flags;
     * setDefaultFamily updates both together.
     */
    public final String getDefaultFamilyId() {
        return SdkConfig.getInstance().getDefaultFamilyId();
    }

    /**
     * Called only from setDefaultFamily in this class.
     */
    public final void setDefaultFamilyId(String familyID) {
        SdkConfig.getInstance().setDefaultFamilyId(familyID);
    }

}
