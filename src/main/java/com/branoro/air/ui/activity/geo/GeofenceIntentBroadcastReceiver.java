/*
 * Receives geofence transition broadcasts and reports each triggered geofence to the backend.
 * onReceive decodes the event and passes error codes to onError, which only logs them. For enter,
 * dwell or exit transitions it gathers the request ids of the triggering geofences. Enter ids go
 * to onEnteredGeofences and exit ids to onExitedGeofences, which each call sendLbsExecute once per
 * id with the current user's id and an "enter" or "leave" action. Any notice the backend returns
 * is posted through NoticeUtil using the context saved in mContext.
 */
package com.branoro.air.ui.activity.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.branoro.air.ui.tools.NoticeUtil;
import com.branoro.api.BusinessApi;
import com.branoro.api.interfaces.LbsResponse;
import com.branoro.cons.Content;
import com.branoro.util.L;

import java.util.List;

public class GeofenceIntentBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GeofenceIntentBroadcastReceiver.class.getSimpleName();

    /**
     * Shared between onReceive and the anonymous LbsResponse callbacks, and overwritten on each
     * broadcast.
     */
    Context mContext;

    public GeofenceIntentBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            L.i(TAG, "onReceive : " + intent.toString());
            // Set before the handlers run, because their callbacks read it when a response
            // arrives.
            mContext = context;
            // Retrieve the Geofencing intent
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // Handling errors
            if (geofencingEvent.hasError()) {
                int errorCode = geofencingEvent.getErrorCode();
                onError(errorCode);
            } else {
                //获取得到当前的地理位置状态
                int transaction = geofencingEvent.getGeofenceTransition();
                L.i(TAG, "onReceive : transition " + transaction);
                //满足想要的
                if (transaction == Geofence.GEOFENCE_TRANSITION_ENTER
                        || transaction == Geofence.GEOFENCE_TRANSITION_DWELL
                        || transaction == Geofence.GEOFENCE_TRANSITION_EXIT) {

                    // Get the geofence that were triggered
                    List<Geofence> triggerGFList = geofencingEvent.getTriggeringGeofences();
                    // One slot per triggering geofence, in the event's order; for example, two
                    // triggered fences give {id0, id1}.
                    String[] geofenceIds = new String[triggerGFList.size()];
                    for (int index = 0; index < triggerGFList.size(); index++) {
                        geofenceIds[index] = triggerGFList.get(index).getRequestId();
                    }
                    // A dwell transition passes the filter above but matches neither branch, so
                    // nothing is sent for it.
                    if (transaction == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        onEnteredGeofences(geofenceIds);
                    } else if (transaction == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExitedGeofences(geofenceIds);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised while decoding or dispatching is printed and logged, not
            // rethrown.
            e.printStackTrace();
            L.i(TAG, "onReceive catch: " + e.getMessage());
        }
    }

    private void onEnteredGeofences(String[] geofenceIds) {
        for (int i = 0; i < geofenceIds.length; i++) {
            L.i(TAG, "Enter : " + geofenceIds[i]);
            // One backend request per geofence id, tagged with the "enter" action and the current
            // user's id.
            BusinessApi.getInstance().sendLbsExecute(geofenceIds[i], Content.userInfo.getId(),
                    "enter", new LbsResponse() {
                        @Override
                        public void onNoticeResponse(String title, String notice) {
                            // Posts whatever title and text the backend supplies as a system
                            // notification.
                            NoticeUtil.sendNotification(mContext, title, notice);
                        }
                    });
        }
    }

    private void onExitedGeofences(String[] geofenceIds) {
        for (int i = 0; i < geofenceIds.length; i++) {
            L.i(TAG, "Exit : " + geofenceIds[i]);
            // Same as the enter path, but with the "leave" action.
            BusinessApi.getInstance().sendLbsExecute(geofenceIds[i], Content.userInfo.getId(),
                    "leave", new LbsResponse() {
                        @Override
                        public void onNoticeResponse(String title, String notice) {
                            NoticeUtil.sendNotification(mContext, title, notice);
                        }
                    });
        }
    }

    /**
     * Only logs the code; no retry or re-registration happens here.
     */
    private void onError(int code) {
        L.i(TAG, "onReceive : errorCode " + code);
    }
}
