/*
 * Sends byte commands to a device and JSON requests to a server through the SDK device manager,
 * held by one lazily created shared instance. The UICallback overloads hand each reply or error to
 * that callback's onSuccess or onFailure, which decode it and move it to the main thread. The
 * MSmartDataCallback overload passes the SDK callback straight through.
 */
package com.branoro.api;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

public class TransportManager {
    private static final String TAG = "TransportManager";
    private MSmartUserDeviceManager mSmartTransportManager;

    /**
     * The holder class is initialized on the first getInstance call, so the instance and its
     * device manager are created then, once.
     */
    public static TransportManager getInstance() {
        return TransportHolder.instance;
    }

    private static class TransportHolder {
        private static TransportManager instance = new TransportManager();
    }

    private TransportManager() {
        if (mSmartTransportManager == null) {
            mSmartTransportManager = MSmartSDKHelper.getUserDeviceManager();
        }
    }

    /**
     * Wraps the UICallback in an SDK callback that passes deviceId along, so the decoded reply or
     * error can be tied to its device.
     */
    public void executeCmd(final String deviceId, int transportId, boolean encrypted, byte protocolType, final byte[] data, final UICallback callback) {
        mSmartTransportManager.sendDeviceData(deviceId, data, new MSmartDataCallback<byte[]>() {
            @Override
            public void onComplete(byte[] bytes) {
                callback.onSuccess(deviceId, bytes);

            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                callback.onFailure(deviceId, mSmartErrorMessage);
            }
        });
    }


    /**
     * Does the same forwarding as the longer overload, for callers that have only the device id
     * and payload.
     */
    public void executeCmd(String deviceId, byte[] data, UICallback callback) {
        mSmartTransportManager.sendDeviceData(deviceId, data, new MSmartDataCallback<byte[]>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                callback.onFailure(deviceId, msmartErrorMessage);

            }

            @Override
            public void onComplete(byte[] bytes) {
                callback.onSuccess(deviceId, bytes);
            }
        });
    }

    public void executeCmd(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback) {
        mSmartTransportManager.sendDeviceData(deviceId, data, callback);
    }

    /**
     * Looks up the device manager again through the helper rather than using the cached field; url
     * and json are logged before sending.
     */
    public void executeRequest(String deviceiId, String url, String json, MSmartDataCallback<Bundle> callback) {
        L.i(TAG, "executeRequest() -- url= " + url + " json: " + json);

        MSmartSDKHelper.getUserDeviceManager().sendDataToBaseServer(deviceiId, url, json, callback);

    }


}
