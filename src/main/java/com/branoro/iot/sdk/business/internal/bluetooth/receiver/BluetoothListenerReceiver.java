/*
 * Turns Bluetooth adapter state broadcasts into connection callbacks. When the adapter reports it
 * is fully on, the receiver calls onConnected on stateListener, and when fully off,
 * onDisconnected. The turning-on and turning-off states are only logged. stateListener is a public
 * field that the registering code sets; while it is null, only the logging happens.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoro.iot.sdk.ConnectionListener;
import com.branoro.iot.sdk.SlkLogger;

/**
 * bluetooth广播接收器
 */
public class BluetoothListenerReceiver extends BroadcastReceiver {

    public ConnectionListener stateListener;

    @Override public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only ACTION_STATE_CHANGED is handled; any other action delivered to this receiver
        // reaches the outer default and is ignored.
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra yields 0, which matches none of the adapter state constants
                // (these lie in 10 to 13), so such an intent does nothing.
                int blueState =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        // 正在打开中
                        SlkLogger.logDebug("onReceive---------蓝牙正在打开中");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // 已经打开
                        SlkLogger.logDebug("onReceive---------蓝牙已经打开");
                        if (stateListener != null) {
                            stateListener.onConnected();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // 正在关闭中
                        SlkLogger.logDebug("onReceive---------蓝牙正在关闭中");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // 已经关闭
                        SlkLogger.logDebug("onReceive---------蓝牙已经关闭");
                        if (stateListener != null) {
                            stateListener.onDisconnected();
                        }
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }
}
