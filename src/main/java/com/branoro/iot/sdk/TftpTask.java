/*
 * Answers one TFTP read request from a new socket connected to the requester's address and port,
 * so the transfer runs on its own local port and ignores datagrams from other peers. execute
 * checks the request and the file, replies with an error packet through sendError when either
 * check fails, and otherwise streams the file through sendAcknowledged. Each outcome reaches the
 * StatusCallback.
 */
package com.branoro.iot.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Serves one file to the device that asked for it with a TFTP read request (RFC 1350, octet mode):
 * 512-byte data blocks, each sent until acknowledged or three tries have timed out.
 */
public class TftpTask {
    /**
     * With STATUS_PROGRESS the data is a percentage; with STATUS_SEND_OUTTIME it is the
     * unacknowledged block number, or 0 after an IOException; the other two statuses send 0.
     */
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_BAD_MODE = 2;
    public static final int STATUS_FILE_NOT_FIND = 3;
    public static final int STATUS_SEND_OUTTIME = 4;

    public interface StatusCallback {
        void onStatus(int status, int data);
    }

    public final DatagramPacket request;
    public final String filePath;
    public final StatusCallback callback;

    public TftpTask(DatagramPacket request, String filePath, StatusCallback callback) {
        this.request = request;
        this.filePath = filePath;
        this.callback = callback;
    }

    public void execute() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(request.getAddress(), request.getPort());
            socket.setSoTimeout(3000);
            byte[] data = Arrays.copyOf(request.getData(), request.getLength());
            // read request: 0x0001, file name, 0, mode, 0
            String[] fields = new String(data, 2, Math.max(0, data.length - 2), StandardCharsets.US_ASCII).split("\0");
            // Only opcode 1 in the low byte and mode octet, in any case, pass; for "name\0octet\0"
            // split drops the trailing empty string, giving [name, octet].
            if (data.length < 2 || data[1] != 1 || fields.length < 2 || !"octet".equalsIgnoreCase(fields[1])) {
                sendError(socket, 4, "Illegal TFTP operation");
                callback.onStatus(STATUS_BAD_MODE, 0);
                return;
            }
            File file = filePath == null ? null : new File(filePath);
            if (file == null || !file.isFile()) {
                sendError(socket, 1, "File not found");
                callback.onStatus(STATUS_FILE_NOT_FIND, 0);
                return;
            }
            long total = file.length();
            long sent = 0;
            try (InputStream in = new FileInputStream(file)) {
                byte[] block = new byte[512];
                int number = 1;
                int length;
                // Each pass sends opcode 3, a big-endian block number and up to 512 bytes; read's
                // -1 at end of file becomes 0, so a size that is a multiple of 512 ends with an
                // empty block.
                do {
                    length = Math.max(0, in.read(block));
                    byte[] packet = new byte[4 + length];
                    packet[1] = 3;
                    packet[2] = (byte) (number >> 8);
                    packet[3] = (byte) number;
                    System.arraycopy(block, 0, packet, 4, length);
                    if (!sendAcknowledged(socket, packet, number)) {
                        callback.onStatus(STATUS_SEND_OUTTIME, number);
                        return;
                    }
                    sent += length;
                    // For 1300 bytes the progress goes 39, 78, 100; an empty file reports 100
                    // without dividing by zero.
                    callback.onStatus(STATUS_PROGRESS, total == 0 ? 100 : (int) (sent * 100 / total));
                    // Wraps 65535 to 0, matching the 16-bit number that sendAcknowledged compares.
                    number = (number + 1) & 0xFFFF;
                } while (length == 512);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onStatus(STATUS_SEND_OUTTIME, 0);
        }
    }

    /**
     * A timeout of 3000 ms or a reply that is not opcode 4 with this block number uses up one of
     * three tries and resends the block.
     */
    public final boolean sendAcknowledged(DatagramSocket socket, byte[] packet, int number) throws IOException {
        byte[] ack = new byte[4];
        for (int tries = 0; tries < 3; tries++) {
            socket.send(new DatagramPacket(packet, packet.length));
            try {
                DatagramPacket reply = new DatagramPacket(ack, ack.length);
                socket.receive(reply);
                if (reply.getLength() == 4 && ack[1] == 4 && ((ack[2] & 0xFF) << 8 | (ack[3] & 0xFF)) == number) {
                    return true;
                }
            } catch (SocketTimeoutException e) {
                SlkLogger.logDebug("TFTP block " + number + " not acknowledged");
            }
        }
        return false;
    }

    /**
     * The array's zero fill supplies the high code byte and the final terminating zero.
     */
    public final void sendError(DatagramSocket socket, int code, String message) throws IOException {
        byte[] text = message.getBytes(StandardCharsets.US_ASCII);
        byte[] packet = new byte[5 + text.length];
        packet[1] = 5;
        packet[3] = (byte) code;
        System.arraycopy(text, 0, packet, 4, text.length);
        socket.send(new DatagramPacket(packet, packet.length));
    }
}
