/*
 * Handles geofence transition intents on a worker thread while trying to keep the service in the
 * foreground. onCreate stores the context and calls setForeground before any intent is handled.
 * onHandleIntent decodes the event and treats enter and dwell alike as entering. It reports each
 * triggering geofence id to the backend with an "enter" or "leave" action and posts any returned
 * notice as a notification. On API 26 and above, foreground state goes through a bound helper
 * service; when fine location is not granted and the location status check returns false, both
 * services drop foreground and the helper is unbound.
 */
package com.branoro.air.ui.activity.geo;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.branoro.air.ui.service.NotificationRemovedHelpService;
import com.branoro.air.ui.tools.NoticeUtil;
import com.branoro.api.BusinessApi;
import com.branoro.api.interfaces.LbsResponse;
import com.branoro.cons.Content;
import com.branoro.util.L;

import java.util.List;

public class GeofenceIntentService extends IntentService {

    private static final String TAG = "Geofence";

    /**
     * Created lazily in setForeground and reused, then cleared after unbinding in
     * CoverServiceConnection.
     */
    private ServiceConnection mConnection;

    Context mContext;

    public GeofenceIntentService() {
        // The tag also names the IntentService worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Runs once per service instance, before the first onHandleIntent call.
        setForeground();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            if (geofencingEvent.hasError()) {
                int errorCode = geofencingEvent.getErrorCode();
                // onError is empty, so error events are dropped without any output.
                onError(errorCode);
            } else {
                // Get the transition type.
                //获取满足触发的状态
                int transition = geofencingEvent.getGeofenceTransition();
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                        || transition == Geofence.GEOFENCE_TRANSITION_DWELL
                        || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                    // Get the geofence that were triggered. A single event can trigger
                    // multiple geofences.
                    //获得触发的地理位置数组
                    List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                    String[] geofenceIds = new String[triggeringGeofences.size()];
                    for (int index = 0; index < triggeringGeofences.size(); index++) {
                        geofenceIds[index] = triggeringGeofences.get(index).getRequestId();
                    }

                    // Unlike the broadcast receiver, this path reports dwell as an enter.
                    if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                            || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        onEnteredGeofences(geofenceIds);
                    } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExitedGeofences(geofenceIds);
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are only printed, and the intent still counts as handled.
            e.printStackTrace();
        }
    }

    protected void onError(int errorCode) {

    }

    public void onEnteredGeofences(String[] geofenceIds) {
        for (int i = 0; i < geofenceIds.length; i++) {
            L.i(TAG, "Enter : " + geofenceIds[i]);
            // One backend request per id, with the "enter" action and the user id from
            // Content.userInfo.
            BusinessApi.getInstance().sendLbsExecute(geofenceIds[i], Content.userInfo.getId(),
                    "enter", new LbsResponse() {
                        @Override
                        public void onNoticeResponse(String title, String notice) {
                            // Notices are posted with the service context set in onCreate.
                            NoticeUtil.sendNotification(mContext, title, notice);
                        }
                    });
        }

    }

    public void onExitedGeofences(String[] geofenceIds) {
        for (int i = 0; i < geofenceIds.length; i++) {
            L.i(TAG, "Exit : " + geofenceIds[i]);
            // Mirrors onEnteredGeofences, but with the "leave" action.
            BusinessApi.getInstance().sendLbsExecute(geofenceIds[i], Content.userInfo.getId(),
                    "leave", new LbsResponse() {
                        @Override
                        public void onNoticeResponse(String title, String notice) {
                            NoticeUtil.sendNotification(mContext, title, notice);
                        }
                    });
        }
    }

    // 设置该Service为前台服务
    public void setForeground() {
        // Below API 26 the service goes foreground directly, with notification id 1.
        if (Build.VERSION.SDK_INT < 26) {
            startForeground(1, getNotification());
            return;
        }
        // 如果Android版本大于25，需要开启一个助理服务，同样的弹出一个通知
        if (mConnection == null) {
            // A single connection object is kept so that the same instance can later be passed to
            // unbindService.
            mConnection = new CoverServiceConnection();
        }
        // 绑定服务NotificationRemovedHelpService
        bindService(new Intent(this, NotificationRemovedHelpService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    // 绑定Notification监听帮助服务的连接
    private class CoverServiceConnection implements ServiceConnection {

        // 当服务连接时回调
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获得Binder，进而获得NotificationRemovedHelpService
            Service helpService = ((NotificationRemovedHelpService.LocalBinder) service).getService();
            // Once the helper is bound, this service itself goes foreground with id 1.
            startForeground(1, getNotification());
            // The foreground state is torn down only when fine location is not granted and
            // GeoHelper reports the location status as off; both services use id 1, so
            // stopForeground(true) removes that shared notification.
            if (ContextCompat.checkSelfPermission(helpService.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && !GeoHelper.hasGeoLocationStatusOn()) {
                // 使用帮助服务Service开启前台服务
                helpService.startForeground(1, getNotification());
                // 使用帮助服务Service，取消服务
                helpService.stopForeground(true);
                // 本服务取消服务
                stopForeground(true);
                // 解绑服务
                unbindService(mConnection);
                // Cleared so that the next setForeground call builds a fresh connection.
                mConnection = null;
            }
        }

        // 当服务断开时回调
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    // 获取一个Notification
    private Notification getNotification() {
        // From API 26 on, a notification must name a channel; its id is the package name, and
        // creating it again with the same id does not duplicate it.
        if (Build.VERSION.SDK_INT >= 26) {
            String appPackageName = getPackageName();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // High importance, with the badge shown and the notification hidden on the lock
            // screen.
            NotificationChannel notificationChannel = new NotificationChannel(appPackageName, "Application Service", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(notificationChannel);
            // Built with only the channel set: no title, text or icon.
            Notification notification = new NotificationCompat.Builder(this)
                    .setChannelId(appPackageName)
                    .build();
            return notification;
        } else {
            // Before API 26 no channel is needed.
            Notification notification = new NotificationCompat.Builder(this)
                    .build();
            return notification;
        }
    }
}
