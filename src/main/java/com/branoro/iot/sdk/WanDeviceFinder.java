/*
 * Polls the cloud every 3 seconds for a device matching a serial number and random code until a
 * filter accepts one, the deadline passes, or stop is called. run blocks on the calling thread.
 * The volatile running flag is shared by the loop, the main-thread deadline, stop and
 * notifySuccess, and whichever clears it first ends the search. Results and errors reach the
 * callback on the main thread.
 */
package com.branoro.iot.sdk;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 外网设备发现
 *
 */
public class WanDeviceFinder extends MessageHandlerTask {

    /**
     * Decides which parsed device ends the search; the first one accepted is the one returned.
     */
    public interface DeviceFilter {
        boolean accept(DeviceInfo deviceInfo);
    }

    public final DeviceFilter filter;
    public String randomCode;
    public String deviceSn;
    public int timeout;
    public volatile boolean running;
    public volatile MSmartDataCallback<DeviceInfo> callback;

    public WanDeviceFinder(DeviceFilter filter, String deviceSn, String randomCode, int timeout) {
        // A null or empty random code, a non-positive timeout or a null filter is rejected, while
        // an empty serial number is replaced by a fixed default.
        if(TextUtils.isEmpty(randomCode) || timeout <= 0 || filter == null) {
            throw  new IllegalArgumentException("Invalid random code or timeout or deviceFilter");
        }
        this.filter = filter;
        this.randomCode = randomCode;
        this.timeout = timeout;
        if(TextUtils.isEmpty(deviceSn)){
            this.deviceSn = "00000000000000000000000000000000";
        }else {
            this.deviceSn = deviceSn;
        }
    }

    public void setCallback(MSmartDataCallback<DeviceInfo> callback) {
        this.callback = callback;
    }

    /**
     * Clearing the flag ends the loop at its next check; the pending deadline then finds running
     * false and reports nothing.
     */
    public boolean stop() {
        running = false;
        return true;
    }

    @Override
    public void run() {
        running = true;
        // Message 1 is the deadline. handleTaskMessage turns it into a timeout error unless the loop
        // has already cleared running.
        handler.sendEmptyMessageDelayed(1, timeout);
        SlkLogger.logInfo("Start find wan device by randomCode = " + randomCode + " device sn:"+ deviceSn);
        DeviceInfo deviceInfo = null;
        ApplianceApi api = new ApplianceApi();
        while (running) {
            ApiCall<ApplianceSNApExistsResult> request = api.checkSnApExists(deviceSn, randomCode);
            HttpTaskHelper helper = request.execute(null);
            ApiResponse<ApplianceSNApExistsResult> result = helper.getResult();
            if (result.isOk()) {
                SlkLogger.logInfo("Request success!");
                ApplianceSNApExistsResult snExistsResult = result.getData();
                List<ApplianceSNApExistsResult.Container> snList = snExistsResult.list;
                if (snList != null && !snList.isEmpty()) {
                    for (ApplianceSNApExistsResult.Container container : snList) {
                        // Each entry's sn is AES-decrypted with the session key and data IV from
                        // SdkConfig; the text before the first # is the serial number.
                        String sn = CryptoUtils.decryptAes(container.sn, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());
                        DeviceInfo device = new DeviceInfo();
                        // Entries that decrypt to an empty string are skipped without reaching the
                        // filter.
                        if (!TextUtils.isEmpty(sn)) {
                            String currentDeviceSn = sn.split("#")[0];
                            device.setDeviceSn(currentDeviceSn);
                            // When the part after # has at least 18 characters, characters 12-13
                            // give the type with a 0x prefix and characters 16-17 give the
                            // subtype. For example, 000000000000AC00B1 yields type 0xAC and
                            // subtype B1. Shorter or missing parts leave only the serial number
                            // set before filtering.
                            if(sn.split("#").length > 1) {
                                String snStr = sn.split("#")[1];
                                if(snStr.length() >= 18) {
                                    String type = "0x" + snStr.substring(12, 14); //设备类型
                                    String subtype = snStr.substring(16, 18);
                                    String ssid = DeviceIdUtils.buildDeviceTag(currentDeviceSn, type);
                                    device.setSsid(ssid);
                                    device.setType(type);
                                    device.setSubtype(subtype);
                                }
                            }
                            if(filter.accept(device)) {
                                deviceInfo = device;
                                break;
                            }
                        }
                    }
                }
            } else {
                SlkLogger.logInfo("Find device in server failed: "+ result.toString());
            }
            // On a match, the pending deadline is removed before reporting; continue then leaves
            // the loop because running is now false.
            if (deviceInfo != null) {
                running = false;
                handler.removeMessages(1);
                SlkLogger.logInfo("Found device in server："+ deviceInfo.toString());
                notifySuccess(deviceInfo);
                continue;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(3000);
                SlkLogger.logInfo("Not found device in server,will continue found!");
            } catch (InterruptedException e) {
                running = false;
                SlkLogger.logInfo(e.toString());
            }
        }
    }

    @Override
    public boolean handleTaskMessage(Message message) {
        // Runs on the main thread. Only a deadline that arrives while the search is still running
        // reports the timeout error, and every message is consumed.
        if(message.what == 1 && running) {
            running = false;
            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorCode(-1);
            errorMessage.setErrorMessage("Find wan device timeout!");
            notifyError(errorMessage);
        }
        return true;
    }

    public void notifySuccess(final DeviceInfo result) {
        running = false;
        final MSmartDataCallback callback = this.callback;
        if (callback != null) {
            // On the main thread the callback runs at once; otherwise it is posted to the
            // main-thread handler. The callback field is copied first, so a later setCallback does
            // not change who receives this result.
            if (isMainThread()) {
                callback.onComplete(result);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(result);
                    }
                });
            }
        }
    }

    public void notifyError(final MSmartErrorMessage error) {
        final MSmartDataCallback callback = this.callback;
        if (callback != null) {
            if (isMainThread()) {
                callback.onError(error);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        }
    }
}
