package com.branoro.air.ui.tools;

import android.content.Context;
import android.content.Intent;

import com.branoro.air.ui.service.PollingService;

/**
 * Starts and stops PollingService's heartbeat, which keeps the signed-in user's session alive.
 */
public class PollingUtils {

    /**
     * The command travels as an extra under COMMAND_KEY. The service is started if it is not
     * running; otherwise the intent just reaches it again.
     */
    public static void startUpdateSession(Context context) {
        Intent intent = new Intent(context, PollingService.class);
        intent.putExtra(PollingService.COMMAND_KEY, PollingService.START_UPDATE_USER_SESSION);
        context.startService(intent);
    }

    /**
     * Stops the heartbeat first (the service's handler would otherwise keep it going), then the service.
     */
    public static void stopPolling(Context context, Class<?> service, String action) {
        // A null context makes this a no-op.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        intent.putExtra(PollingService.COMMAND_KEY, PollingService.STOP_UPDATE_USER_SESSION);
        context.startService(intent);
        context.stopService(intent);
    }
}
