/*
 * Frames a device bean's body bytes into one packet: a 10-byte header built from the bean's type,
 * its protocol version and the caller's command byte, then the body, then one checksum byte
 * computed by makeSum over the copied header and body.
 */
package com.branoro.message;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.Utils;

import java.util.Arrays;

public class DeviceMessage {

    private static final int HEADER_LENGTH = 10;

    public byte[] getMessage(DeviceBean bean, byte commandType) {

        byte deviceType = bean.deviceType;
        byte[] msg = bean.toBytes();


        byte[] header = getHeaderMessage((byte)msg.length, deviceType, bean.proVersion, commandType);

        byte[] deviceMsg = new byte[header.length + msg.length + 1];

        System.arraycopy(header, 0, deviceMsg, 0, header.length);
        System.arraycopy(msg, 0, deviceMsg, header.length, msg.length);

        // Covers bytes 1 up to the end of the body, skipping the 0xaa start byte and the checksum
        // slot itself.
        deviceMsg[deviceMsg.length - 1] = makeSum(deviceMsg, msg.length + header.length);
        System.out.println("aaaa : " + Arrays.toString(Utils.parseBytes2HexStr(deviceMsg)));
        return deviceMsg;
    }

    private byte makeSum(byte[] msg, int length) {
        byte count = 0;
        for (int i = 1; i < length; i++) {
            count += msg[i];
        }

        // Negates the wrapped byte sum, so covered bytes plus checksum add to 0 modulo 256: a sum
        // of 16 gives 255 - 16 + 1 = 240, and a sum of -16 gives 272, which casts to 16.
        return (byte) (Integer.valueOf(0xff - count % 256) + 1);
    }

    private byte[] getHeaderMessage(byte bodyLength, byte applianceType, byte protocolVersion, byte serialId) {
        byte[] headerMessage = new byte[HEADER_LENGTH];
        headerMessage[0] = (byte) 0xaa;
        // One byte for header plus body length, exact only while header and body together stay
        // under 256 bytes.
        headerMessage[1] = (byte) (bodyLength + HEADER_LENGTH);
        headerMessage[2] = applianceType;
        headerMessage[3] = 0x0;
        headerMessage[4] = 0x0;
        headerMessage[5] = 0x0;
        headerMessage[6] = 0x0;
        headerMessage[7] = 0x0;
        headerMessage[8] = protocolVersion;
        // Receives the commandType that getMessage passes in.
        headerMessage[9] = serialId;
        return headerMessage;
    }
}
