package com.branoro.iot.sdk;

import android.bluetooth.BluetoothGatt;

import com.branoro.iot.sdk.business.internal.bluetooth.model.ReciverFirmwareDataModel;

/**
 * Receives parsed firmware data, or raw bytes tagged with a callback name and serial number.
 */
public interface FirmwareListener extends BaseListener {

    public void onFirmwareData(
            String sn, ReciverFirmwareDataModel blk);

    public void onRawData(String callback, String sn, byte[] statusText);

    void onStateChanged(BluetoothGatt gatt, int status, int newState);

    void onNotify(String uuid, byte[] data);

    void onWrite(String uuid, byte[] data, boolean success);

    /**
     * A whole frame the device put together from its notifications; it is notified as such.
     */
    default void onCharacteristicData(String uuid, byte[] data) {
        onNotify(uuid, data);
    }
}
