/*
 * Mutable holder for one family's details and its devices, with plain getters and setters and no
 * validation. Most fields are protected, so subclasses can set them without going through setters.
 * isDeviceListUpdated is package-private and has no setter here. The constructor starts deviceList
 * as an empty ArrayList, and toString prints every field.
 */
package com.branoro.ac.meisdk.model;

import java.util.ArrayList;
import java.util.List;

public class FamilyBean {

//    familyId String 家庭 编号
    protected String familyId;
//    familyNumber String 家庭 编号
    protected String familyNumber;
//    familyName String 家庭 名称
    protected  String familyName;
//    isParent boolean 是否是父亲节点
    protected boolean isParent;
//    familyDescription String 家庭 描述
    protected String familyDescription;
//    familyAddress String 家庭 地址
    protected String familyAddress;
//    familyCoordinate String 家庭 详细地址
    protected String familyCoordinate;
//    familyCreateTime String 家庭 创建时间
    protected String familyCreateTime;
//    familyCreateUserEmail String 创建人 邮箱
    protected String familyCreateUserEmail;
//    familyCreateUserMobile String 创建人 手机
    protected String familyCreateUserMobile;
//    familyCreateUserNickName String 创建人 昵称
    protected String familyCreateUserNickName;
//    deviceList List < Device > 具体的设备列表
    protected List<Device> deviceList;

    /**
     * Set through setIsDefault; starts false, like isParent.
     */
    protected boolean isDefault;
    /**
     * Package-private, so only code in this same package can change it. It starts false and is
     * read through isDataUpdate.
     */
    boolean isDeviceListUpdated;



    /**
     * Starting with an empty list means getDeviceList returns a non-null list until setDeviceList
     * is given null.
     */
    public FamilyBean() {
        this.deviceList = new ArrayList<>();
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyNumber() {
        return familyNumber;
    }

    public void setFamilyNumber(String familyNumber) {
        this.familyNumber = familyNumber;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyDescription() {
        return familyDescription;
    }

    public void setFamilyDescription(String familyDescription) {
        this.familyDescription = familyDescription;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public String getFamilyCoordinate() {
        return familyCoordinate;
    }

    public void setFamilyCoordinate(String familyCoordinate) {
        this.familyCoordinate = familyCoordinate;
    }

    public String getFamilyCreateTime() {
        return familyCreateTime;
    }

    public void setFamilyCreateTime(String familyCreateTime) {
        this.familyCreateTime = familyCreateTime;
    }

    public String getFamilyCreateUserEmail() {
        return familyCreateUserEmail;
    }

    public void setFamilyCreateUserEmail(String familyCreateUserEmail) {
        this.familyCreateUserEmail = familyCreateUserEmail;
    }

    public String getFamilyCreateUserMobile() {
        return familyCreateUserMobile;
    }

    public void setFamilyCreateUserMobile(String familyCreateUserMobile) {
        this.familyCreateUserMobile = familyCreateUserMobile;
    }

    public String getFamilyCreateUserNickName() {
        return familyCreateUserNickName;
    }

    public void setFamilyCreateUserNickName(String familyCreateUserNickName) {
        this.familyCreateUserNickName = familyCreateUserNickName;
    }

    /**
     * The boolean accessors use get/set with an Is prefix rather than a bare is prefix, so
     * getIsParent reads isParent.
     */
    public boolean getIsParent() {
        return isParent;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setIsParent(boolean parent) {
        isParent = parent;
    }

    /**
     * Returns the stored list itself, so callers that add or remove devices change this family's
     * list directly.
     */
    public List<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Stores the caller's list without copying. Passing null makes later getDeviceList calls
     * return null.
     */
    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Reports the isDeviceListUpdated flag, which stays false unless code in this package has set
     * it.
     */
    public boolean isDataUpdate(){
        return isDeviceListUpdated;
    }

    /**
     * Includes every field, the creator's email and mobile among them. deviceList is printed
     * through the List's toString, which calls each element's toString.
     */
    @Override
    public String toString() {
        return "FamilyBean{" +
                "familyId='" + familyId + '\'' +
                ", familyNumber='" + familyNumber + '\'' +
                ", familyName='" + familyName + '\'' +
                ", isDefault=" + isDefault +
                ", isParent=" + isParent +
                ", familyDescription='" + familyDescription + '\'' +
                ", familyAddress='" + familyAddress + '\'' +
                ", familyCoordinate='" + familyCoordinate + '\'' +
                ", familyCreateTime='" + familyCreateTime + '\'' +
                ", familyCreateUserEmail='" + familyCreateUserEmail + '\'' +
                ", familyCreateUserMobile='" + familyCreateUserMobile + '\'' +
                ", familyCreateUserNickName='" + familyCreateUserNickName + '\'' +
                ", deviceList=" + deviceList +
                ", isDeviceListUpdated=" + isDeviceListUpdated +
                '}';
    }
}
