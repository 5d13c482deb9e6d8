/*
 * Builds cloud requests for appliance operations: binding, device and type lists, sharing,
 * renaming and deleting, firmware and OTA checks, protocol script lookup and relayed data
 * transmission. Each createXRequest method gets an ApiRequest for an endpoint path from the
 * inherited createRequest and puts its named parameters. The matching wrapper then pairs that
 * request with a JsonResponse parser for its result class and returns an ApiCall marked "POST".
 * Some wrappers put extra parameters after calling a create method, so the create methods are
 * shared building blocks. Serial numbers and relayed data are AES-encrypted with the key and IV
 * from SessionKeys when the request is built, so those must already be set by then.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.AppToBaseDataTransmitResult;
import com.branoro.iot.sdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.iot.sdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.iot.sdk.access.cloud.response.CheckOTAStateResult;
import com.branoro.iot.sdk.access.cloud.response.DevProtocolLuaGetResult;
import com.branoro.iot.sdk.access.cloud.response.DevTokenListResult;
import com.branoro.iot.sdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.iot.sdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.iot.sdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.iot.sdk.access.cloud.response.UserDeviceListResult;
import com.branoro.iot.sdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.iot.sdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.iot.sdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.iot.sdk.access.cloud.response.user.DeviceShareUserListResult;

import java.util.List;

public class ApplianceApi extends RequestFactory implements ApiPaths.ApplianceApiPaths {
    /**
     * The whole request is built by createBindHomeDeviceRequest before the ApiCall exists; callers
     * that need to add fields can call that create method and wrap the result themselves, as
     * bindHomeDeviceWithLocation does.
     */
    public ApiCall<BindDeviceResult> bindHomeDevice(String homegroupId, String sn, String applianceName, String applianceType, String modelNumber, String tsn, String verificationCodeKey, String verificationCode) {
        ApiRequest request = createBindHomeDeviceRequest(homegroupId, sn, applianceName, applianceType, modelNumber, tsn, verificationCodeKey, verificationCode);
        ResponseParser parser = new JsonResponse<>(BindDeviceResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createBindHomeDeviceRequest(String homegroupId, String sn, String applianceName, String applianceType, String modelNumber, String tsn, String verificationCodeKey, String verificationCode) {
        ApiRequest request = createRequest("appliance/home/bind");
        // The serial number is put under "referSn" only as AES ciphertext made with the current
        // SessionKeys key and IV. The other arguments are put as given, and
        // bindHomeDeviceWithLocation passes null for verificationCodeKey.
        request.put("referSn", CryptoUtils.encryptAes(sn, SessionKeys.getKey(), SessionKeys.getIv()));
        request.put("homegroupId", homegroupId);
        request.put("applianceName", applianceName);
        request.put("applianceType", applianceType);
        request.put("modelNumber", modelNumber);
        request.put("tsn", tsn);
        request.put("verificationCode", verificationCode);
        request.put("verificationCodeKey", verificationCodeKey);
        return request;
    }

    public ApiCall<Device2GBindResult> bind2GDevice(String sn, String homegroupId) {
        ApiRequest request = create2GBindRequest(sn, homegroupId);
        ResponseParser parser = new JsonResponse<>(Device2GBindResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest create2GBindRequest(String sn, String homegroupId) {
        ApiRequest request = createRequest("appliance/2g/bind");
        // This 2G endpoint takes the same encrypted serial number, but under the key "applianceSn"
        // rather than "referSn".
        request.put("applianceSn", CryptoUtils.encryptAes(sn, SessionKeys.getKey(), SessionKeys.getIv()));
        request.put("homegroupId", homegroupId);
        return request;
    }

    public ApiCall<AllFamilyDevListResult> getAllFamilyDeviceList() {
        ApiRequest request = createAllFamilyDeviceListRequest();
        ResponseParser parser = new JsonResponse<>(AllFamilyDevListResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createAllFamilyDeviceListRequest() {
        // No parameters are put; the path is a constant from the implemented ApplianceApiPaths
        // interface.
        return createRequest(ApiPaths.ApplianceApiPaths.homeApplianceListPath);
    }

    public ApiCall<UserDeviceListResult> getUserDeviceList() {
        ApiRequest request = createUserDeviceListRequest();
        ResponseParser parser = new JsonResponse<>(UserDeviceListResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createUserDeviceListRequest() {
        return createRequest(ApiPaths.ApplianceApiPaths.userListPath);
    }

    public ApiCall<DeviceBindInfoResult> getDeviceBindInfo(String applianceId) {
        ApiRequest request = createDeviceBindInfoRequest(applianceId);
        ResponseParser parser = new JsonResponse<>(DeviceBindInfoResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createDeviceBindInfoRequest(String applianceId) {
        ApiRequest request = createRequest(ApiPaths.ApplianceApiPaths.bindInfoPath);
        request.put("applianceId", applianceId);
        return request;
    }

    public ApiCall<DeviceTransparentResult> sendTransparent(String order, String applianceId) {
        ApiRequest request = createTransparentRequest(order, applianceId);
        ResponseParser parser = new JsonResponse<>(DeviceTransparentResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createTransparentRequest(String order, String applianceId) {
        ApiRequest request = createRequest(ApiPaths.ApplianceApiPaths.transparentSendPath);
        request.put("applianceId", applianceId);
        // funId is fixed, so the caller chooses only the order string and the target appliance.
        request.put("funId", "0008");
        request.put("order", order);
        return request;
    }

    public ApiCall<DevTokenListResult> getDeviceTokens(String udpId) {
        ApiRequest request = createGetTokenRequest(udpId);
        ResponseParser parser = new JsonResponse<>(DevTokenListResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createGetTokenRequest(String udpId) {
        ApiRequest request = createRequest("iot/secure/getToken");
        // The key is the lower-case "udpid", not the parameter's spelling.
        request.put("udpid", udpId);
        return request;
    }

    public ApiCall<FamilyDevListResult> getFamilyDeviceList(String homegroupId) {
        ApiRequest request = createFamilyDeviceListRequest(homegroupId);
        ResponseParser parser = new JsonResponse<>(FamilyDevListResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createFamilyDeviceListRequest(String homegroupId) {
        ApiRequest request = createRequest(ApiPaths.ApplianceApiPaths.applianceListPath);
        request.put("homegroupId", homegroupId);
        return request;
    }

    public ApiCall<Void> unbindDevice(String applianceId) {
        ApiRequest request = createUnbindRequest(applianceId);
        // The parser is bound to Void.class, as in every wrapper here that declares ApiCall<Void>.
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createUnbindRequest(String applianceId) {
        ApiRequest request = createRequest("appliance/user/unbind");
        request.put("applianceId", applianceId);
        return request;
    }

    public ApiCall<Void> sortDevices(String applianceIds) {
        // Unlike the other wrappers, this one puts the parameter itself, because createSortRequest
        // sets only the path. applianceIds is sent as one string unchanged, so any joining is up
        // to the caller; createShareUserListRequest does its own comma joining.
        ApiRequest request = createSortRequest();
        request.put("applianceIds", applianceIds);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<Void> deleteDevice(String applianceId) {
        ApiRequest request = createDeleteRequest(applianceId);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createShareInviteRequest(String userId, String applianceId) {
        ApiRequest request = createRequest("appliance/user/share/invite/send");
        request.put("applianceId", applianceId);
        request.put("userId", userId);
        return request;
    }

    public ApiRequest createShareApplyRequest(String applianceId, String userId) {
        ApiRequest request = createRequest("appliance/user/share/request/send");
        request.put("applianceId", applianceId);
        request.put("userId", userId);
        return request;
    }

    public ApiCall<Void> uploadProductCode(String sn, String productCode) {
        ApiRequest request = createProductCodeUploadRequest(sn, productCode);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createModifyDeviceInfoRequest(String applianceId, String applianceName, String applianceDes) {
        ApiRequest request = createRequest("appliance/info/modify");
        request.put("applianceId", applianceId);
        request.put("applianceName", applianceName);
        // TextUtils.isEmpty is true for both null and "", so applianceDes is sent only when it has
        // text. The name is always put.
        if (!TextUtils.isEmpty(applianceDes)) {
            request.put("applianceDes", applianceDes);
        }
        return request;
    }

    public ApiCall<BindDeviceResult> bindHomeDeviceWithLocation(String homegroupId, String sn, String applianceName, String applianceType, String modelNumber, String tsn, String verificationCode, String randomLength, String lng, String lat) {
        // Reuses the home bind request with a null verificationCodeKey, then adds randomLength and
        // the longitude and latitude as strings.
        ApiRequest request = createBindHomeDeviceRequest(homegroupId, sn, applianceName, applianceType, modelNumber, tsn, null, verificationCode);
        request.put("randomLength", randomLength);
        request.put("lng", lng);
        request.put("lat", lat);
        ResponseParser parser = new JsonResponse<>(BindDeviceResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<Void> modifyDeviceInfo(String applianceId, String applianceName, String applianceDes) {
        ApiRequest request = createModifyDeviceInfoRequest(applianceId, applianceName, applianceDes);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createDeleteRequest(String applianceId) {
        ApiRequest request = createRequest("appliance/delete");
        request.put("applianceId", applianceId);
        return request;
    }

    public ApiCall<Void> sendShareInvite(String userId, String applianceId) {
        ApiRequest request = createShareInviteRequest(userId, applianceId);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<CheckFirmwareResult> checkWifiFirmware(String wifiVersion) {
        ApiRequest request = createWifiUpdateCheckRequest(wifiVersion);
        ResponseParser parser = new JsonResponse<>(CheckFirmwareResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createSortRequest() {
        return createRequest("appliance/user/sort");
    }

    public ApiCall<CheckOTAStateResult> checkOtaState(String applianceId) {
        ApiRequest request = createOtaCheckRequest(applianceId);
        ResponseParser parser = new JsonResponse<>(CheckOTAStateResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createOtaCheckRequest(String applianceId) {
        ApiRequest request = createRequest("device/update/check");
        request.put("applianceId", applianceId);
        return request;
    }

    public ApiRequest createProductCodeUploadRequest(String sn, String productCode) {
        ApiRequest request = createRequest("productcode/upload");
        // appId is a field inherited from RequestFactory; this request and the share-cancel
        // request send it, while the invite and share-request requests do not.
        request.put("appId", appId);
        request.put("applianceSn", CryptoUtils.encryptAes(sn, SessionKeys.getKey(), SessionKeys.getIv()));
        request.put("productCode", productCode);
        return request;
    }

    public ApiRequest createShareCancelRequest(String userId, String applianceId) {
        ApiRequest request = createRequest("appliance/user/share/cancel");
        // The key order differs from the invite request, but the same three values are sent under
        // the same names: appId, applianceId and userId.
        request.put("appId", appId);
        request.put("applianceId", applianceId);
        request.put("userId", userId);
        return request;
    }

    public ApiCall<Void> sendShareRequest(String applianceId, String userId) {
        ApiRequest request = createShareApplyRequest(applianceId, userId);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<Void> cancelShare(String userId, String applianceId) {
        ApiRequest request = createShareCancelRequest(userId, applianceId);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<DeviceTypeListResult> getDeviceTypeList() {
        ApiRequest request = createDeviceTypeListRequest();
        ResponseParser parser = new JsonResponse<>(DeviceTypeListResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createDeviceTypeListRequest() {
        ApiRequest request = createRequest("appliance/type/list/get");
        // applianceType is fixed to this value; callers cannot narrow the list.
        request.put("applianceType", "0xFF");
        return request;
    }

    public final ApiRequest createWifiUpdateCheckRequest(String wifiVersion) {
        ApiRequest request = createRequest("appliance/wifi/update/check");
        request.put("wifiVersion", wifiVersion);
        return request;
    }

    /**
     * accept=true is sent as status "1" and false as "2"; no other status value can be produced.
     */
    public ApiRequest createShareResponseRequest(String applianceId, String userId, boolean accept) {
        ApiRequest request = createRequest("appliance/user/share/response");
        request.put("applianceId", applianceId);
        request.put("userId", userId);
        if (accept) {
            request.put("status", "1");
        } else {
            request.put("status", "2");
        }
        return request;
    }

    public ApiRequest createProtocolLuaRequest(String mfCode, String applianceType, String modelNumber, String sn, String reserved) {
        // Unlike the bind requests, the serial number is sent here as plain text under
        // "applianceSn", along with appId and appKey from the inherited fields. "version" is
        // always "0".
        ApiRequest request = createRequest(ApiPaths.ApplianceApiPaths.luaGetPath);
        request.put("appId", appId);
        request.put("appKey", appKey);
        request.put("applianceMFCode", mfCode);
        request.put("applianceType", applianceType);
        request.put("modelNumber", modelNumber);
        request.put("applianceSn", sn);
        request.put("version", "0");
        return request;
    }

    public ApiCall<BindDeviceResult> bindDeviceWithLocation(String sn, String applianceName, String applianceType, String modelNumber, String applianceDes, String verificationCode, String randomLength, String lng, String lat) {
        // Starts from the user bind request, so the serial is encrypted and empty modelNumber or
        // applianceDes are dropped, then adds the code, randomLength and coordinates.
        ApiRequest request = createBindDeviceRequest(sn, applianceName, applianceType, modelNumber, applianceDes);
        request.put("verificationCode", verificationCode);
        request.put("randomLength", randomLength);
        request.put("lng", lng);
        request.put("lat", lat);
        ResponseParser parser = new JsonResponse<>(BindDeviceResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<DevProtocolLuaGetResult> getProtocolLua(String mfCode, String applianceType, String modelNumber, String sn, String reserved) {
        ApiRequest request = createProtocolLuaRequest(mfCode, applianceType, modelNumber, sn, reserved);
        ResponseParser parser = new JsonResponse<>(DevProtocolLuaGetResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    /**
     * Shared by bindDevice, bindDeviceWithVerification and bindDeviceWithLocation. applianceName
     * and applianceType are always put, while modelNumber and applianceDes are left out when null
     * or empty.
     */
    public ApiRequest createBindDeviceRequest(String sn, String applianceName, String applianceType, String modelNumber, String applianceDes) {
        ApiRequest request = createRequest(ApiPaths.ApplianceApiPaths.userBindPath);
        request.put("referSn", CryptoUtils.encryptAes(sn, SessionKeys.getKey(), SessionKeys.getIv()));
        request.put("applianceName", applianceName);
        request.put("applianceType", applianceType);
        if (!TextUtils.isEmpty(modelNumber)) {
            request.put("modelNumber", modelNumber);
        }
        if (!TextUtils.isEmpty(applianceDes)) {
            request.put("applianceDes", applianceDes);
        }
        return request;
    }

    public ApiCall<Void> respondShare(String applianceId, String userId, boolean accept) {
        ApiRequest request = createShareResponseRequest(applianceId, userId, accept);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<BindDeviceResult> bindDevice(String sn, String applianceName, String applianceType, String modelNumber, String applianceDes) {
        ApiRequest request = createBindDeviceRequest(sn, applianceName, applianceType, modelNumber, applianceDes);
        ResponseParser parser = new JsonResponse<>(BindDeviceResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    /**
     * The argument order is verificationCode then verificationCodeKey, the reverse of
     * bindHomeDevice; both are put after the shared bind fields.
     */
    public ApiCall<BindDeviceResult> bindDeviceWithVerification(String sn, String applianceName, String applianceType, String modelNumber, String applianceDes, String verificationCode, String verificationCodeKey) {
        ApiRequest request = createBindDeviceRequest(sn, applianceName, applianceType, modelNumber, applianceDes);
        request.put("verificationCode", verificationCode);
        request.put("verificationCodeKey", verificationCodeKey);
        ResponseParser parser = new JsonResponse<>(BindDeviceResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiRequest createShareUserListRequest(List<String> list) {
        ApiRequest request = createRequest("appliance/share/user/list");
        // Joins the ids with commas and then cuts the trailing comma: ["a","b","c"] builds
        // "a,b,c," and sends "a,b,c". An empty list leaves "" and sends it as is, which avoids
        // substring(0, -1).
        String ids = "";
        for (String id : list) {
            ids = ids + id + ",";
        }
        request.put("applianceIds", ids.isEmpty() ? ids : ids.substring(0, ids.length() - 1));
        return request;
    }

    public ApiCall<DeviceShareUserListResult> getShareUserList(List<String> list) {
        ApiRequest request = createShareUserListRequest(list);
        ResponseParser parser = new JsonResponse<>(DeviceShareUserListResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    public ApiCall<ApplianceSNApExistsResult> checkSnApExists(String sn, String randomCode) {
        ApiRequest request = createSnApExistsRequest(sn, randomCode);
        ResponseParser parser = new JsonResponse<>(ApplianceSNApExistsResult.class);
        return new ApiCall<>(request, parser, "POST");
    }

    /**
     * sn must not be null, because replaceAll is called on it before any check. "000" strips to ""
     * and is sent unencrypted, while "0A1" strips to "A1" and is encrypted.
     */
    public ApiRequest createSnApExistsRequest(String sn, String randomCode) {
        ApiRequest request = createRequest(ApiPaths.ApplianceApiPaths.snApExistsPath);
        request.put("appId", appId);
        // an all-zero serial number is sent as is
        if (sn.replaceAll("0", "").equals("")) {
            request.put("sn", sn);
        } else {
            request.put("sn", CryptoUtils.encryptAes(sn, SessionKeys.getKey(), SessionKeys.getIv()));
        }
        request.put("randomCode", randomCode);
        return request;
    }

    public ApiRequest createDataTransmitRequest(String target, String protocolType, String data) {
        ApiRequest request = createRequest(ApiPaths.ApplianceApiPaths.dataTransmitPath);
        // target is sent as serviceUrl and protocolType as proType; only data is encrypted.
        request.put("serviceUrl", target);
        request.put("proType", protocolType);
        request.put("data", CryptoUtils.encryptAes(data, SessionKeys.getKey(), SessionKeys.getIv()));
        return request;
    }

    public ApiRequest createOtaConfirmRequest(String applianceId, boolean confirm) {
        ApiRequest request = createRequest("device/update/confirm");
        request.put("applianceId", applianceId);
        // true is sent as "1" and false as "2", the same mapping as the share response status.
        request.put("confirm", confirm ? "1" : "2");
        return request;
    }

    public ApiCall<AppToBaseDataTransmitResult> transmitData(String target, String protocolType, String data) {
        ApiRequest request = createDataTransmitRequest(target, protocolType, data);
        ResponseParser parser = new JsonResponse<>(AppToBaseDataTransmitResult.class);
        // This is the only wrapper here that passes a fourth argument, target, to the ApiCall
        // constructor in addition to putting it in the request.
        return new ApiCall<>(request, parser, "POST", target);
    }

    public ApiCall<Void> confirmOta(String applianceId, boolean confirm) {
        ApiRequest request = createOtaConfirmRequest(applianceId, confirm);
        ResponseParser parser = new JsonResponse<>(Void.class);
        return new ApiCall<>(request, parser, "POST");
    }
}
