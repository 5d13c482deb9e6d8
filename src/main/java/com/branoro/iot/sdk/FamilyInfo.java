/*
 * Holds one family's descriptive fields as public strings, with plain getters and setters and a
 * string form for logging. No field is validated, defaulted or derived from another, so any of
 * them may be null. Being Serializable, an instance can be passed whole through Java
 * serialization.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

/**
 * 家庭信息
 */
public class FamilyInfo implements Serializable {
    //家庭地址
    public String familyAddress;
    /**
     * Identifier of the family's owner; unlike the other fields, it is left out of toString.
     */
    public String familyOwnerId;
    //家庭id
    public String familyId;
    //家庭号
    public String familyNumber;
    //家庭名称
    public String familyName;
    //家庭描述
    public String familyDescription;
    //家庭经纬度
    public String familyCoordinate;
    //家庭创建时间
    public String familyCreateTime;

    public String getFamilyAddress() {
        return familyAddress;
    }

    public String getFamilyOwnerId() {
        return familyOwnerId;
    }

    public String getFamilyCoordinate() {
        return familyCoordinate;
    }

    public String getFamilyCreateTime() {
        return familyCreateTime;
    }

    public String getFamilyDescription() {
        return familyDescription;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFamilyNumber() {
        return familyNumber;
    }

    /**
     * The no-argument constructor leaves every field null; the fields are then filled one by one
     * through the setters or by writing the public fields directly.
     */
    public FamilyInfo() {

    }

    /**
     * Sets only the id; every other field stays null until a setter or a direct field write fills
     * it.
     */
    public FamilyInfo(final String familyId) {
        this.familyId = familyId;
    }

    @Override
    public String toString() {
        // Labels the id as familyID and prints a null field as the text null; familyOwnerId is not
        // included in the output.
        return "Family{" +
                "familyAddress='" + familyAddress + '\'' +
                ", familyID='" + familyId + '\'' +
                ", familyNumber='" + familyNumber + '\'' +
                ", familyName='" + familyName + '\'' +
                ", familyDescription='" + familyDescription + '\'' +
                ", familyCoordinate='" + familyCoordinate + '\'' +
                ", familyCreateTime='" + familyCreateTime + '\'' +
                '}';
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public void setFamilyOwnerId(String familyOwnerId) {
        this.familyOwnerId = familyOwnerId;
    }

    public void setFamilyCoordinate(String familyCoordinate) {
        this.familyCoordinate = familyCoordinate;
    }

    public void setFamilyCreateTime(String familyCreateTime) {
        this.familyCreateTime = familyCreateTime;
    }

    public void setFamilyDescription(String familyDescription) {
        this.familyDescription = familyDescription;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFamilyNumber(String familyNumber) {
        this.familyNumber = familyNumber;
    }
}
