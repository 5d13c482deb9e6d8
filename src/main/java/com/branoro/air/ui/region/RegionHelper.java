/*
 * Static helpers around the current user's region, which is kept in the shared field
 * Content.mRegion. fetchUserRegion loads the region from the server and replaces the field only
 * when the reply converts. removeUserRegion clears the field at once and then sends a signed
 * removal request. The predicates read the field, or a given code, and compare it with fixed
 * region codes. Each method first checks isEnableRegionFunc, which returns true, so none of those
 * guards ever stops a call.
 */
package com.branoro.air.ui.region;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.EncryptUtil;
import com.branoro.air.ui.tools.HttpResponseConvertUtil;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;
import java.util.Map;

public class RegionHelper {
    // The region feature is switched on.
    public static boolean isEnableRegionFunc() {
        return true;
    }

    public static boolean ifUserIsEgyptOrUAERegion() {
        if (!isEnableRegionFunc()) {
            return false;
        }
        // This is true only after a region has been stored and its code matches one of the two
        // fixed codes. Before fetchUserRegion has stored a region it is false.
        return Content.mRegion != null && ("81800000".equals(Content.mRegion.getRegionCode()) || "78400000".equals(Content.mRegion.getRegionCode()));
    }

    public static boolean ifUserIsUniteStateRegion() {
        if (!isEnableRegionFunc()) {
            return false;
        }
        // Same test as above against a single fixed code, read from the stored region.
        return Content.mRegion != null && "84000000".equals(Content.mRegion.getRegionCode());
    }


    /**
     * This overload tests the given code instead of the stored region. The literal is the
     * receiver, so a null code returns false.
     */
    public static boolean ifUserIsUniteStateRegion(String regionCode) {
        if (!isEnableRegionFunc()) {
            return false;
        }
        if ("84000000".equals(regionCode)) {
            return true;
        }
        return false;
    }

    public static void fetchUserRegion() {
        if (!isEnableRegionFunc()) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("appId", Constant.APPID);
        // Content.userInfo must be set. The request is asynchronous, so Content.mRegion keeps its
        // old value until the callback runs.
        data.put("userEmail", Content.userInfo.getEmail());
        RequestUtils.request("/deviceinfo/oversea/app/region/get", JSON.toJSONString(data), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                RegionBean bean = HttpResponseConvertUtil.convertObject(RegionBean.class, bundle);
                // A reply that fails to convert leaves the previous region in place rather than
                // clearing it.
                if (bean != null) {
                    Content.mRegion = bean;
                }
            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                // Failures are only logged; callers get no signal, and the stored region is
                // unchanged.
                L.e("RegionHelper HttpResponse", mSmartErrorMessage.getErrorMessage());
            }
        });
    }

    public static void removeUserRegion() {
        if (!isEnableRegionFunc()) {
            return;
        }
        // The region is cleared before the request, so local state shows no region even if the
        // server call then fails.
        Content.mRegion = null;
        Map<String, String> data = new HashMap<>();
        data.put("appId", Constant.APPID);
        // The millisecond timestamp makes each signed body different, even for the same user.
        data.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        data.put("userEmail", Content.userInfo.getEmail());
        // MapSortField writes the keys in sorted order, so the text that is signed is exactly the
        // text sent as the body.
        String jsonData = JSON.toJSONString(data, SerializerFeature.MapSortField);
        // 设置头部签名
        BasicHeader[] customHeaders = new BasicHeader[1];
        // The header is computed over jsonData as it stands, so the body must not change after
        // this line.
        BasicHeader signature = new BasicHeader("signature", EncryptUtil.sha(jsonData));
        customHeaders[0] = signature;
        BaseRequestUtils.request(App.getInstance().getApplicationContext(),
                "https://api.example/deviceinfo/oversea/app/region/remove", customHeaders, jsonData, new ResponseIncludeErrorHandler() {
                    @Override
                    public void onError(String s) {
                        L.e("RegionHelper HttpResponse", s);
                    }

                    @Override
                    public void DataReceive(String s) {
                        L.i("RegionHelper HttpResponse removeUserRegion", s);
                    }
                });
    }
}
