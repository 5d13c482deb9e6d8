package com.branoro.iot.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

/**
 * A GATT link to one BLE device, as BleBluetoothManager keeps them by MAC address.
 */
public interface BleConnection {
    /**
     * BleDeviceBase ignores discoverServices: once the link is up it always starts discovery.
     */
    BluetoothGatt connect(Context context, BluetoothAdapter adapter, boolean autoConnect, boolean discoverServices);

    void disconnect();

    boolean isConnected();

    void release();

    void write(byte[] data);
}
