/*
 * Turns BLE scan results published by an Observable into BleScanInfo objects for a subscriber.
 * update receives a BleDeviceModel and reports a non-zero code through onError. Otherwise it drops
 * devices whose name fails the configured SSID prefix pattern, the optional device type or the
 * optional mFilter, and parses the scan record on BleBluetoothManager's executor. The shape of the
 * name picks one of two advertisement layouts, parsed by resolvFirstAgreement or
 * resolvSecondAgreement, and a non-null result reaches onDataChange from onPostExecute.
 * mDeviceType and mBleModuleType, set by the constructors, narrow which devices are delivered.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.obsever;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.iot.sdk.BitUtils;
import com.branoro.iot.sdk.BleBluetoothManager;
import com.branoro.iot.sdk.ByteUtils;
import com.branoro.iot.sdk.SdkLogger;
import com.branoro.iot.sdk.Matcher;
import com.branoro.iot.sdk.SdkConfig;
import com.branoro.iot.sdk.business.internal.bluetooth.ienum.BLEModuleType;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleDeviceModel;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Observable;

public abstract class ScanMideaDeviceObserver extends BaseObserver<BleScanInfo> {
    public static final String TAG = "ScanMideaDeviceObserver";
    /**
     * Module type that a device must report in bit 0 of its flag byte; ALL turns that check off in
     * both parsers.
     */
    public BLEModuleType mBleModuleType;
    /**
     * Optional device type; when non-empty it must appear in the device name, and for the second
     * layout it must also match the two advertised type bytes.
     */
    public String mDeviceType;
    /**
     * Compared with bytes 1 and 2 of a second-layout manufacturer field; both must match for the
     * field to be used.
     */
    public static final byte COMPANY_FIRST = (byte) 0xa8;
    public static final byte COMPANY_TWO = (byte) 0x06;
    /**
     * Optional extra test applied to each BleDeviceModel in update before any parsing; null lets
     * every device through.
     */
    public Matcher<BleDeviceModel> mFilter;

    /**
     * Defaults the module type to BLEWIFI, so only devices whose flag bit 0 equals that value are
     * delivered.
     */
    public ScanMideaDeviceObserver(String alias, String deviceTye) {
        super(alias);
        mDeviceType = deviceTye;
        mBleModuleType = BLEModuleType.BLEWIFI;
    }

    public ScanMideaDeviceObserver(String alias, String deviceType, BLEModuleType bLEModuleType) {
        super(alias);
        mDeviceType = deviceType;
        mBleModuleType = bLEModuleType;
    }

    /**
     * Walks the scan record as length-prefixed fields and builds a result from the first
     * manufacturer-specific field of at least seven bytes whose module type passes the filter. In
     * that field, byte 3 is the protocol version, byte 4 holds flag bits, bytes 5-6 are the
     * subtype and bytes 7-14 are the SN8 text. The device type comes from the name, after its
     * first underscore. Returns null on a negative length, on a field running past the record end,
     * or when no field matches.
     */
    private BleScanInfo resolvFirstAgreement(byte[] scanRecord, BluetoothDevice device, BleDeviceModel bleDeviceModel) {
        byte[] deviceLyricInfo = scanRecord;
        byte[] companData = null;
        int scanRecordLen = deviceLyricInfo.length;
        int idx = 0;
        SdkLogger.logInfo(TAG, "time" + System.currentTimeMillis());
        while (scanRecordLen > idx) {
            byte fieldLen = deviceLyricInfo[idx];
            // A length byte of 0x80 or above reads as negative in Java, and the whole record is
            // then treated as unparsable.
            if (fieldLen < 0) {
                return null;
            }
            // Index of the field's last byte: at idx 0 with length 3 this is 3, so the field
            // occupies bytes 1-3 and the next length byte is read at index 4.
            int collentLen = fieldLen + idx;
            // The field must end inside the record; otherwise parsing stops with null instead of
            // copying past the end.
            if (scanRecordLen > collentLen) {
                companData = new byte[fieldLen];
                System.arraycopy(deviceLyricInfo, idx + 1, companData, 0, fieldLen);
                // A zero length only advances idx by one, so trailing zero padding is stepped over
                // until the loop ends.
                idx = collentLen + 1;
                // companData[0] is the field type; -1 is 0xFF, the manufacturer-specific data type
                // of the BLE advertising format.
                if (fieldLen > 0 && companData[0] == -1 && fieldLen >= 7) {
                    int ble_type = BitUtils.getBit(companData[4], 0);
                    boolean isConfiged = BitUtils.isBitSet(companData[4], 1);
                    boolean isConfigable = BitUtils.isBitSet(companData[4], 2);
                    boolean canTransport = BitUtils.isBitSet(companData[4], 3);
                    if (mBleModuleType != BLEModuleType.ALL) {
                        // idx has already moved past this field, so continue goes on to the next
                        // field rather than rereading this one.
                        if (mBleModuleType.getValue() != ble_type) continue;      //筛选蓝牙模块类型
                    }
                    BleScanInfo bleScanInfo = new BleScanInfo();
                    try {
                        // Takes the text between the first and second underscore of the name; a
                        // name without an underscore throws, is logged, and leaves the device type
                        // unset while parsing goes on.
                        String deviceTye = device.getName().split("_")[1];
                        bleScanInfo.setDeviceType(deviceTye);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SdkLogger.logError(TAG, "扫描到的设备类型不对");
                    }
                    String subType = null;
                    if (fieldLen >= 5) {
                        byte[] subTemp = new byte[2];
                        System.arraycopy(companData, 5, subTemp, 0, 2);
                        // The subtype is little-endian: bytes 0x34 then 0x12 give 0x34 | 0x1200 =
                        // 4660.
                        int a = subTemp[0] & 0xFF;
                        int b = (subTemp[1] << 8) & 0xFF00;
                        subType = String.valueOf(a | b);
                    }
                    bleScanInfo.setProVersion(companData[3]);
                    bleScanInfo.setDeviceBletype(ble_type);
                    bleScanInfo.setCanTranport(canTransport);
                    bleScanInfo.setConfigable(isConfigable);
                    bleScanInfo.setConfiged(isConfiged);
                    // This layout carries no device id, so the field is set to null.
                    bleScanInfo.setDeviceId(null);
                    bleScanInfo.setRssi(bleDeviceModel.getRssi());
                    bleScanInfo.setMac(device.getAddress());
                    bleScanInfo.setDeviceSubType(subType);
                    bleScanInfo.setName(device.getName());
                    bleScanInfo.setSn8(new String(Arrays.copyOfRange(companData, 7, 15)));
                    SdkLogger.logInfo(TAG, "xxxxsn8=" + bleScanInfo.getSn8());
                    SdkLogger.logInfo(TAG, "time" + System.currentTimeMillis());
                    return bleScanInfo;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * 对蓝牙广播第二代协议进行解析
     */
    private BleScanInfo resolvSecondAgreement(byte[] scanRecord, BluetoothDevice device, BleDeviceModel bleDeviceModel) {
        // The first manufacturer-specific field is read as the advertisement: bytes 1-2 must match
        // COMPANY_FIRST and COMPANY_TWO, followed by the version, SN8 (bytes 4-11), a
        // two-character device type (bytes 12-13) and four SN characters (bytes 14-17). The next
        // such field is read as the scan response and completes the same object with flags, a
        // signal value and a Wi-Fi MAC. A result is returned only after both fields are found; a
        // mismatch, a missing response or an exception gives null.
        try {
            byte[] deviceLyricInfo = scanRecord;
            byte[] companData = null;
            int scanRecordLen = deviceLyricInfo.length;
            int idx = 0;
            SdkLogger.logInfo(TAG, "time" + System.currentTimeMillis());
            // True until the advertisement field has been parsed; it decides whether the next 0xFF
            // field is read as the advertisement or as the response.
            boolean isBroadcast = true;
            BleScanInfo bleScanInfo = null;
            while (scanRecordLen > idx) {
                byte fieldLen = deviceLyricInfo[idx];
                // A length byte above 0x7F is negative, so the array allocation below throws and
                // the catch at the end returns null.
                int collentLen = fieldLen + idx;
                if (scanRecordLen > collentLen) {
                    companData = new byte[fieldLen];
                    System.arraycopy(deviceLyricInfo, idx + 1, companData, 0, fieldLen);
                    idx = collentLen + 1;
                    if (fieldLen > 0 && companData[0] == -1) {
                        if (isBroadcast) {
                            //解析设备发出来的广播包
                            SdkLogger.logInfo(TAG, "解析蓝牙广播数据" + ByteUtils.toHexString(companData));
                            if (companData[1] == COMPANY_FIRST && companData[2] == COMPANY_TWO) {
                                bleScanInfo = new BleScanInfo();
                                bleScanInfo.setMac(device.getAddress());
                                bleScanInfo.setRssi(bleDeviceModel.getRssi());
                                bleScanInfo.setProVersion(companData[3] & 0xFF);
                                bleScanInfo.setSn8(new String(Arrays.copyOfRange(companData, 4, 12)));
                                bleScanInfo.setDeviceType(new String(Arrays.copyOfRange(companData, 12, 14)));
                                // Rejects the device when the advertised type differs, ignoring
                                // case, from a non-empty mDeviceType.
                                if (!TextUtils.isEmpty(mDeviceType) && !bleScanInfo.getDeviceType().equalsIgnoreCase(mDeviceType)) {
                                    return null;
                                }
                                bleScanInfo.setLastFourForSn(new String(Arrays.copyOfRange(companData, 14, 18)));
                                // The display name joins the BLE name, the advertised type and the
                                // four SN characters with underscores.
                                bleScanInfo.setName(device.getName() + "_" + bleScanInfo.getDeviceType() + "_" + bleScanInfo.getLastFourForSn());
                                isBroadcast = false;
                            } else {
                                return null;
                            }
                        } else if (bleScanInfo == null) {
                            return null;
                        } else {
                            SdkLogger.logInfo(TAG, "解析蓝牙响应包数据" + ByteUtils.toHexString(companData));
                            if (companData[1] == COMPANY_FIRST && companData[2] == COMPANY_TWO) {
                                // Byte 4 of the response is a flag byte: bit 0 is the module type,
                                // bit 1 configured, bit 2 bind state, bit 4 auth, bit 5 transport
                                // and bit 6 OTA; bit 7 together with bit 0 of byte 5 gives the
                                // mesh state.
                                int ble_type = BitUtils.getBit(companData[4], 0);
                                if (mBleModuleType != BLEModuleType.ALL) {
                                    if (mBleModuleType.getValue() != ble_type) return null;      //筛选蓝牙模块类型
                                }

                                boolean isConfiged = BitUtils.isBitSet(companData[4], 1);
                                int bleBindstate = BitUtils.getBit(companData[4], 2);

                                bleScanInfo.setDeviceBletype(ble_type);
                                bleScanInfo.setConfiged(isConfiged);
                                bleScanInfo.setBindState(bleBindstate);

                                int authState = BitUtils.getBit(companData[4], 4);
                                boolean isConfigable = BitUtils.isBitSet(companData[4], 4);
                                int bleTransportState = BitUtils.getBit(companData[4], 5);
                                int otaState = BitUtils.getBit(companData[4], 6);
                                int mesh_four = BitUtils.getBit(companData[4], 7);
                                int mesh_last = BitUtils.getBit(companData[5], 0);

                                bleScanInfo.setConfigable(isConfigable);
                                bleScanInfo.setAuthState(authState);
                                bleScanInfo.setBleTransportState(bleTransportState);
                                bleScanInfo.setOtaState(otaState);
                                // Joins the two mesh bits as text, so bits 1 and 0 give "10".
                                bleScanInfo.setMeshState(String.valueOf(mesh_four) + mesh_last);
                                bleScanInfo.setProRssi(companData[6] & 0XFF);
                                // Bytes 7-12 are reversed before hex formatting, so companData[12]
                                // becomes the first pair; getReallyMac then inserts the colons.
                                bleScanInfo.setWifiMac(getReallyMac(ByteUtils.toHexString(byteArrayReverse(Arrays.copyOfRange(companData, 7, 13)))));
                                return bleScanInfo;
                            } else {
                                return null;
                            }
                        }
                    }
                } else {
                    return null;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new array with the bytes in reverse order, so {1,2,3} becomes {3,2,1} and the
     * input is left unchanged. Each byte is boxed into a list, reversed with Collections.reverse
     * and then unboxed.
     */
    private byte[] byteArrayReverse(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        ArrayList b = new ArrayList();
        for (int i = 0; i < bytes.length; i++) {
            b.add(bytes[i]);
        }
        Collections.reverse(b);
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) b.get(i);
        }
        return result;
    }

    /**
     * Returns a string that already contains a colon unchanged; otherwise the regex appends a
     * colon after every two characters except the final pair, turning AABBCCDDEEFF into
     * AA:BB:CC:DD:EE:FF.
     */
    private String getReallyMac(String mac) {
        if (mac.contains(":")) return mac;
        return mac.replaceAll(".{2}(?!$)", "$0:");
    }

    /**
     * A non-zero code goes only to onError. The filters here run on the calling thread, so
     * rejected devices never take up the executor.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg == null) {
            return;
        }
        if (arg instanceof BleDeviceModel) {
            final BleDeviceModel bleDeviceModel = (BleDeviceModel) arg;
            SdkLogger.logInfo("bleScan", "ScanMideaDeviceObserver.update " + (bleDeviceModel.getDevice() == null ? "nullname" : bleDeviceModel.getDevice().getName()) + ":" + bleDeviceModel.getCode());
            if (bleDeviceModel.getCode() != 0) {
                onError(bleDeviceModel.getCode(), "scan failed");
            } else {
                final BluetoothDevice device = bleDeviceModel.getDevice();
                // The name is lowercased before each match, so the prefix and type patterns are
                // applied to lowercase text; an empty name or an empty or null scan record drops
                // the device.
                final byte[] scanRecord = bleDeviceModel.getScanRecord();
                //过滤品牌
                if (!TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().matches(SdkConfig.getInstance().getSsidPrefix()) && scanRecord != null && scanRecord.length > 0) {
                    //过滤设备型
                    if (!TextUtils.isEmpty(mDeviceType)) {
                        // Requires a name made of the prefix, an underscore, the lowercased type,
                        // an underscore, then exactly four characters.
                        String regMideaDevice = SdkConfig.getInstance().getSsidPrefix() + "_" + mDeviceType.toLowerCase() + "_.{4}";
                        if (!device.getName().toLowerCase().matches(regMideaDevice)) {
                            return;
                        }
                    }
                    if (mFilter != null && !mFilter.matches(bleDeviceModel)) {
                        return;
                    }
                    SdkLogger.logInfo(TAG, "通知到了2" + bleDeviceModel.getMac());
                    // Parsing runs in doInBackground on BleBluetoothManager's executor;
                    // onPostExecute runs on the main thread and forwards only non-null results to
                    // onDataChange.
                    new AsyncTask<BleDeviceModel, Integer, BleScanInfo>() {
                        @Override
                        public BleScanInfo doInBackground(BleDeviceModel... params) {
                            SdkLogger.logInfo(TAG, "time" + System.currentTimeMillis());
                            // Works on the model passed to executeOnExecutor and reads its device
                            // and record again, repeating the prefix test made in update.
                            BleDeviceModel bleDeviceModel = params[0];
                            final BluetoothDevice device = bleDeviceModel.getDevice();
                            final byte[] scanRecord = bleDeviceModel.getScanRecord();
                            if (!TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().matches(SdkConfig.getInstance().getSsidPrefix()) && scanRecord != null && scanRecord.length > 0) {
                                // A name with a two-character segment and then a four-character
                                // segment after the prefix selects the first layout; any other
                                // name matching the prefix selects the second.
                                if (device.getName().toLowerCase().matches(SdkConfig.getInstance().getSsidPrefix() + "_.{2}_.{4}")) {
                                    //第一代品牌蓝牙广播
                                    SdkLogger.logInfo(TAG, "scan device = " + "一代蓝牙广播");
                                    if (!TextUtils.isEmpty(mDeviceType)) {
                                        String regMideaDevice = SdkConfig.getInstance().getSsidPrefix() + mDeviceType.toLowerCase() + "_.{4}";
                                        if (!device.getName().toLowerCase().matches(regMideaDevice)) {
                                            return null;
                                        }
                                    }
                                    SdkLogger.logInfo(TAG, "scan device =" + ByteUtils.toHexString(scanRecord));
                                    return resolvFirstAgreement(scanRecord, device, bleDeviceModel);
                                } else if (device.getName().toLowerCase().matches(SdkConfig.getInstance().getSsidPrefix())) {
                                    //第二代品牌蓝牙广播
                                    SdkLogger.logInfo(TAG, "scan device = " + "二代蓝牙广播");
                                    return resolvSecondAgreement(scanRecord, device, bleDeviceModel);
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(BleScanInfo bleScanInfo) {
                            if (bleScanInfo != null) {
                                SdkLogger.logInfo(TAG, bleScanInfo.toString());
                                onDataChange(bleScanInfo);
                            }

                        }
                    }.executeOnExecutor(BleBluetoothManager.getInstance().getExecutor(), bleDeviceModel);

                }
            }
        }
    }

    /**
     * Only logs the error, joining code and message without a separator, so 5 and "scan failed"
     * are logged as 5scan failed.
     */
    public void onError(int errorCode, String errorMessage) {
        SdkLogger.logError("xxx", errorCode + errorMessage);
    }


    /**
     * Returns the filter given to setFilter, or null if none was set.
     */
    public Matcher getFilter() {
        return mFilter;
    }

    public void setFilter(Matcher<BleDeviceModel> filter) {
        this.mFilter = filter;
    }
}
