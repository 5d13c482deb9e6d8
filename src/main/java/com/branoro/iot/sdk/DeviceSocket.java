/*
 * Manages one TCP connection to a device at a fixed host and port. connect makes up to three
 * attempts and, once open, starts a ReadLoop on the cached thread pool. The loop reads chunks of
 * up to 1024 bytes and passes copies to the listener. A failed or ended read runs cleanup, which
 * closes the socket and reports onDisconnected; disconnect closes it without a report. The
 * connecting and connected flags are volatile because the caller's thread and the reader thread
 * both read and change them.
 */
package com.branoro.iot.sdk;

import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceSocket {

    public interface Listener {

        void onData(DeviceSocket device, byte[] data);

        void onDisconnected(DeviceSocket device);
    }

    public final String       host;

    public final int          port;

    public       volatile boolean    connecting;

    public       volatile boolean    connected;

    public       volatile Listener listener = null;

    public SstSocket socket = null;

    public DeviceSocket(String host, int port) {
        // An empty host or a port of zero or below throws IllegalArgumentException before any
        // field is set.
        if (TextUtils.isEmpty(host) || port <= 0) {
            throw new IllegalArgumentException();
        }
        this.host = host;
        this.port = port;
        connected = false;
        connecting = false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public final void cleanup() {
        connecting = false;
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        socket = null;
        // The listener is read into a local and the field cleared before the callback, so a second
        // cleanup finds no listener to notify.
        Listener localListener = listener;
        listener = null;
        if (localListener != null) {
            localListener.onDisconnected(this);
        }
    }

    public final void dispatchData(byte[] data) {
        // Read once into a local, so a concurrent cleanup or disconnect that clears the field
        // between the check and the call cannot cause a null call.
        Listener sessionListener = listener;
        if (sessionListener != null) {
            sessionListener.onData(this, data);
        }
    }

    public boolean send(byte[] payload) {
        // Returns false without trying when not connected. A write error is logged with the
        // payload as text and also gives false, leaving the flags unchanged.
        if (connected) {
            try {
                socket.sendData(payload);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Send data %s "
                        + "failed, %s", ByteUtils.toText(payload), e.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Send data %s "
                        + "failed, %s", ByteUtils.toText(payload), e.toString()));
            }
            return false;
        }
        return false;
    }

    public int getPort() {
        return port;
    }

    public boolean isConnected() {
        return connected;
    }

    public int connect(int timeout) {
        // A second connect while one is in progress or already open returns -1 at once.
        if (connecting || connected) {
            SdkLogger.logInfo("DeviceSocket", "Has connected or connecting!");
            return -1;
        }
        connecting = true;

        int status;
        int retryCount = 3;

        // Up to three attempts: retryCount goes 3 to 2, 1, 0, and the loop stops on the first
        // status 0. The returned status is that of the last attempt, which is -1 or -2 on failure.
        do {
            retryCount--;
            status = openSocket(host, port, timeout);
            if (status == 0) {
                break;
            }
        } while (retryCount > 0);

        SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d " +
                "isSuccess:" + status, host, port));
        connecting = false;
        // The reader starts only after connected is true, because ReadLoop runs only while that
        // flag is set.
        if (status == 0) {
            connected = true;
            ThreadPools.getCachedExecutor().execute(new ReadLoop());
        } else {
            connected = false;
        }
        return status;
    }

    public final int openSocket(String deviceHost, int port, int timeout) {
        try {
            // Each attempt builds a new socket in the field, replacing the one from an earlier
            // attempt, which was closed when that attempt failed.
            socket = new SstSocket();
            // On API 21 and later the socket is bound to the network the provider reports, if
            // there is one, so its traffic goes over that network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network currentNetwork = NetworkManager.getInstance().getProvider().getNetwork();
                if (currentNetwork != null) {
                    currentNetwork.bindSocket(socket);
                }
            }

            InetSocketAddress addr = new InetSocketAddress(deviceHost, port);
            // A false result closes the socket and gives -1; an exception closes it and gives -2.
            boolean connected = socket.connectDevice(addr, timeout);
            if (connected) {
                // 保持存活
                socket.setKeepAlive(true);
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d" +
                        " " + "success", deviceHost, port));
                return 0;
            } else {
                socket.close();
                SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d" +
                        " " + "failed", deviceHost, port));
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logInfo("DeviceSocket", String.format(Locale.getDefault(), "Connect %s:%d " +
                    "failed," + "%s", deviceHost, port, e.toString()));

            try {
                socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Clears the flags and the listener before closing, so the read loop exits after its current
     * read without reporting a disconnect.
     */
    public void disconnect() {
        SdkLogger.logDebug("DeviceSocket", String.format(Locale.getDefault(), "Disconnect %s:%d " +
                "", host, port));

        connecting = false;
        connected = false;
        listener = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        socket = null;
    }

    public void setListener(Listener field) {
        this.listener = field;
    }

    public String getHost() {
        return host;
    }

    /**
     * Reader started on the cached pool for each successful connect. It keeps reading while
     * connected is true.
     */
    public class ReadLoop implements Runnable {

        @Override
        public void run() {
            for (; connected; ) {
                try {
                    // Uses a fresh buffer for each read and copies out only the bytes read, so
                    // listeners can keep the arrays they receive.
                    byte[] buffer = new byte[1024];
                    int length = socket.receiveData(buffer);
                    // A negative length means the stream ended. cleanup clears connected, so the
                    // continue reaches the loop test and the reader exits.
                    if (length < 0) {
                        SdkLogger.logVerbose("ReadData failed as read lent is -1,ip:" + host);
                        cleanup();
                        continue;
                    }
                    byte[] field = Arrays.copyOfRange(buffer, 0, length);
                    SdkLogger.logVerbose("ReadData: " + ByteUtils.toText(field));
                    dispatchData(field);
                } catch (SocketTimeoutException e) {
                    SdkLogger.logVerbose("ReadData: SocketTimeoutException" + e.getMessage());
                    try {
                        TimeUnit.SECONDS.sleep(2);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                } catch (IOException e) {
                    // Any other I/O error tears the connection down and reports the disconnect
                    // through cleanup.
                    SdkLogger.logVerbose("ReadData: IOException " + e.getMessage());
                    cleanup();
                }
            }
        }
    }
}
