/*
 * Shared base for scan and configuration controllers: the constructor makes sure the SDK is
 * initialized and collects DAOs and cloud API objects for subclasses. Device broadcasts reach
 * scanCallback, which builds a Bundle on the main thread and hands it to every registered scan
 * listener. Data for the base server goes out on a shared executor and its decrypted reply returns
 * through a callback, while an SDK event with code 16387 is forwarded as a push message to
 * configHolder. It also classifies QR code contents into configuration type codes.
 */
package com.branoro.iot.sdk;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.AppToBaseDataTransmitResult;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartDeviceScanListener;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

/**
 * Base class for device scan and configuration controllers.
 */
public abstract class ScanControllerBase implements SdkKeyDefine, SdkConstants, SdkDefines, EventHandler {

    public UserDao groupDao;

    public DeviceDao deviceDao;
    /**
     * Copy-on-write set, so listeners can be added or removed while scanCallback is iterating over
     * it on the main thread.
     */
    public Set<MSmartDeviceScanListener> scanListeners;
    public AccountDao accountDao;

    /**
     * Null until set; forwardErrorMessage then does nothing.
     */
    public PushMessageHandler configHolder;

    /**
     * Static, so every controller instance submits its sendDataToBaseServer work to this one
     * executor.
     */
    public static ExecutorService executor = ThreadPools.getSingleExecutor();

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public DeviceTypeNameDao deviceTypeNameDao;

    public ApplianceApi cloudDao;

    public AccountApi cacheStore;

    public ScanControllerBase() {
        SdkConfig.getInstance().ensureInitialized();
        deviceTypeNameDao = DatabaseManager.getInstance().getDeviceTypeNameDao();
        cloudDao = new ApplianceApi();
        cacheStore = new AccountApi();
        groupDao = DatabaseManager.getInstance().getUserDao();
        deviceDao = DatabaseManager.getInstance().getDeviceDao();
        accountDao = DatabaseManager.getInstance().getAccountDao();
        scanListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Always returns null, so handleEvent reports no error for forwarded events.
     */
    public MSmartErrorMessage forwardErrorMessage(String msg) {
        PushMessageHandler handler = this.configHolder;
        if (handler != null) {
            handler.onPushMessage(msg);
        }
        return null;
    }

    /**
     * Get type by QRCode
     * @param qrCode scanned QR code content
     * @return config type code
     */
    public int getConfigureTypeByQRCode(String qrCode){
        //qrCode is IOT URL
        if(TextUtils.isEmpty(qrCode)){
            return 6104;
        }
        // Returns 6104 when the parsed parameters have no urlPath or the path holds none of the
        // four listed hosts. Otherwise conditions are checked in order: mode 1 or 001 with v and
        // type or tsn gives 6117; v of 1 or 2, mode 0 or 000 and type or tsn gives 6116; any other
        // mode 1 or 001 gives 6102; everything else 6101. For example mode=001 without v gives
        // 6102.
        Map<String, String> params = DeviceIdUtils.parseQueryParams(qrCode);
        if(params.containsKey("urlPath")){
            String urlPath = params.get("urlPath");
            if(urlPath.contains("www.vendor.example")||urlPath.contains("qr.vendor.example")||urlPath.contains("app.shortlink.example")||urlPath.contains("jump.shortlink.example")){
                if(params.containsKey("v") && params.containsKey("mode") && (params.get("mode").equals("1") ||params.get("mode").equals("001")) && (params.containsKey("type")||params.containsKey("tsn") )){
                    return 6117;
                }else if( params.containsKey("v") && (params.get("v").equals("1")||params.get("v").equals("2")) && params.containsKey("mode") && (params.get("mode").equals("0")||params.get("mode").equals("000")) && (params.containsKey("type")||params.containsKey("tsn"))){
                    return 6116;
                }else if(params.containsKey("mode") && (params.get("mode").equals("1")||params.get("mode").equals("001"))){
                    return 6102;
                }else{
                    return 6101;
                }

            }
        }

        return 6104;
    }

    public void sendDataToBaseServer(String data, final String type, String applianceId, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public Bundle bundle;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                // Runs on the executor thread; the bundle field carries the decrypted reply to
                // onPostExecute, which AsyncTask runs afterwards on the main thread.
                HttpTaskHelper<AppToBaseDataTransmitResult> taskHelper = cloudDao.transmitData(type, data, applianceId).execute(null);

                        if (taskHelper.getResult().isSuccess()) {
                    AppToBaseDataTransmitResult appToBaseDataTransmitResult = taskHelper.getResult().getData();
                    SlkLogger.logInfo("Send data to base server success!");
                    String returnData= appToBaseDataTransmitResult.returnData;
                    // The reply's returnData is decrypted with the session key and data IV from
                    // SdkConfig and handed to the caller under the key data.
                    String s = CryptoUtils.decryptAes(returnData, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());

                    bundle = new Bundle();
                    bundle.putString("data",s);
                    return null;
                }

                SlkLogger.logInfo("Send data to base server failed: " + taskHelper.getResult().toString());
                return ErrorMessageMapper.toErrorMessage(taskHelper.getResult());
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                // A null result means success; a failure is also queued for upload as an error
                // report before the callback sees it.
                if (errorMessage == null) {
                    callback.onComplete(bundle);
                } else {
                    ErrorReport errorReport = ReportFactory.getInstance().buildFailureReport(errorMessage);
                    LogUploader.getInstance().enqueue(errorReport);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);


    }


    /**
     * Find given device's scan result in current shown WiFi list.
     *
     * @param ssid SSID of given device.
     * @return the device SSID's scan result, returns null if not found.
     */
    public ScanResult findScanResultBySsid(String ssid) {
        List<ScanResult> currentScanResults = NetworkManager.getInstance().getWifiManagerHelper().getScanResults();
        // Quotes are stripped from both sides so a quoted and an unquoted SSID compare equal; the
        // first match in scan order wins.
        String innerSsid = DeviceIdUtils.stripQuotes(ssid);
        for (ScanResult scanResult : currentScanResults) {
            if (innerSsid.equals(DeviceIdUtils.stripQuotes(scanResult.SSID))) {
                return scanResult;
            }
        }
        return null;
    }

    public String getCurrentSsid() {
        SdkConfig config = SdkConfig.getInstance();
        return config.getUserId();
    }

    public DeviceScanner.ScanListener scanCallback = new DeviceScanner.ScanListener() {
        @Override
        public void onDeviceFound(final DeviceScanResult result) {
            // Posted to the main thread so listeners receive updates there, whatever thread
            // DeviceScanner reports on.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        Bundle resultObj = new Bundle();
                        resultObj.putString("deviceID", result.getDeviceID());
                        resultObj.putString("deviceSN", result.getDeviceSN());
                        // Device type is written as 0x followed by the hex of the type byte, and
                        // the same string is the lookup key for the type name; an unknown type
                        // gives an empty name to buildDeviceSerial.
                        String deviceTypeString = "0x" + ByteUtils.byteToHex(result.getDeviceType());
                        resultObj.putString("deviceType", deviceTypeString);
                        resultObj.putString("deviceSubType", Short.toString(result.getDeviceSubType()));
                        resultObj.putString("deviceSSID", result.getDeviceSSID());
                        resultObj.putString("deviceIP", result.getDeviceIP());
                        DeviceTypeName type = deviceTypeNameDao.queryByType(deviceTypeString);
                        resultObj.putString("deviceName", DeviceIdUtils.buildDeviceSerial(type == null ? "" : type.getDeviceTypeName(), result.getDeviceSN(), result.getDeviceSSID()));
                        resultObj.putString("deviceMAC", ByteUtils.macToString(result.getDeviceMAC()));
                        resultObj.putString("deviceWPSCode", result.getRandomCode());
                        for (MSmartDeviceScanListener listener : scanListeners) {
                            listener.onScanDeviceUpdate(resultObj);
                        }
                    } else {
                        SlkLogger.logWarn("Device broadcast receiver the result is null!");
                    }
                }
            });
        }
    };


    @Override
    public MSmartErrorMessage handleEvent(MSmartEvent event) {
        if (16387 == event.getEventCode()) {
            return forwardErrorMessage(event.getEventMessage());
        }
        return null;
    }
}
