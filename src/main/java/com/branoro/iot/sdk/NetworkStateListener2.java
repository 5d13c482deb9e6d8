/*
 * Callback pair for network connect and disconnect, each given the relevant NetworkInfo.
 */
package com.branoro.iot.sdk;

import android.net.NetworkInfo;

/**
 * 网络连接状态监听器
 *
 */
public interface NetworkStateListener2 {

    void onNetworkConnected(NetworkInfo networkInfo);

    void onNetworkDisconnected(NetworkInfo networkInfo);

}
