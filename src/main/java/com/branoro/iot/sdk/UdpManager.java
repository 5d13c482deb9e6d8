/*
 * Manages UDP traffic, broadcast included, through one process-wide instance. The first send
 * creates a shared socket on a system-chosen port. A broadcast ReceiverTask made by
 * addBroadcastListener, whether before or after that send, is attached to this socket and run on
 * the executor. addPortListener gives other ports their own socket and ReceiverTask. Each
 * ReceiverTask loops on receive and hands every packet to its listeners, and receivers maps local
 * ports to tasks so that removeListener can stop a port once its last listener leaves.
 */
package com.branoro.iot.sdk;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UdpManager {
    public static final UdpManager INSTANCE = new UdpManager();
    public DatagramSocket socket;
    /**
     * getExecutor creates this pool on first use unless setExecutor supplied one first, and
     * setExecutor rejects null.
     */
    public volatile ExecutorService executor;
    public ReceiverTask receiver;
    /**
     * Maps a local port to its receiving task. Every access happens while this instance's lock is
     * held.
     */
    public Map<Integer, ReceiverTask> receivers = new HashMap();

    public interface UdpListener {
        void onPacket(DatagramPacket datagramPacket);
    }

    public static String getBroadcastIp() throws SocketException {
        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
        while (ifaces.hasMoreElements()) {
            NetworkInterface iface = ifaces.nextElement();
            if (!iface.isLoopback()) {
                for (InterfaceAddress address : iface.getInterfaceAddresses()) {
                    if (address.getBroadcast() != null) {
                        return address.getBroadcast().toString().substring(1);
                    }
                }
            }
        }
        return "";
    }

    public static UdpManager getInstance() {
        return INSTANCE;
    }

    public void setExecutor(ExecutorService executor) {
        Objects.requireNonNull(executor);
        this.executor = executor;
    }

    public synchronized boolean removeListener(int port, UdpListener listener) {
        ReceiverTask task;
        // An unknown port, or one mapped to null, returns false and changes nothing.
        if (!this.receivers.containsKey(Integer.valueOf(port)) || (task = this.receivers.get(Integer.valueOf(port))) == null) {
            return false;
        }
        task.removeListener(listener);
        // Once the last listener is gone, the task is stopped, which closes its socket. The port
        // entry is also freed, so a later addPortListener opens a new socket there.
        if (!task.hasListeners()) {
            task.stop();
            this.receivers.remove(Integer.valueOf(port));
        }
        return true;
    }

    public boolean send(DatagramPacket packet, boolean enableEncrypt) {
        try {
            // the shared socket is created lazily on the first send
            if (this.socket == null) {
                // The null test is repeated under the lock so that two threads cannot each create
                // a socket.
                synchronized (this) {
                    if (this.socket == null) {
                        this.socket = createSocket(0);
                        ((EncryptedDatagramSocket) this.socket).setEncryptEnabled(enableEncrypt);
                        ReceiverTask receiverTask = this.receiver;
                        // A broadcast listener added before any send got a task without a socket.
                        // Here that task receives the new socket, is registered under its port and
                        // only now starts running.
                        if (receiverTask != null) {
                            receiverTask.setSocket(this.socket);
                            this.receivers.put(Integer.valueOf(this.socket.getLocalPort()), this.receiver);
                            getExecutor().execute(this.receiver);
                        }
                    }
                }
            }
            // The packet is sent on the caller's thread outside the lock. An IOException is
            // printed and reported as false.
            this.socket.send(packet);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final ExecutorService getExecutor() {
        // Builds a cached pool of daemon threads, so idle receive loops never keep the JVM alive.
        // Every thread carries the same name.
        if (this.executor == null) {
            this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "BroadcastSendThreadPool");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return this.executor;
    }

    public synchronized boolean addBroadcastListener(UdpListener listener) {
        // There is only one broadcast receiver, and later calls just add listeners to it. Without
        // a socket, the task waits for send to attach and start it.
        if (this.receiver == null) {
            this.receiver = new ReceiverTask(this.socket);
            if (this.socket != null) {
                this.receivers.put(Integer.valueOf(this.socket.getLocalPort()), this.receiver);
                getExecutor().execute(this.receiver);
            }
        }
        // Listeners form a set, so adding the same listener twice has no further effect, yet the
        // method still returns true.
        this.receiver.addListener(listener);
        return true;
    }

    public synchronized boolean stop() {
        ReceiverTask receiverTask = this.receiver;
        if (receiverTask != null) {
            // Stopping the receiver sets its stopped flag before its socket closes. The resulting
            // receive error then ends the loop instead of triggering the retry pause.
            receiverTask.stop();
            this.receiver = null;
        }
        DatagramSocket datagramSocket = this.socket;
        if (datagramSocket != null) {
            // Only the shared socket's entry is removed, and tasks started by addPortListener keep
            // running.
            this.receivers.remove(Integer.valueOf(datagramSocket.getLocalPort()));
            this.socket.close();
            this.socket = null;
        }
        return true;
    }

    public synchronized boolean addPortListener(int port, UdpListener listener) {
        // An existing port reuses its task, and a port mapped to null yields false.
        if (this.receivers.containsKey(Integer.valueOf(port))) {
            ReceiverTask task = this.receivers.get(Integer.valueOf(port));
            if (task != null) {
                task.addListener(listener);
                return true;
            }
            return false;
        }
        try {
            // A failure to bind, for example when the port is taken, is printed and returned as
            // false with nothing registered.
            DatagramSocket socket = createSocket(port);
            ReceiverTask task2 = new ReceiverTask(socket);
            task2.addListener(listener);
            this.receivers.put(Integer.valueOf(port), task2);
            getExecutor().execute(task2);
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public final DatagramSocket createSocket(int port) throws SocketException {
        // Port 0 or below uses the no-argument constructor, which is how send creates the shared
        // socket through createSocket(0).
        return port <= 0 ? new EncryptedDatagramSocket() : new EncryptedDatagramSocket(port);
    }

    public static InetAddress resolveBroadcastAddress(Context context) throws SocketException, UnknownHostException {
        // The system property sdk.lan.broadcast, when set, names the address discovery goes to
        // instead (127.0.0.1 points it at this machine for runs and tests).
        String configured = System.getProperty("sdk.lan.broadcast");
        if (!TextUtils.isEmpty(configured)) {
            return InetAddress.getByName(configured);
        }
        String broadcast = getBroadcastIp();
        SlkLogger.logError("UDPDatagramManager", broadcast);
        if (!TextUtils.isEmpty(broadcast) && !"255.255.255.255".equals(broadcast) && !"0.0.0.0".equals(broadcast)) {
            return InetAddress.getByName(broadcast);
        }
        // Requires a Context whose wifi service is a WifiManager. A null DHCP result falls back to
        // 255.255.255.255.
        WifiManager wifi = (WifiManager) context.getSystemService("wifi");
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255");
        }
        int ip = dhcp.ipAddress;
        int mask = dhcp.netmask;
        // network part of the address with all host bits set
        int broadcastBits = (ip & mask) | (~mask);
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcastBits >> (k * 8)) & 255);
        }
        InetAddress addr = InetAddress.getByAddress(quads);
        return addr.getHostAddress().equals("0.0.0.0") ? InetAddress.getByName("255.255.255.255") : addr;
    }

    public static DatagramPacket createPacket(byte[] content, InetAddress host, int port) {
        // The packet covers the whole content array, with no offset or length limit.
        return new DatagramPacket(content, content.length, host, port);
    }

    /**
     * Runs the receive loop for one socket. The listener set is copy-on-write, so listeners can be
     * added or removed while a packet is being dispatched.
     */
    public class ReceiverTask implements Runnable {
        public final Set<UdpListener> listeners = new CopyOnWriteArraySet();
        public DatagramSocket socket;
        public volatile boolean stopped;

        public void setSocket(DatagramSocket socket) {
            this.socket = socket;
        }

        public boolean removeListener(UdpListener r) {
            return this.listeners.remove(r);
        }

        @Override
        public void run() {
            while (!this.stopped) {
                try {
                    // A fresh 1024-byte buffer is made for each packet, so a listener may keep the
                    // packet after returning. Longer datagrams are cut to 1024 bytes.
                    byte[] buffer = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    this.socket.receive(packet);
                    for (UdpListener listener : this.listeners) {
                        listener.onPacket(packet);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Closing the socket in stop makes receive throw. Because stopped is already
                    // true by then, the loop exits at once instead of waiting the 1-second pause
                    // used for other errors.
                    if (!this.stopped) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }
                }
            }
            DatagramSocket datagramSocket = this.socket;
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }

        public ReceiverTask(DatagramSocket socket) {
            this.socket = socket;
        }

        public boolean addListener(UdpListener r) {
            return this.listeners.add(r);
        }

        public boolean hasListeners() {
            return this.listeners.size() > 0;
        }

        /**
         * The stopped check means a second call does nothing. Closing the socket wakes a receive
         * that is blocked waiting for data.
         */
        public void stop() {
            if (!this.stopped) {
                this.stopped = true;
                DatagramSocket datagramSocket = this.socket;
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
            }
        }
    }
}
