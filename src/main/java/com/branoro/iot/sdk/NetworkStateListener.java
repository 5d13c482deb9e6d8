package com.branoro.iot.sdk;

import android.net.NetworkInfo;

/**
 * Forwards network connect and disconnect broadcasts to the listener.
 */
public interface NetworkStateListener {

    /**
     * <h3>透传网络连接广播事件</h3>
     *
     * @param networkInfo 连接的网络信息
     * @see NetworkInfo
     */
    void onNetworkConnected(NetworkInfo networkInfo);

    /**
     * <h3>透传网络断开广播事件</h3>
     *
     * @param networkInfo 断开的网络信息
     * @see NetworkInfo
     */
    void onNetworkDisconnected(NetworkInfo networkInfo);
}
