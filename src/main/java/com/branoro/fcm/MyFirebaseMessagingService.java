/*
 * Receives Firebase pushes and SDK push events and turns them into system notifications.
 * onMessageReceived passes the data payload's "message" to the SDK and, only when the app is not
 * running, parses it and shows a notification itself. onCreate registers an SDK listener that does
 * the same parsing for event code 4103. Both paths split the message on ";", read the third field
 * as JSON, strip square brackets from its tips text and post it under one fixed notification id.
 * The push token is saved to shared preferences, kept in a static field and uploaded only while a
 * user is logged in.
 */
package com.branoro.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branoro.R;
import com.branoro.ac.oversea.beans.Message;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;
import com.branoro.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "JUNE";
    public static final String TOKEN_ID = "token_id";
    private MSmartEventListener mEventListener;
    /**
     * The one listener registered with the SDK. Each new instance replaces the last one's, so
     * listeners never pile up, and a push still on its way after a service stops is handled.
     */
    private static MSmartEventListener sRegisteredListener;
    /**
     * Set on every sendRegistrationToServer call, either to the given token or to the stored one,
     * so it may still be null or empty.
     */
    private static String tokenStatic;

    private static final String CHA_ID = "505";
    /**
     * The same id is used for every notify call, so a new notification replaces the previous one
     * instead of stacking.
     */
    private static final int ID = 505;
    public static String getToken() {
        return tokenStatic;
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        L.i(TAG, "MyFirebase Refreshed token: " + s);
        // Each new token is stored and, if a user is logged in, uploaded at once.
        sendRegistrationToServer(s);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerSDKUpdate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        L.i(TAG, "MyFirebaseMessagingService From: " + remoteMessage.getFrom());
        // Only data payloads are processed; a notification-only message is just logged below.
        if (remoteMessage.getData().size() > 0) {
            L.i(TAG, "MyFirebaseMessagingService Message data payload: " + remoteMessage.getData());

            scheduleJob();

            JSONObject object = new JSONObject();
            try {
                // The payload is re-wrapped under the same "message" key before it goes to the
                // SDK.
                object.put("message", remoteMessage.getData().get("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                L.e(TAG, e.getMessage());
            }

            MSmartSDK.getInstance().handlePushMessage(object.toString());

            try {
                String packageName = AppUtil.getPackageName(this);
                int appAlive = AppUtil.isAppAlive(this, packageName);
                // 0: the app is not running, show the notification ourselves
                if (appAlive == 0) {
                    String message = remoteMessage.getData().get("message");
                    parseOfflineMsg(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, e.getMessage());
            }

        }

        if (remoteMessage.getNotification() != null) {
            L.i(TAG, "MyFirebaseMessagingService Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        L.i(TAG, "MyFirebaseMessagingService Message Notification Body: " + remoteMessage.getData().toString());

    }

    private void scheduleJob() {

    }

    private void handleNow() {
        L.i(TAG, "Short lived task is done.");
    }

    public static void sendRegistrationToServer(String token) {
        // A null or empty token falls back to the stored value, so calling this with null re-sends
        // the saved token. Example: after login, sendRegistrationToServer(null) reads the stored
        // token and uploads it.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferencesTool.put(App.getInstance(), TOKEN_ID, token);
        } else {
            token = SharedPreferencesTool.get(App.getInstance(), TOKEN_ID);
        }
        tokenStatic = token;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // With no logged-in user the token is still saved and cached; only the upload is skipped.
        if (!App.getInstance().isLogin()) {
            return;
        }
        MSmartSDKHelper.getUserManager().updatePushToken(token, new MSmartCallback() {

            @Override
            public void onError(MSmartErrorMessage error) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    public void registerSDKUpdate() {
        L.i(TAG, "MyFirebaseMessagingService registerSDKUpdate ----------");
        mEventListener = (event) -> {
            int code = event.getEventCode();
            String eventMessage = event.getEventMessage();
            L.i(TAG, "MyFirebaseMessagingService code = " + code + " EventMessage = " + eventMessage);
            Bundle extraData = event.getExtraData();
            L.i(TAG, "MyFirebaseMessagingService code = " + code + " extraData = " + extraData);
            // Only code 4103 is handled; all other events are logged and ignored. If the event
            // message is empty, the text is read from the extras' "pushContent" entry.
            switch (code) {
                // push message event
                case 4103:
                    if (StringUtils.isNullOrEmpty(eventMessage)) {
                        eventMessage = extraData.getString("pushContent");
                    }
                    if (StringUtils.isNotEmpty(eventMessage)) {
                        parseMsg(eventMessage);
                    }

                    break;
            }
        };
        // Locked on the class so two instances replacing the shared listener cannot interleave.
        // Each would otherwise read the same old listener, leaving one registration behind.
        synchronized (MyFirebaseMessagingService.class) {
            MSmartSDK.getInstance().removeSDKEventListener(sRegisteredListener);
            sRegisteredListener = mEventListener;
            MSmartSDK.getInstance().registerSDKEventListener(mEventListener);
        }
    }

    private void parseOfflineMsg(String message) {
        L.i(TAG, "MSG = " + message);
        // Only messages containing "/msg/push" are parsed. The third ";"-separated field is taken
        // as JSON, e.g. "a;b;{\"tips\":\"[Filter]\"}" gives tips "Filter". Fewer than three fields
        // throws, and the exception is caught below.
        if (!TextUtils.isEmpty(message) && message.contains("/msg/push")) {
            try {
                Message bean = new Message();
                message = message.split(";")[2];
                bean.setContent(JSON.parseObject(message, Message.Content.class));
                String tips = bean.getContent().getTips();
                L.i(TAG, "tips = " + tips);
                if (StringUtils.isNotEmpty(tips)) {
                    if (tips.contains("[")) {
                        // String.replace removes every occurrence, not just the first.
                        tips = tips.replace("[", "");
                    }
                    if (tips.contains("]")) {
                        tips = tips.replace("]", "");
                    }
                }
                sendNotification(tips);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, e.getMessage());
            }
        }
    }

    private void parseMsg(String eventMessage) {
        L.i(TAG, "MSG = " + eventMessage);
        try {
            // Unlike the offline path, the whole event text is first parsed as a Message, and its
            // message field is split the same way; there is no "/msg/push" check.
            Message bean = JSON.parseObject(eventMessage, Message.class);
            String content = bean.getMessage().split(";")[2];
            bean.setContent(JSON.parseObject(content, Message.Content.class));

            String tips = bean.getContent().getTips();
            L.i(TAG, "tips = " + tips);
            if (StringUtils.isNotEmpty(tips)) {
                if (tips.contains("[")) {
                    tips = tips.replace("[", "");
                }
                if (tips.contains("]")) {
                    tips = tips.replace("]", "");
                }
            }

            sendNotification(tips);

        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e.getMessage());
        }
    }

    private void sendNotification(String tips) {
        NotificationCompat.Builder localBuilder;
        Resources resources = getResources();
        NotificationManager localNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a channel is required. Creating it again with the same id on each call
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel localNotificationChannel = new NotificationChannel(CHA_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            localNotificationManager.createNotificationChannel(localNotificationChannel);

            localBuilder = new NotificationCompat.Builder(this, CHA_ID);
        } else {
            localBuilder = new NotificationCompat.Builder(this);
        }

        localBuilder.setTicker("");
        localBuilder.setContentText(tips);
        // The badge number is always 2, whatever the number of pending messages.
        localBuilder.setNumber(2);
        localBuilder.setAutoCancel(true);
        localBuilder.setWhen(System.currentTimeMillis());
        localBuilder.setSmallIcon(com.olimpia.ac.R.drawable.app_icon);
        localBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, com.olimpia.ac.R.drawable.app_icon));

        Intent localIntent = new Intent(this, HomeActivity.class);
        // If HomeActivity is already in the task, the activities above it are cleared instead of a
        // second copy being started.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent localPendingIntent = PendingIntent.getActivity(this, 1, localIntent, 0);
        localBuilder.setContentIntent(localPendingIntent);
        // -1 is DEFAULT_ALL, so the default sound, vibration and lights all apply.
        localBuilder.setDefaults(-1);

        NotificationCompat.BigTextStyle localBigTextStyle = new NotificationCompat.BigTextStyle();
        // BigTextStyle lets long tips expand beyond the single collapsed line.
        localBigTextStyle.bigText(tips);
        localBuilder.setStyle(localBigTextStyle);

        Notification localNotification = localBuilder.build();

        localNotificationManager.notify(ID, localNotification);

    }
}
