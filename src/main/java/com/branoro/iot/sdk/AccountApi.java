/*
 * Builds the HTTP requests for the account service, covering registration, password, token and
 * third-party login, sub-accounts, password and contact changes, verification codes, profile data
 * and account migration. Each operation has an xxxRequest method that fills an ApiRequest from
 * newAppRequest, newSessionRequest or newBaseRequest with named parameters. A wrapper then hands
 * that request, plus a JsonResponse typed with the expected result class, to a new ApiCall with
 * method "POST". Password arguments pass through CipherUtil as SHA or double-MD5 digests, salted
 * with appKey in the login-style calls or AES-encrypted with the SessionKeys data key and IV in
 * session calls. The static pushType is shared by all instances and can be changed by a password
 * login.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.AccountMigrateStatusResult;
import com.branoro.iot.sdk.access.cloud.response.AuthEmailCodeResult;
import com.branoro.iot.sdk.access.cloud.response.CheckSubAccountBindStateResult;
import com.branoro.iot.sdk.access.cloud.response.CreateSubAccountResult;
import com.branoro.iot.sdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.iot.sdk.access.cloud.response.ThirdAuthcodeResult;
import com.branoro.iot.sdk.access.cloud.response.UserInfoResult;
import com.branoro.iot.sdk.access.cloud.response.UserLoginIDResult;
import com.branoro.iot.sdk.access.cloud.response.UserLoginResult;
import com.branoro.iot.sdk.access.cloud.response.UserPicUploadResult;

import java.io.File;

/**
 * Inherits the request factories, the appId, appKey and secret values it copies into parameters,
 * and the path constants of the user API paths interface.
 */
public class AccountApi extends RequestFactory implements ApiPaths.UserApiPaths {

    /**
     * Push type sent with password logins and push-token updates; because it is public and static,
     * one change made in accountLoginRequest applies to every instance afterwards.
     */
    public static String pushType = "5";

    /**
     * 用户注销相关接口
     **/
    public ApiRequest cancelAccountRequest(String email,String loginPwd, String pwd) {

        // The account goes out under loginAccount, and the current password is proven twice: once
        // from its SHA digest and once from its double-MD5 digest.
        ApiRequest request = newAppRequest("user/account/cancel");
        request.addParam("loginAccount", email);
        // Salted digest: pwd, then sha(loginPwd), then appKey are concatenated and hashed again,
        // so a different pwd gives a different value for the same account password.
        request.addParam("password", CipherUtil.sha(pwd + CipherUtil.sha(loginPwd) + appKey));
        // Same salt layout as password, but wrapped around md5(md5(loginPwd)); both values must
        // come from the same loginPwd and pwd.
        request.addParam("iampwd", CipherUtil.sha(pwd + CipherUtil.md5(CipherUtil.md5(loginPwd)) + appKey));
        return request;
    }

    /**
     * Wraps cancelAccountRequest in a POST call whose result type is Void, so no typed payload is
     * returned.
     */
    public ApiCall<Void> cancelAccount(String email,String loginPwd, String pwd) {
        ApiRequest request = cancelAccountRequest(email,loginPwd, pwd);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 使用第三方授权登录
     **/

    public ApiRequest loginRequest(String accessToken, String thirdUid, String thirdSrc, Bundle params) {
        // Third-party token login: the access token and source are sent as given, while the
        // provider user id is AES-encrypted with the inherited appKey without the "&" app id
        // suffix that openThirdLoginRequest adds.
        ApiRequest request = newAppRequest(thirdLoginPath);
        request.addParam("clientType", secret);
        request.addParam("tAccessToken", accessToken);
        request.addParam("thirdUID", CipherUtil.encryptAes(thirdUid, appKey));
        request.addParam("src", thirdSrc);
        // encryptVersion 1 is sent only when Flags.SECONDARY_FLAG is set; otherwise no version
        // parameter is added.
        if (Flags.SECONDARY_FLAG){
            request.addParam("encryptVersion", "1");
        }
        // Extra caller parameters are copied after the fixed ones; a null or empty Bundle adds
        // nothing, and Bundle.getString yields null for entries that are not strings.
        if (null != params && params.size() > 0) {
            for (String key : params.keySet()) {
                request.addParam(key,params.getString(key));
            }
        }
        return request;

    }

    /**
     * Sends loginRequest and parses the reply into a UserLoginResult.
     */
    public ApiCall<UserLoginResult> login(String accessToken, String thirdUid, String thirdSrc, Bundle params) {
        ApiRequest request = loginRequest(accessToken, thirdUid, thirdSrc, params);
        JsonResponse jsonResponse = new JsonResponse<>(UserLoginResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 注册接口 邮箱或手机方式
     **/
    public ApiRequest registerRequest(String loginName, String loginPwd, String nickName, String token) {

        // Registration by account name on a fixed path; the password is sent both as a SHA digest
        // and as a double-MD5 digest, and the token is passed through unchanged.
        ApiRequest request = newAppRequest("midea/user/register");
        request.addParam("password", CipherUtil.sha(loginPwd));
        request.addParam("iampwd", CipherUtil.md5(CipherUtil.md5(loginPwd)));
        request.addParam("nickname", nickName);
        // needActive reflects SessionKeys.isNeedActive() at the moment the request is built,
        // written as "true" or "false".
        request.addParam("needActive", Boolean.toString(SessionKeys.isNeedActive()));
        request.addParam("token", token);
        // Picks the field from the account's form: a name that DigitStringChecker.isDigitsOnly
        // accepts goes out as mobile, any other as email, so exactly one of the two is present.
        if (DigitStringChecker.isDigitsOnly(loginName)) {
            request.addParam("mobile", loginName);
        } else {
            request.addParam("email", loginName);
        }
        return request;
    }

    public ApiCall<Void> register(String loginName, String loginPwd, String nickName, String token) {
        ApiRequest request = registerRequest(loginName, loginPwd, nickName, token);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 手机注册
     **/
    public ApiRequest mobileRegisterRequest(String phone, String verCode, String nickname, String pwd) {

        // Phone registration: phone number and verifyCode are sent as given; unlike
        // emailRegisterRequest, both password digests are always included here, whatever
        // ApiPaths.enabled says.
        ApiRequest request = newAppRequest(mobileRegisterPath);
        request.addParam("mobile", phone);
        request.addParam("verifyCode", verCode);
        // A null or empty nickname is left out rather than sent blank.
        if (!TextUtils.isEmpty(nickname)) {
            request.addParam("nickname", nickname);
        }
        request.addParam("needActive", Boolean.toString(SessionKeys.isNeedActive()));
        request.addParam("password", CipherUtil.sha(pwd));
        request.addParam("iampwd", CipherUtil.md5(CipherUtil.md5(pwd)));

        return request;
    }

    public ApiCall<Void> mobileRegister(String phone, String verCode, String nickname, String pwd) {
        ApiRequest request = mobileRegisterRequest(phone, verCode, nickname, pwd);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 修改密码接口
     **/
    public ApiRequest changePasswordRequest(String oldPassword, String newPassword) {
        // Session request: each password is SHA-hashed and then AES-encrypted with the SessionKeys
        // data key and IV read at build time.
        ApiRequest request = newSessionRequest(passwordModifyPath);
        request.addParam("oldPassword", CipherUtil.encryptAesWithIv(CipherUtil.sha(oldPassword), SessionKeys.getDataKey(), SessionKeys.getDataIv()));
        request.addParam("newPassword", CipherUtil.encryptAesWithIv(CipherUtil.sha(newPassword), SessionKeys.getDataKey(), SessionKeys.getDataIv()));
        // The double-MD5 form of the new password is added only while ApiPaths.enabled is false;
        // when it is true only the SHA-based values are sent.
        if (!ApiPaths.enabled){
            request.addParam("newIampwd", CipherUtil.encryptAesWithIv(CipherUtil.md5(CipherUtil.md5(newPassword)), SessionKeys.getDataKey(), SessionKeys.getDataIv()));
        }
        return request;
    }

    public ApiCall<Void> changePassword(String oldPassword, String newPassword) {
        ApiRequest request = changePasswordRequest(oldPassword, newPassword);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 获取手机验证码
     */
    public ApiRequest mobileVerifyCodeRequest(String mobile, String type) {
        // Uses the base factory and adds appId explicitly; the type argument is passed through
        // unchanged.
        ApiRequest request = newBaseRequest("user/mobile/verify/get");
        request.addParam("appId", appId);
        request.addParam("mobile", mobile);
        request.addParam("type", type);
        return request;
    }

    /**
     * 获取手机验证码
     */
    public ApiCall<Void> mobileVerifyCode(String mobile, String type) {
        ApiRequest request = mobileVerifyCodeRequest(mobile, type);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 邮箱注册
     **/
    public ApiRequest emailRegisterRequest(String email, String nickname, String pwd) {

        // Email registration takes no verification code; the optional nickname is omitted when
        // empty.
        ApiRequest request = newAppRequest(emailRegisterPath);
        request.addParam("email", email);
        if (!TextUtils.isEmpty(nickname)) {
            request.addParam("nickname", nickname);
        }
        request.addParam("needActive", Boolean.toString(SessionKeys.isNeedActive()));
        request.addParam("password", CipherUtil.sha(pwd));
        // As in changePasswordRequest, the double-MD5 digest is included only while
        // ApiPaths.enabled is false.
        if (!ApiPaths.enabled){
            request.addParam("iampwd", CipherUtil.md5(CipherUtil.md5(pwd)));
        }

        return request;
    }

    public ApiCall<Void> emailRegister(String email, String nickname, String pwd) {
        ApiRequest request = emailRegisterRequest(email, nickname, pwd);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 邮箱重置密码
     */
    public ApiRequest resetPasswordEmailRequest(String email) {
        // Only the account is sent; starting an email reset needs no password or code here.
        ApiRequest request = newAppRequest("user/password/email/reset");
        request.addParam("loginAccount", email);
        return request;
    }

    /**
     * 邮箱重置密码
     */
    public ApiCall<Void> resetPasswordEmail(String email) {
        ApiRequest request = resetPasswordEmailRequest(email);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * 查询用户详情
     */
    public ApiRequest searchAccountRequest(String loginAccount) {
        // Looks up an account by its login account through a session request; searchAccount parses
        // the reply into UserInfoResult.
        ApiRequest request = newSessionRequest("user/account/search");
        request.addParam("loginAccount", loginAccount);
        return request;
    }

    /**
     * 查询用户详情
     */
    public ApiCall<UserInfoResult> searchAccount(String loginAccount) {
        ApiRequest request = searchAccountRequest(loginAccount);
        JsonResponse jsonResponse = new JsonResponse<UserInfoResult>(UserInfoResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Sends the push token with the current static pushType, so a type set earlier through
     * accountLoginRequest params is the one used here.
     */
    public ApiRequest pushTokenUpdateRequest(String pushToken) {
        ApiRequest request = newSessionRequest("user/push/token/update");
        request.addParam("pushToken", pushToken);
        request.addParam("pushType", pushType);
        return request;
    }

    public ApiCall<Void> updatePushToken(String pushToken) {
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<Void>(pushTokenUpdateRequest(pushToken), jsonResponse, "POST");
    }

    public ApiRequest profilePicUploadRequest(String filePath) {
        ApiRequest request = newSessionRequest("user/profile/pic/upload");
        // The file is attached under the key pic; the path is wrapped into a File without any
        // existence or readability check in this method.
        request.addFile("pic", new File(filePath));
        return request;
    }

    public ApiCall<UserPicUploadResult> uploadProfilePic(String filePath) {
        JsonResponse jsonResponse = new JsonResponse<UserPicUploadResult>(UserPicUploadResult.class);
        return new ApiCall<UserPicUploadResult>(profilePicUploadRequest(filePath), jsonResponse, "POST");
    }


    /**
     * 登录接口
     **/
    public ApiRequest accountLoginRequest(String userCode, String password, String tempLoginPwd, Bundle params) {

        // The push token is read from the optional Bundle before the request is built; a null
        // Bundle or missing key leaves it empty.
        String pushToken = "";
        if (null != params && params.containsKey("pushToken")) {
            pushToken = params.getString("pushToken");
        }
        ApiRequest request = newAppRequest(loginPath);
        request.addParam("clientType", secret);
        request.addParam("loginAccount", userCode);
        // Example of the salt chain: for tempLoginPwd "t", password "p" and appKey "k" the value
        // is sha("t" + sha("p") + "k").
        request.addParam("password", CipherUtil.sha(tempLoginPwd + CipherUtil.sha(password) + appKey));
        request.addParam("pushType", pushType);
        // A null or empty token is replaced by the literal "false", so pushToken is always present
        // in the request.
        request.addParam("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        // ApiPaths.enabled switches the payload: when false, the salted double-MD5 digest iampwd
        // is added; when true, encryptVersion 1 is sent instead.
        if (!ApiPaths.enabled){
            request.addParam("iampwd", CipherUtil.sha(tempLoginPwd + CipherUtil.md5(CipherUtil.md5(password)) + appKey));
        }else{
            request.addParam("encryptVersion", "1");
        }


        // Caller parameters follow the fixed ones and may reuse keys such as pushToken or
        // pushType; how a repeated key is resolved depends on ApiRequest.addParam.
        if (null != params && params.size() > 0) {
            for (String key : params.keySet()) {
                request.addParam(key, params.getString(key));
                // a caller-supplied push type is remembered for later requests
                if ("pushType".equals(key)){
                    pushType = params.getString(key);
                }
            }
        }
        return request;
    }


    /**
     * mask, pwd and key map in that order to the login account, the plain password and the
     * tempLoginPwd salt of accountLoginRequest.
     */
    public ApiCall<UserLoginResult> accountLogin(String mask, String pwd, String key, Bundle params) {
        ApiRequest request = accountLoginRequest(mask, pwd, key, params);
        JsonResponse jsonResponse = new JsonResponse<UserLoginResult>(UserLoginResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * No parameters beyond those newAppRequest supplies.
     */
    public ApiRequest virtualApplianceRequest() {
        return newAppRequest("appliance/virtual/get");
    }

    /**
     * Logout carries no parameters of its own; the request comes from logoutRequest.
     */
    public ApiCall<Void> logout() {
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(logoutRequest(), jsonResponse, "POST");
    }

    /**
     * Token login whose account may go out as mobile or email, decided in mideaLoginRequest; the
     * reply is parsed into a UserLoginResult like the password login.
     */
    public ApiCall<UserLoginResult> mideaLogin(String loginAccount, String token) {
        ApiRequest request = mideaLoginRequest(loginAccount, token);
        JsonResponse jsonResponse = new JsonResponse<UserLoginResult>(UserLoginResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    public ApiCall<UserInfoResult> getUserInfo() {
        JsonResponse jsonResponse = new JsonResponse<UserInfoResult>(UserInfoResult.class);
        return new ApiCall<>(userInfoRequest(), jsonResponse, "POST");
    }

    public ApiCall<Void> getVirtualAppliance() {
        ApiRequest request = virtualApplianceRequest();
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Asks for the login id of an account, sending the inherited secret value as clientType.
     */
    public ApiRequest loginIdRequest(String loginAccount) {
        ApiRequest request = newAppRequest("user/login/id/get");
        request.addParam("clientType", secret);
        request.addParam("loginAccount", loginAccount);
        return request;
    }

    public ApiCall<UserLoginIDResult> getLoginId(String loginAccount) {
        ApiRequest request = loginIdRequest(loginAccount);
        JsonResponse jsonResponse = new JsonResponse<UserLoginIDResult>(UserLoginIDResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    public ApiCall<Void> sendEmailVerifyCode(String loginAccount) {
        ApiRequest request = emailVerifyCodeRequest(loginAccount);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Changing the phone number sends the current password twice, as SHA and as double-MD5, each
     * AES-encrypted with the SessionKeys data key and IV, plus the new number and its verification
     * code.
     */
    public ApiRequest modifyMobileRequest(String password, String phone, String verifyCode) {
        ApiRequest request = newSessionRequest("user/mobile/modify");
        request.addParam("password", CipherUtil.encryptAesWithIv(CipherUtil.sha(password), SessionKeys.getDataKey(), SessionKeys.getDataIv()));
        request.addParam("newMobile", phone);
        request.addParam("verifyCode", verifyCode);
        request.addParam("iampwd", CipherUtil.encryptAesWithIv(CipherUtil.md5(CipherUtil.md5(password)), SessionKeys.getDataKey(), SessionKeys.getDataIv()));
        return request;
    }

    public ApiCall<Void> modifyMobile(String password, String phone, String verifyCode) {
        ApiRequest request = modifyMobileRequest(password, phone, verifyCode);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Forwards both arguments in order to authEmailVerifyCodeRequest.
     */
    public ApiCall<Void> authEmailVerifyCode(String phone, String verifyCode) {
        ApiRequest request = authEmailVerifyCodeRequest(phone, verifyCode);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Parses the reply of resetMobileVerifyRequest into ResetMobileVerifyResult.
     */
    public ApiCall<ResetMobileVerifyResult> resetMobileVerify(String mobile, String verifyCode) {
        ApiRequest request = resetMobileVerifyRequest(mobile, verifyCode);
        JsonResponse jsonResponse = new JsonResponse<ResetMobileVerifyResult>(ResetMobileVerifyResult.class);
        return new ApiCall<ResetMobileVerifyResult>(request, jsonResponse, "POST");
    }

    /**
     * Session refresh carries no parameters beyond those newSessionRequest supplies.
     */
    public ApiRequest updateSessionRequest() {
        return newSessionRequest("user/session/update");
    }

    public ApiCall<Void> updateSession() {
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(updateSessionRequest(), jsonResponse, "POST");
    }

    /**
     * Forwards its six arguments in order to modifyUserInfoRequest; the field each value ends up
     * in is decided by its position there.
     */
    public ApiCall<Void> modifyUserInfo(String password, boolean isModifyInfo, String nickname, String phone, String mail, String birthday) {
        ApiRequest request = modifyUserInfoRequest(password, isModifyInfo, nickname, phone, mail, birthday);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Built on the app factory rather than the session one, with the inherited secret as
     * clientType.
     */
    public ApiRequest emailExistRequest(String email) {
        ApiRequest request = newAppRequest("user/email/exist/verify");
        request.addParam("clientType", secret);
        request.addParam("email", email);
        return request;
    }

    public ApiCall<Void> verifyEmailExist(String email) {
        ApiRequest request = emailExistRequest(email);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * The verifyId argument is sent as resetId next to both digests of the new password; the
     * account is sent under mobile.
     */
    public ApiRequest resetPasswordMobileRequest(String loginAccount, String verifyId, String newPassword) {
        ApiRequest request = newAppRequest("user/password/mobile/reset");
        request.addParam("mobile", loginAccount);
        request.addParam("resetId", verifyId);
        request.addParam("password", CipherUtil.sha(newPassword));
        request.addParam("iampwd", CipherUtil.md5(CipherUtil.md5(newPassword)));
        return request;
    }

    public ApiCall<Void> resetPasswordMobile(String loginAccount, String verifyId, String newPassword) {
        ApiRequest request = resetPasswordMobileRequest(loginAccount, verifyId, newPassword);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Sends phone number and code; resetMobileVerify gives the reply the ResetMobileVerifyResult
     * type.
     */
    public ApiRequest resetMobileVerifyRequest(String phone, String verifyCode) {
        ApiRequest request = newAppRequest("user/reset/mobile/verify");
        request.addParam("mobile", phone);
        request.addParam("verifyCode", verifyCode);
        return request;
    }

    /**
     * Binding is a session request, so the uuid is AES-encrypted with the SessionKeys data key and
     * IV, not with appKey as in the other sub-account requests.
     */
    public ApiRequest bindSubAccountRequest(String uuid, String subAccount) {
        ApiRequest request = newSessionRequest("subAccount/bind");
        request.addParam("uuid", CipherUtil.encryptAesWithIv(uuid, SessionKeys.getDataKey(), SessionKeys.getDataIv()));
        request.addParam("subAccount", subAccount);
        request.addParam("appId", appId);
        return request;
    }

    public ApiCall<Void> bindSubAccount(String uuid, String subAccount) {
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(bindSubAccountRequest(uuid, subAccount), jsonResponse, "POST");
    }

    /**
     * 检测子账号绑定状态
     */
    public ApiRequest subAccountBindQueryRequest(String uuid, String subAccount, String appKey) {
        ApiRequest request = newAppRequest("subAccount/bind/query");
        // The appKey parameter shadows the inherited field, so the uuid is encrypted with whatever
        // key the caller passes.
        request.addParam("uuid", CipherUtil.encryptAes(uuid, appKey));
        request.addParam("subAccount", subAccount);
        return request;
    }

    /**
     * The uuid is AES-encrypted with the inherited appKey on an app request.
     */
    public ApiRequest createSubAccountRequest(String uuid) {
        ApiRequest request = newAppRequest("subAccount/create");
        request.addParam("uuid", CipherUtil.encryptAes(uuid, appKey));
        return request;
    }

    /**
     * Sub-account login sends the encrypted uuid plus subAccount and userId as given;
     * subAccountLogin parses the reply as a UserLoginResult.
     */
    public ApiRequest subAccountLoginRequest(String uuid, String subAccount, String userId) {
        ApiRequest request = newAppRequest("subAccount/login");
        request.addParam("uuid", CipherUtil.encryptAes(uuid, appKey));
        request.addParam("subAccount", subAccount);
        request.addParam("userId", userId);
        return request;
    }

    /**
     * Email code request on the app factory, adding clientType and appId from the inherited
     * values.
     */
    public ApiRequest emailVerifyCodeRequest(String newEmail) {
        ApiRequest request = newAppRequest("user/email/verify/code/get");
        request.addParam("email", newEmail);
        request.addParam("clientType", secret);
        request.addParam("appId", appId);
        return request;
    }

    /**
     * Same path as authEmailCodeRequest, but built on the app factory and filling clientType and
     * appId from the inherited values instead of arguments.
     */
    public ApiRequest authEmailVerifyCodeRequest(String newEmail, String verifyId) {
        ApiRequest request = newAppRequest("user/email/verify/code/auth");
        request.addParam("email", newEmail);
        request.addParam("clientType", secret);
        request.addParam("appId", appId);
        request.addParam("verifyId", verifyId);
        return request;
    }

    public ApiRequest changeEmailRequest(String newEmail, String verifyId, String password, String mask) {
        ApiRequest request = newSessionRequest("user/email/change");
        request.addParam("newEmail", newEmail);
        request.addParam("verifyId", verifyId);
        // Password proof is sha(sha(password) + mask); for password "p" and mask "m" that is
        // sha(sha("p") + "m").
        request.addParam("password", CipherUtil.sha(CipherUtil.sha(password) + mask));
        request.addParam("clientType", secret);
        request.addParam("appId", appId);
        return request;
    }

    /**
     * Requests a code for the new address through a session request.
     */
    public ApiRequest changeEmailVerifyCodeRequest(String newEmail) {
        ApiRequest request = newSessionRequest("user/email/change/verify/code");
        request.addParam("newEmail", newEmail);
        request.addParam("clientType", secret);
        request.addParam("appId", appId);
        return request;
    }

    /**
     * The appId parameter shadows the inherited one, so the caller's value is sent; reqId and
     * stamp are passed through unchanged.
     */
    public ApiRequest migrateStatusRequest(String reqId, String appId, String stamp, String sessionId, String openId) {
        ApiRequest request = newAppRequest("user/account/migrate/status/get");
        request.addParam("reqId", reqId);
        request.addParam("appId", appId);
        request.addParam("stamp", stamp);
        request.addParam("email", sessionId);
        request.addParam("openId", openId);
        return request;
    }

    /**
     * Session request; here sessionId is also sent explicitly as a parameter, and the caller's
     * appId shadows the inherited one.
     */
    public ApiRequest migrateAccountRequest(String reqId, String appId, String stamp, String sessionId) {
        ApiRequest request = newSessionRequest("user/account/migrate");
        request.addParam("reqId", reqId);
        request.addParam("appId", appId);
        request.addParam("stamp", stamp);
        request.addParam("sessionId", sessionId);
        return request;
    }

    /**
     * 邮箱认证
     */
    public ApiRequest authEmailCodeRequest(String appId, String src, String verifyId, String email, String clientType) {
        // All five values come from the caller, including appId and clientType, so unlike
        // authEmailVerifyCodeRequest nothing inherited is added.
        ApiRequest request = newSessionRequest("user/email/verify/code/auth");
        request.addParam("appId", appId);
        request.addParam("src", src);
        request.addParam("verifyId", verifyId);
        request.addParam("email", email);
        request.addParam("clientType", clientType);
        return request;
    }

    /**
     * 获取邮箱验证码
     */
    public ApiRequest getEmailCodeRequest(String appId, String src, String email, String clientType, String language) {
        // As in authEmailCodeRequest, every value is caller-supplied; language is passed through
        // unchanged.
        ApiRequest request = newSessionRequest("user/email/verify/code/get");
        request.addParam("appId", appId);
        request.addParam("src", src);
        request.addParam("email", email);
        request.addParam("clientType", clientType);
        request.addParam("language", language);
        return request;
    }

    /**
     * Session request whose appId and clientId come from the caller; getThirdAuthcode parses the
     * reply into ThirdAuthcodeResult.
     */
    public ApiRequest thirdAuthcodeRequest(String reqId, String appId, String stamp, String sessionId, String clientId) {
        ApiRequest request = newSessionRequest("open/user/third/authcode/get");
        request.addParam("reqId", reqId);
        request.addParam("appId", appId);
        request.addParam("stamp", stamp);
        request.addParam("sessionId", sessionId);
        request.addParam("clientId", clientId);
        return request;
    }

    /**
     * 第三方平台绑定接口
     */
    public ApiRequest thirdBindRequest(String appId, String appkey, String thirdUid, String src, boolean isVerified, String verifyId, String mail, String password) {
        // The appId argument only shapes the uid string while the appId parameter uses this.appId,
        // and appkey, not the inherited appKey, is the AES key.
        ApiRequest request = newAppRequest(openThirdBindPath);

        SdkLogger.logDebug("thirdUID=" + thirdUid);
        //第三方平台uid转换
        String encryptedThirdUid = thirdUid;
        // Source "32" keeps the raw uid; any other source appends "&" and appId, so uid "abc" with
        // appId "x" becomes "abc&x" before encryption.
        if (!"32".equals(src)) {
            encryptedThirdUid = encryptedThirdUid + "&" + appId;
        }

        encryptedThirdUid = CipherUtil.encryptAes(encryptedThirdUid, appkey);
        SdkLogger.logDebug("thirduid=" + encryptedThirdUid);

        request.addParam("thirdUID", encryptedThirdUid);
        request.addParam("src", src);
        // isVerified is sent as "true" or "false" through string concatenation.
        request.addParam("verified", isVerified + "");
        request.addParam("clientType", secret);
        request.addParam("appId", this.appId);
        // Optional fields: an empty verifyId or mail leaves its parameter out.
        if (!TextUtils.isEmpty(verifyId)) {
            request.addParam("verifyCode", verifyId);
        }

        if (!TextUtils.isEmpty(mail)) {
            request.addParam("thirdEmail", mail);
        }

        // Only a non-empty password adds the SHA and double-MD5 digests; otherwise neither is
        // sent.
        if (!TextUtils.isEmpty(password)) {
            request.addParam("password", CipherUtil.sha(password));
            request.addParam("iampwd", CipherUtil.md5(CipherUtil.md5(password)));
        }
        return request;
    }

    /**
     * 用户授权
     */
    public ApiRequest passwordAuthRequest(String loginAccount, String loginPwd, String pwd) {
        // Same salted digests as cancelAccountRequest, plus the inherited secret as clientType.
        ApiRequest request = newAppRequest("user/password/auth");
        request.addParam("loginAccount", loginAccount);
        request.addParam("clientType", secret);
        request.addParam("password", CipherUtil.sha(pwd + CipherUtil.sha(loginPwd) + appKey));
        request.addParam("iampwd", CipherUtil.sha(pwd + CipherUtil.md5(CipherUtil.md5(loginPwd)) + appKey));
        return request;
    }

    public ApiRequest logoutRequest() {
        return newSessionRequest("user/logout");
    }

    /**
     * Token login without a password; the account is sent as mobile or email by the same
     * DigitStringChecker test as registerRequest.
     */
    public ApiRequest mideaLoginRequest(String loginAccount, String token) {
        ApiRequest request = newAppRequest("midea/user/login");
        request.addParam("clientType", secret);
        request.addParam("token", token);
        if (DigitStringChecker.isDigitsOnly(loginAccount)) {
            request.addParam("mobile", loginAccount);
        } else {
            request.addParam("email", loginAccount);
        }
        return request;
    }

    public ApiRequest openThirdLoginRequest(String thirdUid, String src, String accessToken, String thirdAppId, String appkey) {
        // The uid gets "&" and thirdAppId appended unless src is "32", then is AES-encrypted with
        // the caller's appkey; appId and clientType still come from the inherited values.
        ApiRequest request = newAppRequest(openThirdLoginPath);
        SdkLogger.logDebug("thirdUID=" + thirdUid);
        //第三方平台uid转换
        String encryptedUid = CipherUtil.encryptAes(!"32".equals(src) ? thirdUid + "&" + thirdAppId : thirdUid, appkey);
        SdkLogger.logDebug("thirduid=" + encryptedUid);

        request.addParam("thirdUID", encryptedUid);
        request.addParam("src", src);
        request.addParam("tAccessToken", accessToken);
        request.addParam("clientType", secret);
        request.addParam("appId", appId);
        // As in loginRequest, encryptVersion 1 is added only under Flags.SECONDARY_FLAG.
        if (Flags.SECONDARY_FLAG){
            request.addParam("encryptVersion", "1");
        }
        return request;
    }

    /**
     * Result type is Void here, while login parses its reply into a UserLoginResult.
     */
    public ApiCall<Void> openThirdLogin(String thirdUid, String src, String accessToken, String thirdAppId, String appkey) {
        ApiRequest request = openThirdLoginRequest(thirdUid, src, accessToken, thirdAppId, appkey);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    public ApiRequest userInfoRequest() {
        return newSessionRequest("user/info/get");
    }

    /**
     * Text fields are optional and skipped when null or empty; sex is always sent.
     */
    public ApiRequest modifyUserInfoRequest(String nickname, boolean isMale, String birthday, String phone, String mail, String addr) {
        ApiRequest request = newSessionRequest("user/info/modify");
        if (!TextUtils.isEmpty(nickname)) {
            request.addParam("nickname", nickname);
        }
        // true maps to "1" and false to "2".
        if (isMale) {
            request.addParam("sex", "1");
        } else {
            request.addParam("sex", "2");
        }

        // The last four arguments map by position to the keys age, address, phone and signature.
        if (!TextUtils.isEmpty(birthday)) {
            request.addParam("age", birthday);
        }

        if (!TextUtils.isEmpty(phone)) {
            request.addParam("address", phone);
        }

        if (!TextUtils.isEmpty(mail)) {
            request.addParam("phone", mail);
        }

        if (!TextUtils.isEmpty(addr)) {
            request.addParam("signature", addr);
        }
        return request;
    }

    /**
     * Parses the authorization code reply into ThirdAuthcodeResult.
     */
    public ApiCall<ThirdAuthcodeResult> getThirdAuthcode(String reqId, String appId, String stamp, String sessionId, String clientId) {
        ApiRequest request = thirdAuthcodeRequest(reqId, appId, stamp, sessionId, clientId);
        JsonResponse jsonResponse = new JsonResponse<ThirdAuthcodeResult>(ThirdAuthcodeResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Passes the caller's key through to subAccountBindQueryRequest, where it replaces the
     * inherited appKey for encryption.
     */
    public ApiCall<CheckSubAccountBindStateResult> checkSubAccountBindState(String uuid, String subAccount, String appKey) {
        JsonResponse jsonResponse = new JsonResponse<CheckSubAccountBindStateResult>(CheckSubAccountBindStateResult.class);
        return new ApiCall<>(subAccountBindQueryRequest(uuid, subAccount, appKey), jsonResponse, "POST");
    }

    /**
     * Parses the creation reply into CreateSubAccountResult.
     */
    public ApiCall<CreateSubAccountResult> createSubAccount(String uuid) {
        JsonResponse jsonResponse = new JsonResponse<CreateSubAccountResult>(CreateSubAccountResult.class);
        return new ApiCall<>(createSubAccountRequest(uuid), jsonResponse, "POST");
    }

    public ApiCall<UserLoginResult> subAccountLogin(String uuid, String subAccount, String userId) {
        JsonResponse jsonResponse = new JsonResponse<UserLoginResult>(UserLoginResult.class);
        return new ApiCall<>(subAccountLoginRequest(uuid, subAccount, userId), jsonResponse, "POST");
    }

    /**
     * mask is forwarded as the salt of the password proof in changeEmailRequest.
     */
    public ApiCall<Void> changeEmail(String newEmail, String verifyId, String password, String mask) {
        ApiRequest request = changeEmailRequest(newEmail, verifyId, password, mask);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    public ApiCall<Void> sendChangeEmailVerifyCode(String newEmail) {
        ApiRequest request = changeEmailVerifyCodeRequest(newEmail);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Wraps passwordAuthRequest in a POST call with a Void result type.
     */
    public ApiCall<Void> passwordAuth(String loginAccount, String loginPwd, String pwd) {
        ApiRequest request = passwordAuthRequest(loginAccount, loginPwd, pwd);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Parses the migration status into AccountMigrateStatusResult.
     */
    public ApiCall<AccountMigrateStatusResult> getMigrateStatus(String reqId, String appId, String stamp, String sessionId, String openId) {
        ApiRequest request = migrateStatusRequest(reqId, appId, stamp, sessionId, openId);
        JsonResponse jsonResponse = new JsonResponse<AccountMigrateStatusResult>(AccountMigrateStatusResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    public ApiCall<Void> migrateAccount(String reqId, String appId, String stamp, String sessionId) {
        ApiRequest request = migrateAccountRequest(reqId, appId, stamp, sessionId);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Parses the email code check into AuthEmailCodeResult.
     */
    public ApiCall<AuthEmailCodeResult> authEmailCode(String appId, String src, String verifyId, String email, String clientType) {
        ApiRequest request = authEmailCodeRequest(appId, src, verifyId, email, clientType);
        JsonResponse jsonResponse = new JsonResponse<AuthEmailCodeResult>(AuthEmailCodeResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    public ApiCall<Void> getEmailCode(String appId, String src, String email, String clientType, String language) {
        ApiRequest request = getEmailCodeRequest(appId, src, email, clientType, language);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

    /**
     * Forwards all eight arguments in order, so appId and appkey here only shape and encrypt the
     * uid.
     */
    public ApiCall<Void> thirdBind(String appId, String appkey, String thirdUid, String src, boolean isVerified, String verifyId, String mail, String password) {
        ApiRequest request = thirdBindRequest(appId, appkey, thirdUid, src, isVerified, verifyId, mail, password);
        JsonResponse jsonResponse = new JsonResponse<Void>(Void.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }
}
