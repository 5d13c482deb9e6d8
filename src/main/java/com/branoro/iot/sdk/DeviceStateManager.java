/*
 * Sends bytes to a device and reports the outcome through an MSmartDataCallback. It uses the LAN
 * connection when one is live and forceWan is off; otherwise it sends through the cloud
 * transparent API, AES-encrypting the request and decrypting the reply with the session key and
 * data IV from SdkConfig. The single shared instance must have init called first, because
 * lanClient and protocolControl are only set there. Each public operation runs its work in an
 * AsyncTask on ThreadPools.getExecutor(); doInBackground returns null on success or an
 * MSmartErrorMessage, and onPostExecute passes the result to the callback. executeControl builds a
 * command through ProtocolControlManager, sends it, and stores the device's reply as cached state
 * in DeviceManager, which queryDevice and controlDevice then read back.
 */
package com.branoro.iot.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.iot.sdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceState;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Map;

public class DeviceStateManager {

    /**
     * Lazily created by getInstance and kept for the life of the process; init does not replace
     * it.
     */
    public static DeviceStateManager instance;

    /**
     * Null until init runs; sendLanPacket dereferences it when a live LAN connection exists.
     */
    public TransportHelper lanClient;
    /**
     * Null until init runs; executeControl calls it on every path, so calling executeControl
     * before init throws.
     */
    public ProtocolControlManager protocolControl;

    /**
     * Volatile because background tasks read it. When true, sendRawData and executeControl both
     * take the WAN path even if a LAN connection is up.
     */
    public volatile boolean forceWan;

    /**
     * Double-checked locking, so only the first callers contend for the class lock.
     */
    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new TransportHelper and re-initialises the ProtocolControlManager
     * singleton with the given context.
     */
    public synchronized void init(Context context, boolean enableForceWan) {
        lanClient = new TransportHelper(ThreadPools.getCachedExecutor());
        protocolControl = ProtocolControlManager.getInstance();
        protocolControl.init(context);

        forceWan = enableForceWan;
    }

    /**
     * Sends data to the device without building a protocol command, and hands the reply payload to
     * the callback. The cached device state is not updated here, unlike executeControl.
     */
    public void sendRawData(final DeviceInfo deviceInfo, final byte[] data,
                            final MSmartDataCallback<byte[]> callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // Written in doInBackground and read in onPostExecute; stays null whenever an error is
            // returned.
            public byte[] result;

            @Override
            public MSmartErrorMessage doInBackground(Void... aVoid) {
                // The connection is looked up by device id, the same key sendLanPacket uses.
                DeviceConnection connection = DeviceManager.getInstance().getConnectionById(deviceInfo.getDeviceId());
                // A missing or disconnected connection falls back to WAN, so a device reachable
                // only through the cloud still gets the data.
                if (forceWan || connection == null || !connection.isConnected()) {
                    SlkLogger.logDebug("Send data by wan: " + ByteUtils.formatBytes(data));

                    HttpTaskHelper<DeviceTransparentResult> httpTaskHelper = sendWanPacket(deviceInfo.getDeviceId(),
                            data, null);
                    // sendWanPacket returns null only when LanFrame.create could not build a frame
                    // from the data.
                    if (httpTaskHelper == null) {
                        MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                                8454, "Device protocol illegal!",
                                null);
                        SlkLogger.logError("Device protocol illegal: " + ByteUtils.formatBytes(data));
                        return errorMessage;
                    }

                    if (httpTaskHelper.getResult().isOk()) {
                        // The WAN reply is AES-decrypted with the session key and data IV, and
                        // the result is a hex string that is turned back into bytes.
                        byte[] response = ByteUtils.hexToBytes(CryptoUtils.decryptAes(
                                httpTaskHelper.getResult().getData().reply,
                                SdkConfig.getInstance().getSessionKey(),
                                SdkConfig.getInstance().getDataIv()));

                        SlkLogger.logDebug("Send data by wan success: " + ByteUtils.formatBytes(response));

                        // The decrypted WAN reply is a full frame; only its payload is returned,
                        // so the callback sees the same kind of bytes as on the LAN path.
                        LanFrame rawData = LanFrame.fromBytes(response);
                        if (rawData == null) {
                            MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                                    8454, "Device protocol illegal!",
                                    null);
                            SlkLogger.logError("Send data by wan failed,device response protocol illegal: "
                                    + ByteUtils.formatBytes(data));
                            return errorMessage;
                        }

                        this.result = rawData.getPayload();
                        return null;
                    } else {
                        // Cloud failures are converted by ErrorMessageMapper rather than
                        // createErrorMessage, which handles only LAN result codes.
                        MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
                        SlkLogger.logError("Request send device data by wan failed: " + errorMessage.toString());
                        return errorMessage;
                    }
                } else {
                    // sendLanPacket checks the connection again and returns null if it is no
                    // longer connected, which the null check below handles.
                    AsyncOperation<RawDataMessage> operation = sendLanPacket(deviceInfo.getDeviceId(), data, null);
                    if (operation == null) {
                        MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                                8454, "Device protocol illegal!",
                                null);
                        SlkLogger.logError("Device protocol illegal: " + ByteUtils.formatBytes(data));
                        return errorMessage;
                    }

                    if (operation.getResult().isSuccess()) {
                        byte[] response = operation.getResult().getResultData().getData();
                        SlkLogger.logDebug("Send data by lan success: " + ByteUtils.formatBytes(response));

                        // On LAN the response data is returned as is, with no LanFrame unwrapping.
                        if (response == null) {
                            MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                                    8454, "Device protocol illegal!",
                                    null);
                            SlkLogger.logError("Send data by lan failed,device response protocol illegal: "
                                    + ByteUtils.formatBytes(data));
                            return errorMessage;
                        }

                        this.result = response;
                        return null;
                    } else {
                        // The LAN result code goes through createErrorMessage, so for example -102
                        // becomes sub-code 8450.
                        MSmartErrorMessage errorMessage = toErrorMessage(operation.getResult());
                        SlkLogger.logError("Send device data by lan failed: " + errorMessage.toString());
                        return errorMessage;
                    }
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                // A null error means doInBackground succeeded and result holds the payload.
                if (errorMessage == null) {
                    SlkLogger.logDebug("Send data success,call back.....");
                    callback.onComplete(result);
                } else {
                    SlkLogger.logDebug("Send data failed,call back.....");
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(ThreadPools.getExecutor());
    }

    /**
     * Passes false to executeControl, so the command comes from getControlProtocol, built from the
     * cached state plus map. The map is a raw Map, passed through unchecked.
     */
    public void queryDevice(final DeviceInfo deviceInfo, final Map map,
                            final MSmartDataCallback<MSmartDeviceState> callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public MSmartDeviceState state;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                MSmartErrorMessage result = executeControl(deviceInfo, false, map);
                if (result == null) {
                    // On success the state is read back from DeviceManager by serial number, after
                    // executeControl has just refreshed it from the reply.
                    state = DeviceManager.getInstance().getDeviceState(deviceInfo.getDeviceSn());
                }
                return result;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(state);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(ThreadPools.getExecutor());
    }


    /**
     * With syncState false nothing is sent: the cached state is returned directly, and onComplete
     * is still called even if that state is null.
     */
    public void controlDevice(final DeviceInfo deviceInfo, final boolean syncState, final Map<String, Object> data,
                              final MSmartDataCallback<MSmartDeviceState> callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            public MSmartDeviceState state;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                if (syncState) {
                    // Ask the device for its running status first, then return the refreshed cached state
                    MSmartErrorMessage result = executeControl(deviceInfo, true, data);
                    if (result == null) {
                        state = DeviceManager.getInstance().getDeviceState(deviceInfo.getDeviceSn());
                    }
                    return result;
                } else {
                    state = DeviceManager.getInstance().getDeviceState(deviceInfo.getDeviceSn());
                    return null;
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(state);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(ThreadPools.getExecutor());
    }

    /**
     * Runs on the calling thread and returns null on success; callers run it inside
     * doInBackground. Each failure returns an error instead of throwing, so callers only need to
     * check for null.
     */
    public final MSmartErrorMessage executeControl(final DeviceInfo deviceInfo, final boolean sync,
                                                   final Map<String, Object> data) {

        Map protocolResult;
        // The control protocol merges data into the current state map, so a device with no cached
        // state cannot be controlled and fails early.
        if (!sync) {
            MSmartDeviceState state = DeviceManager.getInstance().getDeviceState(deviceInfo.getDeviceSn());
            if (state == null) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_PROTOCOL_RESOLVE_FAILED,
                        8453, "Device running status is null", null);
                SlkLogger.logError("Get device control protocol failed: " + errorMessage.toString());
                return errorMessage;
            }

            protocolResult = protocolControl.getControlProtocol("0008", deviceInfo.getType(),
                    deviceInfo.getSubtype(), deviceInfo.getDeviceSn(), state.getStateMap(), data);
        } else {
            protocolResult = protocolControl.getQueryProtocol("0008", deviceInfo.getType(),
                    deviceInfo.getSubtype(), deviceInfo.getDeviceSn(), data);
        }

        byte[] command = null;
        // The command is decoded only when the protocol result reports code 0. Any other code, or
        // hex that decodes to nothing, leads to the error below, which uses the result's "message"
        // text.
        if (((int) protocolResult.get("code")) == 0) {
            command = ByteUtils.decodeHex((String) protocolResult.get("data"));
        }
        if (command == null || command.length == 0) {
            MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_PROTOCOL_RESOLVE_FAILED,
                    8453, protocolResult.get("message").toString(),
                    null);
            SlkLogger.logError("Get device control protocol failed: " + errorMessage.toString());
            return errorMessage;
        }

        // Unlike sendRawData, the connection here is found by serial number, while sendLanPacket
        // looks it up again by device id.
        DeviceConnection connection = DeviceManager.getInstance().getConnection(deviceInfo.getDeviceSn());
        if (forceWan || connection == null || !connection.isConnected()) {
            SlkLogger.logDebug("Send data by wan: " + ByteUtils.formatBytes(command));

            HttpTaskHelper<DeviceTransparentResult> httpTaskHelper = sendWanPacket(deviceInfo.getDeviceId(),
                    command, null);
            if (httpTaskHelper == null) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                        8454, "Device protocol illegal!",
                        null);
                SlkLogger.logError("Device protocol illegal: " + ByteUtils.formatBytes(command));
                return errorMessage;
            }

            if (httpTaskHelper.getResult().isOk()) {
                byte[] response = ByteUtils.hexToBytes(CryptoUtils.decryptAes(
                        httpTaskHelper.getResult().getData().reply,
                        SdkConfig.getInstance().getSessionKey(),
                        SdkConfig.getInstance().getDataIv()));

                SlkLogger.logDebug("Send data by wan success: " + ByteUtils.formatBytes(response));

                LanFrame rawData = LanFrame.fromBytes(response);
                if (rawData == null) {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                            MSmartErrorCode.CODE_SEND_DATA_FAILED,
                            8454, "Device protocol illegal!",
                            null);
                    SlkLogger.logError("Device protocol illegal: " + ByteUtils.formatBytes(command));
                    return errorMessage;
                }

                // A reply counts as success only if DeviceManager accepts the payload and a cached
                // state exists afterwards; otherwise queryDevice and controlDevice would return no
                // state.
                if (!DeviceManager.getInstance().updateDeviceState(deviceInfo.getDeviceSn(),
                        rawData.getPayload())
                        || DeviceManager.getInstance().getDeviceState(deviceInfo.getDeviceSn()) == null) {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                            8453, "Protocol resole failed!",
                            null);
                    SlkLogger.logError("Parse device response protocol failed: " + errorMessage.toString());
                    return errorMessage;
                }
            } else {
                MSmartErrorMessage errorMessage = ErrorMessageMapper.toErrorMessage(httpTaskHelper.getResult());
                SlkLogger.logError("Request send device data failed: " + errorMessage.toString());
                return errorMessage;
            }
        } else {
            SlkLogger.logDebug("Send data by lan: " + ByteUtils.formatBytes(command));

            AsyncOperation<RawDataMessage> operation = sendLanPacket(deviceInfo.getDeviceId(), command, null);
            if (operation == null) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                        8454, "Device protocol illegal!",
                        null);
                SlkLogger.logError("Device protocol illegal: " + ByteUtils.formatBytes(command));
                return errorMessage;
            }

            if (operation.getResult().isSuccess()) {
                byte[] response = operation.getResult().getResultData().getData();
                SlkLogger.logDebug("Send data by lan success: " + ByteUtils.formatBytes(response));

                if (response == null) {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED,
                            8454, "Device protocol illegal!",
                            null);
                    SlkLogger.logError("Device protocol illegal: " + ByteUtils.formatBytes(command));
                    return errorMessage;
                }

                // The whole LAN response is stored, matching the LAN path of sendRawData, which
                // also does no frame unwrapping.
                if (!DeviceManager.getInstance().updateDeviceState(deviceInfo.getDeviceSn(), response)
                        || DeviceManager.getInstance().getDeviceState(deviceInfo.getDeviceSn()) == null) {
                    // The error detail reuses the message from the protocol-generation step, not
                    // one from parsing the reply.
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_PROTOCOL_RESOLVE_FAILED,
                            8453, protocolResult.get("message").toString(),
                            null);
                    SlkLogger.logError("Parse device response protocol failed: " + errorMessage.toString());
                    return errorMessage;
                }
            } else {
                MSmartErrorMessage errorMessage = toErrorMessage(operation.getResult());
                SlkLogger.logDebug("Send data by lan failed: " + errorMessage.toString());
                return errorMessage;
            }
        }
        // Reaching here means the reply has been stored as the device's cached state.
        return null;
    }

    /**
     * Returns null when the device id has no live connection; otherwise it sends a DataPacket
     * carrying the connection token, fixed header values, the next frame sequence and the data.
     * The response is parsed into a RawDataMessage, and callback may be null, as both callers
     * pass.
     */
    public final AsyncOperation<RawDataMessage> sendLanPacket(String deviceId, byte[] data,
                                                              LanResponseCallback<RawDataMessage> callback) {

        SlkLogger.logDebug("Send device " + deviceId + " data by lan: " + ByteUtils.formatBytes(data));

        final DeviceConnection connection = DeviceManager.getInstance().getConnectionById(deviceId);
        if (connection != null && connection.isConnected()) {
            DataPacket message = new DataPacket(connection.getToken(),
                    (short) 32,
                    (short) -32736,
                    LanFrame.nextSequence(),
                    data);
            return lanClient.sendWithResponse(connection, message, new InstanceResponseParser<RawDataMessage>
                    (RawDataMessage.class), callback);
        }

        return null;
    }

    public final HttpTaskHelper<DeviceTransparentResult> sendWanPacket(String deviceId, byte[] data,
                                                                       TaskListener<DeviceTransparentResult> listener) {

        SlkLogger.logDebug("Send device " + deviceId + " data by wan: " + ByteUtils.formatBytes(data));

        // The data is framed with the device id and the next sequence. The frame body is
        // hex-encoded, then AES-encrypted, then posted through ApplianceApi.sendTransparent;
        // execute receives the listener, which callers here pass as null.
        LanFrame request2 = LanFrame.create(data, (short) 32,
                LanFrame.nextSequence(), deviceId, false, false);
        if (request2 != null) {
            String cmd = CryptoUtils.encryptAes(ByteUtils.toHexString(request2.getBody()),
                    SdkConfig.getInstance().getSessionKey(),
                    SdkConfig.getInstance().getDataIv());

            ApplianceApi applianceApi = new ApplianceApi();
            return applianceApi.sendTransparent(cmd, deviceId).execute(listener);
        }

        return null;
    }

    /**
     * Converts a failed LAN result into an error message using its code and message text.
     */
    public final MSmartErrorMessage toErrorMessage(final LanResponse response) {
        return createErrorMessage(response.getCode(), response.getMessage());
    }

    /**
     * Maps four known LAN codes to sub-codes, keeping detail as the text; for example -104 gives
     * 8452. Any other code, such as -1, uses the constructor without a sub-code.
     */
    public final MSmartErrorMessage createErrorMessage(int errorCode, String detail) {
        if (-102 == errorCode) {
            return new MSmartErrorMessage(
                    MSmartErrorCode.CODE_SEND_DATA_FAILED, 8450, detail, null);
        } else if (-103 == errorCode) {
            return new MSmartErrorMessage(
                    MSmartErrorCode.CODE_SEND_DATA_FAILED, 8451, detail, null);
        } else if (-100 == errorCode) {
            return new MSmartErrorMessage(
                    MSmartErrorCode.CODE_SEND_DATA_FAILED, 8449, detail, null);
        } else if (-104 == errorCode) {
            return new MSmartErrorMessage(
                    MSmartErrorCode.CODE_SEND_DATA_FAILED, 8452, detail, null);
        } else {
            return new MSmartErrorMessage(MSmartErrorCode.CODE_SEND_DATA_FAILED, detail, null);
        }
    }

}
