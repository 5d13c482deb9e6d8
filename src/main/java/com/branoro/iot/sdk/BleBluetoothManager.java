/*
 * Keeps one process-wide manager that owns the Bluetooth adapter, a single legacy LE scan callback
 * and a map of connections keyed by MAC, and turns adapter and connection events into model
 * objects pushed to registered observers. Callers register a BaseObserver, start a scan
 * (optionally with a timeout) and connect by MAC. Scan results, connection state changes,
 * notifications and write results all reach observers through the overridden notifyObservers. The
 * timed scan stop runs on a Handler bound to the main Looper. connect and the scan methods go
 * through isBluetoothEnabled, which re-runs initAdapter before the adapter is read.
 */
package com.branoro.iot.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.sdk.business.internal.bluetooth.model.BleDeviceModel;
import com.branoro.iot.sdk.business.internal.bluetooth.model.ReciverByteDataModel;
import com.branoro.iot.sdk.business.internal.bluetooth.model.ReciverFirmwareDataModel;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StateModel;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StopScanModel;
import com.branoro.iot.sdk.business.internal.bluetooth.model.WriteDataModel;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.BaseObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * <p>蓝牙管理器</p>
 * 功能描述：扫描、连接、写数据等
 */

public class BleBluetoothManager extends Observable {
    /**
     * 全局唯一单例
     */
    public volatile static BleBluetoothManager instance;
    /**
     * 蓝牙适配器
     */
    public BluetoothAdapter adapter;
    /**
     * 蓝牙扫描回调
     */
    public BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * 蓝牙扫描器
     */
    public BluetoothLeScanner leScanner;
    /**
     * 全局固定线程池
     */
    public ExecutorService executor;
    /**
     * Sizes the pool: with 4 cores the fixed pool gets 2*4+1 = 9 threads. It is read in a field
     * initializer, so it is set before the constructor body runs.
     */
    public int processorCount = Runtime.getRuntime().availableProcessors();


    /**
     * Sets up the worker pool, a Handler on the main thread and the adapter.
     */
    public BleBluetoothManager() {
        //实例化fixThreadPool线程池
        executor = Executors.newFixedThreadPool(2 * processorCount + 1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // All pool threads share this one name, and being daemons they do not keep the JVM
                // alive on their own.
                Thread thread = new Thread(r, "BleBluetoothManager_Thread");
                thread.setDaemon(true);
                return (thread);
            }
        });
        // A Handler needs a running Looper. The main Looper is used so that constructing on a
        // plain worker thread still gets scheduled tasks run.
        handler = new Handler(Looper.getMainLooper());
        // On a device with no Bluetooth adapter, initAdapter returns before creating the scan
        // callback, so both adapter and scanCallback stay null.
        initAdapter();
    }


    /**
     * 管理器单例构造方法
     */
    public static BleBluetoothManager getInstance() {
        // Double-checked locking: the volatile field publishes the fully built instance, and the
        // second check inside the lock stops two threads that both saw null from each building a
        // manager.
        if (instance == null) {
            synchronized (BleBluetoothManager.class) {
                if (instance == null) {
                    instance = new BleBluetoothManager();
                }
            }
        }
        return instance;
    }

    /**
     * 连接蓝牙设备
     */
    public synchronized BluetoothGatt connect(final Context context, final String mac, boolean autoConnect) {
        // Returns null without touching the map when Bluetooth is off or absent.
        if (!isBluetoothEnabled()) {
            return null;
        }
        // A live connection for the same MAC is kept and null is returned; a stale entry is
        // released and dropped so the new connection can take its slot.
        if (connections.containsKey(mac)) {
            if (isConnected(mac)) {
                return null;
            } else {
                if (connections.get(mac) != null) {
                    connections.get(mac).release();
                }
                connections.remove(mac);
            }
        }
        // The listener captures mac, so every model it publishes carries the MAC given to this
        // call; onFirmwareData and onRawData publish nothing.
        BleConnection connection =
                new MideaBleDevice(mac, new FirmwareListener() {
                    @Override
                    public void onStateChanged(BluetoothGatt gatt, int status, int newState) {
                        StateModel stateModel = new StateModel();
                        stateModel.setMac(mac);
                        stateModel.setState(newState);
                        stateModel.setStatus(status);
                        notifyObservers(stateModel);
                    }

                    @Override
                    public void onNotify(String uuid, byte[] bytes) {
                        SdkLogger.logInfo("xxxx", "notify数据");
                        ReciverByteDataModel reciverByteDataModel = new ReciverByteDataModel();
                        reciverByteDataModel.setMac(mac);
                        reciverByteDataModel.setData(bytes);
                        reciverByteDataModel.setUuid(uuid);
                        notifyObservers(reciverByteDataModel);
                    }

                    @Override
                    public void onWrite(String uuid, byte[] data, boolean success) {
                        SdkLogger.logInfo("xxxx", "notify写数据是否成功" + success);
                        WriteDataModel writeDataModel = new WriteDataModel();
                        writeDataModel.setMac(mac);
                        writeDataModel.setUuid(uuid);
                        writeDataModel.setData(data);
                        writeDataModel.setSuccess(success);
                        notifyObservers(writeDataModel);
                    }

                    @Override
                    public void onFirmwareData(String uuid, ReciverFirmwareDataModel bluetoothModel) {
                    }

                    @Override
                    public void onRawData(String uuid, String mac, byte[] bytes) {
                    }
                });
        // Stored before connecting, so isConnected and writeData find the entry while setup is in
        // progress; connect is synchronized, so two connects for one MAC cannot both pass the map
        // check.
        connections.put(mac, connection);
        return connection.connect(context, adapter, autoConnect, true);
    }

    /**
     * Re-fetches only when the adapter or the scanner is missing; below API 21 leScanner stays
     * null, so each call re-reads the default adapter. Scanning itself uses the adapter's
     * start/stopLeScan, not leScanner.
     */
    public final void initAdapter() {
        if (adapter == null || leScanner == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leScanner = adapter.getBluetoothLeScanner();
            }
        }
        initScanCallback();
    }

    public final void initScanCallback() {
        // 只为扫描回调指定一次
        if (scanCallback == null) {
            // One callback instance is kept for the manager's lifetime because stopLeScan must
            // receive the same object that startLeScan was given.
            scanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // A NullPointerException while building the log text is printed and the result
                    // is still published.
                    try {
                        SdkLogger.logError("xxxx", device.getName() + "//" + device.getAddress());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Each scan hit becomes its own model holding the device, signal strength and
                    // raw advertisement bytes.
                    BleDeviceModel bluetoothModel = new BleDeviceModel();
                    bluetoothModel.setCode(0);
                    bluetoothModel.setDevice(device);
                    bluetoothModel.setRssi(rssi);
                    bluetoothModel.setMac(device.getAddress());
                    bluetoothModel.setScanRecord(scanRecord);
                    notifyObservers(bluetoothModel);
                }
            };
        }
    }

    public boolean isBluetoothEnabled() {
        initAdapter();
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    public void unregisterObserver(BaseObserver baseObserver) {
        // Removing an observer that was never added has no effect.
        deleteObserver(baseObserver);
    }

    /**
     * 蓝牙设备是否连接
     *
     * @param mac 蓝牙设备mac地址
     * @return 是否连接
     */
    public boolean isConnected(String mac) {
        // An unknown MAC and a null entry both report false.
        BleConnection connnection = connections.get(mac);
        if (connnection == null) {
            return false;
        }
        return connnection.isConnected();
    }


    /**
     * 写数据至蓝牙设备
     */
    public boolean writeData(final String mac, byte[] data) {
        // Writes only to a MAC whose connection reports itself connected; the result says whether
        // the data was handed over, not whether the device accepted it.
        boolean isConnected = connections.containsKey(mac) && isConnected(mac);
        if (isConnected) {
            connections.get(mac).write(data);
        }
        return isConnected;
    }

    public void disconnect(String mac) {
        // Always forced: the connection is released and removed from the map.
        closeConnection(mac, true);
    }


    /**
     * 删除并关闭连接
     *
     * @param mac   蓝牙设备mac地址
     * @param force 是否删除已关闭的连接
     */
    public void closeConnection(String mac, boolean force) {
        SdkLogger.logDebug("xxxxdisConnect", mac);
        if (!connections.containsKey(mac)) {
            return;
        }
        // With force the entry is released and removed, so a later connect builds a new one;
        // otherwise only disconnect is called and the entry stays, and connect later finds it
        // disconnected and replaces it.
        if (force) {
            connections.get(mac).release();
            connections.remove(mac); // 删除 断开连接
        } else {
            connections.get(mac).disconnect();
        }
    }

    public void startScan() {
        // Clears every pending Handler task, including a scheduled stop, and stops any running
        // scan, so a restart cannot leave a stale timeout behind.
        handler.removeCallbacksAndMessages(null);
        stopScanAndClearTask();
        if (!isBluetoothEnabled()) {
            return;
        }
        SdkLogger.logDebug("BleBluetoothManager", "startScan");
        if (adapter != null && scanCallback != null) {
            //noinspection deprecation
            adapter.startLeScan(scanCallback);
        }
        scanning = true;
    }

    public void stopScan() {
        SdkLogger.logDebug("BleBluetoothManager", "stopScan");
        // With Bluetooth off nothing is stopped or published, and scanning keeps its value.
        if (!isBluetoothEnabled()) {
            return;
        }
        // Observers get a StopScanModel only when a scan was marked running; an exception from
        // stopLeScan is printed and the notification still follows.
        if (scanning) {
            try {
                if (adapter != null && scanCallback != null) {
                    //noinspection deprecation
                    adapter.stopLeScan(scanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyObservers(new StopScanModel());
        }
        scanning = false;
    }

    public void stopScanAndClearTask() {
        stopScan();
        // Also drops a pending timed stop, so an old timeout cannot end a scan started later.
        handler.removeCallbacks(scanStopTask);
    }

    public Handler handler;
    public Runnable scanStopTask;
    /**
     * Keyed by the MAC string exactly as callers pass it, so differently cased forms of one
     * address are separate entries.
     */
    public Map<String, BleConnection> connections = new HashMap<>();
    /**
     * True from startScan until stopScan; decides whether stopScan publishes a StopScanModel.
     */
    public boolean scanning;

    /**
     * 开始扫描，timeout秒后停止扫描
     *
     * @param timeout 扫描时间（秒）
     */
    public void scheduleStopScan(final int timeout) {
        startScan();
        // A timeout of zero or less leaves the scan running until stopScan is called.
        if (timeout > 0) {
            if (scanStopTask != null && handler != null) {
                handler.removeCallbacks(scanStopTask);
            }
            // The Runnable is created once and reused, so later removeCallbacks calls match the
            // posted instance.
            if (scanStopTask == null) {
                scanStopTask = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                };
            }
            // Seconds to milliseconds: a timeout of 10 posts the stop 10000 ms later on the main
            // thread.
            handler.postDelayed(scanStopTask, timeout * 1000);
        }
    }

    public void registerObserver(BaseObserver baseObserver) {
        // java.util.Observable ignores a second add of the same observer.
        addObserver(baseObserver);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public synchronized void notifyObservers(Object data) {
        setChanged();// 通知之前设置状态位，保证每次都通知所有观察者
        super.notifyObservers(data);
    }
}
