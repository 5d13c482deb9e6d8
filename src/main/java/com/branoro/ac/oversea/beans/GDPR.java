/*
 * Holds a user's privacy-consent record: user name, user info, app id, the privacy document
 * version and the agreement flags, with constants for the flag values and versions. The flags are
 * strings, "1" for agree and "2" for disagree, and toString prints every field.
 */
package com.branoro.ac.oversea.beans;

/**
 * Not Serializable, unlike the other beans shown in this package.
 */
public class GDPR {
    public static final String AGREE = "1";
    public static final String DISAGREE = "2";
    public static final String PRIVACY_VERSION_1 = "1.0";
    public static final String PRIVACY_VERSION_2 = "2.0";
    /**
     * Points at version 2.0, so code reading PRIVACY_VERSION gets the newer document version,
     * while 1.0 stays available as PRIVACY_VERSION_1.
     */
    public static final String PRIVACY_VERSION = PRIVACY_VERSION_2;

    private String userName;//用户名
    private String userInfo;//用户信息
    private String isAgree;    // 是否同意 1-同意 2-不同意
    private String appId;
    /**
     * Like isAgree, these are plain strings with no check, so any value, including null, is stored
     * as given.
     */
    private String isAgreePartB;
    private String isAgreePartA;

    private String privacyVersion;//隐私文档版本

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    public void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getIsAgree() {
        return isAgree;
    }

    public void setIsAgree(String isAgree) {
        this.isAgree = isAgree;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIsAgreePartB() {
        return isAgreePartB;
    }

    public void setIsAgreePartB(String isAgreePartB) {
        this.isAgreePartB = isAgreePartB;
    }

    public String getIsAgreePartA() {
        return isAgreePartA;
    }

    public void setIsAgreePartA(String isAgreePartA) {
        this.isAgreePartA = isAgreePartA;
    }

    @Override
    public String toString() {
        return "GDPR{" +
                "appId='" + appId + '\'' +
                ", userName='" + userName + '\'' +
                ", privacyVersion='" + privacyVersion + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", isAgree='" + isAgree + '\'' +
                ", isAgreePartB='" + isAgreePartB + '\'' +
                ", isAgreePartA='" + isAgreePartA + '\'' +
                '}';
    }

}
