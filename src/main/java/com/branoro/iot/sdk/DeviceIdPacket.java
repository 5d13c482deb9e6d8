/*
 * Builds a fixed 38-byte binary record of a device id and a MAC address.
 */
package com.branoro.iot.sdk;

public class DeviceIdPacket extends TlvItem {

    public String deviceId;
    public String mac;

    public DeviceIdPacket(String deviceId, String mac) {
        this.deviceId = deviceId;
        this.mac = mac;
    }

    public byte[] toBytes() {
        // Bytes 0 to 31 hold the device id, cut at 32 bytes and zero-filled; for example a 10-byte
        // id fills 0 to 9. Bytes 32 to 37 hold the six MAC bytes.
        byte[] cmd = new byte[0x26];
        if (deviceId != null && deviceId.length() > 0) {
            System.arraycopy(deviceId.getBytes(), 0x0, cmd, 0x0, Math.min(deviceId.getBytes().length, 0x20));
        }
        if (mac != null && mac.length() > 0) {
            System.arraycopy(ByteUtils.macToBytes(mac), 0x0, cmd, 0x20, 0x06);
        }
        return cmd;
    }
}
