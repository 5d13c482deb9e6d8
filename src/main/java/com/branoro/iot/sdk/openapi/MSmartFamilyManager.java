package com.branoro.iot.sdk.openapi;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartKeyDefine;

import java.util.List;

/**
 *
 * 全局家庭管理模块
 *
 * */
public interface MSmartFamilyManager extends MSmartKeyDefine {
    /**
     * 获取家庭列表
     *
     * @param baseServerResultListListener
     */
     void getFamilyList(
         MSmartDataCallback<List<Bundle>> baseServerResultListListener);

    /**
     * 根据家庭ID查询家庭
     *
     * @param familyId                     家庭id
     * @param baseServerResultListListener 返回结果
     */
     void searchFamilyByFamilyId(String familyId,
                                 MSmartDataCallback<Bundle>
                                     baseServerResultListListener);

    /**
     * 加入家庭
     *
     * @param familyId
     * @param baseServerResultListener 返回结果
     */
     void joinFamily(String familyId, MSmartCallback baseServerResultListener);

    /**
     * 加入家庭响应
     *
     * @param familyId
     * @param inviterUserId          被邀请人
     * @param result                 邀请结果
     * @param familyResponseResultListener
     */
     void joinFamilyResponse(boolean result, String familyId, String inviterUserId,
                             MSmartCallback familyResponseResultListener);

    /**
     * 创建家庭
     *
     * @param familyName           家庭名字
     * @param cityName             所在城市
     * @param roomName             备注
     * @param bgSmallImgPath       家庭背景图小图
     * @param baseServerFamilyListener 结果回调
     */
     void createFamily(String familyName,
                       String cityName,
                       String roomName,
                       String bgSmallImgPath,
                       MSmartDataCallback<Bundle> baseServerFamilyListener);

    /**
     * 解散家庭
     *
     * @param familyId                       家庭ID
     * @param baseServerFamilySuccessListener 结果回调
     */
     void deleteFamily(String familyId, MSmartCallback baseServerFamilySuccessListener);

    /**
     * 设置默认家庭
     *
     * @param familyId
     * @param baseServerFamilySuccessListener 回调函数
     */
     void setDefaultFamily(String familyId,
                           MSmartDataCallback<Bundle>
                               baseServerFamilySuccessListener);

    /**
     * 获取家庭组员
     *
     * @param familyId
     * @param baseServerFamilyMembersListener
     */
     void getFamilyMemberList(String familyId,
                              MSmartDataCallback<List<Bundle>> baseServerFamilyMembersListener);

    /**
     * 邀请家庭组员
     *
     * @param familyId
     * @param userId                      邀请人ID
     * @param baseServerFamilyInviteListener 回调结果
     */
     void inviteFamilyMember(String familyId, String userId, MSmartCallback baseServerFamilyInviteListener);

    /**
     * 邀请家庭组员响应
     *
     * @param familyId
     * @param result                        是否接受加入
     * @param baseServerFamilyInviteListener 回调
     */
     void inviteFamilyMemberResponse(String familyId, boolean result,
                                     MSmartCallback baseServerFamilyInviteListener);


    /**
     * 上传家庭图片
     *
     * @param familyId
     * @param bgBigImage
     * @param baseServerFamilyListener     回调
     */
     void uploadFamilyBGPhoto(String familyId, String bgBigImage,
                              MSmartDataCallback<Bundle> baseServerFamilyListener);


    /**
     * 退出家庭
     *
     * @param familyId
     * @param baseServerFamilySuccessListener 回调
     */
     void quitFamily(String familyId, MSmartCallback baseServerFamilySuccessListener);

    /**
     * 根据家庭ID获取家庭
     *
     * @param familyId
     * @param baseServerFamilyListener
     */
     void getFamilyByID(String familyId,
                        MSmartDataCallback<Bundle> baseServerFamilyListener);


    /**
     * 删除家庭组员
     *
     * @param familyId
     * @param userId                     删除用户的ID
     * @param baseServerFamilySuccessListener 回调结果
     */
     void deleteFamilyMember(String familyId, String userId, MSmartCallback baseServerFamilySuccessListener);

    /**
     * 修改家庭信息
     *
     * @param familyId                    家庭ID
     * @param bgName                      家庭名称
     * @param baseFamilyInfo              基本文字信息（可选）
     * @param baseServerFamilyListListener 结果回调
     */
     void modifyFamilyInfo(String familyId, String bgName, String baseFamilyInfo,
                           MSmartDataCallback<Bundle> baseServerFamilyListListener);


}
