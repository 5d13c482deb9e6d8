/*
 * Callbacks for a network change from last to current, for network loss and for network
 * availability.
 */
package com.branoro.iot.sdk;

import android.net.NetworkInfo;

public interface NetworkChangeListener {
    void onNetworkChanged(NetworkInfo last, NetworkInfo current);

    void onNetworkLost(NetworkInfo info);

    void onNetworkAvailable(NetworkInfo info);
}
