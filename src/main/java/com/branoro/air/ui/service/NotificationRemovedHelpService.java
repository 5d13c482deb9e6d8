/*
 * Bound-only helper service whose binder hands out the service instance itself. This lets
 * LogDumpService, in the same process, call startForeground and stopForeground on it.
 */
package com.branoro.air.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.branoro.util.L;

public class NotificationRemovedHelpService extends Service {
    private final static String TAG = "HelpService";

    @Override
    public IBinder onBind(Intent intent) {
        L.i(TAG, "onBind");
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Works only for callers in the same process, because it returns the object itself rather than
     * a remote interface.
     */
    public class LocalBinder extends Binder {
        public NotificationRemovedHelpService getService() {
            return NotificationRemovedHelpService.this;
        }
    }
}
