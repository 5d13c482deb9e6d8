/*
 * Wraps and unwraps device frames for UDP and TCP. Outgoing payloads get a two-byte counter, then
 * are padded, AES-encrypted and framed as a six-byte header, ciphertext and signature. Incoming
 * frames are checked for the two-byte header, decrypted, signature-checked and compared against
 * counters to reject replays. Per-address sessions from ConfigRepository hold the UDP sequence,
 * while each SstSocket holds its TCP counters. Ready sessions, and TCP sessions with zero retries,
 * bypass encryption, and ready traffic passes only when ConfigFlags.enabled is set.
 */
package com.branoro.iot.sdk;

import android.util.Log;

import java.net.DatagramPacket;
import java.util.Arrays;

/**
 * 包解码
 */
public class SstPacketCodec {
    //session管理
    public ConfigRepository sessionManager = ConfigRepository.getInstance();
    //udp魔术头
    public final byte magicHeader[] = new byte[]{(byte) -125, (byte) 112};

    /**
     * Rewrites the packet's data in place with the plain payload and returns true, or returns
     * false when unframed traffic is not allowed. A session is created for a new sender address
     * before the frame is inspected.
     */
    public boolean decodeUdpPacket(DatagramPacket sstPacket) throws ErrorCodeException {

        SessionState session;

        // Copies only the received length, because the packet's backing buffer may be longer than
        // the datagram.
        byte[] sstBuf = Arrays.copyOfRange(sstPacket.getData(), 0, sstPacket.getLength());

        byte magic[] = Arrays.copyOfRange(sstBuf, 0, 2);
        String address = sstPacket.getAddress().getHostAddress();
        session = sessionManager.getSession(address);

        if (session == null) {
            session = sessionManager.createSession(address);
        }

        // 未经过加密处理
        if (!Arrays.equals(magic, ByteUtils.fromHex("8370"))) {
            //直接配网
            if (ConfigFlags.enabled) {
                // A frame without the header is taken as unencrypted direct traffic. The session
                // is marked ready, so later encode calls for this address also skip encryption.
                session.setReady(true);
                sstPacket.setData(sstBuf);
                return true;
            } else {
                return false;
            }
        }

        // Any framed packet clears the ready flag, which puts the address back on the encrypted
        // path.
        session.setReady(false);
        PacketCodec packetCodec = new PacketCodec("udp");

        byte[] head = packetCodec.getDeviceId(sstBuf);
        byte[] flagAndVersion = packetCodec.getFlagByte(head);
        byte[] signature = packetCodec.getTail(sstBuf);

        // Frames of eight bytes or fewer, or frames without the header, are rejected with 214.
        if (sstBuf.length <= 8 || !hasMagicHeader(sstBuf)) {
            throw new ErrorCodeException(214);
        }

        byte[] plainText;
        //无需加密
        if (isPlainText(flagAndVersion)) {
            plainText = packetCodec.extractPayload(sstBuf);
            // A plain payload that reads ERROR drops the session and raises 114. Any other plain
            // payload refreshes the session with the frame's tail bytes.
            if ("ERROR".equals(new String(plainText))) {
                sessionManager.removeSession(session);
                throw new ErrorCodeException(114);
            }
            sessionManager.updateSession(session, signature);
            sstPacket.setData(plainText);
        } else { // 需要解密
            // Reads the key from the repository again by address; without a key, decryption cannot
            // happen and 213 is raised.
            String key = sessionManager.getSession(address).getKey();
            if (null == key) {
                throw new ErrorCodeException(213);
            }

            byte[] cipherText = packetCodec.extractBody(sstBuf);
            plainText = AesCipher.getInstance().decryptAes(cipherText, key);
            // The value read from the decrypted text is stored as the session's sequence before
            // the signature and sequence checks run.
            int packageNo = packetCodec.getPacketType(plainText); //包序号
            session.setSequence(packageNo);

            byte[] sign = packetCodec.getSignature(sstBuf);
            // The signature check uses the header plus the decrypted text, counter bytes included,
            // with the received signature bytes appended after them.
            byte[] signSource = new byte[head.length + plainText.length + sign.length];
            System.arraycopy(head, 0, signSource, 0, head.length);
            System.arraycopy(plainText, 0, signSource, head.length, plainText.length);
            System.arraycopy(sign, 0, signSource, head.length + plainText.length, sign.length);
            int padding = packetCodec.getVersion(sstBuf);
            // Drops the two leading counter bytes and the trailing padding, whose count getVersion
            // reads from the frame. For example, 32 decrypted bytes with padding 10 keep bytes 2
            // to 21, which is 20 bytes of payload.
            plainText = Arrays.copyOfRange(plainText, 2, plainText.length - padding);
            //解密内容主体

            SlkLogger.logDebug("udpPacketAnalyze Ip " + address + " plainText:" + ByteUtils.formatBytes(plainText));
            // The caller's packet already holds the payload at this point, before the checks below
            // may throw.
            sstPacket.setData(plainText);
            packetCodec.setPacketLength(signSource);
            boolean verified = SignatureUtil.verify(signSource);
            if (!verified) {
                SlkLogger.logError("Attention：UdpData is modified!!!");
                throw new ErrorCodeException(331);
            }

            // When isDuplicateSequence returns false, the session is removed and 35 is raised.
            if (!session.isDuplicateSequence(packageNo)) {
                sessionManager.removeSession(session);
                SlkLogger.logError("Attention：UdpData's count is wrong!!!");
                throw new ErrorCodeException(35);
            }
        }
        return true;

    }

    //是否无需解密
    public final boolean isPlainText(final byte[] flagByte) {
        // A low nibble of 0xF marks a plain frame, so flag byte 0x6F is plain and 0xA6 is
        // encrypted. Null or empty flags also count as plain.
        return flagByte == null || flagByte.length <= 0 || (flagByte[0] & 0xf) == 15;
    }

    public boolean hasMagicHeader(byte[] sstBuf) {
        // Null or one-byte buffers give false before the comparison runs.
        return !(sstBuf == null || sstBuf.length < 2) && ByteUtils.arrayEquals(magicHeader, sstBuf);
    }

    /**
     * Returns the payload or null. Null also results from an unknown packet type or a missing key,
     * and k1 is used only for response frames.
     */
    public byte[] decodeTcpPacket(byte[] sstBuf, SessionState sessionState, SstSocket sstSocket, byte[] k1) throws ErrorCodeException {

        if (sessionState.isReady()) {
            //非加密解密过程
            if (ConfigFlags.enabled) {
                return sstBuf;
            } else {
                return null;
            }
        }

        // Data for a session with zero retries is returned exactly as received, without the header
        // check.
        if (sessionState.getRetries() == 0) {
            SlkLogger.logDebug("socket = " + sstSocket.hashCode() + "device: " + sessionState.getSn() + "is DEVICE_STATUS_AP");
            return sstBuf;
        }

        if (!hasMagicHeader(sstBuf)) {
            throw new ErrorCodeException(214);
        }

        //错误
        if ((sstBuf[5] & 0xf) == 0xf) {
            // A low nibble of 0xF in byte 5 marks an unencrypted frame, as in the UDP flag check,
            // and reading that byte assumes at least six bytes. The payload is returned unless it
            // reads ERROR, which closes the socket and raises 114.
            PacketCodec packetCodec = new PacketCodec("tcp");
            byte errorByte[] = packetCodec.extractPayload(sstBuf);
            //错误
            if (("ERROR").equals(new String(errorByte))) {
                SlkLogger.logError("socket: " + sstSocket.hashCode() + " ERROR");
                sessionManager.closeSocket(sessionState, sstSocket);
                throw new ErrorCodeException(114);
            }
            return errorByte;
        }

        String key = null;
        if (sstBuf.length <= 8) {
            SlkLogger.logError("socket: " + sstSocket.hashCode() + " 数据包长度问题, sstBuf.length=" + sstBuf.length);
            throw new ErrorCodeException(500);
        }

        //数据包解码
        byte[] data;
        // The low nibble of byte 5 selects the decoder. Type 3 takes the socket's key with
        // argument 2 and goes through the full secure path, type 1 goes through the k1 exchange,
        // and any other type yields null. Frames built by buildHeader carry 6 here.
        byte packetType = (byte) (sstBuf[5] & 0xf);
        switch (packetType) {
            case 3:
                SlkLogger.logError("socket: " + sstSocket.hashCode() + " SstSetting.TCP_DATA_CMD");
                key = DeviceKeyManager.getInstance().getKeyByTcpSocket(sstSocket, 2);
                data = decodeSecureTcp(sstBuf, sessionState, sstSocket, key);
                break;
            case 1:
                SlkLogger.logError("socket: " + sstSocket.hashCode() + " SstSetting.RESPONSE_CMD");
                data = decryptWithKey(sstBuf, sessionState, sstSocket, k1);
                break;
            default:
                data = null;
                break;
        }
        return data;
    }

    public final byte[] decryptWithKey(byte[] sstBuf, SessionState sessionState, SstSocket sstSocket, byte[] k1) throws ErrorCodeException {
        if (k1 == null) {
            SlkLogger.logVerbose("k1 is null, ip: " + sessionState.getSn() + "socket hashCode: = " + sstSocket.hashCode());
            return null;
        }

        SecureHandshake secureHandshake = new SecureHandshake();
        // Decrypts using k1 in hex as the key, then XORs the result with k1 byte by byte to
        // produce the returned value.
        byte[] tmk1 = secureHandshake.decryptTcpPacket(sstBuf, ByteUtils.toHex(k1));
        return ByteUtils.xorBytes(k1, tmk1); // 异或计算
    }

    public final byte[] decodeSecureTcp(byte[] sstBuf, SessionState sessionState, SstSocket sstSocket, String key) throws ErrorCodeException {
        byte[] plainText;
        if (key == null) {
            SlkLogger.logVerbose("key is null, ip: " + sessionState.getSn() + "socket hashCode: = " + sstSocket.hashCode());
            return null;
        }

        AesCipher aes = AesCipher.getInstance();
        PacketCodec packetCodec = new PacketCodec("tcp");
        byte[] cipherText = packetCodec.extractBody(sstBuf);
        plainText = aes.decryptAes(cipherText, key);
        byte[] head = packetCodec.getDeviceId(sstBuf);
        byte[] sign = packetCodec.getSignature(sstBuf);
        byte[] signature = new byte[head.length + plainText.length + sign.length];
        System.arraycopy(head, 0, signature, 0, head.length);
        System.arraycopy(plainText, 0, signature, head.length, plainText.length);
        System.arraycopy(sign, 0, signature, head.length + plainText.length, sign.length);
        //拿到包序号
        int recvCount = packetCodec.getPacketType(plainText);
        boolean passCheckSignature = SignatureUtil.verify(signature);
        if (!passCheckSignature) {
            SlkLogger.logError("socket: " + sstSocket.hashCode() + "Attention:TcpData is modified!!!");
            // A failed signature closes the socket and raises 332 before any counter changes.
            sessionManager.closeSocket(sessionState, sstSocket);
            throw new ErrorCodeException(332);
        }
        // The expected count is the last accepted count plus one, and a packet whose count is
        // below it is treated as a replay. For example, a last accepted count of 9 gives 10, so a
        // count of 7 fails with 34 while 10 or 12 passes. Wrap-around is the only exception: when
        // the expected count is 65534, a packet carrying 0 is accepted.
        sstSocket.setRecvCount(sstSocket.getRecvCount() + 1);
        // 计数回绕到0时不视为重放
        boolean duplicatePackage = (sstSocket.getRecvCount() != 65534 || recvCount != 0) && recvCount < sstSocket.getRecvCount();

        SlkLogger.logDebug("socket: " + sstSocket.hashCode() + " RecvCount = " + recvCount + " vs socket getRecvCount() = " + sstSocket.getRecvCount());

        if (duplicatePackage) {
            sessionManager.closeSocket(sessionState, sstSocket);
            SlkLogger.logError("Attention:TcpData occur replay attack!!!, recvCount = " + recvCount + " socket getRecvCount() = " + sstSocket.getRecvCount());
            throw new ErrorCodeException(34);
        }
        // Stores the received count itself, so gaps are allowed and the next packet must carry at
        // least this count plus one.
        sstSocket.setRecvCount(recvCount);

        int padding = packetCodec.getVersion(sstBuf);
        // Strips the two counter bytes and the trailing padding, the same way as the UDP path.
        plainText = Arrays.copyOfRange(plainText, 2, plainText.length - padding);
        return plainText;
    }


    public byte[] encodeUdpPacket(byte[] sstBuf, String address, int port) throws ErrorCodeException {
        SessionState session;
        // Broadcast frames are returned unchanged, without a session or counter.
        if ("255.255.255.255".equals(address)) {
            return sstBuf;
        }

        //获取当前同一ip的session
        session = sessionManager.getSession(address);
        // Only a session with a known SSID can send; in every other case, including no session at
        // all, 22224 is raised.
        if (null != session && null != session.getSsid()) {
            byte[] count = new byte[sstBuf.length + 2];
            // The sequence is incremented before the ready check, so ready sessions also advance
            // it. Its two-byte big-endian value goes in front of the payload.
            session.setSequence(session.getSequence() + 1);
            byte[] lenbyte = toBigEndianBytes(session.getSequence());

            //包序号
            SlkLogger.logDebug("Sstcount", session.getSequence() + "");
            System.arraycopy(lenbyte, 0, count, 0, lenbyte.length);
            System.arraycopy(sstBuf, 0, count, lenbyte.length, sstBuf.length);

            byte[] head = buildHeader(sstBuf);
            //直接配网直接放入设备ip
            if (session.isReady()) {
                if (ConfigFlags.enabled) {
                    return sstBuf;
                } else {
                    return null;
                }
            } else {
                // The key is looked up by address and port, and a missing key raises 11.
                String key = DeviceKeyManager.getInstance().getKeyByIp(address, port);
                if (null == key) {
                    throw new ErrorCodeException(11);
                }

                AesCipher aes = AesCipher.getInstance();
                //源内容整理,16字节对齐
                byte[] padText = aes.padToBlockSize(count);
                byte[] encryptSource = new byte[head.length + padText.length];
                //添加保留位以及data
                System.arraycopy(head, 0, encryptSource, 0, head.length);
                System.arraycopy(padText, 0, encryptSource, head.length, padText.length);

                // The signature is a digest of the header plus the padded plaintext, computed
                // before encryption. The frame is header, then ciphertext, then signature.
                byte[] sign = SignatureUtil.digest(encryptSource);
                byte[] body = aes.encryptAes(padText, ByteUtils.fromHex(key));
                byte[] frame = new byte[head.length + body.length + sign.length];

                System.arraycopy(head, 0, frame, 0, head.length);
                System.arraycopy(body, 0, frame, head.length, body.length);
                System.arraycopy(sign, 0, frame, head.length + body.length, sign.length);
                return frame;
            }
        } else {
            throw new ErrorCodeException(22224);
        }
    }

    public byte[] encodeTcpPacket(SstSocket sstSocket, byte[] sstBuf, SessionState sessionState) throws ErrorCodeException {
        byte[] frame;
        byte[] count;
        if (sessionState.isReady()) {
            //非加密过程
            if (ConfigFlags.enabled) {
                return sstBuf;
            } else {
                return null;
            }
        }

        if (sessionState.getRetries() == 0) {
            return sstBuf;
        }

        // The send counter advances before the key is fetched, so a missing key still uses up a
        // count.
        int sendCount = sstSocket.getSendCount();
        sstSocket.setSendCount(sendCount + 1);

        int send_count = sstSocket.getSendCount();
        Log.d("sstSocket send count = " + Integer.toString(send_count), "socket = " + sstSocket.hashCode());

        count = new byte[sstBuf.length + 2];
        byte[] lenbyte = toBigEndianBytes(send_count);
        System.arraycopy(lenbyte, 0, count, 0, lenbyte.length);
        System.arraycopy(sstBuf, 0, count, lenbyte.length, sstBuf.length);

        byte[] head = buildHeader(sstBuf);
        AesCipher aes = AesCipher.getInstance();
        byte[] padText = aes.padToBlockSize(count);
        byte[] encryptSource = new byte[head.length + padText.length];

        System.arraycopy(head, 0, encryptSource, 0, head.length);
        System.arraycopy(padText, 0, encryptSource, head.length, padText.length);

        byte[] sign = SignatureUtil.digest(encryptSource);
        // Sending uses key argument 0, while decoding data frames uses 2.
        String key = DeviceKeyManager.getInstance().getKeyByTcpSocket(sstSocket, 0);
        if (key == null) {
            SlkLogger.logError("key is null, 无法进行秘钥协商");
            return null;
        }
        byte[] body = aes.encryptAes(padText, ByteUtils.fromHex(key));
        frame = new byte[head.length + body.length + sign.length];

        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(body, 0, frame, head.length, body.length);
        System.arraycopy(sign, 0, frame, head.length + body.length, sign.length);
        return frame;
    }


    /**
     * 构建帧头部
     *
     * @param sstBuf
     * @return
     */
    public final byte[] buildHeader(byte sstBuf[]) {
        byte reserved[] = new byte[2];
        // Byte 4 of the header is fixed at 32, and byte 5 is filled in below.
        reserved[0] = 32;// 保留位数
        byte header[];
        int pkgLength;
        // The length field is the padded size plus 30. With n as the payload plus two counter
        // bytes, a 20-byte payload gives n = 22, which rounds up to 32 for a length of 62. A
        // 30-byte payload gives n = 32, already aligned, so the length is 30 + 32 = 62.
        pkgLength = sstBuf.length + 2;// 2字节的包序号
        if (pkgLength % 16 == 0) {
            pkgLength = sstBuf.length + 32;
        } else {
            int factor = pkgLength / 16 + 1;
            pkgLength = 16 * factor + 30;
        }
        // The length is written big-endian, so 62 gives 0x00 then 0x3E.
        byte length[] = {(byte) (pkgLength >> 8 & 0xff), (byte) pkgLength};

        header = new byte[6];
        System.arraycopy(magicHeader, 0, header, 0, magicHeader.length);
        System.arraycopy(length, 0, header, 2, 2);
        System.arraycopy(reserved, 0, header, 4, 2);

        // Byte 5 holds the pad count in its high nibble and 6 in its low nibble, so n = 22 gives
        // padding 10 and the byte 0xA6. When n is a multiple of 16, padding is 16; shifting that
        // left by 4 leaves only the low nibble, so the byte is 0x06.
        int padding = 16 - (sstBuf.length + 2) % 16;
        header[5] = (byte) (padding & 0xff);
        header[5] = (byte) (header[5] << 4 | (byte) 0x6);
        return header;
    }


    public final byte[] toBigEndianBytes(int num) {
        // Keeps only the low 16 bits, big-endian: 258 gives 0x01, 0x02 and 65536 gives 0x00, 0x00,
        // so counters wrap after 65535.
        return new byte[]{(byte) (num >> 8 & 0xff), (byte) num};
    }


}
