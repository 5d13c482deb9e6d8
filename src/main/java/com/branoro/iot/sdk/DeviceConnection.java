/*
 * Manages one TCP link to a device. connect() swaps in a new DeviceSocket and runs the attempt on
 * a cached pool, handleSocketEvent reports the result, and the socket listener feeds received
 * bytes into onBytesReceived. Incoming bytes are joined with any leftover partial frame in
 * pendingBytes and split by parseFrames into LanFrame objects, which go to frame listeners. When
 * negotiation is enabled, a TcpKeyNegotiator is created on each successful connect; it sees every
 * received chunk and every sent frame, and it is stopped on disconnect. Listener callbacks always
 * run as tasks on the shared executor, never on the caller's thread.
 */
package com.branoro.iot.sdk;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceConnection {
    /**
     * 设备ID
     */
    public final String deviceId;
    /**
     * 设备连接IP地址
     */
    public String address;
    /**
     * 连接超时时长
     */
    public int timeout;
    /**
     * wifi底层连接套接字对象
     */
    public DeviceSocket socket;
    /**
     * 加密协商启用状态
     */
    public volatile boolean heartbeatEnabled;
    /**
     * 连接通知监听者集合
     */
    public final Set<ConnectionListener> connectionListeners;
    /**
     * 帧通知监听者集合
     */
    public final Set<FrameListener> frameListeners;
    /**
     * 密钥协商心跳对象
     */
    public volatile TcpKeyNegotiator heartbeat;
    /**
     * 未处理完的字节缓存
     */
    public byte[] pendingBytes;
    /**
     * Set when connect() schedules an attempt and cleared when handleSocketEvent reports or
     * disconnect() runs, so connect() can treat a queued attempt as in progress.
     */
    public volatile boolean socketAttached;
    /**
     * Serializes connection attempts separately from the object monitor, so synchronized methods
     * stay callable while socket.connect is running.
     */
    public final Object lock = new Object();
    /**
     * Handed to every TcpKeyNegotiator this connection creates.
     */
    public String token;
    /**
     * Routes socket data into frame parsing, and routes a socket-side disconnect into
     * notifyDisconnected, which also clears local state.
     */
    public DeviceSocket.Listener socketListener = new DeviceSocket.Listener() {
        @Override
        public void onData(DeviceSocket socket, byte[] bytes) {
            onBytesReceived(bytes);
        }

        @Override
        public void onDisconnected(DeviceSocket socket) {
            notifyDisconnected();
        }
    };

    /**
     * When the negotiator reports a key through this callback, the negotiator is stopped and the
     * connection is torn down through notifyDisconnected.
     */
    public TcpKeyNegotiator.KeyCallback heartbeatListener = new TcpKeyNegotiator.KeyCallback() {

        @Override
        public void onKeyReady(String keyBytes) {
            if(heartbeat != null ) {
                heartbeat.stop();
                heartbeat = null;
            }
            notifyDisconnected();
        }

    };

    /**
     * Negotiation starts enabled and the timeout passed to socket.connect starts at 3000.
     * pendingBytes is never null, so onBytesReceived can always concatenate onto it.
     */
    public DeviceConnection(String deviceId, String token) {
        this.token = token;
        this.deviceId = deviceId;
        this.connectionListeners = new CopyOnWriteArraySet<ConnectionListener>();
        this.frameListeners = new CopyOnWriteArraySet<FrameListener>();
        this.timeout = 3000;
        this.heartbeatEnabled = true;
        this.pendingBytes = new byte[0];
    }

    public interface ConnectionListener {
        /**
         * 当前连接已建立
         * @param connection 连接对象
         */
        void onConnected(DeviceConnection connection);

        /**
         * 当前连接已断开
         * @param connection 连接对象
         */
        void onDisconnected(DeviceConnection connection);

        /**
         * 连接发生错误
         * @param connection 连接对象
         * @param errorCode 错误代码
         */
        void onError(DeviceConnection connection, int errorCode);
    }

    public interface FrameListener {
        /**
         * 当前连接收到请求对象帧
         * @param connection 连接对象
         * @param frame 请求对象帧
         */
        void onFrame(DeviceConnection connection, LanFrame frame);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Synchronized so that it reads socket consistently with connect() and disconnect(), which
     * replace or null that field.
     */
    public synchronized boolean isConnected() {
        boolean result = false;
        if (socket != null && socket.isConnected()) {
            result = true;
        }
        return result;
    }

    /**
     * Any previous negotiator is stopped first, so at most one is active. A new one is created
     * only when negotiation is enabled and the socket really connected, and it sends its key
     * packet at once.
     */
    public final void notifyConnected() {
        if (heartbeat != null) {
            heartbeat.stop();
            heartbeat = null;
        }
        if (heartbeatEnabled) {
            if (isConnected()) {
                heartbeat = new TcpKeyNegotiator(socket, deviceId, token);
                heartbeat.setCallback(heartbeatListener);
                heartbeat.sendKeyPacket();
            }
        }
        for (final ConnectionListener listener : connectionListeners) {
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected(DeviceConnection.this);
                }
            });
        }
    }

    public final void notifyDisconnected() {
        // disconnect() runs before listeners are scheduled, so by the time they run isConnected()
        // already returns false.
        disconnect();
        for (final ConnectionListener listener : connectionListeners) {
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnected(DeviceConnection.this);
                }
            });
        }
    }

    public final void notifyConnectionError(final int errorCode) {
        // State is torn down exactly as on a normal disconnect before listeners receive the error
        // code.
        disconnect();
        for (final ConnectionListener listener : connectionListeners) {
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onError(DeviceConnection.this, errorCode);
                }
            });
        }
    }

    /**
     * 断开连接
     */
    public synchronized void disconnect() {
        // Clearing socketAttached makes a queued handleSocketEvent that has not started return
        // early. Resetting pendingBytes drops any partial frame, so it is never joined to bytes
        // from a later connection.
        socketAttached = false;
        if (heartbeat != null) {
            heartbeat.stop();
            heartbeat = null;
        }
        if (socket != null) {
            this.socket.disconnect();
            this.socket = null;
        }
        pendingBytes = new byte[0];
    }

    /**
     * 启用加密协商
     * @param enabled true加密, false不加密
     */
    public void setEnabled(boolean enabled) {
        // To enabled
        if (heartbeatEnabled ^ enabled) {
            // Reached only when the flag actually changes. Enabling while connected starts a
            // negotiator immediately, disabling stops the current one, and otherwise the next
            // notifyConnected applies the setting.
            heartbeatEnabled = enabled;
            if (heartbeatEnabled) {
                if (isConnected()) {
                    if (heartbeat == null) {
                        heartbeat = new TcpKeyNegotiator(socket, deviceId, token);
                        heartbeat.setCallback(heartbeatListener);
                        heartbeat.sendKeyPacket();
                    }
                }
            }else {
                if (heartbeat != null) {
                    heartbeat.stop();
                    heartbeat = null;
                }
            }
        }
    }

    /**
     * The negotiator sees the raw chunk before framing. Example: 10 leftover bytes plus 50 new
     * ones give a 60-byte buffer that starts with the leftover. pendingBytes is emptied first so
     * that parseFrames can set it again if the tail is still incomplete.
     */
    public void onBytesReceived(byte[] bytes) {
        if (heartbeat != null) {
            heartbeat.onKeyReceived(bytes);
        }
        byte[] extendBytes = new byte[bytes.length + pendingBytes.length];
        System.arraycopy(pendingBytes, 0, extendBytes, 0, pendingBytes.length);
        System.arraycopy(bytes, 0, extendBytes, pendingBytes.length, bytes.length);
        pendingBytes = new byte[0];
        parseFrames(extendBytes);
    }

    /**
     * Null is rejected with false, and the copy-on-write set returns false for a duplicate.
     * Notification iterates over a snapshot, so listeners may be added or removed from inside
     * callbacks.
     */
    public boolean addConnectionListener(ConnectionListener connectionListener) {
        boolean result = false;
        if (connectionListener != null) {
            result = connectionListeners.add(connectionListener);
        }
        return result;
    }

    public boolean removeConnectionListener(ConnectionListener connectionListener) {
        boolean result = false;
        if (connectionListener != null) {
            result = connectionListeners.remove(connectionListener);
        }
        return result;
    }

    public boolean addFrameListener(FrameListener frameListener) {
        boolean result = false;
        if (frameListener != null) {
            result = frameListeners.add(frameListener);
        }
        return result;
    }

    public boolean removeFrameListener(FrameListener frameListener) {
        boolean result = false;
        if (frameListener != null) {
            result = this.frameListeners.remove(frameListener);
        }
        return result;
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        // Also pushes the token into a running negotiator; negotiators created later read the
        // token field instead.
        this.token = token;
        if (heartbeat != null) {
            heartbeat.setSecretKey(token);
        }
    }

    /**
     * 获取当前连接设备的token
     */
    public String getToken() {
        return token;
    }

    /**
     * 连接设备
     * @param address
     * @param port
     */
    public synchronized void connect(String address, int port) {
        // A request for the same host and port is ignored while that socket is connected,
        // connecting, or has an attempt pending. Any other existing socket is closed and replaced.
        if (socket != null) {
            if (socket.getHost().equals(address) && socket.getPort() == port
                    && (socket.isConnected() || socket.isConnecting() || socketAttached)) {
                return;
            }
            socket.disconnect();
            socket = null;
            socketAttached = false;
        }
        this.address = address;
        this.socket = new DeviceSocket(address, port);
        this.socket.setListener(socketListener);
        this.socketAttached = true;
        // The task reads the socket field when it runs, so if another connect() replaced it in the
        // meantime, handleSocketEvent receives the newer socket.
        ThreadPools.getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                handleSocketEvent(DeviceConnection.this.socket);
            }
        });
    }

    public final void handleSocketEvent(DeviceSocket socket) {
        if (!socketAttached) {
            return;
        }
        synchronized (lock) {
            // A socket that is no longer current, or is already connecting, is closed instead of
            // being connected twice.
            if (this.socket == null || socket != this.socket || this.socket.isConnecting()) {
                socket.disconnect();
                return;
            }

            int errorCode = socket.connect(timeout);
            // connect() or disconnect() may replace or clear the socket while the attempt runs; a
            // stale socket is closed and its result dropped.
            if (this.socket == null || socket != this.socket) {
                socket.disconnect();
                return;
            }
            // Holding this monitor keeps the report from interleaving with connect() and
            // disconnect(). An errorCode of 0 means success; any other value goes to listeners as
            // the error code.
            synchronized (this) {
                socketAttached = false;
                if (errorCode == 0) {
                    notifyConnected();
                } else {
                    notifyConnectionError(errorCode);
                }
            }
        }
    }

    /**
     * 发送协议帧
     * @param frame 协议帧
     * @return 协议通道号
     */
    public int sendFrame(LanFrame frame) {
        // Returns -1 when not connected, when the frame or its bytes are null, or when socket.send
        // reports failure. On success the negotiator is given the sent bytes and the frame's
        // channel is returned.
        int channel = -1;
        if (isConnected()) {
            if (frame != null) {
                byte[] bytes = frame.getBytes();
                if (bytes != null) {
                    if (socket.send(bytes)) {
                        if (heartbeat != null) {
                            heartbeat.scheduleHeartbeat(bytes);
                        }
                        channel = frame.getChannel();
                    }
                }
            }
        }
        return channel;
    }

    /**
     * 地址
     */
    public String getAddress(){
        return address;
    }

    public final void parseFrames(byte[] bytes) {
        // Scans for the first 0x5a 0x5a pair, or a lone 0x5a as the last byte, and drops
        // everything before it. With no marker at all, the whole buffer is discarded.
        int offset = bytes.length;
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 0x5a && (i == offset - 1 || bytes[i + 1] == 0x5a)) {
                offset = i;
                break;
            }
        }
        byte[] tailBytes = new byte[bytes.length - offset];
        if (tailBytes.length > 0) {
            System.arraycopy(bytes, offset, tailBytes, 0, tailBytes.length);
            // Fewer than 40 bytes, or a declared size in bytes 4 and 5 larger than what has
            // arrived, means the frame is still incomplete, so the tail waits in pendingBytes for
            // the next chunk.
            if (tailBytes.length < 40 || ByteUtils.bytesToShort(new byte[]{tailBytes[4], tailBytes[5]}) > tailBytes.length) {
                pendingBytes = tailBytes;
            }else {
                short frameSize = ByteUtils.bytesToShort(new byte[]{tailBytes[4], tailBytes[5]});
                // A declared size of zero or less cannot move the buffer forward, so the whole
                // tail is logged and dropped.
                if (frameSize <= 0) {
                    SlkLogger.logError("Found invalid wifi datagram: " + ByteUtils.toHexString(tailBytes));
                    return;
                }
                byte[] frameBytes = new byte[frameSize];
                System.arraycopy(bytes, offset, frameBytes, 0, frameBytes.length);
                final LanFrame frame = LanFrame.parse(frameBytes);
                if (frame != null) {
                    // Frames with this command are only logged and are never passed to frame
                    // listeners.
                    if (frame.getCommand() == (short)0x807B) {// tcp heartbeat
                        SlkLogger.logInfo("Heartbeat data!");
                    }else {
                        SlkLogger.logInfo("Frame data: " + ByteUtils.toHexString(frameBytes));
                        for (final FrameListener listener : frameListeners) {
                            ThreadPools.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFrame(DeviceConnection.this, frame);
                                }
                            });
                        }
                    }
                }else {
                    SlkLogger.logError("Found invalid wifi datagram: " + ByteUtils.toHexString(frameBytes));
                }
                // Example: a 100-byte tail declaring 60 bytes yields one 60-byte frame and
                // recurses on the remaining 40. Those 40 bytes must again begin at a marker or
                // they are discarded.
                byte[] retBytes = new byte[tailBytes.length - frameBytes.length];
                if (retBytes.length > 0) {
                    System.arraycopy(tailBytes, frameBytes.length, retBytes, 0, retBytes.length);
                    parseFrames(retBytes);
                }
            }
        }
    }
}
