/*
 * Discovers devices on the local network by broadcasting a 0x92 scan frame over UDP from a
 * dedicated HandlerThread and parsing the replies. start() creates the thread and handler,
 * registers responseListener with UdpManager and posts message 1. Handling that message sends a
 * burst of broadcasts and re-posts the message after broadcastInterval. updateInterval picks the
 * interval from which listener sets are non-empty. Each parsed reply is stored in LocalStore
 * before it reaches listeners, and stop() unregisters the port listeners, stops UdpManager and
 * quits the thread.
 */
package com.branoro.iot.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class DeviceScanner {
    public static final DeviceScanner INSTANCE = new DeviceScanner();
    /**
     * Null while stopped; handleMessage copies it to a local before use because stop() may clear
     * it from another thread.
     */
    public volatile Handler handler;
    public HandlerThread scanThread;
    public volatile boolean running;
    public final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Messages still queued after stop() do nothing, because running is checked first.
            if (running) {
                switch (message.what) {
                    case 1:
                        SlkLogger.logInfo("Send scan device broadcast.........." + broadcastInterval);
                        sendBroadcast();
                        Handler handler = DeviceScanner.this.handler;
                        if (handler != null) {
                            // Remove old broadcast message
                            handler.removeMessages(1);
                            int interval = broadcastInterval;
                            // Only intervals above 2000 get jitter. nextInt(20) - 10 ranges over
                            // -10 to 9, so 60000 becomes 50000 to 69000 ms and 120000 becomes
                            // 110000 to 129000 ms, while 1000 and 2000 stay fixed.
                            if (interval > 2000) {
                                // Calculate next broadcast delayed time
                                Random random = new Random();
                                interval += 1000 * (random.nextInt(20) - 10);
                                SlkLogger.logInfo("Next broadcast delayed time.........." + interval);
                            }
                            handler.sendEmptyMessageDelayed(1, interval);
                        }
                        break;
                }
            }
            return true;
        }
    };
    /**
     * Slow scanner listener set
     */
    public final Set<ScanListener> slowListeners = new CopyOnWriteArraySet<>();
    /**
     * Fast scanner listener set
     */
    public final Set<ScanListener> fastListeners = new CopyOnWriteArraySet<>();
    /**
     * Fastest scanner listener set
     */
    public final Set<ScanListener> fastestListeners = new CopyOnWriteArraySet<>();
    /**
     * Device discovery datagram response listener
     */
    public final UdpManager.UdpListener responseListener = new UdpManager.UdpListener() {
        @Override
        public void onPacket(DatagramPacket datagram) {
            // Replies carrying 0x92, the command createScanPacket sends, are skipped, so the
            // scanner's own broadcast is not taken for a device reply.
            if (datagram == null) return;
            byte[] dataBuffer = datagram.getData();
            // Parse datagram
            SlkLogger.logInfo("Receive device scan broadcast response");
            LanFrame frame = LanFrame.parse(dataBuffer);
            // Dispatch command
            if (frame != null && frame.getCommand() != 0x92) {
                switch (frame.getCommand()) {
                    // All three reply commands share one handling path.
                    case (short) 0x807A: // Scan response
                    case (short) 0x8092: // Scan response
                    case (short) 0x7A: // Scan response
                        byte[] payload = frame.getPayload();
                        SlkLogger.logInfo(ByteUtils.toHexString(payload));
                        DeviceScanResult scanResult = DeviceScanResult.parse(payload);
                        if (scanResult != null) {
                            // The device id is set from the frame's source bytes formatted as a
                            // MAC; the id is normalized before saving.
                            scanResult.setDeviceID(ByteUtils.formatMac(ByteUtils.toHexString(frame.getSource())));
                            // Save device
                            LocalStore.getInstance().saveEntry(normalizeAddress(scanResult.getDeviceID()),
                                    ByteUtils.toHexString(scanResult.getDeviceMAC()),
                                    scanResult.getDeviceIP(),
                                    scanResult.getDeviceSN());
                            // When the reply reports type 0 and the SSID is longer than 8
                            // characters, the type is recovered from the SSID. The hex string from
                            // parseTypeFromSsid, with any 0x removed, is decoded and its first
                            // byte becomes the device type.
                            if (scanResult.getDeviceType() == 0x0 && scanResult.getDeviceSSID() != null && scanResult.getDeviceSSID().length() > 8) {
                                String deviceType = DeviceIdUtils.parseTypeFromSsid(scanResult.getDeviceSSID());
                                if (deviceType != null) {
                                    byte[] deviceTypes = ByteUtils.hexToBytes(deviceType.replace("0x", ""));
                                    if (deviceTypes != null) {
                                        scanResult.setDeviceType(deviceTypes[0]);
                                    }
                                }
                            }
                            SlkLogger.logInfo(scanResult.toString());
                            // Notify listener
                            if (fastestListeners.size() > 0) {
                                for (final ScanListener listener : fastestListeners) {
                                    listener.onDeviceFound(scanResult);
                                }
                            } else {
                                for (final ScanListener listener : slowListeners) {
                                    listener.onDeviceFound(scanResult);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Broadcast interval
     */
    public volatile int broadcastInterval = 120000;

    public static DeviceScanner getInstance() {
        return INSTANCE;
    }

    public static interface ScanListener {
        /**
         * On device discovered
         */
        void onDeviceFound(DeviceScanResult deviceScanResult);
    }

    /**
     * Does nothing unless running. interrupt also breaks a sleep inside sendBroadcast, and nulling
     * handler lets a later start() build a fresh thread.
     */
    public synchronized void stop() {
        if (running) {
            running = false;
            unregisterReceivers();
            UdpManager.getInstance().stop();
            handler.removeMessages(1);
            scanThread.interrupt();
            scanThread.quit();
            handler = null;
        }
    }

    /**
     * If already running, start() only triggers an immediate broadcast by removing the pending
     * message 1 and posting it with no delay. This is also how a new interval takes effect without
     * waiting out the old delay.
     */
    public synchronized void start() {
        if (!running) {
            // Start scan thread
            scanThread = new HandlerThread("ScanDeviceThread");
            scanThread.start();
            // Create Handler
            handler = new Handler(scanThread.getLooper(), messageCallback);
            // Register response listener
            UdpManager.getInstance().addBroadcastListener(responseListener);
            // Set Executor
            UdpManager.getInstance().setExecutor(ThreadPools.getCachedExecutor());
            // Update running status
            running = true;
        }
        // Send broadcast
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Listens for replies on UDP ports 7083 and 15000 with the same response listener;
     * unregisterReceivers removes both.
     */
    public synchronized void registerReceivers() {
        UdpManager.getInstance().addPortListener(7083, responseListener);
        UdpManager.getInstance().addPortListener(15000, responseListener);
    }

    public synchronized void unregisterReceivers() {
        UdpManager.getInstance().removeListener(7083, responseListener);
        UdpManager.getInstance().removeListener(15000, responseListener);
    }

    /**
     * Adds the listener to both the slow and fast sets, so the interval drops to 2000 ms unless a
     * fastest listener exists. Returns true for any non-null listener.
     */
    public synchronized boolean addListener(ScanListener listener) {
        boolean result = false;
        if (listener != null) {
            slowListeners.add(listener);
            fastListeners.add(listener);
            updateInterval();
            result = true;
        }
        return result;
    }

    public synchronized void addFastestListener(ScanListener listener) {
        if (listener != null) {
            fastestListeners.add(listener);
            updateInterval();
        }
    }

    /**
     * Sends the same packet three times, 200 ms and then 400 ms apart, which holds the calling
     * scan thread for about 600 ms. Any failure, including interruption by stop(), is printed and
     * reported as false.
     */
    public final boolean sendBroadcast() {
        boolean result = false;
        try {
            SlkLogger.logInfo("Send device scan broadcast...");
            DatagramPacket dp = createScanPacket();
            UdpManager.getInstance().send(dp, false);
            TimeUnit.MILLISECONDS.sleep(200);
            UdpManager.getInstance().send(dp, false);
            TimeUnit.MILLISECONDS.sleep(400);
            UdpManager.getInstance().send(dp, false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps a default StringTlvItem payload in a 0x92 frame with an id built from null inputs,
     * fixes the sequence at 10000, and targets the broadcast address from the SDK context on port
     * 6445. A failed frame build throws IllegalArgumentException, which sendBroadcast catches.
     */
    public final DatagramPacket createScanPacket() throws SocketException, UnknownHostException {
        DatagramPacket datagramPacket = null;
        // Init scan data
        StringTlvItem stringTlvItem = new StringTlvItem();
        byte[] buffer = stringTlvItem.toBytes();
        // Create proto frame
        LanFrame frame = LanFrame.create(buffer, (short) 0x92, 0x00, DeviceIdUtils.buildDeviceId(null, null), true, true);
        if (frame != null) {
            frame.setSequence(ByteUtils.intToBytes(10000));
            // Create datagram packet
            datagramPacket = UdpManager.createPacket(frame.getBytes(), UdpManager.resolveBroadcastAddress(SdkConfig.getInstance().getContext()), 6445);
        } else {
            throw new IllegalArgumentException("Create broadcast datagram parse failed!");
        }
        return datagramPacket;
    }

    /**
     * Picks the fastest rate that any registered tier needs: 1000, 2000, 60000 or 120000 ms. The
     * new value applies when handleMessage next reschedules, not to a broadcast already queued.
     */
    public final void updateInterval() {
        if (fastestListeners.size() > 0) {
            broadcastInterval = 1000;
        } else if (fastListeners.size() > 0) {
            broadcastInterval = 2000;
        } else if (slowListeners.size() > 0) {
            broadcastInterval = 60000;
        } else {
            broadcastInterval = 120000;
        }
    }

    /**
     * A slow-only listener moves the interval to 60000 ms when no faster tier is present.
     */
    public synchronized boolean addSlowListener(ScanListener listener) {
        boolean result = false;
        if (listener != null) {
            slowListeners.add(listener);
            updateInterval();
            result = true;
        }
        return result;
    }

    /**
     * Removes the listener from all three sets and recomputes the interval. Returns true for any
     * non-null listener, even one that was never registered.
     */
    public synchronized boolean removeListener(ScanListener listener) {
        boolean result = false;
        if (listener != null) {
            slowListeners.remove(listener);
            fastListeners.remove(listener);
            fastestListeners.remove(listener);
            updateInterval();
            result = true;
        }
        return result;
    }

    // A 12-character device id is formatted as a MAC address
    public final String normalizeAddress(String deviceId) {
        // Other lengths pass through unchanged; a null id throws NullPointerException.
        String address = deviceId;
        if (deviceId.length() == 12) {
            address = ByteUtils.formatMac(deviceId);
        }
        return address;
    }
}
