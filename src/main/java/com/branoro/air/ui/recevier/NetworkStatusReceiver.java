/*
 * On each connectivity broadcast it receives, asks ConnectivityManager for the active network at
 * that moment rather than reading the intent's extras. It posts only when that network is
 * connected, so losing the network posts nothing.
 */
package com.branoro.air.ui.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.air.ui.event.NetAvailableEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts NetAvailableEvent when the connectivity broadcast says the network is up.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, and then nothing is posted.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            EventBus.getDefault().post(new NetAvailableEvent());
        }
    }
}
