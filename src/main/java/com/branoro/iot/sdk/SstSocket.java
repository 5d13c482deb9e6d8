package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * {@link SstSocket} represent the Tcp Socket
 */
public class SstSocket extends Socket {

    public SstPacketCodec codec = new SstPacketCodec();

    public SessionState device;

    public DeviceKeyManager keyManager = DeviceKeyManager.getInstance();

    public ConfigRepository deviceManager = ConfigRepository.getInstance();

    public int sendCount;
    public int recvCount;

    /**
     * To get sending count.
     *
     * @return the sending count
     */
    public int getSendCount() {
        return this.sendCount;
    }

    /**
     * To set sending count.
     *
     * @param sendCount the new sending count, kept below 0xffff
     */
    public synchronized void setSendCount(int sendCount) {
        SdkLogger.logDebug("socket = " + hashCode() + ". setSendCount = " + sendCount);
        // The counter stays between 0 and 0xfffe: 0xffff becomes 0 and 0x10000 becomes 1. A
        // negative input stays negative under Java's %.
        this.sendCount = sendCount % 0xffff;
    }

    /**
     * To get receiving count.
     *
     * @return the receiving count
     */
    public int getRecvCount() {
        return this.recvCount;
    }

    /**
     * To set receiving count.
     *
     * @param recvCount the new receiving count, kept below 0xffff
     */
    public synchronized void setRecvCount(int recvCount) {
        this.recvCount = recvCount % 0xffff;
    }

    /**
     * Connects to a device at the given address and prepares the session with it.
     *
     * @param endPoint the target remote peer IP and port
     * @param timeout  the connect timeout
     * @return true if do the connect completed, false if failed to connect or to get the TCP key
     * @throws IOException
     * @throws IllegalArgumentException @see java.io.Socket#connect(SocketAddress)
     */
    public boolean connectDevice(SocketAddress endPoint, int timeout) throws IOException {

        setConnected(false);

        // The connect call throws on refusal or timeout instead of returning, so the isConnected
        // check below only covers other cases.
        super.connect(endPoint, timeout);

        if (!isConnected()) {
            SdkLogger.logDebug("连接失败");
            return false;
        }

        // endPoint must be an InetSocketAddress, or this cast throws ClassCastException.
        InetSocketAddress inetSocketAddress = (InetSocketAddress) endPoint;
        String deviceIp = inetSocketAddress.getAddress().getHostAddress();


        // To convert the device-IP into device-SN
        device = deviceManager.getDeviceByIp(deviceIp);
        SdkLogger.logDebug("sstwzs", "sstConnect deviceIp:" + deviceIp + " Device:" + device);
        // An IP with no known session fails with code 115 after the TCP connection is already
        // open.
        if (device == null) {
            throw new ErrorCodeException(115);
        }
        SdkLogger.logDebug("sstwzs", "sstConnect isLegacy:" + device.isReady() + " status:" + device.getRetries());

        // A ready device needs no key exchange, but it is rejected with code 401 unless
        // WifiDevice.NEED_KEY is set.
        if (device.isReady()) {

            if (!WifiDevice.NEED_KEY) {
                throw new ErrorCodeException(401);
            }
            setConnected(true);
            return isConnected();

        } else {

            // The retry state picks the path: 1 fetches a TCP key first, 0 connects without one,
            // and any other value fails with code 400.
            switch (device.getRetries()) {
                case 1:

                    // The TCP key has to be fetched before the connection can be used.
                    SdkLogger.logDebug("Before KeyManager.getKeyByTcpSocket, socket = " + this.hashCode());
                    String tcpKey = keyManager.getKeyByTcpSocket(SstSocket.this, 3);
                    SdkLogger.logDebug("End KeyManager.getKeyByTcpSocket, socket = " + this.hashCode());

                    // A null or empty key makes this return false, and the socket is not closed
                    // here.
                    if (TextUtils.isEmpty(tcpKey)) {
                        return false;
                    }
                    setConnected(true);
                    break;

                case 0:

                    setConnected(true);
                    break;

                default:
                    // exit fail
                    throw new ErrorCodeException(400);
            }
        }

        return isConnected();
    }

    public void sendData(byte[] sendMsg) throws IOException {

        SdkLogger.logDebug("SstSocketwzs sendMSG:" + ByteUtils.toHexDump(sendMsg));

        if (sendMsg == null) {
            throw new IllegalArgumentException("Send message is null");
        }

        // 数据包封装工作
        byte[] sendBuf = codec.encodeTcpPacket(this, sendMsg, device);
        if (sendBuf != null) {
            getOutputStream().write(sendBuf);
        } else {
            SdkLogger.logError("sendBuf is null");
        }
    }

    @Override
    public void close() throws IOException {
        // The TCP key is dropped before the socket closes, so no key stays stored for a closed
        // socket.
        keyManager.clearTcpKeyBySocket(this);
        super.close();
    }

    public int receiveData(byte[] revBuf) throws IOException {

        SdkLogger.logInfo("ReceiveDataLocalSocketPort:" + getLocalPort() + "  " + ByteUtils.toHexDump(revBuf));

        // Every packet starts with an 8-byte header.
        if ((revBuf == null) || (revBuf.length < 8)) {
            SdkLogger.logError("revBuf == null || revBuf.length < SstSetting.HEAD_LENGTH");
            return 0;
        }

        byte[] headBuf = new byte[8];

        int headLen = getInputStream().read(headBuf, 0, 8);
        // Reading loops until all 8 header bytes arrive. headLen is -1 only when the very first
        // read hits end of stream.
        while (headLen > 0 && headLen < 8) {
            int n = getInputStream().read(headBuf, headLen, 8 - headLen);
            if (n == -1) {
                break;
            }
            headLen += n;
        }

        if (headLen == -1) {
            SdkLogger.logDebug("receive len == -1, " +
                    "socket = " + this + " len = " + headLen);
            return -1;
        } else if (headLen < 8) {
            SdkLogger.logDebug("receive len <= SstSetting.HEAD_LENGTH, " +
                    "socket = " + this + " len = " + headLen);
            return 0;
        }

        int totalLen = 0;
        // A packet with the magic header gives the length to read after the header.
        if (codec.hasMagicHeader(headBuf)) {

            totalLen = new PacketCodec("tcp").getPacketLength(headBuf);

            // The declared length plus the 8-byte header must fit in revBuf. For example, 1020 + 8
            // > 1024 returns 0 and leaves the body unread.
            if ((totalLen + headLen) > revBuf.length) {
                SdkLogger.logDebug("recvBuf 数据长度不够，需要: " + revBuf.length + headLen);
                return 0;
            }
        } else {
            // Without the magic header, the body is taken to fill the rest of revBuf, e.g. 256 - 8
            // = 248 bytes, read only once.
            totalLen = revBuf.length - 8;
        }
        byte[] dataBuf = new byte[totalLen];

        int dataLen = getInputStream().read(dataBuf, 0, totalLen);
        if (dataLen == -1) {
            SdkLogger.logDebug("receive len == -1, socket = " + this + " len = " + dataLen);
            return -1;
        }
        if (codec.hasMagicHeader(headBuf)) {
            // Only magic-header packets keep reading until the declared length is complete.
            while (dataLen < totalLen) {
                int n = getInputStream().read(dataBuf, dataLen, totalLen - dataLen);
                if (n == -1) {
                    SdkLogger.logDebug("receive len == -1, socket = " + this + " len = " + dataLen);
                    return -1;
                }
                dataLen += n;
            }
        }

        if (headLen > 0) {
            byte[] packetBuf = new byte[dataLen + 8];

            System.arraycopy(headBuf, 0, packetBuf, 0,
                    8);

            System.arraycopy(dataBuf, 0, packetBuf,
                    8, dataLen);

            // The decoder needs the header and body together. revBuf must be big enough for the
            // decoded message, or arraycopy throws.
            byte[] recvMsg = codec.decodeTcpPacket(packetBuf, device, this, null);
            if (recvMsg != null && recvMsg.length > 0) {
                System.arraycopy(recvMsg, 0, revBuf, 0, recvMsg.length);
                return recvMsg.length;
            } else {
                return 0;
            }
        } else {
            SdkLogger.logDebug("receive len <= 0, socket = " + this.hashCode());
        }

        return dataLen;
    }

    public synchronized void setConnected(boolean mDeviceConnent) {
    }
}
