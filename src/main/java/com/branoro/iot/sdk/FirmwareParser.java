/*
 * Extracts a firmware version from a raw frame as a hex string in a ReciverFirmwareDataModel; null
 * input returns null.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.business.internal.bluetooth.model.ReciverFirmwareDataModel;

public class FirmwareParser {

    public static ReciverFirmwareDataModel parseFirmwareData(byte[] firmWareData) {
        if(firmWareData == null) {
            return null;
        }

        SlkLogger.logDebug("analysisFirmwaredata", ByteUtils.toHex(firmWareData));

        ReciverFirmwareDataModel firmwareDataModel = new ReciverFirmwareDataModel();
        // Frames of 40 bytes or fewer, or with a nonzero first byte, yield a model with no
        // version. Byte 39 holds the version length, so a 45-byte frame with byte 39 equal to 3
        // gives bytes 40 to 42 as hex.
        if(firmWareData.length > 40 && firmWareData[0] == 0) { //数据帧数据头
            byte[] versionLenByte = new byte[1];
            System.arraycopy(firmWareData, 39, versionLenByte, 0, 1);
            int versionLen = versionLenByte[0];
            // A length that is negative as a signed byte, or that runs past the end of the array,
            // leaves the version unset.
            if (versionLen < 0 || versionLen > firmWareData.length - 40) {
                return firmwareDataModel;
            }

            byte[] versionByte = new byte[versionLen];
            System.arraycopy(firmWareData, 40, versionByte, 0, versionByte.length);
            String version = ByteUtils.toHex(versionByte);
            SlkLogger.logDebug("analysisFirmwaredata version", version);
            firmwareDataModel.setVersion(version);
        }
        return firmwareDataModel;
    }

}
