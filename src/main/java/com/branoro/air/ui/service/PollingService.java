/*
 * Runs in the background to turn SDK events into local broadcasts and to keep the user session
 * alive with a repeating heartbeat. onCreate registers one event listener with the SDK. For each
 * event code it recognises, the listener copies fields out of the event's extra Bundle into an
 * ApplianceInfo, ShareApplyData or ShareApplyResponse and sends it through LocalBroadcastManager
 * under one of the action strings declared here. Start and stop commands arrive as an int extra in
 * onStartCommand and add or remove the heartbeat message on the Handler, and each session update
 * callback schedules the next one. onDestroy unregisters the listener and sets mDestroyed so that
 * any message still queued does nothing.
 */
package com.branoro.air.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.beans.ShareApplyData;
import com.branoro.air.ui.beans.ShareApplyResponse;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;
import com.branoro.util.ContextUtil;
import com.branoro.util.L;

public class PollingService extends Service {
    public static final String TAG = "JUNE";

    //用户账号在线，轮询运行SDK updateUserSession
    public static final int UPDATE_USER_SESSION = 1112;
    /**
     * Command values read from the COMMAND_KEY int extra in onStartCommand. UPDATE_USER_SESSION is
     * not a command; it is only the what code of the Handler's heartbeat message.
     */
    public static final int START_UPDATE_USER_SESSION = 2110;
    public static final int STOP_UPDATE_USER_SESSION = 2111;
    //启动Service
    public static final String ACTION = AppUtil.getPackageName(ContextUtil.getApplicationContext()) + ".service.pollingservice";

    /**
     * COMMAND_KEY carries the start or stop command into this service. The other keys name the
     * extras put into the broadcasts this service sends.
     */
    public static final String COMMAND_KEY = "Command";
    public static final String CODE_KEY = "code";
    public static final String APPLIANCE_INFO_KEY = "applianceInfo";
    public static final String SHARE_APPLY_KEY = "ShareApplyData";
    public static final String SHARE_APPLY_RESPONSE_KEY = "ShareApplyResponse";

    /**
     * These broadcast actions are built from the app's package name in static initialisers, so the
     * application context must already be available when the class loads. SDK_UPDATE carries codes
     * 4100, 4101 and 4104 with an ApplianceInfo, and the two share actions carry the share request
     * and its answer.
     */
    public static final String SDK_UPDATE = AppUtil.getPackageName(ContextUtil.getApplicationContext()) + ".sdkupdate";
    public static final String SDK_DEVICE_SHARE_APPLICATION = AppUtil.getPackageName(ContextUtil.getApplicationContext()) + ".apply_device";
    public static final String SDK_DEVICE_SHARE_APPLICATION_RESPONSE = AppUtil.getPackageName(ContextUtil.getApplicationContext()) + ".apply_device_response";


    private static final String CHA_ID = "509";
    private static final int ID = 509;


    /**
     * Kept so that onDestroy removes the same listener instance that registerSDKUpdate added.
     */
    private MSmartEventListener mEventListener;
    /**
     * Set in onDestroy and checked by the Handler. A heartbeat message that is already queued, or
     * that an SDK callback posts late, then does nothing after the service is gone.
     */
    private boolean mDestroyed = false;
    @Override
    public void onCreate() {
        L.i(TAG, "PollingService onCreate ------------------");
        // Registering here rather than in onStartCommand adds the listener once per service
        // instance, even when several start intents arrive.
        registerSDKUpdate();
    }


    /**
     * 根据命令开始或停止定时更新用户session
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //启动心跳
        if (intent != null && intent.getIntExtra(COMMAND_KEY,-1) != -1){
            // A missing extra reads as -1. An intent with no command, or a null intent, therefore
            // only falls through to the default return.
            int command = intent.getIntExtra(COMMAND_KEY,-1);
            // Pending heartbeat messages are removed first so that only one chain runs. Without
            // this, a second start command would add a parallel loop that also reposts itself
            // every ten seconds.
            if (command == START_UPDATE_USER_SESSION){
                //开始更新用户session
                mHandler.removeMessages(UPDATE_USER_SESSION);
                // The first update runs at once; later ones are scheduled from the SDK callback in
                // updateUserSession.
                mHandler.sendEmptyMessage(PollingService.UPDATE_USER_SESSION);

            } else if (command == STOP_UPDATE_USER_SESSION){
                //停止更新用户session
                mHandler.removeMessages(UPDATE_USER_SESSION);
            }
        }

        // Returns the default Service start mode for every intent, whether or not it carried a
        // command.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the listener as an anonymous class and registers it with the SDK singleton. The
     * callback dispatches on the integer event code, and a code that matches no branch is only
     * logged.
     */
    public void registerSDKUpdate(){
        L.i(TAG, "PollingService registerSDKUpdate ----------");
        mEventListener = new MSmartEventListener() {
                @Override
                public void onEvent(final MSmartEvent event) {

                    // The matched branches other than 4099 read fields from extraData, so events
                    // with those codes are expected to carry a Bundle.
                    final int eventCode = event.getEventCode();
                    final String eventMessage = event.getEventMessage();
                    L.i(TAG, "PollingService code = " + eventCode + " EventMessage = " + eventMessage);

                    final Bundle extraData = event.getExtraData();
                    L.i(TAG, "PollingService code = " + eventCode + " extraData = " + extraData);

                    // Codes 4100 and 4101 build identical ApplianceInfo objects and differ only in
                    // the code sent with the broadcast. Receivers tell them apart by CODE_KEY.
                    if (eventCode == 4100) {

                        L.i(TAG, "PollingService RUNNING_STATUS_REPORT------");
                        String deviceId = extraData.getString("deviceID");
                        String deviceName = extraData.getString("deviceName");
                        String deviceType = extraData.getString("deviceType");
                        boolean isOnline = extraData.getBoolean("isOnline");

                        ApplianceInfo applianceInfo = new ApplianceInfo();
                        applianceInfo.setApplianceId(deviceId);
                        applianceInfo.setName(deviceName);
                        applianceInfo.setApplianceType(deviceType);
                        applianceInfo.setOnlineStatus(isOnline);
                        // The old id is set to empty here; only the 4104 branch puts a real
                        // previous id into it.
                        applianceInfo.setOldApplianceId("");

                        Intent intent = new Intent(SDK_UPDATE);
                        intent.putExtra(CODE_KEY,eventCode);
                        intent.putExtra(APPLIANCE_INFO_KEY,applianceInfo);
                        // The local broadcast is delivered only to receivers registered for
                        // SDK_UPDATE within this app.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    } else if (eventCode == 4101){

                        L.i(TAG, "PollingService online ----  offline ------");
                        String deviceId = extraData.getString("deviceID");
                        String deviceName = extraData.getString("deviceName");
                        String deviceType = extraData.getString("deviceType");
                        boolean isOnline = extraData.getBoolean("isOnline");

                        ApplianceInfo applianceInfo = new ApplianceInfo();
                        applianceInfo.setApplianceId(deviceId);
                        applianceInfo.setName(deviceName);
                        applianceInfo.setApplianceType(deviceType);
                        applianceInfo.setOnlineStatus(isOnline);
                        applianceInfo.setOldApplianceId("");

                        Intent intent = new Intent(SDK_UPDATE);
                        intent.putExtra(CODE_KEY,eventCode);
                        intent.putExtra(APPLIANCE_INFO_KEY,applianceInfo);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    } else if (eventCode == 4104){

                        L.i(TAG, "PollingService update id ----   ------");

                        // Only the previous and current ids are copied for 4104. Name, type and
                        // online status keep whatever ApplianceInfo's defaults are.
                        String preDeviceId = extraData.getString("preDeviceId");
                        String deviceId = extraData.getString("curDeviceId");
                        ApplianceInfo applianceInfo = new ApplianceInfo();
                        applianceInfo.setOldApplianceId(preDeviceId);
                        applianceInfo.setApplianceId(deviceId);

                        Intent intent = new Intent(SDK_UPDATE);
                        intent.putExtra(CODE_KEY,eventCode);
                        intent.putExtra(APPLIANCE_INFO_KEY,applianceInfo);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    } else if (eventCode == 4099){

                        L.i(TAG, "PollingService user_multiple_login ----   ------");
                        // The toast text is looked up from the event code through StringUtils, not
                        // taken from the SDK's message. The user is then sent to sign in from this
                        // service's context.
                        String eventMsg = StringUtils.errorCodeToString(eventCode);

                        ToastUtil.show(getBaseContext(),eventMsg);
                        LoginActivity.toSignInActivityByService(PollingService.this);

                    } else if (eventCode == 12291){

                        L.i(TAG, "PollingService SHARE_APPLICATION ----   ------");

                        // The share request fields are copied one by one into a ShareApplyData,
                        // which travels as an Intent extra. getString yields null for any key the
                        // Bundle lacks.
                        ShareApplyData dataResponse = new ShareApplyData();

                        String userAccount = extraData.getString("userAccount");
                        String userID = extraData.getString("userID");
                        String tips = extraData.getString("tips");
                        String deviceDes = extraData.getString("deviceDes");
                        String name = extraData.getString("deviceName");
                        String deviceType = extraData.getString("deviceType");
                        String deviceID = extraData.getString("deviceID");
                        String deviceSN = extraData.getString("deviceSN");
                        String deviceSubType = extraData.getString("deviceSubType");

                        dataResponse.setUserAccount(userAccount);
                        dataResponse.setUserID(userID);
                        dataResponse.setTips(tips);
                        dataResponse.setDeviceDes(deviceDes);
                        dataResponse.setDeviceName(name);
                        dataResponse.setDeviceType(deviceType);
                        dataResponse.setDeviceID(deviceID);
                        dataResponse.setDeviceSN(deviceSN);
                        dataResponse.setDeviceSubType(deviceSubType);

                        Intent intent = new Intent(SDK_DEVICE_SHARE_APPLICATION);
                        intent.putExtra(SHARE_APPLY_KEY,dataResponse);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    } else if (eventCode == 12292){

                        L.i(TAG, "PollingService SHARE_APPLICATION_RESPONSE ----   ------");

                        // Does the same copying as the request branch, but with owner fields and
                        // the accept flag. getBoolean gives false when accept is absent.
                        ShareApplyResponse response = new ShareApplyResponse();

                        String ownerAccount = extraData.getString("ownerAccount");
                        String ownerID = extraData.getString("ownerID");
                        String tips = extraData.getString("tips");
                        String deviceDes = extraData.getString("deviceDes");
                        String name = extraData.getString("deviceName");
                        String deviceType = extraData.getString("deviceType");
                        String deviceID = extraData.getString("deviceID");
                        String deviceSN = extraData.getString("deviceSN");
                        String deviceSubType = extraData.getString("deviceSubType");
                        boolean accept = extraData.getBoolean("accept");

                        response.setOwnerAccount(ownerAccount);
                        response.setOwnerID(ownerID);
                        response.setTips(tips);
                        response.setDeviceDes(deviceDes);
                        response.setDeviceName(name);
                        response.setDeviceType(deviceType);
                        response.setDeviceID(deviceID);
                        response.setDeviceSN(deviceSN);
                        response.setDeviceSubType(deviceSubType);
                        response.setAccept(accept);

                        Intent intent = new Intent(SDK_DEVICE_SHARE_APPLICATION_RESPONSE);
                        intent.putExtra(SHARE_APPLY_RESPONSE_KEY,response);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    } else if (eventCode == 4103) {

                        // For 4103 the event message is tried first, and the pushContent extra is
                        // the fallback when the message is null or empty.
                        String msg = event.getEventMessage();
                        if (StringUtils.isNullOrEmpty(msg)) {
                            msg = extraData.getString("pushContent");
                        }

                        if (StringUtils.isNotEmpty(msg)) {

                            L.i(TAG, "MSG = " + msg);
                            // This branch sends no broadcast. It only parses and logs the push,
                            // and any parsing failure is printed and the event is dropped.
                            try {
                                // The parsed message field is split on semicolons, and part index
                                // 2 is parsed as the Content. For a message of the form a;b;{...},
                                // the JSON after the second semicolon is used. Fewer than three
                                // parts, or a null field, throws, and the catch below handles it.
                                com.branoro.ac.oversea.beans.Message message = JSON.parseObject(msg, com.branoro.ac.oversea.beans.Message.class);
                                message.setContent(JSON.parseObject(message.getMessage().split(";")[2], com.branoro.ac.oversea.beans.Message.Content.class));//推送透传消息含内容
                                String alert = message.getContent().getTips();
                                L.i(TAG, "tips = " + alert);

                                if (StringUtils.isNotEmpty(alert)) {
                                    if (alert.contains("[")) {
                                        alert = alert.replace("[", "");
                                    }
                                    if (alert.contains("]")) {
                                        alert.replace("]", "");
                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
        // The SDK keeps this listener until onDestroy removes it.
        MSmartSDK.getInstance().registerSDKEventListener(mEventListener);
    }

    /**
     * Created without a Looper argument while the service is constructed on the main thread, so
     * heartbeat messages are handled on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_USER_SESSION && !mDestroyed){
                updateUserSession();
            }
        }
    };
    /**
     * 定时更新用户session心跳
     */
    public void updateUserSession() {

        // Each call leads to at most one follow-up. A success or an ordinary error posts the next
        // heartbeat after 10000 ms, while sub error codes 3106, 3105 and 4353 end the loop. For
        // example, a start at time 0 with steady successes gives updates at roughly 10 s, 20 s and
        // so on, each counted from when the previous callback arrives.
        MSmartSDKHelper.getUserManager().updateUserSession(new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                if (errorMessage.getSubErrorCode() == 3106 || errorMessage.getSubErrorCode() == 3105 || errorMessage.getSubErrorCode() == 4353){
                    //被踢掉线，需要手动登录
                    ToastUtil.show(PollingService.this,StringUtils.errorCodeToString(errorMessage.getSubErrorCode()));

                    // No message is posted on this path, so the heartbeat stays stopped until
                    // another START_UPDATE_USER_SESSION command arrives.
                    LoginActivity.toSignInActivityByService(PollingService.this);
                } else {
                    // Any error outside the three codes keeps polling at the same ten-second
                    // interval, so it does not stop the heartbeat.
                    mHandler.sendEmptyMessageDelayed(UPDATE_USER_SESSION,10000);
                }
            }

            @Override
            public void onComplete() {

                mHandler.sendEmptyMessageDelayed(UPDATE_USER_SESSION,10000);

            }
        });

    }

    @Override
    public void onDestroy() {
        // A session callback that is still pending can post after this point. handleMessage
        // ignores that message once mDestroyed is true.
        MSmartSDK.getInstance().removeSDKEventListener(mEventListener);
        mDestroyed = true;
        mHandler.removeMessages(UPDATE_USER_SESSION);

        super.onDestroy();
        L.i(TAG, "PollingService:" + "onDestroy ------------------");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; returning null means clients cannot bind to it.
        return null;
    }
}
