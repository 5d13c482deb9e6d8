/*
 * Negotiates a session key with a device over one UDP request and reply, and stores it on the
 * SessionState. exchangeKey encrypts 32 fresh random bytes under a value derived from the key pair
 * and the session IP, while resumeKeyAgreement sends a packet built from the stored token. Both
 * hand the request and a byte array to sendKeyRequest, which sends to the host from getSn(), waits
 * on the same local port with a five-second limit, and XORs the decrypted reply with that array to
 * get the hex key. Failures surface as ErrorCodeException with a numeric code.
 */
package com.branoro.iot.sdk;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

public class SstUdpKeyAgreement {

    public SecureHandshake crypto = new SecureHandshake();


    public String exchangeKey(KeyValuePair keyPair, SessionState sessionState, int port) throws ErrorCodeException {
        String key = null;
        byte[] bIP = ByteUtils.fromHex(sessionState.getIp());
        String r3 = crypto.getR3(keyPair.getKey(), keyPair.getValue(), bIP);
        // random
        byte[] bRa = new byte[32];
        // These 32 random bytes are sent encrypted and are later XORed with the decrypted reply to
        // produce the key.
        SecureRandom randomGenerator = new SecureRandom();
        randomGenerator.nextBytes(bRa);

        byte[] encryptedRa = crypto.encryptPacket(bRa, r3);

        key = sendKeyRequest(encryptedRa, sessionState, port, bRa);

        // If sendKeyRequest returns null because the request was null, null is stored as the key.
        sessionState.setKey(key);

        return key;
    }


    public String resumeKeyAgreement(SessionState sessionState, int port) throws ErrorCodeException {
        String token = sessionState.getToken();
        String key = null;

        // Without a stored token nothing is sent, null is returned and the session key is left
        // unchanged.
        if (token == null) {
            SdkLogger.logError("Token is null");
            return key;
        }

        byte[] bToken = ByteUtils.fromHex(token);
        byte request[] = crypto.buildTokenPacket(bToken);

        // The hex-decoded device type takes the place of the random bytes as the XOR mask for the
        // reply.
        byte timestamp[] = ByteUtils.fromHex(sessionState.getDeviceType());
        key = sendKeyRequest(request, sessionState, port, timestamp);

        sessionState.setKey(key);

        return key;
    }


    public final String sendKeyRequest(byte[] request, SessionState sesstionState, int port, byte[] timestamp) throws ErrorCodeException {
        if (request == null) {
            return null;
        }

        DatagramSocket udpSocket = null;
        // The destination host comes from the serial number field, not getIp(), and is resolved by
        // InetAddress.getByName.
        String ip = sesstionState.getSn();
        int localPort = 0;


        try {
            try {
                udpSocket = new DatagramSocket();

                // Send request

                DatagramPacket requestDatagramPacket = new DatagramPacket(request, request.length, InetAddress.getByName(ip), port);

                udpSocket.send(requestDatagramPacket);

                // The OS-assigned local port is kept so the reply can be received on the same port
                // after this socket is closed.
                localPort = udpSocket.getLocalPort();
            } catch (UnknownHostException e) {
                SdkLogger.logError("KeyAgreement failed in SstUdpKeyAgreement:" + e.getMessage());
                throw new ErrorCodeException(112);
            } catch (IOException e) {
                SdkLogger.logError("Udp Send failed in SstUdpKeyAgreement:" + e);
                throw new ErrorCodeException(111);
            }

            udpSocket.close();

            // Receive response
            try {
                udpSocket = new DatagramSocket(localPort);
            } catch (SocketException e) {
                throw new ErrorCodeException(112);
            }

            try {
                // Each receive blocks at most five seconds; a timeout arrives as
                // SocketTimeoutException and becomes code 113 below.
                udpSocket.setSoTimeout(5 * 1000);

                byte buf[] = new byte[128];
                DatagramPacket respondDatagramPacket = new DatagramPacket(buf, buf.length);

                long start = new Date().getTime();
                while (true) {
                    udpSocket.receive(respondDatagramPacket);

                    String fromIp = respondDatagramPacket.getAddress().getHostAddress();
                    // Only packets from the target host with at least 24 bytes, the 8-byte header
                    // plus the 16 trailing bytes that unwrapPayload strips, are processed; others
                    // are skipped and the loop waits again.
                    if (ip.equals(fromIp) && respondDatagramPacket.getLength() >= 8 + 16) {
                        byte[] response = Arrays.copyOfRange(respondDatagramPacket.getData(), 0, respondDatagramPacket.getLength());

                        byte[] plainText = unwrapPayload(response);
                        // A payload reading ERROR clears the session key and ends with code 114.
                        if ("ERROR".equals(new String(plainText))) {
                            sesstionState.setKey(null);

                            throw new ErrorCodeException(114);
                        }
                        // Header byte 5 must equal 1, otherwise code 110.
                        byte keyType = response[5];
                        if (keyType != 1) {
                            throw new ErrorCodeException(110);
                        }
                        byte[] decryptedKey = crypto.decryptUdpPacket(respondDatagramPacket, ByteUtils.toHex(timestamp));

                        byte[] prefix2 = timestamp;
                        // XOR with the caller's array gives the key, e.g. mask byte 0x0F and
                        // decrypted byte 0xF0 give 0xFF.
                        byte[] plainTextKey = ByteUtils.xorBytes(prefix2, decryptedKey);

                        String key = ByteUtils.toHex(plainTextKey);
                        SdkLogger.logDebug("sstwzs", "getKey");
                        return key;
                    }

                    long now = new Date().getTime();
                    // This elapsed check runs only after a skipped packet, so a stream of
                    // unrelated packets still ends the wait after about five seconds even though
                    // each receive restarts its own timeout.
                    if (now - start > 5 * 1000) {
                        throw new ErrorCodeException(113);
                    }
                }

            } catch (SocketException e) {
                Log.i("kagreement", "In SstUdpKeyAgreement:" + e);
                // Socket errors from setSoTimeout or receive are caught here before the general
                // IOException handler and become code 11.
                throw new ErrorCodeException(11);
            } catch (IOException e) {
                Log.i("kagreement", "In SstUdpKeyAgreement:" + e);

                // An ErrorCodeException from the loop that reaches this handler is rethrown with
                // the same code; a receive timeout becomes 113 and any other I/O error 111.
                if (e instanceof ErrorCodeException) {
                    throw new ErrorCodeException(((ErrorCodeException) e).getCode());
                } else {
                    if (e instanceof SocketTimeoutException) {
                        throw new ErrorCodeException(113);
                    } else {
                        throw new ErrorCodeException(111);
                    }
                }
            } finally {
                udpSocket.close();
            }

        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
    }

    /**
     * Strips an 8-byte header and 16 trailing bytes: a 40-byte payload yields bytes 8 to 23, 16
     * bytes. Input shorter than 24 bytes gives a negative length and NegativeArraySizeException,
     * which is why the receive loop checks length first.
     */
    public static byte[] unwrapPayload(byte payload[]) {
        int start = 8;
        int padding = 16;
        int length = payload.length - padding - start;

        byte[] valueSegment = new byte[length];
        System.arraycopy(payload, start, valueSegment, 0, length);

        return valueSegment;
    }
}
