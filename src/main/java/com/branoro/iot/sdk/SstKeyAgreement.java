/*
 * Agrees on a session key with a module over an open SstSocket, in one of two ways. The WiFi way
 * derives k1 from the key pair and device data, then sends 32 random bytes encrypted with it. The
 * token way sends an encoded token. Both then go through exchangeKeyTcp, which reads a fixed
 * 72-byte reply and decodes k2 from it. k2 is stored in DeviceKeyManager for that socket and
 * returned as hex.
 */
package com.branoro.iot.sdk;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * @description SST密钥协商协议代码，实现了与模组WiFi协商密钥和Token密钥两种方式
 */
public class SstKeyAgreement {

    public SecureHandshake crypto = new SecureHandshake();

    /**
     * @description WiFi方式下的密钥协商
     */
    public String agreeWifiKey(KeyValuePair keyPair, SessionState device, SstSocket tcpSocket) throws ErrorCodeException {

        byte[] ssidBytes = ByteUtils.fromHex(device.getIp());

        if (keyPair == null||keyPair.getKey() == null || keyPair.getValue() == null || ssidBytes == null) {
            return null;
        }


        // k1 is computed from the pair's key and value plus the bytes decoded from device.getIp();
        // every input was null-checked just above.
        String k1 = crypto.getR3(keyPair.getKey(), keyPair.getValue(), ssidBytes);

        SlkLogger.logDebug("doKeyAgree wifi String k computed");

        byte[] r2 = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(r2);

        byte[] encryptedR2 = crypto.encryptPacket(r2, k1);

        // The plain r2, not k1, is passed as the decoding key, so the module's reply is decoded
        // against the random bytes it was sent.
        String k2 = exchangeKeyTcp(encryptedR2, r2, tcpSocket, device);
        DeviceKeyManager.getInstance().storeTcpKey(tcpSocket,k2);

        SlkLogger.logInfo("sstwzs", "doKeyAgree wifi key agreed");

        return k2;
    }

    /**
     * @description Token方式下的密钥协商
     */
    public String agreeTokenKey(SessionState device, SstSocket tcpSocket) throws ErrorCodeException {
        if (device == null) {
            SlkLogger.logError("device is null");
            return null;
        }

        String token = device.getToken();
        if (token == null) {
            SlkLogger.logError("Token is null");
            return null;
        }

        // Here k1 is decoded from device.getDeviceType() and used as the decoding key for the
        // reply.
        byte[] k1 = ByteUtils.fromHex(device.getDeviceType());

        SlkLogger.logDebug(" sstwzs", "doKeyAgree" + "  ip:" + device.getSn() + " udpid:"
                + device.getSsid());

        // A null from buildTokenPacket ends the agreement with null before anything is written to
        // the socket.
        byte[] encryptedToken = crypto.buildTokenPacket(ByteUtils.fromHex(token));

        if (encryptedToken == null) {
            return null;
        }

        String k2 = exchangeKeyTcp(encryptedToken, k1, tcpSocket, device);
        DeviceKeyManager.getInstance().storeTcpKey(tcpSocket,k2);
        return k2;
    }

    public final String exchangeKeyTcp(byte[] data, byte[] k1, SstSocket tcpSocket, SessionState device) throws ErrorCodeException {

        try {
            tcpSocket.getOutputStream().write(data);
            // The timeout is set after the write and so governs only the reads below; a read
            // waiting more than 5000 ms raises SocketTimeoutException.
            tcpSocket.setSoTimeout(5000);

            SlkLogger.logInfo("getKeyTcp 0 start tcpSocket:"+tcpSocket);

            SlkLogger.logInfo("getKeyTcp data" + ByteUtils.toHex(data));

            byte[] buf = new byte[128];

            // the reply must be exactly 72 bytes long
            int len = tcpSocket.getInputStream().read(buf, 0, 72);
            // A single read may return fewer bytes, so reading continues at offset len until 72
            // bytes arrive or the stream ends. If the first read returns -1 or 0, the loop is
            // skipped.
            while (len > 0 && len < 72) {
                int n = tcpSocket.getInputStream().read(buf, len, 72 - len);
                if (n == -1) {
                    break;
                }
                len += n;
            }

            SlkLogger.logInfo("sstwzs", "getKeyTcp 1 " + " len:" + len);

            // A short reply (for example 40 bytes before end of stream) throws code 11 inside the
            // try; the IOException branch below logs it, waits three seconds and rethrows it with
            // the same code.
            if(len < 72){
                throw new ErrorCodeException(11);
            }

            byte[] bufT = Arrays.copyOfRange(buf, 0, len);

            SstPacketCodec codec = new SstPacketCodec();
            byte[] k2 = codec.decodeTcpPacket(bufT, device, tcpSocket, k1);

            return ByteUtils.toHex(k2);
        } catch (SocketException e) {
            sleepThreeSeconds();
            SlkLogger.logError("getKeyTcp KEYAGREEMENT_FAIL tcpSocket:"+tcpSocket);
            throw new ErrorCodeException(11);
        } catch(IOException e)
        {
            if (e instanceof ErrorCodeException) {
                ErrorCodeException sstException = (ErrorCodeException)e;
                SlkLogger.logError( "getKeyTcp SstException："+sstException.getCode() + " tcpSocket:"+tcpSocket);
                sleepThreeSeconds();
                throw new ErrorCodeException(sstException.getCode());
            } else if (e instanceof SocketTimeoutException) {
                SlkLogger.logError("getKeyTcp RECVTIMEOUT tcpSocket:"+tcpSocket);
                throw new ErrorCodeException(113);
            } else {
                SlkLogger.logError("Write or Read failed in SstTcpKeyAgreement" + e );
                throw new ErrorCodeException(111);
            }
        }
    }

    /**
     * Pauses the calling thread for 3000 ms; an interruption ends the pause early and is only
     * printed, not passed on.
     */
    public final void sleepThreeSeconds(){

        SlkLogger.logInfo("mySleep 3000");
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
