package com.branoro.iot.sdk;

/**
 * Receives a decrypted packet from the secondary BLE service.
 */
public interface PacketCallback {
    /**
     * The packet is already decrypted when it arrives here.
     */
    void onPacket(byte[] packet);
}
