/*
 * Runs one LAN device search on top of the shared DeviceScanner. run registers a scan listener,
 * starts the scanner and schedules message 1 as the timeout. Each reported device must pass the
 * optional filter and a serial check against foundIds, so each serial is reported at most once.
 * The result goes to the callback directly on the main thread, or is posted to the task's handler
 * otherwise. With finishOnFound, the first accepted device ends the search and cancels the
 * timeout. Otherwise results keep arriving until the timeout, which reports an error only when
 * nothing was found.
 */
package com.branoro.iot.sdk;

import android.os.Message;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceSearcher extends MessageHandlerTask {
    /**
     * Each notify method copies this field into a local, so a concurrent setCallback cannot swap
     * the callback in the middle of a delivery.
     */
    public volatile MSmartDataCallback<DeviceScanResult> callback;
    public boolean continuous;
    public volatile boolean scanning;
    public final int timeoutMillis;
    public final LanDeviceFilter filter;
    /**
     * Holds the serials already reported. run never clears it, so a reused searcher skips earlier
     * serials and gets no timeout error once anything was found.
     */
    public volatile List<String> foundIds;
    public final boolean finishOnFound;
    public DeviceScanner.ScanListener deviceListener = new DeviceScanner.ScanListener() {
        @Override
        public void onDeviceFound(DeviceScanResult deviceScanResult) {
            // Drops reports that arrive after finishOnFound or stopScan has cleared scanning.
            if (!DeviceSearcher.this.scanning) {
                return;
            }
            SlkLogger.logInfo("Broadcast found device: " + deviceScanResult.toString());
            // A null filter accepts every device, and the contains check makes repeated broadcasts
            // from one device count once.
            if ((DeviceSearcher.this.filter == null || DeviceSearcher.this.filter.accept(deviceScanResult)) && !DeviceSearcher.this.foundIds.contains(deviceScanResult.getDeviceSN())) {
                DeviceSearcher.this.foundIds.add(deviceScanResult.getDeviceSN());
                if (DeviceSearcher.this.finishOnFound) {
                    DeviceSearcher.this.scanning = false;
                    // Cancels the pending timeout so it cannot fire later on a search that has
                    // already finished.
                    DeviceSearcher.this.handler.removeMessages(1);
                    DeviceScanner.getInstance().removeListener(DeviceSearcher.this.deviceListener);
                }
                DeviceSearcher.this.notifySuccess(deviceScanResult);
            }
        }
    };

    public DeviceSearcher(LanDeviceFilter filter, int timeoutMillis) {
        this(filter, timeoutMillis, true);
    }

    public DeviceSearcher(LanDeviceFilter filter, int timeoutMillis, boolean finishOnFound) {
        this.foundIds = new CopyOnWriteArrayList();
        this.filter = filter;
        this.timeoutMillis = timeoutMillis;
        this.finishOnFound = finishOnFound;
    }

    @Override
    public void finalize() throws Throwable {
        DeviceScanner.getInstance().removeListener(this.deviceListener);
        super.finalize();
    }

    @Override
    public void run() {
        this.scanning = true;
        // Both branches start the same shared scanner and differ only in how the listener is
        // registered. continuous only has an effect if it is set before run.
        if (this.continuous) {
            DeviceScanner.getInstance().addFastestListener(this.deviceListener);
            DeviceScanner.getInstance().start();
        } else {
            DeviceScanner.getInstance().addListener(this.deviceListener);
            DeviceScanner.getInstance().start();
        }
        // message 1 marks the scan timeout
        this.handler.sendEmptyMessageDelayed(1, this.timeoutMillis);
    }

    public DeviceSearcher setContinuous(boolean req) {
        this.continuous = req;
        return this;
    }

    /**
     * The pending timeout message is not removed here. If nothing was found, handleTaskMessage can
     * still send a timeout error to the callback later.
     */
    public boolean stopScan() {
        DeviceScanner.getInstance().removeListener(this.deviceListener);
        this.scanning = false;
        return true;
    }

    public void setCallback(MSmartDataCallback<DeviceScanResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleTaskMessage(Message message) {
        if (message.what == 1) {
            DeviceScanner.getInstance().removeListener(this.deviceListener);
            // Only an empty search counts as an error. Otherwise the timeout just unregisters the
            // listener and sends nothing more.
            if (this.foundIds.size() == 0) {
                this.scanning = false;
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(-1);
                errorMessage.setErrorMessage("Scan Device timeout!");
                notifyError(errorMessage);
            }
            return true;
        }
        // Any message other than 1 falls through to the base task's handling.
        return super.handleTaskMessage(message);
    }

    /**
     * When finishOnFound is set, a report unregisters the listener, so later scanner results no
     * longer reach this searcher.
     */
    public void notifySuccess(final DeviceScanResult device) {
        final MSmartDataCallback<DeviceScanResult> dataCallback = this.callback;
        if (this.finishOnFound) {
            DeviceScanner.getInstance().removeListener(this.deviceListener);
        }
        if (dataCallback != null) {
            // On the main thread the callback is invoked inline. From other threads it is posted
            // and runs on whatever thread owns handler.
            if (isMainThread()) {
                dataCallback.onComplete(device);
            } else {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onComplete(device);
                    }
                });
            }
        }
    }

    public void notifyError(final MSmartErrorMessage msg) {
        final MSmartDataCallback<DeviceScanResult> dataCallback = this.callback;
        // Unlike notifySuccess, an error always unregisters the listener, whatever finishOnFound
        // says.
        DeviceScanner.getInstance().removeListener(this.deviceListener);
        if (dataCallback != null) {
            if (isMainThread()) {
                dataCallback.onError(msg);
            } else {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onError(msg);
                    }
                });
            }
        }
    }

    /**
     * Decides per scan result whether it is reported. Returning false hides that device but does
     * not end the search.
     */
    public interface LanDeviceFilter {
        boolean accept(DeviceScanResult deviceScanResult);
    }
}
