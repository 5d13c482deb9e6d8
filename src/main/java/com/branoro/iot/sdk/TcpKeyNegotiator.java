/*
 * Keeps a connected DeviceSocket supplied with key packets and calls back when the device does not
 * answer. A Handler on the main looper runs the schedule: each send arms a 4-second reply timeout
 * and a 10-second resend. A timeout with no reply starts three resends and then calls onKeyReady
 * with the address. onKeyReceived, called when a reply arrives, cancels the pending timeout and
 * resends and schedules the next round. stop cancels every message and drops the callback.
 */
package com.branoro.iot.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TcpKeyNegotiator {

    private static final int EV_NOTIFY_READY = 0x1004;

    private static final int EV_SEND_PACKET  = 0x1002;

    private static final int EV_TIMEOUT_KEY  = 0x1003;

    private static final int EV_KEY_NOT_RECV = 0x1001;

    private static final int KEY_PROTOCOL_ID = 123;
    public final DeviceSocket socket;

    public final String ip;
    public volatile boolean awaitingResponse;

    public volatile Handler handler;

    public String secretKey;
    public KeyCallback     keyCallback;

    public interface KeyCallback {

        void onKeyReady(String ip);
    }

    public TcpKeyNegotiator(DeviceSocket socket, String ip, String field) {
        this.socket = socket;
        this.ip = ip;
        this.secretKey = field;
        // The fields are set before this check, but a null or unconnected socket still throws, so
        // no handler is created.
        if (socket == null || !socket.isConnected()) {
            throw new IllegalArgumentException("Socket not connected!");
        }
        Handler.Callback eventHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every event is dropped once the socket has disconnected.
                if (socket.isConnected() && handler != null) {
                    switch (msg.what) {
                        case EV_NOTIFY_READY:
                            if (awaitingResponse && keyCallback != null) {
                                keyCallback.onKeyReady(ip);
                                awaitingResponse = false;
                            }
                            break;
                        case EV_SEND_PACKET:
                            // An arg1 of 1 marks the last resend. Four seconds later
                            // EV_NOTIFY_READY runs the callback if there is still no reply.
                            if (awaitingResponse) {
                                sendPacket(buildPacket());
                                // last attempt: give the device time to answer before notifying
                                if (msg.arg1 == 1) {
                                    handler.sendEmptyMessageDelayed(EV_NOTIFY_READY, 4000);
                                }
                            }
                            break;
                        case EV_TIMEOUT_KEY:
                            // Example: a packet sent at 0 s times out at 4 s, resends go out at 4,
                            // 5 and 10 s, and the callback runs at 14 s unless onKeyReceived
                            // clears awaitingResponse first. The EV_KEY_NOT_RECV due at 10 s does
                            // nothing meanwhile, because awaitingResponse is set.
                            if (!awaitingResponse) {
                                awaitingResponse = true;
                                handler.sendEmptyMessage(EV_SEND_PACKET);
                                handler.sendEmptyMessageDelayed(EV_SEND_PACKET, 1000);
                                Message retry = handler.obtainMessage(EV_SEND_PACKET, 1, 0);
                                handler.sendMessageDelayed(retry, 6000);
                            }
                            break;
                        case EV_KEY_NOT_RECV:
                            if (!awaitingResponse) {
                                sendKeyPacket();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        };
        this.handler = new Handler(Looper.getMainLooper(), eventHandler);
    }

    public void scheduleHeartbeat(byte[] reply) {
        if (handler != null) {
            // Pending EV_KEY_NOT_RECV messages are removed first, so repeated calls leave a single
            // resend, due 10 seconds after the latest call.
            handler.sendEmptyMessageDelayed(EV_TIMEOUT_KEY, 4000);
            handler.removeMessages(EV_KEY_NOT_RECV);
            handler.sendEmptyMessageDelayed(EV_KEY_NOT_RECV, 10000);
        }
    }

    public void sendKeyPacket() {
        if (handler != null) {
            // Sends at once and arms both the reply timeout and the next resend. Does nothing
            // while handler is null.
            sendPacket(buildPacket());
            scheduleHeartbeat(null);
        }
    }

    public void setSecretKey(String field) {
        this.secretKey = field;
    }

    public void onKeyReceived(byte[] response) {
        if (handler != null) {
            // Clearing the flag and the pending messages stops a late EV_NOTIFY_READY from firing.
            // The next key packet is then scheduled 10 seconds on.
            awaitingResponse = false;
            handler.removeMessages(EV_NOTIFY_READY);
            handler.removeMessages(EV_TIMEOUT_KEY);
            handler.removeMessages(EV_SEND_PACKET);
            handler.sendEmptyMessageDelayed(EV_KEY_NOT_RECV, 10000);
        }
    }

    public final byte[] buildPacket() {
        // The body is a single zero byte under protocol id 123, built with secretKey. A null frame
        // throws IllegalArgumentException.
        LanFrame frame = LanFrame.create(new byte[]{0}, (short) KEY_PROTOCOL_ID, 0,
                secretKey, true, false);
        if (frame == null) {
            throw new IllegalArgumentException();
        }
        return frame.getBytes();
    }

    public final void sendPacket(final byte[] field) {
        // Written on a pool thread so the main-looper handler never blocks on the socket. The
        // connection is checked again there, since it may have dropped in the meantime.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (socket.isConnected()) {
                    socket.send(field);
                }
            }
        });
    }

    public void setCallback(KeyCallback field) {
        this.keyCallback = field;
    }

    public void stop() {
        // handler is kept, so a later sendKeyPacket restarts the schedule after stop.
        awaitingResponse = false;
        if (handler != null) {
            handler.removeMessages(EV_NOTIFY_READY);
            handler.removeMessages(EV_TIMEOUT_KEY);
            handler.removeMessages(EV_SEND_PACKET);
            handler.removeMessages(EV_KEY_NOT_RECV);
        }
        keyCallback = null;
    }
}
