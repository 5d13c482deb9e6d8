/*
 * Holds a user's profile as plain string fields with getters and setters, and can be serialized.
 * toString lists every field except extraInfo, under labels with a "user" prefix.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * The fields are public, so they can be set directly without going through the setters.
     */
    public String userId;
    public String nickName;
    public String sex;
    public String age;
    public String address;
    public String telephone;
    public String email;
    public String mobile;
    public String userName;
    public String extraInfo;

    public String getAddress() {
        return this.address;
    }

    public String getAge() {
        return this.age;
    }

    public String getEmail() {
        return this.email;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getSex() {
        return this.sex;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getTelephone() {
        return this.telephone;
    }

    @Override
    public String toString() {
        return "User{userAddress='" + this.address + "', userID='" + this.userId + "', userNickName='" + this.nickName + "', userName='" + this.userName + "', userSex='" + this.sex + "', userAge='" + this.age + "', userTelephone='" + this.telephone + "', userEmail='" + this.email + "', userMobile='" + this.mobile + "'}";
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
