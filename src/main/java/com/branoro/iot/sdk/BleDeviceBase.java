/*
 * Keeps one Android GATT link and the bytes received on it. connect opens the link; the GATT
 * callback discovers services once the link is up, setupBaseServices then enables notifications,
 * and only after that does a main-looper message tell the listener that the device is connected.
 * Notification values go to the subclass, which adds them to readBuffer and removes consumed
 * frames with discardReadBytes. readLength is cleared on every disconnect and on release. Writes
 * use the write characteristic found during setup, so write has no effect before services are
 * discovered.
 */
package com.branoro.iot.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

/**
 * A GATT link to a BLE device over one base service: frames go out on its write characteristic, notifications of
 * its notify characteristic are handed to onCharacteristicData, which subclasses gather into frames in readBuffer.
 * The listener hears of a connection once the services are set up (handler message 1113), and of each loss.
 */
public abstract class BleDeviceBase implements BleConnection {
    public final String mac;
    public final UUID serviceUuid;
    public final UUID writeUuid;
    public final UUID notifyUuid;
    public final FirmwareListener callback;
    /**
     * Fixed 1024-byte holding area for bytes not yet taken as frames; only the first readLength
     * bytes are valid.
     */
    public final byte[] readBuffer = new byte[1024];
    public int readLength;
    /**
     * Volatile because connect and release set it on the caller's thread while the GATT callback
     * and the main-looper handler read it.
     */
    public volatile BluetoothGatt gatt;
    public volatile boolean connected;
    public BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Runs on the main thread, so the listener gets the connected report there and only after
     * setupBaseServices has run.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1113 && gatt != null && callback != null) {
                callback.onStateChanged(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        }
    };

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // This is a link-level connection only: the listener is not told yet, because services
            // must be discovered first.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                // Partly received frame bytes are dropped so they cannot be joined to the next
                // session's data.
                resetSession();
                if (callback != null) {
                    // A loss is reported straight from the GATT callback, not through the handler,
                    // and carries the platform's status.
                    callback.onStateChanged(gatt, status, newState);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // If discovery fails, nothing happens, so the listener never hears that the device is
            // connected.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleDeviceBase.this.onServicesDiscovered(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicData(characteristic.getUuid().toString(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (callback != null) {
                callback.onWrite(characteristic.getUuid().toString(), characteristic.getValue(),
                        status == BluetoothGatt.GATT_SUCCESS);
            }
        }
    };

    public BleDeviceBase(String mac, String serviceUuid, String writeUuid, String notifyUuid, FirmwareListener callback) {
        this.mac = mac;
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.writeUuid = UUID.fromString(writeUuid);
        this.notifyUuid = UUID.fromString(notifyUuid);
        this.callback = callback;
    }

    @Override
    public BluetoothGatt connect(Context context, BluetoothAdapter adapter, boolean autoConnect, boolean discoverServices) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // TRANSPORT_LE asks for a BLE link. The returned GATT is kept so that write, disconnect
        // and release can use it.
        gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return gatt;
    }

    /**
     * Finds the base service, keeps its write characteristic and turns on the notifications of its notify one.
     */
    public void setupBaseServices(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        // Without the base service, writeCharacteristic keeps its earlier value (null on a new
        // object), and write then does nothing.
        if (service == null) {
            return;
        }
        writeCharacteristic = service.getCharacteristic(writeUuid);
        BluetoothGattCharacteristic notify = service.getCharacteristic(notifyUuid);
        if (notify != null) {
            // Local routing alone is not enough; writing ENABLE_NOTIFICATION_VALUE to each
            // descriptor asks the device to send notifications.
            gatt.setCharacteristicNotification(notify, true);
            for (BluetoothGattDescriptor descriptor : notify.getDescriptors()) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt) {
        setupBaseServices(gatt);
        // Posted after setup, so the listener hears of the connection only once
        // writeCharacteristic is known.
        handler.sendEmptyMessage(1113);
    }

    public abstract void onCharacteristicData(String uuid, byte[] data);

    /**
     * Drops the first count bytes of the read buffer.
     */
    public void discardReadBytes(int count) {
        // Example: with readLength 10, a count of 4 moves bytes 4..9 to 0..5 and leaves readLength
        // at 6. A count above readLength empties the buffer.
        count = Math.min(count, readLength);
        System.arraycopy(readBuffer, count, readBuffer, 0, readLength - count);
        readLength -= count;
    }

    public void clearSession() {
        readLength = 0;
    }

    public synchronized void resetSession() {
        readLength = 0;
    }

    @Override
    public void write(byte[] data) {
        if (gatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(data);
            // The write's outcome comes later, through onCharacteristicWrite, to the listener's
            // onWrite.
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void release() {
        // Drops a pending connected report so the listener is not told about a link that has just
        // been released.
        handler.removeCallbacksAndMessages(null);
        if (gatt != null) {
            gatt.disconnect();
            // After close the object cannot reconnect, so gatt is cleared and connect must be
            // called again.
            gatt.close();
            gatt = null;
        }
        connected = false;
        clearSession();
    }
}
