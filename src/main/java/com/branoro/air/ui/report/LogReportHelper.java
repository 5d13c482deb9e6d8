/*
 * Makes two cloud calls. reportLog sends one log entry with app, phone and user details, AES-CBC
 * encrypted under a key derived from the app id. getLogCloudSwitch fetches the current user's
 * preferences and turns them into global switches: it writes Content.mMessageReceiveSwitch and a
 * "logCloudSwitch" preference, then calls L.init(). Both methods return at once and report their
 * outcome only through log output.
 */
package com.branoro.air.ui.report;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.utils.DateUtils;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.EncryptUtil;
import com.branoro.air.ui.version4.beans.PreferencesModel;
import com.branoro.air.ui.version4.beans.TemperatureUnitModel;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.api.shareperference.MideaSharePreference;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;
import com.branoro.util.L;

import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;
import java.util.Map;

public class LogReportHelper {

    public static final String LOGIN_ACTION = "LOGIN_ACTION";//用户登录的ACTION

    /**
     * Any exception raised while building or sending the request is caught and printed, so this
     * never throws to its caller. The network reply is only logged.
     */
    public static void reportLog(String log, String action) {
        try {
            Context context = ContextUtil.getApplicationContext();

            String appId = Constant.APPID;
            String appName = AppUtil.getAppName(context);
            String appPlatform = "android";
            String phoneBrand = Build.BRAND;
            String phoneModel = Build.MODEL;
            String phoneSysVersion = Build.VERSION.RELEASE;
            String appVersion = AppUtil.getVersionName(context);
            String userEmail = "";
            // The email stays empty when no user info is available. A failure in reading
            // Content.userInfo is caught here, so the log is still sent.
            try {
                userEmail = Content.userInfo.getEmail();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String logCreateTime = DateUtils.getCurrentTime();

            // The AES key is the upper-cased result of EncryptUtil.md5 over the app id followed by
            // the server key string resource.
            String currentKey = appId + context.getResources().getString(R.string.server_encrypt_key);
            String encryptKey = EncryptUtil.md5(currentKey).toUpperCase();

            // Fixed initialisation vector for the CBC encryption below, so every request uses the
            // same one.
            String vi = "YOUR_AES_IV_16CH";

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("appId", appId);
            paramsMap.put("appName", appName);
            paramsMap.put("appPlatform", appPlatform);
            paramsMap.put("phoneBrand", phoneBrand);
            paramsMap.put("phoneModel", phoneModel);
            paramsMap.put("phoneSysVersion", phoneSysVersion);
            paramsMap.put("appVersion", appVersion);
            paramsMap.put("userEmail", userEmail);
            paramsMap.put("logCreateTime", logCreateTime);
            paramsMap.put("logInfo", log);
            paramsMap.put("action", action);

            // The plain JSON is used twice: the body carries only its ciphertext, while its
            // SHA-256 goes in the signature header for comparison.
            String dataMap = JSON.toJSONString(paramsMap);
            String encryptData = EncryptUtil.encryptAESCBC(dataMap, encryptKey, vi);

            String signature = EncryptUtil.sha256(dataMap);

            BasicHeader[] headerArray = {
                    new BasicHeader("signature", signature),
                    new BasicHeader("appId", Constant.APPID)
            };
            String url = "https://log-service.example/log/analize/add";


            // The request body is a one-field JSON object that wraps the ciphertext.
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("encryptData", encryptData);

            String params = JSON.toJSONString(requestMap);

            BaseRequestUtils.request(context, url, headerArray, params, new ResponseIncludeErrorHandler() {
                @Override
                public void DataReceive(String json) {
                    L.i("LogReportHelper DataReceive", json);
                }

                @Override
                public void onError(String error) {
                    L.e("LogReportHelper onError", error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Requests preferences by the current user's id. If Content.currUser is null, the call throws
     * before any request is made and the outer catch logs it.
     */
    public static void getLogCloudSwitch() {
        try {

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", Content.currUser.getUserId());


            RequestUtils.request("/settings/userPreferences/get", JSON.toJSONString(paramsMap), new MSmartDataCallback<Bundle>() {
                @Override
                public void onComplete(Bundle data) {
                    // The reply is nested, and each parse step returns early when a layer is
                    // missing. The bundle's "data" string holds a ResultModel; its result is JSON
                    // for TemperatureUnitModel, whose preferences field is in turn JSON for
                    // PreferencesModel.
                    try {
                        if (data.containsKey("data")) {
                            String responseString = data.getString("data");
                            ResultModel resultModel = JSON.parseObject(responseString, ResultModel.class);
                            if (resultModel == null || resultModel.getResult() == null) {
                                return;
                            }
                            TemperatureUnitModel temperatureUnitModel = JSON.parseObject(resultModel.getResult(), TemperatureUnitModel.class);
                            if (temperatureUnitModel == null || temperatureUnitModel.getPreferences() == null) {
                                return;
                            }
                            PreferencesModel preferencesModel = JSON.parseObject(temperatureUnitModel.getPreferences(), PreferencesModel.class);
                            if (preferencesModel != null) {
                                L.i("LogReportHelper", preferencesModel.toString());
                            }


                            if (preferencesModel != null) {
                                // The message switch changes only when messageEnable is non-empty.
                                // "true" sets it, any other non-empty value such as "false" clears
                                // it, and an empty value leaves the previous state.
                                if (!TextUtils.isEmpty(preferencesModel.getMessageEnable())) {
                                    if ("true".equals(preferencesModel.getMessageEnable())) {
                                        Content.mMessageReceiveSwitch = true;
                                    } else {
                                        Content.mMessageReceiveSwitch = false;
                                    }
                                }
                            }
                            // debugEnable is handled the same way. An empty value leaves the
                            // stored preference alone and also skips L.init().
                            if (preferencesModel == null || TextUtils.isEmpty(preferencesModel.getDebugEnable())) {
                                return;
                            }
                            // "true" stores logCloudSwitch and any other value deletes it.
                            // L.init() runs after either branch.
                            if ("true".equals(preferencesModel.getDebugEnable())) {

                                MideaSharePreference.getInstance(ContextUtil.getApplicationContext()).update("logCloudSwitch", "true");
                                L.i("LogReportHelper", "getLogCloudSwitch true:");
                            } else {
                                MideaSharePreference.getInstance(ContextUtil.getApplicationContext()).delete("logCloudSwitch");
                                L.i("LogReportHelper", "getLogCloudSwitch false:");
                            }
                            L.init();
                        }
                    } catch (Exception e) {
                        // Parse errors are logged here, and the success line below still runs
                        // after them. That line therefore marks only that a reply arrived.
                        L.e("LogReportHelper", "getLogCloudSwitch error:" + e.toString());
                    }
                    L.i("LogReportHelper", "getLogCloudSwitch success");
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    L.e("LogReportHelper", "getLogCloudSwitch error:" + errorMessage.errorMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.e("LogReportHelper getLogCloudSwitch catch:", e.getMessage());
        }
    }
}
