/*
 * Holds the fields a device reports in a LAN scan reply and decodes them from the raw packet
 * bytes. parse reads the IP, port and serial at fixed offsets, then a length-prefixed SSID. It
 * then walks a running index through the remaining fields in order, checking before each read that
 * enough bytes remain, and returns the partly filled object as soon as they do not. configure
 * plugs this decoder into the RequestConfigurer contract by parsing a LanFrame's bytes. Fields are
 * public as well as exposed through getters, so parse writes them directly.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;

public class DeviceScanResult extends RequestConfigurer implements Serializable {

    public String deviceID;
    public String deviceIP;// 扫描到的设备IP地址
    public int devicePort;// 扫描到的设备Port
    public String deviceSN;// 设备序列号
    public String deviceSSID;
    public byte identificationReserve;
    public byte deviceType;
    public short deviceSubType;
    /**
     * Six bytes copied from the packet, or null when the packet ends before them.
     */
    public byte[] deviceMAC;
    public String protocolVersion;
    public String randomCode;

    public boolean enableExtra;
    public boolean supportExtraChannel;
    public boolean supportExtraAuth;
    public boolean supportExtraLastErrorCode;
    public byte extraHigh;
    /**
     * Four bytes read after extraHigh and decoded by ByteUtils.bytesToInt; stays 0 for short
     * packets.
     */
    public int udpVersion;

    /**
     * Starts every extension flag cleared and udpVersion at 0, which is what a packet too short to
     * reach those bytes leaves in place.
     */
    public DeviceScanResult() {
        this.enableExtra = false;
        this.supportExtraChannel = false;
        this.supportExtraAuth = false;
        this.supportExtraLastErrorCode = false;
        this.extraHigh = 0;
        this.udpVersion = 0;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public byte[] getDeviceMAC() {
        return deviceMAC;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public short getDeviceSubType() {
        return deviceSubType;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public int getUdpVersion() {
        return udpVersion;
    }

    public boolean isEnableExtra() {
        return enableExtra;
    }

    public boolean isSupportExtraChannel() {
        return supportExtraChannel;
    }

    @Override
    public String toString() {
        return "DeviceScanResult{" +
                ", deviceSN='" + deviceSN + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", deviceSSID='" + deviceSSID + '\'' +
                ", deviceType=" + deviceType +
                ", deviceSubType=" + deviceSubType +
                ", protocolVersion=" + protocolVersion +
                ", deviceMAC='" + ByteUtils.bytesToHex(deviceMAC) + '\'' +
                ", udpVersion='" + udpVersion + '\'' +
                ", randomCode='" + randomCode + '\'' +
                ", deviceIP=" + deviceIP +
                ", devicePort=" + devicePort +
                ", identificationReserve=" + identificationReserve +
                ", enableExtra=" + enableExtra +
                ", isSupportExtraAuth=" + supportExtraAuth +
                ", isSupportExtraChannel=" + supportExtraChannel +
                ", isSupportExtraLastErrorCode=" + supportExtraLastErrorCode +
                ", extraHigh=" + extraHigh +
                "} " + super.toString();
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Returns null only for null input; any other input yields an object filled up to the last
     * field the packet length covers. An exception thrown while decoding is printed, and the
     * fields set so far are still returned.
     */
    public static DeviceScanResult parse(byte[] data) {
        if (data == null) {
            return null;
        }
        DeviceScanResult result = new DeviceScanResult();
        try {
            int len = data.length;
            if (len >= 4) {
                // IP地址按逆序存放
                result.deviceIP = InetAddress.getByAddress(new byte[]{data[3], data[2], data[1], data[0]}).getHostAddress();
            }
            if (len >= 8) {
                result.devicePort = ByteUtils.bytesToInt(Arrays.copyOfRange(data, 4, 8));
            }
            if (len >= 40) {
                // Bytes 8 to 39, 32 bytes in all, decoded with the platform default charset; any
                // bytes after the serial inside that range, such as zeros, stay in the string.
                result.deviceSN = new String(Arrays.copyOfRange(data, 8, 40));
            }
            // 第40字节为SSID长度
            int index = (len >= 41 ? data[40] : (byte) 0) + 41;
            // index is 41 plus the length byte at offset 40, or plus 0 when that byte is missing.
            // Example: a length byte of 5 gives index 46, so the SSID is bytes 41 to 45 and index
            // points at the byte after it.
            if (len >= index) {
                result.deviceSSID = new String(Arrays.copyOfRange(data, 41, index));
            }
            if (len < index + 1) {
                return result;
            }
            // From here each check compares len with index plus the width of the next field, and
            // index moves past each field whether or not its value is stored.
            byte afterSsid = data[index];
            index += 1;
            if (len < index + 1) {
                return result;
            }
            result.identificationReserve = data[index];
            index += 1;
            if (len < index + 1) {
                return result;
            }
            // Bit 7 sets enableExtra, since flag >> 6 & 0x2 parses as (flag >> 6) & 0x2; bits 0, 1
            // and 2 set auth, channel and last-error-code support. Example: 0x83 makes
            // enableExtra, supportExtraAuth and supportExtraChannel true and
            // supportExtraLastErrorCode false.
            int flag = data[index] & 0xFF;
            int enableExtra = flag >> 6 & 0x2;
            if (enableExtra == 2) {
                result.enableExtra = true;
            } else {
                result.enableExtra = false;
            }
            if ((flag & 0x1) == 1) {
                result.supportExtraAuth = true;
            } else {
                result.supportExtraAuth = false;
            }
            if ((flag & 0x2) == 2) {
                result.supportExtraChannel = true;
            } else {
                result.supportExtraChannel = false;
            }
            if ((flag & 0x4) == 4) {
                result.supportExtraLastErrorCode = true;
            } else {
                result.supportExtraLastErrorCode = false;
            }
            index += 1;
            if (len < index + 1) {
                return result;
            }
            result.extraHigh = data[index];
            index += 1;
            if (len < index + 4) {
                return result;
            }
            result.udpVersion = ByteUtils.bytesToInt(Arrays.copyOfRange(data, index, index + 4));
            index += 4;
            if (len < index + 1) {
                return result;
            }
            byte afterUdpVersion = data[index];
            index += 1;
            if (len < index + 3) {
                return result;
            }
            Arrays.copyOfRange(data, index, index + 3);
            index += 3;
            if (len < index + 2) {
                return result;
            }
            ByteUtils.bytesToInt(new byte[]{data[index], data[index + 1], 0, 0});
            index += 2;
            if (len < index + 2) {
                return result;
            }
            // deviceType is the first byte of a two-byte field; index moves past both bytes.
            result.deviceType = data[index];
            index += 2;
            if (len < index + 6) {
                return result;
            }
            // deviceSubType comes from the first two of six bytes, and the check above requires
            // all six to be present.
            result.deviceSubType = ByteUtils.bytesToShort(new byte[]{data[index], data[index + 1]});
            index += 6;
            if (len < index + 6) {
                return result;
            }
            result.deviceMAC = Arrays.copyOfRange(data, index, index + 6);
            index += 6;
            if (len < index + 6) {
                return result;
            }
            result.protocolVersion = ByteUtils.bytesToVersion(Arrays.copyOfRange(data, index, index + 6));
            index += 6;
            if (len < index + 1) {
                return result;
            }
            byte afterProtocolVersion = data[index];
            index += 1;
            if (len < index + 2) {
                return result;
            }
            byte reservedHigh = data[index];
            byte reservedLow = data[index + 1];
            index += 2;
            if (len < index + 16) {
                return result;
            }
            // Sixteen bytes rendered as hex. With an SSID length of L, this field spans bytes 78 +
            // L to 93 + L, so a packet needs at least 94 + L bytes for randomCode to be set.
            result.randomCode = ByteUtils.bytesToHex(Arrays.copyOfRange(data, index, index + 16));
            index += 16;
            if (len < index + 2) {
                return result;
            }
            String name = new String(Arrays.copyOfRange(data, index, index + 2));
            index += 2;
            if (len < index + 2) {
                return result;
            }
            String res = String.valueOf(ByteUtils.bytesToInt(Arrays.copyOfRange(data, index, index + 2)));
            index += 2;
            if (len < index + 1) {
                return result;
            }
            byte userDefinedStatusByte1L = data[index];
            index += 1;
            if (len < index + 8) {
                return result;
            }
            // 时间信息：前两字节中低10位为毫秒，高6位另存
            byte[] tempTest = new byte[2];
            tempTest[0] = data[index];
            byte weekday = ByteUtils.binaryToByte("00" + ByteUtils.byteToBinary(data[index + 1]).substring(0, 6));
            tempTest[1] = ByteUtils.binaryToByte("000000" + ByteUtils.byteToBinary(data[index + 1]).substring(6, 8));
            int millisecond = ByteUtils.bytesToInt(tempTest);
            byte minute = data[index + 2];
            byte hour = data[index + 3];
            byte day = data[index + 4];
            int month = data[index + 5] + 1;
            byte yearHigh = data[index + 7];
            byte yearLow = data[index + 6];
            String.format("%02d", month);
            String.format("%02d", day);
            String.format("%02d", hour);
            String.format("%02d", minute);
            String.format("%02d", weekday);
            String.format("%03d", millisecond);
            index += 8;
            if (len >= index + 4) {
                Arrays.copyOfRange(data, index, index + 4);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a new object parsed from the frame's bytes; the instance this is called on is left
     * unchanged.
     */
    @Override
    public DeviceScanResult configure(LanFrame request) {
        return parse(request.getBytes());
    }
}
