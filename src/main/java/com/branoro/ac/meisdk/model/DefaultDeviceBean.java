/*
 * Plain holder for an appliance id and type, plus a user id, a family id and a list of raw maps.
 * All are read and written through getters and setters with no checks.
 */
package com.branoro.ac.meisdk.model;

import java.util.List;
import java.util.Map;

/**
 * 默认设备，用于语音识别默认设备控制
 */
public class DefaultDeviceBean {

    private String applianceId;
    private String applianceType;
    private String userId;
    private String familyId;
    /**
     * Raw Map elements, so this class fixes no key or value types.
     */
    private List<Map> defaultList;

    /**
     * Leaves every field null.
     */
    public DefaultDeviceBean() {
    }

    /**
     * Leaves userId, familyId and defaultList null.
     */
    public DefaultDeviceBean(String applianceId, String applianceType) {
        this.applianceId = applianceId;
        this.applianceType = applianceType;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public void setApplianceType(String applianceType) {
        this.applianceType = applianceType;
    }

    public List<Map> getDefaultList() {
        return defaultList;
    }

    public void setDefaultList(List<Map> defaultList) {
        this.defaultList = defaultList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
}
