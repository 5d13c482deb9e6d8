package com.branoro.iot.sdk.openapi;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartConstant;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartKeyDefine;

/**
 * Account entry points. Most calls report through MSmartCallback or MSmartDataCallback instead of
 * a return value, so results arrive later. getUserID is the one synchronous accessor besides
 * getLoginSuccessEM.
 */
public interface MSmartUserManager extends MSmartKeyDefine, MSmartConstant {
    /***
     * 使用户退出到登录界面（）<br/>
     */
    public void logout();

    /***
     * 使用户退出到登录界面（不通知）<br/>
     */
    public void logoutWithNoEvent();

    /**
     * Declared alongside logout and logoutWithNoEvent but carries no callback or event contract of
     * its own. Check the implementation before substituting it for either of those.
     */
    public void setLogout();

    /***
     * 获取用户信息并发送事件, 只有miAccount、mobileNum、token、emailAddr、sid不为空时才表示登录成功<br/>
     */
    public void updateUserSession(final MSmartCallback callback);

    /***
     * 邮箱登录<br/>
     *
     * @param email 邮箱
     * @param pwd 密码
     * @param params 参数（placeKey、notUpdateSession）<br/>
     * @param callback 登录返回<br/>
     */
    public void loginWithAccount(String email, String pwd, Bundle params, MSmartCallback callback);

    /***
     * 使用联盟账号模式登录授权<br/>
     *
     * @param autoCode 授权码
     * @param clientId 应用id
     * @param clientSecret 应用密钥
     * @param callback 回调结果<br/>
     */
    public void loginWithMideaAccount(String autoCode, String clientId, String clientSecret, MSmartCallback callback);

    /***
     * 使用第三方关联模式登陆鉴权
     *
     * @param accessToken
     * @param openId 用户第三方平台Id
     * @param platformType 第三方账号平台类型（1：微信；2：支付宝；3：美团）<byte/>
     * @param param 可选参数（placeKey、oldHomeID、newHomeID placeKey：首个场景的名称；
     * oldHomeID：原有家庭ID（关联场景需提供，调用getHomeList获取到的homeGroupId）;
     * newHomeID：用户选择的家庭ID（关联场景需提供）;）
     * @param callback 登录返回<br/>
     */
    public void loginWithThirdAccessToken(String accessToken, String openId, int platformType, Bundle param, MSmartCallback callback);

    /***
     * 已绑定第三方账号登录（小程序不调用）
     *
     * @param openId 第三方平台用户ID
     * @param accessToken 凭证
     * @param platformCode 平台code
     * @param callback 登录返回<br/>
     */
    public void loginWithSubAccount(String openId, String accessToken, String platformCode, MSmartCallback callback);

    /***
     * 获取邮箱验证码
     *
     * @param openId 第三方平台用户ID
     * @param mobile 手机号
     * @param smsCode 短信验证码
     * @param email 邮箱（注册时传）
     * @param verifyCodeType 短信验证码类型 {@link #VERIFY_CODE_TYPE_REGISTER 注册#VERIFY_CODE_TYPE_RESET_PWD 重置密码#VERIFY_CODE_TYPE_UPDATE_MOBILE更新手机号}
     * @param callback 回调结果<br/>
     */
    public void getEmailVerifyCode(String openId, String mobile, String smsCode, String email, String verifyCodeType, MSmartCallback callback);

    /***
     * 手机号授权
     *
     * @param openId 第三方平台用户ID
     * @param mobile 手机号
     * @param smsCode 短信验证码
     * @param emailVerifyCode 邮箱验证码(用于解绑已绑定账号，若不传，服务器则会在该邮箱下新建一个账号并于第三方平台用户id进行绑定)
     * @param email 邮箱（注册时传）
     * @param callback 回调结果<br/>
     */
    public void authEmailVerifyCode(String openId, String mobile, String smsCode, String emailVerifyCode, String email, MSmartDataCallback callback);

    /***
     * 获取验证码
     *
     * @param mobile 手机号
     * @param verifyCodeType 验证码类型 {@link #VERIFY_CODE_TYPE_REGISTER 注册#VERIFY_CODE_TYPE_RESET_PWD 重置密码#VERIFY_CODE_TYPE_UPDATE_MOBILE更新手机号}
     * @param callback 回调结果<br/>
     */
    public void getVerifyCodeBySMS(String mobile, String verifyCodeType, final MSmartCallback callback);

    /***
     * 注册用户验证码
     *
     * @param mobileNum 手机号<br/>
     * @param callback 回调结果<br/>
     */
    public void registerGetCode(String mobileNum, MSmartCallback callback);

    /***
     * 创建绑定用户 - 根据手机号或者邮箱注册并绑定
     */
    public void registerWithMobileNum(String mobileNum, String countryCode, String nickName, String verifyCode, MSmartCallback callback);

    /***
     * 登录页面点击头像登录时，若当前设备绑定的账号和跳转时传入的账号不一样，点击“切换用户”后调用此方法进行切换用户
     *
     * @param oldUserName 旧账号
     * @param newUserName 新账号
     * @param callback 结果回调
     */
    public void migrateAccount(final String oldUserName, final String newUserName, final String mobileNum, final String countryCode, final MSmartCallback callback);

    /***
     * 查询当前账号是否在服务器存在
     *
     * @param oldUserName 旧账号
     * @param newUserName 新账号
     * @param mobileNum 手机号
     * @param smsCode 验证码
     * @param callback 回调结果<br/>
     */
    public void getMigrateAccountStatus(final String oldUserName, final String newUserName, final String mobileNum, final String smsCode, final String method, final MSmartDataCallback callback);

    /**
     * 获取当前用户账户信息：昵称、用户名等。
     *
     * @param callback 结果回调
     */
    public void getUserInfo(MSmartDataCallback<Bundle> callback);

    /***
     * 根据账号查询用户名，用于好友邀请查询
     *
     * @param account 账号
     * @param callback {@link #KEY_PARAMS_USER_ID KEY_PARAMS_USER_NAME} 用户名
     */
    public void searchUserByAccount(String account, final MSmartDataCallback<Bundle> callback);

    /**
     * 注册账号前置验证<br/>
     * 验证账号是否已经存在(已注册邮箱，手机号方式). 根据账号格式判断是手机号还是邮箱. 封装邮箱验证，手机号验证<br/>
     *
     * @param account 注册账户
     * @param callback
     */
    public void emailExist(String account, final MSmartCallback callback);

    /***
     * 通过旧密码修改密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    public void modifyPassword(String oldPwd, String newPwd, final MSmartCallback callback);

    /***
     * 重置密码（绑定手机号）
     *
     * @param mobileNum 手机号
     * @param verifyCode 验证码
     * @param pwd 密码
     * @param callback 回调结果
     */
    public void resetPwdByMobile(String mobileNum, String verifyCode, String pwd, MSmartCallback callback);

    /***
     * 重置密码 （绑定邮箱）
     *
     * @param emailAddr 邮箱
     * @param callback 结果回调<br/>
     */
    public void resetPwdByEmail(String emailAddr, MSmartCallback callback);

    /***
     * 更新手机号
     *
     * @param mobileNum 手机号
     * @param verifyCode 短信验证码
     * @param pwd 密码
     * @param callback 回调结果<br/>
     */
    public void modifyUserMobile(String mobileNum, String verifyCode, String pwd, final MSmartCallback callback);

    /***
     * 修改邮箱地址
     *
     * @param email 邮箱
     * @param intProb 可选参数(大于0加密存储为密文,等于0为明文,默认为加密存储)
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    public void changeEmail(String email, String intProb, String oldPwd, String newPwd, MSmartCallback callback);

    /***
     * 验证验证码
     *
     * @param oldPwd 旧密码
     * @param verifyCode 验证码
     * @param callback 回调结果<br/>
     */
    public void checkCode(String oldPwd, String verifyCode, final MSmartDataCallback<String> callback);

    /***
     * 验证用户登录的密码
     *
     * @param oldEmail 旧邮箱
     * @param oldPwd 旧密码
     * @param newEmail 新邮箱
     * @param callback 回调结果<br/>
     */
    public void checkPwd(String oldEmail, String oldPwd, String newEmail, final MSmartDataCallback<String> callback);

    /***
     * 验证码重置秘密，邮箱也会重置
     *
     * @param newPwd
     */
    public void changeEmailGetCode(String newPwd, final MSmartCallback callback);

    /***
     * 获取推送token
     */
    public void getLoginId(String retry,MSmartDataCallback<String> callback);

    /***
     * 根据虚拟设备类型判断用户是否是初次登录，30130等虚拟设备（可用于判断是否是第一次登录）
     */
    public void getVirtualDevices(MSmartDataCallback<String> callback);

    /**
     * 上传日志，日志会和服务器返回的code关联
     *
     * @param errorMessage
     */
    public void uploadRecord(final MSmartErrorMessage errorMessage);

    /**
     * 第三方登录下的推送token更新,需要显式的调用，请在第三方登录成功后调用此方法.<br/>
     *
     * @param token
     * @param callback
     */
    public void updatePushToken(final String token, final MSmartCallback callback);

    /**
     * 获取第三方授权码，分享时使用
     *
     * @param thirdType 	第三方类型
     * @param thirdMarkId sso_id
     * @param bussType 业务类型 1:用于分享小家电等。
     * @param userId 用户id
     * @param userName 用户name
     * @param callBack 返回参数，需要转换为微信小程序地址
     */
    public void getThirdAuthcode(String thirdType, String thirdMarkId , String bussType, String userId, String userName, final MSmartDataCallback callBack);

    /**
     * 创建新的子账号
     *
     * @param userId 主账号ID
     */
    public void createSubAccount(String userId, final MSmartDataCallback<Bundle> callback);

    /**
     * 绑定子账号到主账户
     *
     * @param userId 主账号id
     * @param openId 子账号openId
     */
    public void bindSubAccount(String userId, String openId, final MSmartCallback callback);

    /**
     * 根据平台openId以及openId的类型, 来检测账号是否存在 <br/>
     *
     * @param openId 第三方平台openID
     * @param platformCode 平台code
     * @param auth 检验码，用于校验openid和platformCode
     */
    public void checkSubAccountState(String openId, String platformCode, String auth, final MSmartDataCallback<Bundle> callback);

    /**
     * 注册 openid 字段
     * <p>
     * 用户选择第三方账号登录时调用
     * params 参数包括 verifyCode nickname gender openId accessToken platformCode headImgUrl saveDevice <br/>
     *
     * @param param params 参数包括 verifyCode nickname gender openId accessToken platformCode mobileNum headImgUrl password
     */
    public void openBind(String param, String nickname, String headImgUrl, String gender, String openId, boolean isManualRegister, String accessToken, String platformCode, String password, MSmartCallback callback);

    /**
     * 注册 openid 字段
     * <p>
     * 用户选择第三方账号登录时调用
     *
     * @param mobileNum
     * @param verifyCode
     * @param nickName
     * @param headImgUrl
     * @param openId
     * @param callback
     */
    public void openLogin(String mobileNum, String verifyCode, String nickName, String headImgUrl, String openId, final MSmartDataCallback<String> callback);

    /**
     * 修改用户信息
     *
     * @param strAvatar 头像
     * @param sex 性别. [1：男，2：女]
     * @param strUserName 旧账号
     * @param strPhoneNum 手机号
     * @param strAuthCode 二维码.
     * @param callback
     */
    public void modifyUserInfo(final String strAvatar, final boolean sex, final String strUserName, final String strPhoneNum, final String strAuthCode, final String thirdType, final MSmartCallback callback);

    /**
     * 生成二维码订单号
     *
     * @param projectId
     * @param callback
     */
    public void registerWithMideaAccount(final String projectId,final String bindUid,final String noticeUrl, final String deviceId, final MSmartCallback callback);

    /**
     * 注销时获取验证码
     *
     * @param account
     * @param callback
     */
    public void registerWithEmail(final String account, final String unregisterFlag, final String pwd, final MSmartCallback callback);

    /**
     * 注销账号
     * @param account
     * @param verifyCode
     * @param callback
     */
    public void unRegisterAccount(final String account, final String verifyCode, final MSmartCallback callback);

    /**
     * 上传头像（压缩图片)
     *
     * @param strBase64String 图片base64编码后的字符串
     * @param callback 上传结果
     */
    public void uploadUserProfilePhoto(final String strBase64String, final MSmartDataCallback<Bundle> callback);

    /**
     * Builds an MSmartErrorMessage from login fields, the same type that uploadRecord accepts. The
     * parameter order is user name, token, user id and then stands, so keep call sites in that
     * order.
     */
    public MSmartErrorMessage getLoginSuccessEM(String user_name,String token,String userId,String stands);

    /**
     * 获取当前用户userId
     * */
    public String getUserID();

}
