package com.branoro.ac.meisdk.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoro.ac.meisdk.common.DataBase;

/**
 * An alarm the chat set ("alarmClock" service) went off: its text (extra "key_content") goes to the SDK's listener.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If no listener is registered, the alarm's text is dropped.
        if (DataBase.getInstance().getListener() != null) {
            // The text is null when the intent has no "key_content".
            DataBase.getInstance().getListener().onAlarmReceive(context, intent.getStringExtra("key_content"));
        }
    }
}
