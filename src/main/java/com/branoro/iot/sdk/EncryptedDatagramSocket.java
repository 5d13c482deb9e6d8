/*
 * UDP socket that can pass outgoing payloads through SstPacketCodec before sending, and always
 * hands received packets to the same codec for decoding. Encoding is off until
 * setEncryptEnabled(true).
 */
package com.branoro.iot.sdk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Objects;

/**
 * 发送时可按需加密，接收到的数据交给编解码器处理
 */
public class EncryptedDatagramSocket extends DatagramSocket {

    public boolean encryptEnabled;
    public SstPacketCodec packetCodec = new SstPacketCodec();

    public EncryptedDatagramSocket(int port) throws SocketException {
        super(port);
    }

    public EncryptedDatagramSocket() throws SocketException {
    }

    /**
     * 注意,udp发包是否要进行加密
     * @param isSecret
     */
    public void setEncryptEnabled(boolean isSecret){
        this.encryptEnabled = isSecret;
    }

    @Override
    public void send(DatagramPacket packet) throws IOException {
        if (packet == null || packet.getData() == null) {
            throw new NullPointerException("Data in packet is null");
        }

        // The caller's packet has its data replaced, so sending the same packet object again
        // encodes the already encoded bytes. Packets with no address go out unencoded.
        if (encryptEnabled) {
            InetAddress address = packet.getAddress();
            if (address != null) {
                packet.setData
                        (this.packetCodec.encodeUdpPacket(packet.getData(), address.getHostAddress(), packet.getPort()));
            }
        }

        super.send(packet);
    }

    @Override
    public void receive(DatagramPacket recvPacket) throws IOException {
        Objects.requireNonNull(recvPacket, "recvPacket is null");

        super.receive(recvPacket);
        // Decoding runs whatever encryptEnabled says, on the packet just filled by super.receive.
        this.packetCodec.decodeUdpPacket(recvPacket);
    }
}
