/*
 * Callbacks for when a connection is established and when it ends.
 */
package com.branoro.iot.sdk;

public interface ConnectionListener {

    void onConnected();

    void onDisconnected();
}
