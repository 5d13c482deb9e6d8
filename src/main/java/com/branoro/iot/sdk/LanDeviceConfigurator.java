/*
 * Adds a device on the local network in one forward pass of five steps: find it by SSID under the
 * router, open a socket to it, write a device ID when needed, read its type and subtype, then bind
 * it through the event center. Each step travels as a what = 1 Message to stepHandler on the main
 * looper, where ConfigHandlerCallback makes it currentStep, reports the change and starts that
 * step's asynchronous work. The work finishes in one of the nested callback classes, which first
 * check that state is still running and then queue the next step with index + 1, retry the current
 * one, or end the run. deviceInfo, routerDevice, socket and currentStep are shared across these
 * classes and threads. startConfig must come first; every run ends in onConfigComplete,
 * reportError or cancel, which all set state to idle and drop the socket.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

/**
 * 局域网设备配置步骤，当前状态机是单轮向前配置
 */
public class LanDeviceConfigurator extends BaseConfigStep {

    /**
     * Sends request/response exchanges over the device socket on the shared thread pool; used by
     * the write-ID and basic-info steps.
     */
    public final TransportHelper requestDispatcher;

    /**
     * 配置参数
     */
    public DeviceRecord apConfigParams;

    /**
     * 设备信息对象,包含设备ID
     */
    public DeviceInfo deviceInfo;

    /**
     * 路由器下搜索到的对应设备对象,包含设备IP和端口等
     */
    public DeviceScanResult routerDevice;

    /**
     * 局域网连接socket对象
     */
    public DeviceConnection socket;

    /**
     * 当前配置步骤
     */
    public volatile ConfigStep currentStep;

    /**
     * 配置总流程步骤数量
     */
    public volatile int totalSteps;

    /**
     * 局域网配置消息处理器
     */
    public Handler stepHandler;

    /**
     * Sets routerState to 3, which is passed unchanged into both the completion and failure
     * reports, and wires the step handler and request dispatcher.
     */
    public LanDeviceConfigurator() {
        super();
        this.routerState = 3;
        ConfigHandlerCallback handlerCallback = new ConfigHandlerCallback(this);
        // Binding to the main looper makes handleMessage and every step method it calls run on the
        // main thread, while network work is handed to the thread pool.
        this.stepHandler = new Handler(Looper.getMainLooper(), handlerCallback);
        this.requestDispatcher = new TransportHelper(ThreadPools.getExecutor());
    }

    /**
     * 开始局域网设备配置，从路由器下查找设备开始
     */
    @Override
    public boolean startConfig(ContextHolder configParams, MSmartStepDataCallback<Bundle> callback) {
        // A second start while waiting or running returns false and leaves the current run
        // untouched.
        if (ConfigState.STATE_WAITING == state || ConfigState.STATE_RUNNING == state) {
            SdkLog.error("Device ap config is running,can not start again!");
            return false;
        }

        SdkLog.debug("Start ap configuration: " + configParams.toString());

        // The cast throws ClassCastException if the holder passed in is not a DeviceRecord.
        apConfigParams = (DeviceRecord) configParams;
        // Stored before the first step is queued, so updateStepState can already report step 1.
        stepCallback = callback;

        // Seeds deviceInfo from the parameters: version becomes the SSID that RouterDeviceFilter
        // matches against, name the device ID and type the SN; the scan and device replies later
        // overwrite them.
        deviceInfo = new DeviceInfo();
        deviceInfo.setSsid(apConfigParams.getVersion());
        deviceInfo.setDeviceId(apConfigParams.getName());
        deviceInfo.setDeviceSn(apConfigParams.getType());

        // The five steps are find, connect, write ID, basic info and activate, indexed 1 to 5;
        // state must be running when the message is handled, because handleMessage drops every
        // message otherwise.
        totalSteps = 5;
        state = ConfigState.STATE_RUNNING;
        // The find step starts with retry count 0, so dispatchStep gives it no retry: 0 - 1 = -1
        // is below zero.
        currentStep = new ConfigStep(1, 0, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER);

        // 发送查找设备消息
        stepHandler.sendMessage(currentStep.toMessage());

        // 监控配置开始
        monitor.startMonitoring();

        // True only means the first step was queued; progress and the result arrive through the
        // step callback.
        return true;
    }

    /**
     * 停止配置处理
     */
    @Override
    public void cancel() {
        // Ends the run from outside; unlike reportError it sends no report and calls no callback.
        SdkLog.debug("Stop add lan device");
        // Going idle first makes every pending callback and queued step return early, since each
        // checks for the running state.
        state = ConfigState.STATE_IDLE;

        // 监控配置结束
        monitor.stopMonitoring();

        // 移除消息队列消息
        stepHandler.removeMessages(1);

        // Disconnects and forgets the socket, so a later run opens a new connection in its connect
        // step.
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }

        // Runnables already posted to handler check stepCallback when they run, so clearing it
        // here silences results posted before the cancel.
        stepCallback = null;
        currentStep = null;
    }

    /**
     * 配置是否进行中，此实现不支持
     */
    @Override
    public boolean isRunning() {
        // Always throws IllegalStateException, so callers cannot use it to query progress.
        throw new IllegalStateException("Not support method!");
    }

    /**
     * 步骤重试一次，重试次数用完时返回false
     */
    public final boolean dispatchStep(ConfigStep step) {
        // Decrements before testing, so a step created with count n is re-sent at most n times:
        // with 2 it re-sends at 1 and at 0, then -1 returns false.
        step.retryCount -= 1;
        if (step.retryCount < 0) {
            return false;
        }

        // Re-sends the same ConfigStep object, so handleMessage makes it currentStep again with
        // its reduced count and reruns the step.
        stepHandler.sendMessage(step.toMessage());
        return true;
    }

    /**
     * 添加新设备成功
     */
    public final void onConfigComplete() {
        SdkLog.debug("Add lan device configure complete");
        // Going idle before anything else makes late callbacks of this run, and any queued step,
        // return early.
        state = ConfigState.STATE_IDLE;

        // 上传配置监控信息
        String deviceType = (deviceInfo != null) ? deviceInfo.getType() : "";
        // stopMonitoring ends the run's monitoring and its result goes into the completion report
        // queued for upload.
        DefaultConfigParams params = ReportFactory.getInstance().buildConfigReport(
                routerState, deviceType, monitor.stopMonitoring());
        LogUploader.getInstance().enqueue(params);

        if (socket != null) {
            socket.disconnect();
            socket = null;
        }

        // The bundle is built only when a callback is registered; it marks the device as added and
        // activated, and online when either the LAN or WAN flag is set.
        if (stepCallback != null) {
            final Bundle bundle = new Bundle();
            if (deviceInfo != null) {
                bundle.putString("deviceName", deviceInfo.getDeviceName());
                bundle.putString("deviceID", deviceInfo.getDeviceId());
                bundle.putString("deviceType", deviceInfo.getType());
                bundle.putString("deviceSubType", deviceInfo.getSubtype());
                bundle.putString("deviceSSID", deviceInfo.getSsid());
                bundle.putBoolean("isAdded", true);
                bundle.putBoolean("isActivated", true);
                bundle.putBoolean("isOnline", deviceInfo.isLanOnline() || deviceInfo.isWanOnline());
                bundle.putString("deviceSN", deviceInfo.getDeviceSn());
            }

            // 最后调用回调函数
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, because cancel may have cleared the
                    // callback after posting.
                    if (stepCallback != null) {
                        stepCallback.onComplete(bundle);
                    }
                }
            });
        }
    }

    /**
     * 设备配置失败
     */
    public final void reportError(final MSmartErrorMessage message) {
        SdkLog.debug("Add lan device configure failed: " + message);
        // Going idle first stops queued steps and pending callbacks of this run.
        state = ConfigState.STATE_IDLE;

        // 上传配置监控信息
        monitor.onStepEnd(currentStep.configStep);
        // currentStep and apConfigParams are read without null checks, so this must be called
        // while a run is active, between startConfig and cancel.
        String deviceType = (deviceInfo != null) ? deviceInfo.getType() : "";
        // The failure report carries the parameters' mac as familyID, the SSID, the failing step
        // index, total steps and step name, plus the monitor report as extras when there is one.
        EventReport params = ReportFactory.getInstance().buildDeviceReport(
                routerState, deviceType, message);
        params.putParam("familyID", apConfigParams.getMac());
        params.putParam("deviceSSID", apConfigParams.getVersion());
        params.putParam("cfgStep", "" + currentStep.stepIndex);
        params.putParam("totalStep", "" + totalSteps);
        params.putParam("stepName", "" + currentStep.configStep.name());
        if (monitor.getReport() != null)
            params.setExtras(monitor.getReport().toString());
        LogUploader.getInstance().enqueue(params);

        // 更新失败步骤
        Bundle stepBundle = new Bundle();
        // The error's extras tell the caller which step failed, as index, total and the step
        // enum's ordinal; manualOperation is always false here.
        stepBundle.putInt("currentStep", currentStep.stepIndex);
        stepBundle.putInt("totalStep", totalSteps);
        stepBundle.putInt("stepName", currentStep.configStep.ordinal());
        stepBundle.putBoolean("manualOperation", false);
        stepBundle.putString("deviceSSID", apConfigParams.getVersion());
        message.setExtras(stepBundle);

        // The socket is closed before the error is posted, so the caller never sees a failed run
        // with an open connection.
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }

        final MSmartErrorMessage errorMessage = message;
        // 最后调用回调函数
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stepCallback != null) {
                    stepCallback.onError(errorMessage);
                }
            }
        });
    }

    /**
     * 更新配置步骤
     */
    public final void updateStepState(final ConfigStep step) {
        SdkLog.debug("Add lan device configure step update: " + step.toString());
        // Called for every step message, retries included, so a retried step is marked as begun
        // again in the monitor.
        monitor.onStepBegin(step.configStep);
        if (stepCallback != null) {
            // 更新配置步骤
            final Bundle stepBundle = new Bundle();
            // Reads currentStep rather than the argument; handleMessage sets currentStep to that
            // step just before calling, so both match there.
            stepBundle.putInt("currentStep", currentStep.stepIndex);
            stepBundle.putInt("totalStep", totalSteps);
            stepBundle.putInt("stepName", currentStep.configStep.ordinal());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stepCallback != null) {
                        // totalSteps is read when the runnable runs, not when it is posted.
                        stepCallback.onStepChanged(totalSteps, step.stepIndex, stepBundle);
                    }
                }
            });
        }
    }

    /**
     * 配置步骤对象
     */
    public class ConfigStep {
        /**
         * 步骤编号，从1开始递增
         */
        public final int stepIndex;

        /**
         * 步骤重试次数
         */
        public int retryCount;

        /**
         * 步骤详细枚举类型信息
         */
        public final MSmartDeviceConfigStep configStep;

        /**
         * 构造函数
         *
         * @param stepIndexParam   步骤索引编号，从1开始
         * @param retryCountParam  步骤重试次数
         * @param configStepParam 步骤详细枚举类型，参考:{@link MSmartDeviceConfigStep}
         */
        public ConfigStep(int stepIndexParam, int retryCountParam, MSmartDeviceConfigStep configStepParam) {
            stepIndex = stepIndexParam;
            retryCount = retryCountParam;
            configStep = configStepParam;
        }

        /**
         * Packs the step into a what = 1 message, the only code handleMessage acts on and the one
         * cancel removes; handleMessage reads only obj, arg1 and arg2 just copy index and retry
         * count.
         */
        public Message toMessage() {
            Message message = new Message();
            message.what = 1;
            message.arg1 = stepIndex;
            message.arg2 = retryCount;
            message.obj = this;
            return message;
        }

        /**
         * Equality ignores retryCount, so a retried step equals its earlier attempt.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) { return true; }

            if (object == null || ConfigStep.class != object.getClass()) { return false; }

            ConfigStep step = (ConfigStep) object;
            return this.stepIndex == step.stepIndex && this.configStep == step.configStep;
        }

        @Override
        public String toString() {
            // The format string is lower-cased before formatting, so the labels print in lower
            // case while the inserted step name keeps its own case.
            return String.format("{Step: %d, retry: %d,  stepName: %s}".toLowerCase(),
                    stepIndex, retryCount, configStep.name());
        }
    }

    /**
     * Accepts a scan result whose SSID equals deviceInfo's SSID ignoring case; deviceInfo is read
     * on every call, so it sees the SSID set by startConfig.
     */
    public static class RouterDeviceFilter implements DeviceSearcher.LanDeviceFilter {

        private final ConfigHandlerCallback callback;

        public RouterDeviceFilter(ConfigHandlerCallback callbackParam) {
            callback = callbackParam;
        }

        @Override
        public boolean accept(DeviceScanResult result) {
            return result.getDeviceSSID().equalsIgnoreCase(callback.configurator.deviceInfo.getSsid());
        }
    }

    /**
     * Receives the router search result: success copies the found device's identity into
     * deviceInfo and queues the connect step, failure retries or ends the run.
     */
    public static class RouterDiscoveryCallback implements MSmartDataCallback<DeviceScanResult> {

        private final ConfigHandlerCallback callback;

        public RouterDiscoveryCallback(ConfigHandlerCallback callbackParam) {
            callback = callbackParam;
        }

        @Override
        public void onComplete(DeviceScanResult result) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // 发现新设备后，更新设备信息里面内容
            callback.configurator.routerDevice = result;
            // Replaces the values seeded from the parameters with the scanned ones; the type is
            // stored as a hex string and the subtype as a decimal string.
            callback.configurator.deviceInfo.setDeviceSn(result.getDeviceSN());
            callback.configurator.deviceInfo.setDeviceId(result.getDeviceID());
            callback.configurator.deviceInfo.setSsid(result.getDeviceSSID());
            callback.configurator.deviceInfo.setProtocolVersion(result.getProtocolVersion());
            callback.configurator.deviceInfo.setType(ByteUtils.toHexString(result.getDeviceType()));
            callback.configurator.deviceInfo.setSubtype(Short.toString(result.getDeviceSubType()));

            SdkLog.debug("Find device in router success");

            // 发送局域网配置步骤消息
            ConfigStep step = callback.configurator.new ConfigStep(
                    callback.configurator.currentStep.stepIndex + 1,
                    0, MSmartDeviceConfigStep.CONNECT_DEVICE);

            // The connect step gets retry count 0, so a failed connection is not retried through
            // dispatchStep.
            callback.configurator.stepHandler.sendMessage(step.toMessage());
        }

        @Override
        public void onError(MSmartErrorMessage error) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // currentStep is still the find step with count 0, so dispatchStep returns false and
            // the timeout error is reported.
            ConfigStep step = callback.configurator.currentStep;
            boolean dispatched = callback.configurator.dispatchStep(step);
            if (dispatched) {
                SdkLog.warn("Find device in router failed,retry it!");
                return;
            }

            MSmartErrorMessage errorMsg = callback.configurator.buildErrorWithCode(
                    MSmartErrorCode.CODE_FIND_DEVICE_IN_ROUTER_TIMEOUT, "Find device in router timeout!", null);
            callback.configurator.reportError(errorMsg);
        }
    }

    /**
     * 设备连接监听，连接成功后进入写设备ID步骤
     */
    public static class SocketConnectListener implements DeviceConnection.ConnectionListener {

        /**
         * Shared configurator access for the connect step's outcome; the write-ID step follows on
         * success.
         */
        private final ConfigHandlerCallback callback;

        public SocketConnectListener(ConfigHandlerCallback callbackParam) {
            callback = callbackParam;
        }

        /**
         * Removes itself before anything else, so this listener does not fire again for the same
         * connection.
         */
        @Override
        public void onError(DeviceConnection route, int code) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // 移除socket连接回调
            route.removeConnectionListener(this);

            // 失败检查重试次数
            ConfigStep step = callback.configurator.currentStep;
            // currentStep is the connect step created with count 0, so this normally falls through
            // to an error.
            boolean dispatched = callback.configurator.dispatchStep(step);
            if (dispatched) {
                SdkLog.warn("Connect device failed,retry it!");
                return;
            }

            // 判断具体错误原因
            if (code == -2) {
                // Code -2 maps to the connect-failed error with sub-code 13569; any other code
                // gets the plain connect-failed error.
                SdkLog.error("Connect device exception!");
                MSmartErrorMessage errorMsg = callback.configurator.buildError(
                        MSmartErrorCode.CODE_CONNECT_DEVICE_FAILED,
                        13569,
                        "Device connect exception!", null);
                callback.configurator.reportError(errorMsg);
            } else {
                SdkLog.error("Connect device failed!");
                MSmartErrorMessage errorMsg = callback.configurator.buildErrorWithCode(
                        MSmartErrorCode.CODE_CONNECT_DEVICE_FAILED, "Device connect failed!", null);
                callback.configurator.reportError(errorMsg);
            }
        }

        @Override
        public void onConnected(DeviceConnection route) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            SdkLog.debug("Connect device success!");
            // Stores the connection as the shared socket that later steps and sendStep use.
            callback.configurator.socket = route;
            // Detached here, so later reconnects of this socket report only to a
            // SocketRetryListener added by sendStep.
            callback.configurator.socket.removeConnectionListener(this);

            // 发送写设备ID消息
            ConfigStep step = callback.configurator.new ConfigStep(
                    callback.configurator.currentStep.stepIndex + 1,
                    2, MSmartDeviceConfigStep.WRITE_DEVICE_ID);
            // The write-ID step allows two reconnect retries, spent by writeDeviceId or
            // WriteDeviceIdCallback when the socket is lost.
            callback.configurator.stepHandler.sendMessage(step.toMessage());
        }

        /**
         * Drops after connecting are not handled here; later steps notice them through isConnected
         * or a -104 reply error.
         */
        @Override
        public void onDisconnected(DeviceConnection route) {
        }
    }

    /**
     * Receives the reply to the write-ID request: stores the returned ID, sets it as the socket
     * token and queues the basic-info step; failures map to error codes.
     */
    public static class WriteDeviceIdCallback extends LanResponseCallback<TextPacket> {

        private final ConfigHandlerCallback callback;

        public WriteDeviceIdCallback(ConfigHandlerCallback callbackParam) {
            callback = callbackParam;
        }

        @Override
        public void onSuccess(LanResponse<TextPacket> response) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // 写设备ID成功，12位的设备ID需要转换格式
            String deviceId = response.getData().getText();
            SdkLog.debug("Write device id success: " + deviceId);
            // Only a 12-character reply goes through ByteUtils.toDeviceId; any other length is
            // stored as received.
            if (deviceId.length() == 12) {
                deviceId = ByteUtils.toDeviceId(deviceId);
            }
            callback.configurator.deviceInfo.setDeviceId(deviceId);
            // Later requests take their token from socket.getToken, so the basic-info request goes
            // out with the new ID.
            callback.configurator.socket.setToken(deviceId);

            // 发送获取设备信息消息
            ConfigStep step = callback.configurator.new ConfigStep(
                    callback.configurator.currentStep.stepIndex + 1,
                    2, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO);
            callback.configurator.stepHandler.sendMessage(step.toMessage());
        }

        @Override
        public void onError(int code, String errorMsg, Bundle extra) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // On -104 with retries left, one retry is spent and sendStep reconnects and reruns the
            // write step; with none left it falls through to the -104 error below.
            if (code == -104 && callback.configurator.currentStep.retryCount > 0) {
                callback.configurator.currentStep.retryCount -= 1;
                // 失败后重连设备，连接后重新写设备ID
                callback.sendStep(callback.configurator.currentStep);
                SdkLog.error("Write device id failed as socket disconnect,retry connect it!");
                return;
            }

            // 判断具体错误原因
            if (code == -102) {
                // Each known code gets its own sub-code: -102 gives 13826, -103 gives 13827, -100
                // gives 13825 and -104 gives 13828; any other code gets the plain write-ID error.
                SdkLog.error("Write device id timeout");
                MSmartErrorMessage errorMsg1 = callback.configurator.buildError(
                        MSmartErrorCode.CODE_WRITE_ID_FAILED,
                        13826, errorMsg, null);
                callback.configurator.reportError(errorMsg1);
            } else if (code == -103) {
                SdkLog.error("Write device id failed as can not resolve response");
                MSmartErrorMessage errorMsg2 = callback.configurator.buildError(
                        MSmartErrorCode.CODE_WRITE_ID_FAILED,
                        13827,
                        errorMsg, null);
                callback.configurator.reportError(errorMsg2);
            } else if (code == -100) {
                SdkLog.error("Write device id failed as interrupted");
                MSmartErrorMessage errorMsg3 = callback.configurator.buildError(
                        MSmartErrorCode.CODE_WRITE_ID_FAILED,
                        13825,
                        errorMsg, null);
                callback.configurator.reportError(errorMsg3);
            } else if (code == -104) {
                SdkLog.error("Write device id failed as socket disconnected!");
                MSmartErrorMessage errorMsg3 = callback.configurator.buildError(
                        MSmartErrorCode.CODE_WRITE_ID_FAILED,
                        13828,
                        errorMsg, null);
                callback.configurator.reportError(errorMsg3);
            } else {
                SdkLog.error("Write device id failed!");
                MSmartErrorMessage errorMsg4 = callback.configurator.buildErrorWithCode(
                        MSmartErrorCode.CODE_WRITE_ID_FAILED, errorMsg, null);
                callback.configurator.reportError(errorMsg4);
            }
        }
    }

    /**
     * Receives the reply to the basic-info request: the reply's flag field becomes the device type
     * and its length field the subtype, then the activation step is queued.
     */
    public static class DeviceInfoCallback extends LanResponseCallback<MessageHeader> {

        private final ConfigHandlerCallback callback;

        public DeviceInfoCallback(ConfigHandlerCallback callbackParam) {
            callback = callbackParam;
        }

        @Override
        public void onSuccess(LanResponse<MessageHeader> response) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // 设备类型与SSID中解析出的类型不一致时，以SSID中的类型为准
            String type = ByteUtils.toHexString(response.getData().getFlag());
            // The "0x" prefix is stripped before the case-insensitive compare, e.g. an SSID type
            // "0xAC" becomes "AC", and a reply type "ac" is then kept because the two match.
            String oldType = DeviceIdUtils.parseTypeFromSsid(callback.configurator.deviceInfo.getSsid());
            if (!TextUtils.isEmpty(oldType)) {
                oldType = oldType.replace("0x", "");
                if (!TextUtils.isEmpty(oldType) && !oldType.equalsIgnoreCase(type)) {
                    type = oldType;
                }
            }
            callback.configurator.deviceInfo.setType(type);

            // The subtype is the reply's length field written as a decimal string, e.g. 5 gives
            // "5".
            short level = response.getData().getLength();
            callback.configurator.deviceInfo.setSubtype(Short.toString(level));

            SdkLog.debug(String.format("Get device a0 info success, device type: %s subType: %s",
                    callback.configurator.deviceInfo.getType(),
                    callback.configurator.deviceInfo.getSubtype()));

            ConfigStep step = callback.configurator.new ConfigStep(
                    callback.configurator.currentStep.stepIndex + 1,
                    2, MSmartDeviceConfigStep.ACTIVE_DEVICE);
            callback.configurator.stepHandler.sendMessage(step.toMessage());
        }

        @Override
        public void onError(int code, String errorMsg, Bundle extra) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // Same reconnect rule as the write-ID step: -104 with retries left spends one and
            // reruns this step through sendStep.
            if (code == -104 && callback.configurator.currentStep.retryCount > 0) {
                callback.configurator.currentStep.retryCount -= 1;
                // 失败后重连设备，连接后重试当前步骤
                callback.sendStep(callback.configurator.currentStep);
                SdkLog.warn("Get device a0 info failed as socket disconnected,retry it!");
                return;
            }

            // 判断具体错误原因
            if (code == -102) {
                // A timeout is not fatal: activation proceeds with the type and subtype already in
                // deviceInfo from the scan.
                SdkLog.error("Get device a0 info timeout!");

                // 超时则直接进入激活步骤
                SdkLog.debug("Set device sub type 0 as timeout!");
                ConfigStep step = callback.configurator.new ConfigStep(
                        callback.configurator.currentStep.stepIndex + 1,
                        2, MSmartDeviceConfigStep.ACTIVE_DEVICE);
                callback.configurator.stepHandler.sendMessage(step.toMessage());
            } else if (code == -103) {
                // Sub-codes per failure: -103 gives 14083, -100 gives 14081 and -104 gives 14084;
                // any other code gets the plain basic-info error.
                SdkLog.error("Get device a0 info failed as can not resolve response!");
                MSmartErrorMessage errorMsg2 = callback.configurator.buildError(
                        MSmartErrorCode.CODE_GET_A0_FAILED,
                        14083,
                        errorMsg, null);
                callback.configurator.reportError(errorMsg2);
            } else if (code == -100) {
                SdkLog.error("Get device a0 info failed as interrupted!");
                MSmartErrorMessage errorMsg3 = callback.configurator.buildError(
                        MSmartErrorCode.CODE_GET_A0_FAILED,
                        14081,
                        errorMsg, null);
                callback.configurator.reportError(errorMsg3);
            } else if (code == -104) {
                SdkLog.error("Get device a0 info failed as socket disconnected!");
                MSmartErrorMessage errorMsg3 = callback.configurator.buildError(
                        MSmartErrorCode.CODE_GET_A0_FAILED,
                        14084,
                        errorMsg, null);
                callback.configurator.reportError(errorMsg3);
            } else {
                SdkLog.error("Get device a0 info failed!");
                MSmartErrorMessage errorMsg4 = callback.configurator.buildErrorWithCode(
                        MSmartErrorCode.CODE_GET_A0_FAILED, errorMsg, null);
                callback.configurator.reportError(errorMsg4);
            }
        }
    }

    /**
     * 配置步骤消息处理
     */
    public static class ConfigHandlerCallback implements Handler.Callback {

        /**
         * Every step class and listener reaches the configurator's shared state through this
         * field.
         */
        private final LanDeviceConfigurator configurator;

        public ConfigHandlerCallback(LanDeviceConfigurator configuratorParam) {
            configurator = configuratorParam;
        }

        @Override
        public boolean handleMessage(Message message) {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != configurator.state) {
                // Returning true marks the message as handled even when it is ignored after the
                // run has ended.
                return true;
            }

            if (1 == message.what) {
                // 每次设置步骤，都要通知外部步骤
                configurator.currentStep = (ConfigStep) message.obj;
                configurator.updateStepState(configurator.currentStep);

                // 开启具体配置逻辑
                switch (configurator.currentStep.configStep) {
                    // Each case starts asynchronous work and returns; the next step arrives as a
                    // new message posted by the matching callback.
                    case FIND_DEVICE_IN_ROUTER:
                        findDeviceInRouter();
                        break;

                    case CONNECT_DEVICE:
                        connectDevice();
                        break;

                    case WRITE_DEVICE_ID:
                        writeDeviceId();
                        break;

                    case GET_DEVICE_BASIC_INFO:
                        getDeviceBasicInfo();
                        break;

                    case ACTIVE_DEVICE:
                        activateDevice();
                        break;

                    default:
                        break;
                }

            }

            return true;
        }

        /**
         * 在路由器下按SSID查找设备
         */
        public final void findDeviceInRouter() {
            // The filter reads deviceInfo's SSID while the scan runs.
            DeviceSearcher.LanDeviceFilter filter = new RouterDeviceFilter(this);

            DeviceSearcher searcher = new DeviceSearcher(filter, 5000);
            searcher.setCallback(new RouterDiscoveryCallback(this));

            // The search runs on the thread pool, off the main thread; its outcome arrives on
            // RouterDiscoveryCallback.
            ThreadPools.getExecutor().execute(searcher);
        }

        /**
         * 连接设备
         */
        public final void connectDevice() {
            // Opens a new connection keyed by deviceInfo's SN and ID, to the IP and port from the
            // scan; routerDevice is set by the find step before this step is queued.
            DeviceConnection route = new DeviceConnection(
                    configurator.deviceInfo.getDeviceSn(), configurator.deviceInfo.getDeviceId());

            route.addConnectionListener(new SocketConnectListener(this));
            route.connect(configurator.routerDevice.getDeviceIP(),
                    configurator.routerDevice.getDevicePort());
        }

        /**
         * 向设备写入设备ID，设备已有有效ID时跳过
         */
        public final void writeDeviceId() {
            // 设备ID为默认ID或者为0时需要写设备ID
            boolean needWriteId = true;
            // The ID is written only when the current one equals DeviceIdUtils.buildDeviceId(null,
            // null) or is "0"; any other ID skips to the basic-info step.
            if (DeviceIdUtils.buildDeviceId(null, null).equals(configurator.deviceInfo.getDeviceId())
                    || configurator.deviceInfo.getDeviceId().equals("0")) {
                needWriteId = true;
            } else {
                needWriteId = false;
            }

            if (!needWriteId) {
                // 不需要写设备ID，直接进入下一步骤
                SdkLog.debug("No need to write device: " + configurator.deviceInfo.getDeviceId());

                // The skip still advances the index by one, so basic info keeps its place as step
                // 4 of 5.
                ConfigStep step = configurator.new ConfigStep(
                        configurator.currentStep.stepIndex + 1,
                        2, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO);
                configurator.stepHandler.sendMessage(step.toMessage());
                return;
            }

            // A lost connection is caught before sending, so it costs one retry and a reconnect
            // instead of a failed request.
            if (configurator.socket == null || !configurator.socket.isConnected()) {
                // 写设备ID时设备连接已经断开，校验剩余次数，如果大于0则重连，否则直接失败返回
                if (configurator.currentStep.retryCount > 0) {
                    configurator.currentStep.retryCount -= 1;
                    // 失败后重连设备，连接后重新写设备ID
                    sendStep(configurator.currentStep);
                    SdkLog.error("Write device id failed as socket disconnect,retry connect it!");
                    return;
                }

                SdkLog.error("Write device id failed as socket disconnected!");
                MSmartErrorMessage errorMsg = configurator.buildError(
                        MSmartErrorCode.CODE_WRITE_ID_FAILED,
                        13828,
                        "Device disconnected", null);
                configurator.reportError(errorMsg);
                return;
            }

            boolean encrypt = true;
            // The packet carries the SN and a new ID built from the SN and the device type.
            DeviceIdPacket deviceIdPacket = new DeviceIdPacket(configurator.deviceInfo.getDeviceSn(),
                    DeviceIdUtils.buildDeviceId(configurator.deviceInfo.getDeviceSn(),
                            configurator.deviceInfo.getType()));

            // Sent encrypted with the socket's current token; the reply is parsed into a
            // TextPacket whose text WriteDeviceIdCallback stores as the ID.
            DataPacket request3 = new DataPacket(configurator.socket.getToken(),
                    (short) 67, (short) -32701, LanFrame.nextSessionId(), deviceIdPacket.toBytes());
            request3.setEncrypted(encrypt);

            configurator.requestDispatcher.sendWithResponse(
                    configurator.socket, request3, new InstanceResponseParser<>(TextPacket.class),
                    new WriteDeviceIdCallback(this));
        }

        /**
         * 获取设备基本信息（设备类型和子类型）
         */
        public final void getDeviceBasicInfo() {
            // Same rule as the write-ID step: with retries left one is spent and sendStep
            // reconnects; with none left the run fails with sub-code 14084.
            if (configurator.socket == null || !configurator.socket.isConnected()) {
                if (configurator.currentStep.retryCount > 0) {
                    configurator.currentStep.retryCount -= 1;
                    // 失败后重连设备，连接后重试当前步骤
                    sendStep(configurator.currentStep);
                    SdkLog.warn("Get device a0 info failed as socket disconnected,retry it!");
                    return;
                }

                SdkLog.error("Get device a0 info failed as socket disconnected!");
                MSmartErrorMessage errorMsg = configurator.buildError(
                        MSmartErrorCode.CODE_GET_A0_FAILED,
                        14084,
                        "Device disconnected", null);
                configurator.reportError(errorMsg);
                return;
            }

            // Builds a 0xA0 frame for the scanned device type with a random byte and a 19-byte
            // zeroed body; the reply is parsed as a MessageHeader for DeviceInfoCallback.
            PacketBuilder packet = new PacketBuilder(configurator.routerDevice.getDeviceType(),
                    Frame.randomByte(), (byte) 0xA0, new byte[19]);

            DataPacket request = new DataPacket(configurator.socket.getToken(),
                    (short) 0x20, (short) -32736, LanFrame.nextSessionId(), packet.toBytes());
            request.setEncrypted(true);

            configurator.requestDispatcher.sendWithResponse(
                    configurator.socket, request, new InstanceResponseParser<>(MessageHeader.class),
                    new DeviceInfoCallback(this));
        }

        /**
         * 激活设备
         */
        public final void activateDevice() {
            // Binding runs on the thread pool; BindDeviceTask then completes or fails the whole
            // run.
            ThreadPools.getExecutor().execute(new BindDeviceTask(ConfigHandlerCallback.this));
        }

        /**
         * Reruns a step: posts it straight away when the socket is still connected, otherwise
         * reconnects the existing socket to the scanned IP and port, so socket and routerDevice
         * must already be set.
         */
        public final void sendStep(ConfigStep step) {
            if (configurator.socket != null && configurator.socket.isConnected()) {
                // 设备连接已建立，直接发送步骤消息
                configurator.stepHandler.sendMessage(step.toMessage());
            } else {
                // 如果设备连接未建立，则重连
                SocketRetryListener listener = new SocketRetryListener(ConfigHandlerCallback.this, step);
                configurator.socket.addConnectionListener(listener);
                configurator.socket.connect(
                        configurator.routerDevice.getDeviceIP(), configurator.routerDevice.getDevicePort());
            }
        }
    }

    /**
     * Final step: asks the event center to bind the device, with an event carrying deviceInfo and
     * the family ID, then completes or fails the run from the answer.
     */
    public static class BindDeviceTask implements Runnable {

        private final ConfigHandlerCallback callback;

        public BindDeviceTask(ConfigHandlerCallback callbackParam) {
            callback = callbackParam;
        }

        @Override
        public void run() {
            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            final MSmartEvent event = new MSmartEvent(16386, "Bind Device");

            Bundle bundle = new Bundle();
            // A non-empty token from the parameters becomes the device name before deviceInfo is
            // put into the event.
            if (!TextUtils.isEmpty(callback.configurator.apConfigParams.getToken())) {
                callback.configurator.deviceInfo.setDeviceName(callback.configurator.apConfigParams.getToken());
            }
            bundle.putSerializable("device", callback.configurator.deviceInfo);
            if (!TextUtils.isEmpty(callback.configurator.apConfigParams.getMac()))
                bundle.putString("familyID", callback.configurator.apConfigParams.getMac());
            event.setExtraData(bundle);
            // State is checked again after intercept returns, because the run may have been
            // cancelled meanwhile.
            MSmartErrorMessage errorMessage = SdkEventCenter.getInstance().intercept(event);

            // 如果SDK配置状态不再运行中，直接返回
            if (ConfigState.STATE_RUNNING != callback.configurator.state) { return; }

            // 根据返回参数，判断错误信息
            if (errorMessage != null && errorMessage.getErrorCode() != 0) {
                // A non-null answer with a non-zero code fails the run; a null answer or code 0
                // counts as success.
                callback.configurator.reportError(errorMessage);
            } else {
                if (errorMessage != null
                        && errorMessage.getExtras() != null
                        && errorMessage.getExtras().containsKey("device")) {
                    // On success, an ID in the answer's "device" extra replaces deviceInfo's ID
                    // before completion, so the result bundle reports that ID.
                    DeviceInfo device = (DeviceInfo) errorMessage.getExtras().getSerializable("device");
                    if (device != null) {
                        callback.configurator.deviceInfo.setDeviceId(device.getDeviceId());
                    }
                }
                callback.configurator.onConfigComplete();
            }
        }
    }

    /**
     * Used by sendStep for a reconnect; the held step is re-posted whether the reconnect succeeds
     * or fails, and handleMessage drops it if the run has ended, since neither callback checks
     * state.
     */
    public static class SocketRetryListener implements DeviceConnection.ConnectionListener {

        private final ConfigHandlerCallback callback;
        private final ConfigStep step;

        public SocketRetryListener(ConfigHandlerCallback callbackParam, ConfigStep stepParam) {
            callback = callbackParam;
            step = stepParam;
        }

        @Override
        public void onError(DeviceConnection route, int code) {
            // 移除socket连接回调
            route.removeConnectionListener(this);

            // 此处失败，继续消息队列重试
            callback.configurator.stepHandler.sendMessage(step.toMessage());
        }

        @Override
        public void onConnected(DeviceConnection route) {
            // Stores the reconnected route as the shared socket before the step is re-posted, so
            // the rerun step sends over it.
            callback.configurator.socket = route;
            callback.configurator.socket.removeConnectionListener(this);

            // 此处成功，继续消息队列重试
            callback.configurator.stepHandler.sendMessage(step.toMessage());
        }

        @Override
        public void onDisconnected(DeviceConnection route) {
        }
    }
}
