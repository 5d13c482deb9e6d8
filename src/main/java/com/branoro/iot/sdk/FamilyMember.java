/*
 * Serializable record of one user's membership in one family, with plain getters and setters over
 * its fields; some fields can be reached under two method names.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

/**
 * 用户与家庭的关系（user_family 表的一行）
 */
public class FamilyMember implements Serializable {
    //家庭id
    public String familyId;
    //用户id
    public String userId;
    //角色id，"1001" 为家庭创建者
    public String roleId;
    //用户在家庭中的昵称
    public String familyNickname;
    //家庭名称
    public String familyName;
    //是否默认家庭
    public boolean defaultFamily;
    //是否管理员
    public boolean admin;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Writes roleId just as setRoleId does, so whichever of the two setters runs last decides the
     * role.
     */
    public void setRole(String role) {
        this.roleId = role;
    }

    public String getFamilyNickname() {
        return familyNickname;
    }

    public void setFamilyNickname(String familyNickname) {
        this.familyNickname = familyNickname;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public boolean isDefaultFamily() {
        return defaultFamily;
    }

    public void setDefaultFamily(boolean defaultFamily) {
        this.defaultFamily = defaultFamily;
    }

    /**
     * Reads the same defaultFamily flag as isDefaultFamily, and setDefault below writes it just as
     * setDefaultFamily does, so the two pairs always agree.
     */
    public boolean isDefault() {
        return defaultFamily;
    }

    public void setDefault(boolean defaultFamily) {
        this.defaultFamily = defaultFamily;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
