/*
 * Looks for one device on the local network and through the WAN lookup at the same time, and
 * reports the first hit to a single callback. run starts both tasks on the cached executor and
 * blocks on a one-count latch for up to timeoutMillis. A success callback stores result, stops the
 * other task and releases the latch. The latch is also released once both sides have failed. The
 * volatile searching and per-side flags are shared with the callback threads, so callbacks that
 * arrive after the wait has ended are ignored. run then posts either the found device or a timeout
 * error through the handler.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceFinder extends MessageHandlerTask {
    public final String deviceId;
    public final String deviceSn;
    public int timeoutMillis;
    /**
     * True only while run is waiting. Each task callback checks it before touching result or the
     * latch.
     */
    public volatile boolean searching;
    public volatile boolean lanSearching, wanSearching;
    public DeviceSearcher.LanDeviceFilter lanFilter;
    public WanDeviceFinder.DeviceFilter wanFilter;
    public volatile MSmartDataCallback<DeviceInfo> callback;
    public DeviceSearcher lanTask;
    public WanDeviceFinder wanTask;
    /**
     * Has one count, so the first countDown ends the wait, and later calls have no further effect.
     */
    public final CountDownLatch latch;
    public DeviceInfo result;

    public DeviceFinder(String deviceId, String masterId, String deviceSn, int timeout) {
        this.deviceId = deviceId;
        this.deviceSn = deviceSn;
        this.latch = new CountDownLatch(1);
        this.timeoutMillis = timeout;
        this.searching = false;
    }

    @Override
    public void run() {
        // All flags are raised before either task starts, so even an immediate callback is
        // accepted.
        this.searching = true;
        this.lanSearching = true;
        this.wanSearching = true;

        startLanSearch();
        startWanSearch();

        try {
            this.latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            // Reached on release or on timeout. Clearing searching here makes late callbacks
            // no-ops.
            this.searching = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A null result covers a timeout, both sides failing and stopSearch; all of them give
        // error -1.
        if (null == result) {
            notifyError(new MSmartErrorMessage(-1, "Find device timeout!", null));
        } else {
            notifyFound(result);
        }
    }

    public final void startLanSearch() {
        DeviceSearcher.LanDeviceFilter filter = lanFilter;
        if (null == filter) {
            filter = new DeviceSearcher.LanDeviceFilter() {
                @Override
                public boolean accept(DeviceScanResult deviceScanResult) {
                    // The default LAN filter matches a scan result whose serial number equals
                    // deviceId, ignoring case.
                    return deviceScanResult.getDeviceSN().equalsIgnoreCase(deviceId);
                }
            };
        }

        lanTask = new DeviceSearcher(filter, timeoutMillis);
        lanTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onComplete(DeviceScanResult data) {
                // Releases the scanner receivers registered before this task was started.
                DeviceScanner.getInstance().unregisterReceivers();
                if (searching) {
                    DeviceInfo result = new DeviceInfo();
                    result.setDeviceSn(data.getDeviceSN());
                    result.setSsid(data.getDeviceSSID());
                    result.setDeviceId(data.getDeviceID());
                    result.setType(ByteUtils.toHexString(data.getDeviceType()));
                    result.setSubtype(Short.toString(data.getDeviceSubType()));
                    result.setProtocolVersion(data.getProtocolVersion());
                    result.setDeviceDescription("");
                    DeviceFinder.this.result = result;

                    wanTask.stop();

                    lanSearching = false;
                    latch.countDown();
                }
            }

            @Override
            public void onError(MSmartErrorMessage data) {
                if (searching) {
                    lanSearching = false;
                    // This counts down only when both sides have failed. For example, if the LAN
                    // side fails first, wanSearching is still true and nothing happens. When the
                    // WAN side fails later, false == false and the latch is released.
                    if (wanSearching == lanSearching) {
                        latch.countDown();
                    }
                }
            }
        });

        SlkLogger.logInfo("Start find device in lan!");

        DeviceScanner.getInstance().registerReceivers();

        ThreadPools.getCachedExecutor().execute(lanTask);
    }

    public final void startWanSearch() {
        WanDeviceFinder.DeviceFilter filter = wanFilter;
        if (null == filter) {
            filter = new WanDeviceFinder.DeviceFilter() {
                @Override
                public boolean accept(DeviceInfo info) {
                    // Without a custom filter, every DeviceInfo the WAN lookup returns is
                    // accepted.
                    return true;
                }
            };
        }

        wanTask = new WanDeviceFinder(filter, deviceId, deviceSn, timeoutMillis);
        wanTask.setCallback(new MSmartDataCallback<DeviceInfo>() {
            @Override
            public void onComplete(DeviceInfo data) {
                if (searching) {
                    DeviceFinder.this.result = data;

                    // The WAN hit wins, so the LAN scan is stopped.
                    lanTask.stopScan();

                    wanSearching = false;
                    latch.countDown();
                }
            }

            @Override
            public void onError(MSmartErrorMessage data) {
                if (searching) {
                    wanSearching = false;
                    // This mirrors the LAN error path. Whichever side fails second releases the
                    // latch.
                    if (lanSearching == wanSearching) {
                        latch.countDown();
                    }
                }
            }
        });

        SlkLogger.logInfo("Start find device in wan!");

        ThreadPools.getCachedExecutor().execute(wanTask);
    }

    /**
     * Clears all flags so pending callbacks are ignored, and releases the latch so run stops
     * waiting. With no result stored, run then reports the timeout error.
     */
    public boolean stopSearch() {
        this.searching = false;
        this.lanSearching = false;
        this.wanSearching = false;
        if (null != latch) {
            latch.countDown();
            lanTask.stopScan();
            wanTask.stop();
        }
        return true;
    }

    public void setCallback(MSmartDataCallback<DeviceInfo> callback) {
        this.callback = callback;
    }

    public void setLanFilter(DeviceSearcher.LanDeviceFilter lanFilter) {
        this.lanFilter = lanFilter;
    }

    public void setWanFilter(WanDeviceFinder.DeviceFilter wanFilter) {
        this.wanFilter = wanFilter;
    }

    public void notifyFound(final DeviceInfo info) {
        // Snapshots the volatile callback once, so a concurrent setCallback cannot change which
        // listener is notified.
        final MSmartDataCallback<DeviceInfo> currentCallback = this.callback;
        lanSearching = false;
        wanSearching = false;
        searching = false;
        if (null != currentCallback) {
            // The result is delivered on the handler's thread, not on the searching thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentCallback.onComplete(info);
                }
            });
        }
    }

    /**
     * This is the error counterpart of notifyFound. It also clears every flag and posts through
     * the handler.
     */
    public void notifyError(final MSmartErrorMessage error) {
        final MSmartDataCallback<DeviceInfo> currentCallback = this.callback;
        lanSearching = false;
        wanSearching = false;
        searching = false;
        if (null != currentCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentCallback.onError(error);
                }
            });
        }
    }
}
