/*
 * Drives one BLE device over GATT. After service discovery it enables notifications on a base
 * service, a primary service and a secondary service in timed stages. It then turns incoming
 * notifications into callbacks. Secondary notifications are decrypted whole with aesKey.
 * Notifications from any other characteristic are appended to the inherited readBuffer and cut
 * into frames: 0xAA 0x55, then a length byte, message id and type, and finally a two's-complement
 * checksum. Every decrypt path shares aesKey, and clearSession or resetSession nulls it.
 */
package com.branoro.iot.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.branoro.iot.sdk.business.internal.bluetooth.model.ReciverFirmwareDataModel;
import com.branoro.iot.sdk.common.utils.EncodeAndDecodeUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Represent BLE Bluetooth low power device
 */
public class MideaBleDevice extends BleDeviceBase {
    private static final String TAG = "MideaBleDevice";
    /**
     * The primary and secondary services are looked up after the base service named in the
     * constructor. Each service's write characteristic is fetched but not kept; only its notify
     * characteristic is stored.
     */
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString("0000FF90-0000-1000-8000-00805F9B34FB");
    public static final UUID PRIMARY_WRITE_UUID = UUID.fromString("0000FF91-0000-1000-8000-00805F9B34FB");
    public static final UUID PRIMARY_NOTIFY_UUID = UUID.fromString("0000FF92-0000-1000-8000-00805F9B34FB");
    public static final UUID SECONDARY_SERVICE_UUID = UUID.fromString("0000FFC0-0000-1000-8000-00805F9B34FB");
    public static final UUID SECONDARY_WRITE_UUID = UUID.fromString("0000FFC1-0000-1000-8000-00805F9B34FB");
    public static final UUID SECONDARY_NOTIFY_UUID = UUID.fromString("0000FFC2-0000-1000-8000-00805F9B34FB");
    /**
     * Session key used by the secondary-notification decrypt and by decryptPayload. It is null
     * until assigned, and clearSession and resetSession null it again.
     */
    public byte[] aesKey;
    public BluetoothGattService primaryService = null;
    public BluetoothGattCharacteristic primaryCharacteristic = null;
    public BluetoothGattService secondaryService = null;
    public BluetoothGattCharacteristic secondaryCharacteristic = null;
    /**
     * Message id of the last recorded non-type-13 frame. While it is -1, the duplicate check in
     * parseReadBuffer is off.
     */
    public int lastMsgId = -1;
    public String macAddress;
    public PacketCallback packetCallback;
    /**
     * Gets true when the secondary channel reports a restart with status 0, and false for any
     * other status.
     */
    public BooleanCallback otaCallback;

    /**
     * Passes the base service, write and notify UUIDs (FF80, FF81, FF82) to BleDeviceBase together
     * with the listener. parseReadBuffer compares against FF82 for its duplicate check and its raw
     * frame dispatch.
     */
    public MideaBleDevice(String mac, FirmwareListener callback) {
        super(mac, "0000FF80-0000-1000-8000-00805F9B34FB"
                , "0000FF81-0000-1000-8000-00805F9B34FB"
                , "0000FF82-0000-1000-8000-00805F9B34FB", callback);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        // The stages run in order: base services now, the primary service 200 ms later, the
        // secondary service 200 ms after that. Android's BluetoothGatt handles one operation at a
        // time, so the gaps keep each stage's descriptor writes from overlapping the previous
        // stage's. Without a handler, only the base stage runs.
        setupBaseServices(gatt);
        if (this.handler != null) {
            // 延时后再配置主服务
            this.handler.postDelayed(new ServiceSetupRunnable(this, gatt), 200);
        }
    }

    // 配置主服务，再延时配置副服务
    public class ServiceSetupRunnable implements Runnable{
        /**
         * Holds the device and GATT so the chained secondary step can reuse them.
         */
        private final MideaBleDevice device;
        private final BluetoothGatt gatt;

        public ServiceSetupRunnable(MideaBleDevice device, BluetoothGatt gatt) {
            this.device = device;
            this.gatt = gatt;
        }

        @Override
        public void run() {
            device.setupPrimaryService(gatt);
            // service discover success
            if (device.handler != null) {
                // Message 1113 is posted only after the primary setup returns. The secondary step
                // is scheduled from here, so it always follows the primary setup.
                device.handler.sendEmptyMessage(1113);
                device.handler.postDelayed(new ChainedSetupRunnable(this), 200);
            }
        }
    }

    public class ChainedSetupRunnable implements Runnable {
        private final ServiceSetupRunnable parent;

        public ChainedSetupRunnable(ServiceSetupRunnable parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            // Reaches the device and GATT through the parent runnable instead of holding its own
            // copies.
            parent.device.setupSecondaryService(parent.gatt);
        }
    }

    /**
     * Finds the secondary service and its notify characteristic. It writes an enable value into
     * every descriptor of that characteristic, then turns on local delivery with
     * setCharacteristicNotification. If the service or the characteristic is absent, nothing is
     * written.
     */
    public final void setupSecondaryService(BluetoothGatt gatt) {
        secondaryService = gatt.getService(SECONDARY_SERVICE_UUID);
        if (secondaryService != null) {
            secondaryService.getCharacteristics();
            secondaryService.getCharacteristic(SECONDARY_WRITE_UUID);
            secondaryCharacteristic = secondaryService.getCharacteristic(SECONDARY_NOTIFY_UUID);

            // Notification Characteristic
            if (secondaryCharacteristic != null) {
                if(Build.VERSION.SDK_INT < 21) {
                    secondaryCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                SdkLogger.logDebug(TAG, "setCharacteristicNotification success");
                List<BluetoothGattDescriptor> descriptors = secondaryCharacteristic.getDescriptors();
                for (int i = 0; i < descriptors.size(); i++) {
                    BluetoothGattDescriptor descriptor = descriptors.get(i);
                    int characteristicProperties = secondaryCharacteristic.getProperties();
                    // Chooses the indication value when the characteristic lacks PROPERTY_NOTIFY,
                    // and the notification value otherwise. setValue only stages the bytes;
                    // writeDescriptor sends them.
                    boolean successd = (characteristicProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                            == 0 ? descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                            : descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    SdkLogger.logDebug(TAG, "setDescriptorNotification " + successd);
                    gatt.writeDescriptor(descriptor);
                }
                gatt.setCharacteristicNotification(secondaryCharacteristic, true);
            }
        }
    }

    /**
     * Follows the same sequence as setupSecondaryService, applied to the primary service and its
     * notify characteristic.
     */
    public final void setupPrimaryService(BluetoothGatt gatt) {
        primaryService = gatt.getService(PRIMARY_SERVICE_UUID);
        if (primaryService != null) {
            primaryService.getCharacteristics();
            primaryService.getCharacteristic(PRIMARY_WRITE_UUID);
            primaryCharacteristic = primaryService
                    .getCharacteristic(PRIMARY_NOTIFY_UUID);

            //Notification Characteristic
            if (primaryCharacteristic != null) {
                if(Build.VERSION.SDK_INT < 21) {
                    primaryCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                SdkLogger.logDebug(TAG, "setCharacteristicNotification success");
                List<BluetoothGattDescriptor> descriptors = primaryCharacteristic.getDescriptors();
                for (int i = 0; i < descriptors.size(); i++) {
                    BluetoothGattDescriptor descriptor = descriptors.get(i);
                    int characteristicProperties = primaryCharacteristic.getProperties();
                    boolean successd = (characteristicProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                            == 0 ? descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                            : descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    SdkLogger.logDebug(TAG, "setDescriptorNotification " + successd);
                    gatt.writeDescriptor(descriptor);
                }
                gatt.setCharacteristicNotification(primaryCharacteristic, true);
            }
        }
    }

    /**
     * Sums bytes 2..len as a wrapping byte, negates the sum in two's complement and compares it
     * with the byte at index len + 1. Example: with len 10 and bytes 2..10 summing to 0x10, the
     * check expects 0xF0 at index 11. A negative len fails, as does a checksum index that falls
     * outside either array.
     */
    public final boolean verifyChecksum(byte[] buffer) {
        int len = buffer[2];
        if (len < 0 || len + 1 >= buffer.length || len + 1 >= readBuffer.length) {
            return false;
        }
        byte sum = 0x00;
        for (int i = 2; i <= len; i++) {
            sum += readBuffer[i];
        }
        // With this negation, a valid frame's bytes 2..len+1 sum to zero modulo 256.
        sum = (byte) ((~sum) + 1);
        if (sum == readBuffer[len + 1]) {
            return true;
        }

        return false;
    }

    /**
     * Clears the base session and the key. decryptPayload returns null until aesKey is assigned
     * again.
     */
    @Override
    public void clearSession() {
        super.clearSession();
        aesKey = null;
    }

    public byte[] getAesKey() {
        return aesKey;
    }

    /**
     * Synchronized like parseReadBuffer, so fragments from concurrent callbacks are appended and
     * parsed one at a time. Null or empty data is ignored.
     */
    @Override
    public synchronized void onCharacteristicData(String uuid, byte[] characteristic) {
        if (characteristic == null || characteristic.length == 0) {
            return;
        }
        // Secondary notifications carry no framing. Each one is decrypted as a whole, and the
        // first decoded byte picks an OTA restart report (0x07) or a packet for packetCallback.
        if (SECONDARY_NOTIFY_UUID.toString().equalsIgnoreCase(uuid)) {
            byte[] bodyDecode = EncodeAndDecodeUtils.getInstance().decodeAES(characteristic, getAesKey());
            // OTA设备主动重启
            if (bodyDecode[0] == 0x07) {
                if (otaCallback != null) {
                    SdkLogger.logDebug("onOTARestart", bodyDecode[1] + " onOTARestart bodyDecode[1]");
                    if (bodyDecode[1] == 0x00) {
                        otaCallback.onResult(true);
                    } else {
                        otaCallback.onResult(false);
                    }
                }
                // The key is dropped after any restart report, whether or not otaCallback is set.
                clearSession();
            } else {
                if (packetCallback != null) {
                    packetCallback.onPacket(bodyDecode);
                }
            }
        } else {
            int len = characteristic.length;
            // Appends only while the total stays under 1024. A fragment that would reach the limit
            // is dropped whole, and parsing still runs on what is already buffered.
            if (readLength + len < 1024) {
                System.arraycopy(characteristic, 0, readBuffer, readLength, len);
                readLength += len;
            }
            SdkLogger.logDebug(TAG, "mReadLen:" + readLength + "len==" + len);
            parseReadBuffer(uuid);
        }
    }

    /**
     * Consumes readBuffer from the front and calls itself until the buffer is empty, the head
     * frame is incomplete, or a duplicate is dropped. Each pass either hands a full frame of len +
     * 2 bytes to discardReadBytes or discards one byte to look for the next 0xAA 0x55. Example:
     * len 10 needs 12 buffered bytes, with the type at index 4 and the checksum at index 11.
     */
    public final synchronized void parseReadBuffer(String uuid) {
        if (readLength  <= 0) {
            SdkLogger.logDebug(TAG, "analysisReadBuffer mReadLen:" + readLength );
            return;
        }
        boolean discardHead = false;
        if (readBuffer[0] == (byte) 0xAA && readBuffer[1] == (byte) 0x55) {
            // 长度
            byte len = readBuffer[2];
            // 第4字节是msgID
            int msgId = readBuffer[3] & 0xFF;
            // 第5个字节是类型
            byte type = readBuffer[4];
            // len is a signed byte. Lengths above 127 read as negative, pass the completeness test
            // below, and are then rejected by verifyChecksum.
            SdkLogger.logInfo(TAG, "analysisReadBuffer msgId:" + msgId + " mRecMsgID:" + lastMsgId + " type:" + type);
            // On FF82, a frame is a duplicate when (lastMsgId - msgId) & 0xFF is under 0x80.
            // Example: with lastMsgId 5, id 5 gives 0 and is dropped, while id 6 gives 255 and
            // passes. With lastMsgId 250, id 2 gives 248 and passes across the wrap. A duplicate
            // drops one byte and returns; the rest waits for the next notification.
            if (readLength  < len + 2) {
                // 数据包不完整
                return;
            } else if (lastMsgId >= 0 && ((lastMsgId - msgId) & 0xFF) < 0x80 && type != 13 && uuid.equalsIgnoreCase("0000FF82-0000-1000-8000-00805F9B34FB")) {
                // 重复数据
                discardReadBytes(1);
                return;
            } else {
                // Type 13 frames neither update lastMsgId nor face the duplicate check. The id is
                // recorded before the checksum test, so a frame that then fails still advances
                // lastMsgId.
                if (type != 13) {
                    lastMsgId = msgId;
                }
                if (!verifyChecksum(readBuffer)) {
                    // 帧校验失败，丢弃帧头
                    discardHead = true;
                } else {
                    // 解析数据成功
                    SdkLogger.logInfo(TAG, "解析成功" + msgId + " mRecMsgID:" + lastMsgId + " type:" + type);
                    // FF82 frames go to the listener raw, as a copy of every buffered byte, which
                    // can include bytes of later frames. Type 0x63 frames are also decrypted into
                    // a firmware model.
                    if ("0000FF82-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(uuid)) {
                        if (callback != null) {
                            byte[] data = Arrays.copyOfRange(readBuffer, 0, readLength);
                            callback.onCharacteristicData(uuid, data);
                        }
                        // type:0x63 是固件升级问题，
                        if (callback != null && readBuffer[4] == 0x63) {
                            byte[] data = Arrays.copyOfRange(readBuffer, 0,readLength);
                            ReciverFirmwareDataModel reciverFirwareDataModel = parseFirmwareModel(data);
                            if (reciverFirwareDataModel != null) {
                                ((FirmwareListener)callback).onFirmwareData(uuid, reciverFirwareDataModel);
                            }
                        }
                    } else if (PRIMARY_NOTIFY_UUID.toString().equalsIgnoreCase(uuid)) {
                        // Primary-service frames are passed decrypted. The payload is null when
                        // aesKey is missing or the body length is not positive.
                        if (callback != null) {
                            ((FirmwareListener)callback).onRawData(uuid, macAddress,
                                    decryptPayload(readBuffer));
                        }
                    }
                    // Hands this frame's len + 2 bytes to discardReadBytes, so the next pass
                    // starts after it.
                    int total = len + 2;
                    discardReadBytes(total);
                }
            }
        } else {
            // 丢弃不属于数据包的帧头
            discardHead = true;
        }
        if (discardHead) {
            discardReadBytes(1);
        }
        // Recurses after every consumed frame or discarded byte, so several frames or leading junk
        // are worked through in one call.
        parseReadBuffer(uuid);
    }

    /**
     * Decrypts the frame body and hands it to FirmwareParser. A non-null model is tagged with the
     * inherited mac.
     */
    public final ReciverFirmwareDataModel parseFirmwareModel(byte[] data) {
        byte[] bodyDecode = decryptPayload(data);
        ReciverFirmwareDataModel reciverFirmwareDataModel = FirmwareParser.parseFirmwareData(bodyDecode);
        if (reciverFirmwareDataModel != null) {
            reciverFirmwareDataModel.setMac(mac);
        }
        return reciverFirmwareDataModel;
    }

    /**
     * Extracts the body between the type byte and the checksum: bytes 5 through len, so bodyLen =
     * len - 4. Example: len 10 gives six bytes at indices 5..10. Returns null when there is no
     * key, when the body length is not positive, or when the body would run past data.
     */
    public final byte[] decryptPayload(byte[] data) {
        if (aesKey == null) {
            return null;
        }
        // 长度
        byte len = data[2];
        byte type = data[4];
        int bodyLen = len - 4;
        if (bodyLen > 0 && 5 + bodyLen <= data.length) {
            byte[] body = new byte[bodyLen];
            // 6个字节开始代表数据
            System.arraycopy(data, 5, body, 0, bodyLen);
            byte[] bodyDecode = EncodeAndDecodeUtils.getInstance().decodeAES(body, getAesKey());
            return bodyDecode;
        }
        return null;
    }

    /**
     * Resetting also drops aesKey, with the same effect on decryption as clearSession.
     */
    @Override
    public synchronized void resetSession() {
        super.resetSession();
        aesKey = null;
    }

}
