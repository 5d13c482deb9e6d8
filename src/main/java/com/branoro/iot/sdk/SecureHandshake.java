/*
 * Frames and unframes key-agreement messages. Outgoing packets are an 8-byte header from
 * buildHeader, then AES ciphertext of the data under a hex-string key, then SignatureUtil's digest
 * of the plaintext. Incoming TCP packets hold ciphertext between byte 8 and the last 32 bytes. UDP
 * packets carry 16 more trailing bytes. Decryption checks that the plaintext is at most 32 bytes
 * and verifies a 64-byte buffer made of the plaintext and 32 bytes from offset 40, and every
 * length or hash failure throws ErrorCodeException(115). getR3 derives a hex digest from the Wi-Fi
 * credentials and a MAC address.
 */
package com.branoro.iot.sdk;

import java.net.DatagramPacket;
import java.util.Arrays;

public class SecureHandshake {
    public AesCipher cipher = AesCipher.getInstance();

    public byte[] encryptPacket(byte[] data, String key) throws ErrorCodeException {
        byte[] header = buildHeader();
        // The digest is taken over the plaintext, not the ciphertext, so the receiver can only
        // check it after decrypting.
        byte[] hash = SignatureUtil.digest(data);
        byte[] encryptAes = this.cipher.encryptAes(data, ByteUtils.fromHex(key));
        byte[] packet = new byte[header.length + encryptAes.length + hash.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(encryptAes, 0, packet, header.length, encryptAes.length);
        System.arraycopy(hash, 0, packet, header.length + encryptAes.length, hash.length);
        return packet;
    }

    public byte[] decryptTcpPacket(byte[] data, String key) throws ErrorCodeException {
        // The minimum is 72 bytes: the hash window read later starts at offset 40 and needs 32
        // bytes.
        if (data == null || data.length < 40 + 32) {
            SlkLogger.logError("kagreement", "tcp packet length invalid");
            throw new ErrorCodeException(115);
        }
        SlkLogger.logDebug("kagreement", "收到的Tcp报文为：" + ByteUtils.toHex(data));
        byte[] payload = getTcpPayload(data);
        byte[] decryptAes = this.cipher.decryptAes(payload, ByteUtils.fromHex(key));
        // The plaintext must fit in the first 32 bytes of the 64-byte hashInput, leaving room for
        // the 32-byte window; a longer result would overrun the arraycopy below.
        if (decryptAes == null || decryptAes.length > 64 - 32) {
            SlkLogger.logError("kagreement", "tcp payload length invalid");
            throw new ErrorCodeException(115);
        }
        SlkLogger.logDebug("kagreement", "收到的明文为：" + ByteUtils.toHex(decryptAes));
        // The window always starts at offset 40 whatever the payload length. For a 72-byte packet,
        // bytes 8–39 are ciphertext and bytes 40–71 are exactly the trailing 32 bytes.
        byte[] copyOfRange = Arrays.copyOfRange(data, 40, data.length);
        // With a plaintext under 32 bytes, the end of the buffer stays zero. For example, 16
        // plaintext bytes fill bytes 0–15, the window fills bytes 16–47, and bytes 48–63 are 0.
        byte[] hashInput = new byte[64];
        System.arraycopy(decryptAes, 0, hashInput, 0, decryptAes.length);
        System.arraycopy(copyOfRange, 0, hashInput, decryptAes.length, 32);
        if (!SignatureUtil.verify(hashInput)) {
            SlkLogger.logDebug("kagreement", "tcp hash校验失败");
            throw new ErrorCodeException(115);
        }
        SlkLogger.logDebug("kagreement", "tcp hash校验成功");
        return decryptAes;
    }

    public byte[] buildTokenPacket(byte[] token) {
        // A null token is logged and null is returned rather than an exception, so callers must
        // check the result.
        if (token == null) {
            SlkLogger.logError("token is null");
            return null;
        }
        byte[] header = buildHeader();
        byte[] packet = new byte[header.length + token.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(token, 0, packet, header.length, token.length);
        return packet;
    }

    public byte[] decryptUdpPacket(DatagramPacket datagramPacket, String key) throws ErrorCodeException {
        byte[] copyOfRange = Arrays.copyOfRange(datagramPacket.getData(), 0, datagramPacket.getLength());
        // The minimum is 88 bytes: 40 before the window, 32 for it and 16 more that UDP packets
        // carry at the end.
        if (copyOfRange.length < 40 + 32 + 16) {
            SlkLogger.logError("kagreement", "udp packet length invalid");
            throw new ErrorCodeException(115);
        }
        byte[] payload = getUdpPayload(copyOfRange);
        // This slice runs from offset 40 to 16 bytes before the end; only its first 32 bytes go
        // into the hash check.
        byte[] copyOfRange2 = Arrays.copyOfRange(copyOfRange, 40, copyOfRange.length - 16);
        byte[] hashInput = new byte[64];
        byte[] decryptAes = this.cipher.decryptAes(payload, ByteUtils.fromHex(key));
        if (decryptAes == null || decryptAes.length > 64 - 32) {
            SlkLogger.logError("kagreement", "udp payload length invalid");
            throw new ErrorCodeException(115);
        }
        System.arraycopy(decryptAes, 0, hashInput, 0, decryptAes.length);
        System.arraycopy(copyOfRange2, 0, hashInput, decryptAes.length, 32);
        if (!SignatureUtil.verify(hashInput)) {
            SlkLogger.logError("kagreement", "udp hash校验失败");
            throw new ErrorCodeException(115);
        }
        return decryptAes;
    }

    public final byte[] getUdpPayload(byte[] data) {
        // Drops the 8-byte header and the last 48 bytes (the 32-byte hash area plus the 16
        // UDP-only bytes).
        return Arrays.copyOfRange(data, 8, data.length - 32 - 16);
    }

    public final byte[] getTcpPayload(byte[] data) {
        return Arrays.copyOfRange(data, 8, data.length - 32);
    }

    /**
     * Every call returns the same 8 bytes: bytes 0–4 come from the three small arrays and bytes
     * 5–7 are zero. encryptPacket and buildTokenPacket both start their packets with this header.
     */
    public final byte[] buildHeader() {
        byte[] head = {-125, 112};
        byte[] tail = new byte[2];
        tail[0] = 32;
        byte[] header = new byte[8];
        byte[] middle = {(byte) 0, (byte) 64};
        System.arraycopy(head, 0, header, 0, 2);
        System.arraycopy(middle, 0, header, 2, 2);
        System.arraycopy(tail, 0, header, 4, 2);
        header[5] = 0;
        header[6] = 0;
        header[7] = 0;
        return header;
    }

    public String getR3(String ssid, String password, byte[] mac) throws ErrorCodeException {
        SlkLogger.logDebug("sstwzs", "getR3 ssid:" + ssid + " mac：" + ByteUtils.toHexString(mac));
        // The digest input is the bytes of ssid+password, using the platform default charset,
        // followed by the raw MAC bytes; mac must not be null.
        byte[] bytes = (ssid + password).getBytes();
        byte[] input = new byte[bytes.length + mac.length];
        System.arraycopy(bytes, 0, input, 0, bytes.length);
        System.arraycopy(mac, 0, input, bytes.length, mac.length);
        return ByteUtils.toHex(SignatureUtil.digest(input));
    }
}
