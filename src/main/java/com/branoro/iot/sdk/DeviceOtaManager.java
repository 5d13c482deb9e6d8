/*
 * Drives a device through querying its firmware version, installing an update file or rebooting,
 * as a chain of steps on a main-thread Handler. Each step runs from a numbered message and, when
 * its asynchronous work finishes, posts the next number: 1 scans for the device's access point, 2
 * joins it, 3 searches the LAN for the device, 4 connects to it, and then 5, 6 or 7 queries the
 * version, starts the update or reboots, chosen by mode. The running flag, mode, connection and
 * callback are shared by all steps and cleared or reported by notifyError and notifySuccess.
 * During an update a TFTP thread serves the file while the device pulls it.
 */
package com.branoro.iot.sdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Device upgrade manager.
 */
public class DeviceOtaManager implements BaseListener {

    private static final String TAG = "d5";
    /**
     * Lazily created singleton, so every caller shares the same running flag and in-flight job.
     */
    private static volatile DeviceOtaManager instance;

    /**
     * Sends request packets over a DeviceConnection and delivers parsed responses to a
     * LanResponseCallback, using the shared executor.
     */
    private final TransportHelper requestManager = new TransportHelper(ThreadPools.getExecutor());

    /**
     * Selects the job: 1 reads the version, 2 runs the update, 3 reboots; connectDevice reads it
     * to choose message 5, 6 or 7.
     */
    private int mode;

    /**
     * True from the moment a job is accepted until notifyError or notifySuccess runs; while set,
     * new requests are refused with error 4352.
     */
    private volatile boolean running = false;
    /**
     * Filled from the LAN search result and kept across jobs; connectDevice looks the connection
     * up by its serial number and id.
     */
    private DeviceInfo deviceInfo;
    private DeviceConnection connection;
    /**
     * Set by findDevice and used by connectDevice for the IP and port, so a LAN search must have
     * succeeded before a new connection is opened.
     */
    private DeviceScanResult foundDevice;

    // whether to reboot the device after the update
    private boolean reboot = false;

    /**
     * Receives the final result, error and TFTP progress for the current job, replaced on each
     * accepted request.
     */
    private MSmartStepDataCallback<Bundle> callback;

    /**
     * Bound to the main looper, so every step posted through it runs on the main thread in the
     * order of the messages.
     */
    private final Handler handler = new Handler(
            Looper.getMainLooper(), new OtaMessageCallback());

    private Context context;
    /**
     * Compared without regard to case against both Wi-Fi scan results and LAN search results.
     */
    private String deviceSsid;
    // ota file path for device update.
    private String filePath = null;

    // get the instance
    public synchronized static DeviceOtaManager getInstance() {

        // Checked inside the synchronized method, so two threads asking at once still get the same
        // instance.
        if (instance == null) {
            instance = new DeviceOtaManager();
        }

        return instance;
    }

    /**
     * Get the device ota log tag.
     * @return Log tag.
     */
    public static String getTag() {
        return TAG;
    }

    /*
     * create a tftp server thread to transfer the upgrade file
     */
    private void createTftpThread() {
        // Waits on its own thread for one incoming datagram and hands it to a TftpTask, which
        // sends the update file and reports progress through handleTftpStatus.
        SlkLogger.logDebug(TAG, "createTftpThread");
        new Thread(new Runnable() {

            @Override
            public void run() {
                DatagramSocket sockrv = null;
                try {
                    // The socket is bound to port 6999 and waits up to 180 seconds, the same span
                    // as the timeout of the update request sent in startUpdate.
                    sockrv = new DatagramSocket(6999);
                    sockrv.setSoTimeout(1000 * 180);
                    // 516 bytes fits a TFTP packet of a 4-byte header plus a 512-byte data block.
                    byte[] data = new byte[516];
                    DatagramPacket incommingPkt = new DatagramPacket(data,
                            data.length);
                    {

                        // Blocks until the device's first TFTP packet arrives; on the 180-second
                        // timeout an exception is thrown and only logged, so no file is served.
                        sockrv.receive(incommingPkt);
                        incommingPkt.getData();

                        // The received packet and the current filePath are passed on; filePath is
                        // only set by startOtaUpdate.
                        new TftpTask(incommingPkt, filePath, new TftpTask.StatusCallback() {
                            @Override
                            public void onStatus(int status, int data) {

                                SlkLogger.logInfo(
                                        getTag(), "onTftpStatus status:" + status + " data:" + data);

                                // Runs on the TftpTask's thread, not through the handler.
                                handleTftpStatus(status, data);
                            }
                        }).execute();
                    }
                    sockrv.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both paths, so the port is freed even when receive times out.
                    if (sockrv != null) {
                        sockrv.close();
                    }
                }
            }
        }).start();
    }


    /**
     * Looks on the local network for the device whose SSID matches, then records its address and
     * identity and posts message 4 to connect.
     */
    private void findDevice() {
        SlkLogger.logDebug(TAG, "findDevice");

        final DeviceSearcher.LanDeviceFilter filter = new DeviceSearcher.LanDeviceFilter() {

            @Override
            public boolean accept(final DeviceScanResult result) {
                // Case-insensitive, so a result reported as "ABC" matches a requested "abc".
                return result.getDeviceSSID().equalsIgnoreCase(deviceSsid);
            }
        };

        // The searcher gives up after 10 seconds and reports through onError.
        final DeviceSearcher searcher = new DeviceSearcher(filter, 1000 * 10);

        final MSmartDataCallback<DeviceScanResult> resultCallback =
                new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onComplete(final DeviceScanResult obtainData) {

                SlkLogger.logInfo(getTag(), "Find device in router success!");

                DeviceOtaManager.this.foundDevice = obtainData;

                // Created once and then overwritten field by field, so values from an earlier job
                // are replaced by this search result.
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                }

                deviceInfo.setDeviceSn(obtainData.getDeviceSN());
                deviceInfo.setDeviceId(obtainData.getDeviceID());
                deviceInfo.setType(ByteUtils.parseType(obtainData.getDeviceType()));
                deviceInfo.setSubtype(ByteUtils.toSubtype(
                        ByteUtils.parseSubtype(obtainData.getDeviceSubType())));

                // Posted rather than called so connectDevice runs on the main thread.
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onError(final MSmartErrorMessage cause) {
                SlkLogger.logInfo(getTag(), "Find device in router error, errMsg:" + cause);
                // A failed search ends the job; no access point step is retried.
                notifyError(cause);
            }
        };

        searcher.setCallback(resultCallback);
        ThreadPools.getCachedExecutor().execute(searcher);
    }

    /*
     * get current version of device
     */
    private void getDeviceVer() {

        // Sends a version request and turns the reply into a Bundle for the caller; any failure
        // ends the job through notifyError.
        SlkLogger.logDebug(TAG, "getDeviceVer");

        // Reports through notifyError, so running is cleared.
        if (connection == null) {
            notifyError(new MSmartErrorMessage(
                    MSmartErrorCode.OTA_UNKNOWN_MESSAGE,
                    "Get device OTA version failed as channel is null",
                    null));
        } else {

            final ByteValuePacket value = new ByteValuePacket();
            // The request uses the connection's token, command 0x87 with 0x8087, and the next
            // shared frame sequence number.
            final DataPacket packet = new DataPacket(
                    connection.getToken(),
                    (short) 0x87,
                    (short) 0x8087,
                    LanFrame.nextSequence(),
                    value.getValue());

            // Marked encrypted, as are the update and reboot requests.
            packet.setEncrypted(true);

            requestManager.sendWithResponse(connection, packet,
                    new InstanceResponseParser<DeviceVersionInfo>(DeviceVersionInfo.class),
                    new LanResponseCallback<DeviceVersionInfo>() {
                        @Override
                        public void onSuccess(
                                final LanResponse<DeviceVersionInfo> result) {

                            final DeviceVersionInfo getResult = result.getResult();

                            SlkLogger.logDebug(
                                    getTag(), "getDeviceVer getResult" + getResult.toString());

                            // Keys passed to the caller: function_code, version, week and year as
                            // bytes, hardware as a short.
                            final Bundle data = new Bundle();
                            data.putByte("function_code", getResult.getFunctionCode());
                            data.putByte("version", getResult.getVersion());
                            data.putByte("week", getResult.getWeek());
                            data.putByte("year", getResult.getYear());
                            data.putShort("hardware", getResult.getHardwareAndProtocol());
                            notifySuccess(data);
                        }

                        @Override
                        public void onError(
                                final int errCode,
                                final String errMessage,
                                final Bundle data) {

                            SlkLogger.logDebug(getTag(),
                                    "getDeviceVer onResponseFailure errCode:" + errCode +
                                            " errMessage:" + errMessage);

                            // Each known transport code gets its own message, all under
                            // OTA_UNKNOWN_MESSAGE; for example -102 becomes "Get device OTA
                            // version timeout" and any code not listed falls to the generic text.
                            switch (errCode) {
                                case -102:
                                    SlkLogger.logError("Get device OTA version timeout");
                                    notifyError(new MSmartErrorMessage(
                                            MSmartErrorCode.OTA_UNKNOWN_MESSAGE,
                                            "Get device OTA version timeout",
                                            null));
                                    break;
                                case -103:
                                    SlkLogger.logError("Get device OTA version failed " +
                                            "as can not resolve response");
                                    notifyError(new MSmartErrorMessage(
                                            MSmartErrorCode.OTA_UNKNOWN_MESSAGE,
                                            "Get device OTA version failed " +
                                                    "as can not resolve response",
                                            null));
                                    break;
                                case -100:
                                    SlkLogger.logError("Get device OTA version failed as interrupted");
                                    notifyError(new MSmartErrorMessage(
                                            MSmartErrorCode.OTA_UNKNOWN_MESSAGE,
                                            "Get device OTA version failed as interrupted",
                                            null));
                                    break;
                                case -104:
                                    SlkLogger.logError("Get device OTA version failed " +
                                            "as socket disconnected!");
                                    notifyError(new MSmartErrorMessage(
                                            MSmartErrorCode.OTA_UNKNOWN_MESSAGE,
                                            "Get device OTA version failed " +
                                                    "as socket disconnected",
                                            null));
                                    break;
                                default:
                                    SlkLogger.logError("Get device OTA version failed!");
                                    notifyError(new MSmartErrorMessage(
                                            MSmartErrorCode.OTA_UNKNOWN_MESSAGE,
                                            "Get device OTA version failed",
                                            null));
                                    break;
                            }
                        }
                    });
        }

    }

    /**
     * Restarts the whole chain from the access point scan in reboot mode, so the device is found
     * and reconnected before message 7 sends the reboot again.
     */
    private void rebootDevice() {
        SlkLogger.logDebug(TAG, "rebootDevice");
        mode = 3;
        handler.sendEmptyMessage(1);
    }

    /**
     * Get device current version.
     * @param context The context instance.
     * @param deviceSSID Device WIFI SSID.
     * @param needAp Is connect to device AP.
     * @param cb Device version callback.
     */
    public void getDeviceCurrentVersion(
            final Context context,
            final String deviceSSID,
            final boolean needAp,
            final MSmartStepDataCallback<Bundle> cb) {

        // Checked before the running test, so an empty SSID throws even when a job is already
        // running.
        if (TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("deviceSSID is Empty");
        }

        // Only one job runs at a time; the check and the setting of running are not done under a
        // lock.
        if (!running) {
            mode = 1;
            // The application context is kept because the singleton outlives any single caller.
            this.context = context.getApplicationContext();
            this.callback = cb;
            this.deviceSsid = deviceSSID;
            this.running = true;
            // With needAp the chain starts at the access point scan (1); without it, at the LAN
            // search (3).
            this.handler.sendEmptyMessage(needAp ? 1 : 3);

            SlkLogger.logDebug(TAG, "getDeviceCurrentVer ap:" + needAp);

        } else {
            // A busy manager reports error 4352 to the new caller's callback and leaves the
            // current job's callback untouched.
            cb.onError(new MSmartErrorMessage(4352));
        }

    }

    /**
     * Start device OTA update.
     * @param context The context instance.
     * @param deviceSSID Device WIFI SSID.
     * @param filePath Update file path.
     * @param needAp Is connect to device AP.
     * @param reboot Is reboot device after update.
     * @param cb Device update callback.
     */
    public void startOtaUpdate(
            final Context context,
            final String deviceSSID,
            final String filePath,
            final boolean needAp,
            final boolean reboot,
            final MSmartStepDataCallback<Bundle> cb) {

        // Both the file and the SSID must be non-empty; otherwise the call throws before any state
        // changes.
        if (TextUtils.isEmpty(filePath) ||
                TextUtils.isEmpty(deviceSSID)) {
            throw new IllegalArgumentException("filePath or deviceSSID is Empty");
        }

        if (!running) {
            mode = 2;
            this.context = context.getApplicationContext();
            this.callback = cb;
            this.deviceSsid = deviceSSID;
            this.reboot = reboot;
            // Stored for the TFTP thread, which reads it when the device asks for the file.
            this.filePath = filePath;
            this.running = true;
            // Starts the same step chain as the version query; mode 2 makes connectDevice continue
            // with the update.
            this.handler.sendEmptyMessage(needAp ? 1 : 3);

            SlkLogger.logDebug(TAG, "startOTAUpdate 1104 ap:" + needAp
                    + "filePath:" + filePath + "  reboot: " + reboot);

        } else {
            cb.onError(new MSmartErrorMessage(4352));
        }

    }

    /**
     * Looks among Wi-Fi scan results for an access point named like the device.
     */
    private void scanAP() {

        SlkLogger.logDebug(TAG, "scanAP");

        final WifiScanTask.ScanResultMatcher matcher =
                new WifiScanTask.ScanResultMatcher() {
                    @Override
                    public boolean matches(final ScanResult scanResult) {
                        // deviceSsid is set by the entry points before this runs, so it is not
                        // empty here.
                        return deviceSsid.equalsIgnoreCase(scanResult.SSID);
                    }
                };

        final MSmartDataCallback<ScanResult> resultCallback =
                        new MSmartDataCallback<ScanResult>() {
            @Override
            public void onComplete(final ScanResult scanResult) {
                SlkLogger.logDebug(getTag(), "onComplete :" + scanResult);
                final Message message = handler.obtainMessage();
                    // Message 2 carries the matching ScanResult to connectAp.
                    message.what = 2;
                    message.obj = scanResult;
                    handler.sendMessage(message);
            }

            @Override
            public void onError(final MSmartErrorMessage cause) {
                SlkLogger.logDebug(getTag(), "onError :" + cause.getErrorMessage());
                // Not finding the access point does not end the job; it falls through to the LAN
                // search, for a device that is already on the router's network.
                handler.sendEmptyMessage(3);
            }
        };

        // The scan task gets the application context and an argument of 10 and runs on the cached
        // pool.
        ThreadPools.getCachedExecutor().execute(new WifiScanTask(
                context, 10, matcher, resultCallback));
    }

    /**
     * Starts the file server, then tells the device to update and maps the device's answer to a
     * result for the caller.
     */
    private void startUpdate() {

        SlkLogger.logDebug(TAG, "startUpdate");

        if (connection == null) {
            // Reports null through notifyError, so running is cleared.
            notifyError(null);
        } else {
            // Started before the request is sent so the port is already waiting when the device
            // begins pulling the file.
            createTftpThread();
            // The global scanner is stopped during the transfer; notifyError and notifySuccess
            // start it again.
            DeviceScanner.getInstance().stop();

            final IntTlvItem packet = new IntTlvItem();
            // Command 0x88 with 0x8088, given a 180-second response timeout because the reply only
            // comes after the file has been sent and applied.
            final DataPacket request = new DataPacket(
                    connection.getToken(),
                    (short) 0x88,
                    (short) 0x8088,
                    LanFrame.nextSequence(),
                    packet.toBytes(),
                    1000 * 180);

            request.setEncrypted(true);

            // The connection is disabled for the update; notifyError enables it again.
            connection.setEnabled(false);
            requestManager.sendWithResponse(connection,
                    request, new InstanceResponseParser<UpdateResponse>(UpdateResponse.class),
                    new LanResponseCallback<UpdateResponse>() {


                        @Override
                        public void onSuccess(final LanResponse<UpdateResponse> result) {

                            SlkLogger.logDebug(getTag(),
                                    "startUpdate getResult:" + result.getResult().getStatus()
                                            + "    reboot: " + reboot);

                            // Only UPDATE_SUCCESS counts as done; with reboot set, a reboot
                            // follows that may retry on a lost socket.
                            if (UpdateResponse.UPDATE_SUCCESS == result.getResult().getStatus()) {
                                //OTA success
                                if (reboot) {
                                    rebootDeviceWithRetry(true);
                                } else {
                                    notifySuccess(null);
                                }

                            } else {
                                // Each device status maps to one error code from 8704 to 8712, for
                                // example UPDATE_LOW_POWER to 8707; any other status yields a null
                                // cause.
                                final MSmartErrorMessage cause;
                                if (UpdateResponse.UPDATE_FILE_BROKEN == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8704);
                                } else if (UpdateResponse.UPDATE_FILE_INCORRECT == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8705);
                                } else if (UpdateResponse.UPDATE_MODULE_BUSY == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8706);
                                } else if (UpdateResponse.UPDATE_LOW_POWER == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8707);
                                } else if (UpdateResponse.UPDATE_FILE_TOO_BIG == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8708);
                                } else if (UpdateResponse.UPDATE_CONNECT_FAILED == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8709);
                                } else if (UpdateResponse.UPDATE_BURN_FAILED == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8710);
                                } else if (UpdateResponse.UPDATE_DEVICE_CONFIGURED == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8711);
                                } else if (UpdateResponse.UPDATE_MD5_FAILED == result.getResult().getStatus()) {
                                    cause = new MSmartErrorMessage(8712);
                                } else {
                                    cause = null;
                                }
                                notifyError(cause);
                            }
                        }

                        @Override
                        public void onError(final int errCode,
                                final String errMessage, final Bundle data) {
                            SlkLogger.logDebug(getTag(),
                                    "startUpdate onResponseFailure errCode:" + errCode +
                                        " errMessage:" + errMessage);
                            // Transport failures pass the raw error code, message and data through
                            // unchanged.
                            notifyError(new MSmartErrorMessage(errCode, errMessage, data));
                        }
                    });
        }
    }

    /**
     * Joins the device's access point and continues with the LAN search on success; on failure the
     * job ends.
     */
    private void connectAp(final ScanResult result) {

        SlkLogger.logDebug(TAG, "connectAp");

        final Bundle parameters = new Bundle();
        // The Bundle carries the access point password to ConnectApTask.
        parameters.putString("password", "12345678");

        final ConnectApTask task = new ConnectApTask(
                context,
                30 * 1000, result, parameters);
        // Retries are off and the task gives up after 30 seconds, so a failed join reaches onError
        // once.
        task.setRetryEnabled(false);
        task.setCallback(new MSmartCallback() {
            @Override
            public void onComplete() {
                SlkLogger.logInfo(getTag(), "Connect ap success");

                // Once joined, the LAN search runs next to get the device's address.
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onError(final MSmartErrorMessage cause) {
                SlkLogger.logInfo(getTag(), "Connect ap failed");
                notifyError(cause);
            }
        });

        ThreadPools.getCachedExecutor().execute(task);

    }

    /**
     * Reuses an existing connection for the device where one exists, otherwise opens one, and then
     * continues with the step that mode selects.
     */
    private void connectDevice() {
        SlkLogger.logDebug(TAG, "connectDevice");

        // Looked up first by serial number, then by device id, and only then created new.
        DeviceConnection conn =
                DeviceManager.getInstance().getConnection(deviceInfo.getDeviceSn());

        if (conn == null) {
            conn = DeviceManager.getInstance().getConnectionById(deviceInfo.getDeviceId());
        }

        // A new connection starts unconnected and takes the connect branch below.
        if (conn == null) {
            conn = new DeviceConnection(deviceInfo.getDeviceSn(), deviceInfo.getDeviceId());
        }

        final DeviceConnection.ConnectionListener listener =
                new DeviceConnection.ConnectionListener() {
            @Override
            public void onError(final DeviceConnection conn, final int reason) {
                SlkLogger.logInfo(getTag(), "Connect device onConnectFailed!");
                // The listener removes itself on the first error or success, so a later reconnect
                // cannot re-enter this job.
                conn.removeConnectionListener(this);
                final MSmartErrorMessage cause = new MSmartErrorMessage(
                        MSmartErrorCode.OTA_UNKNOWN_MESSAGE, "Connect device failed",
                        null);

                notifyError(cause);
            }

            @Override
            public void onConnected(final DeviceConnection conn) {
                SlkLogger.logInfo(getTag(), "Connect device success!");

                // Stored before the next step, since getDeviceVer, startUpdate and
                // rebootDeviceWithRetry all read this field.
                DeviceOtaManager.this.connection = conn;
                connection.removeConnectionListener(this);

                if (mode == 1) {
                    handler.sendEmptyMessage(5);
                } else if (mode == 2) {
                    handler.sendEmptyMessage(6);
                } else if (mode == 3) {
                    handler.sendEmptyMessage(7);
                }


            }

            @Override
            public void onDisconnected(final DeviceConnection conn) {
                SlkLogger.logInfo(getTag(), "Connect device onDisconnected!");
                // Clears the shared field, so a later step that finds it null ends the job with an
                // error.
                connection = null;
            }
        };

        // An already connected channel skips the listener and goes straight to the step for the
        // mode.
        if (conn.isConnected()) {
            connection = conn;
            if (mode == 1) {
                handler.sendEmptyMessage(5);
            } else if (mode == 2) {
                handler.sendEmptyMessage(6);
            } else if (mode == 3) {
                handler.sendEmptyMessage(7);
            }
        } else {
            conn.addConnectionListener(listener);
            // Uses the address from the latest LAN search, so foundDevice must be set.
            conn.connect(foundDevice.getDeviceIP(), foundDevice.getDevicePort());
        }
    }

    /**
     * Sends the reboot command and reports the outcome; returns false only when no connection is
     * present, after already reporting the error.
     */
    private boolean rebootDeviceWithRetry(final boolean retry) {

        SlkLogger.logDebug(TAG, "rebootDevice retry:" + retry);

        // Reports a null cause, which also clears running.
        if (connection == null) {
            notifyError(null);
            return false;
        } else {

            final ZeroFlagProvider packet = new ZeroFlagProvider();
            // Command 0x82 with 0x8082, waiting up to 10 seconds for a reply.
            final DataPacket request = new DataPacket(
                    connection.getToken(),
                    (short) 0x82,
                    (short) 0x8082,
                    LanFrame.nextSequence(),
                    packet.getFlag(),
                    1000 * 10);

            request.setEncrypted(true);

            requestManager.sendWithResponse(connection, request,
                    new InstanceResponseParser<StatusResponse>(StatusResponse.class),
                    new LanResponseCallback<StatusResponse>() {
                        @Override
                        public void onSuccess(
                                final LanResponse<StatusResponse> result) {
                            // A reply that does not report success becomes error 8713.
                            if (result.getResult().isSuccess()) {
                                notifySuccess(null);
                            } else {
                                notifyError(new MSmartErrorMessage(8713));
                            }
                        }

                        @Override
                        public void onError(final int errCode,
                                final String errMessage, final Bundle data) {
                            SlkLogger.logError(getTag(),
                                    "rebootDevice onResponseFailure retry:" + retry +
                                        "errCode:" + errCode + " errMessage:" + errMessage);
                            // A timeout (-102) always restarts the reboot chain, while a lost
                            // socket (-104) restarts it only when retry is true; the restarted
                            // chain calls this with retry false, so a second lost socket becomes
                            // an error.
                            if ((retry &&
                                    errCode == -104) ||
                                        errCode == -102) {
                                rebootDevice();
                            } else {
                                notifyError(
                                        new MSmartErrorMessage(errCode, errMessage, data));
                            }
                        }
                    });
            // True only means the request was sent, not that the device rebooted.
            return true;
        }
    }

    /*
     * call when there is new status code from tftp progress
     */
    private void handleTftpStatus(final int status, final int data) {
        // Only status 1 reaches the caller, as progress; the others are logged and leave the job
        // running until the update response arrives.
        switch (status) {
            case 1:
                if (callback != null) {
                    // The first argument is always 100 and the second is the value from the TFTP
                    // task; the callback is read without a lock from the TFTP thread.
                    callback.onStepChanged(100, data, null);
                }
                break;
            case 3:
                SlkLogger.logDebug("STATUS_FILE_NOT_FIND");
                break;
            case 2:
                SlkLogger.logDebug("STATUS_BAD_MODE");
                break;
            case 4:
                SlkLogger.logDebug("STATUS_SEND_OUTTIME");

                break;
            default:
                break;
        }
    }

    /**
     * Ends the current job: clears running so new requests are accepted, hands the cause, which
     * may be null, to the callback, re-enables the connection and restarts the scanner.
     */
    private void notifyError(final MSmartErrorMessage cause) {
        running = false;
        if (callback != null) {
            callback.onError(cause);
        }

        if (connection != null) {
            connection.setEnabled(true);
        }

        // Restarted on every error path, including those where the scanner was not stopped.
        DeviceScanner.getInstance().start();
    }

    private void notifySuccess(final Bundle data) {
        running = false;
        if (callback != null) {
            callback.onComplete(data);
        }

        // Unlike notifyError, this leaves the connection's enabled flag as it is.
        DeviceScanner.getInstance().start();
    }

    /**
     * Maps each message number to one step; unknown numbers are ignored.
     */
    private class OtaMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    scanAP();
                    break;
                case 2:
                    connectAp((ScanResult) msg.obj);
                    break;
                case 3:
                    findDevice();
                    break;
                case 4:
                    connectDevice();
                    break;
                case 5:
                    getDeviceVer();
                    break;
                case 6:
                    startUpdate();
                    break;
                case 7:
                    rebootDeviceWithRetry(false);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    }

}
