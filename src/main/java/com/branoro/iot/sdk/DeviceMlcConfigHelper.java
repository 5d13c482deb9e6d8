/*
 * Runs MLC Wi-Fi provisioning as a chain of steps that pass control through the main-looper
 * handler handler5. startConfig derives a random-code array from the router BSSID and password and
 * posts step 1, SEND_MSC_BROADCAST. On a successful start, sendMulticast posts
 * FIND_DEVICE_IN_ROUTER three seconds later. searchDeviceInRouter then scans LAN and WAN, builds
 * the device record and posts ACTIVE_DEVICE, and bindDevice hands that record to the SDK event
 * center before onConfigSuccess reports completion. Every async callback first checks that state
 * is still STATE_RUNNING, so cancel or an earlier notifyError makes late results do nothing.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.DeviceSearcher.LanDeviceFilter;
import com.branoro.iot.sdk.WanDeviceFinder.DeviceFilter;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

/**
 * 设备MLC配网的实现类
 */
public class DeviceMlcConfigHelper extends BaseConfigStep implements BaseListener {
    /**
     * Every step message is processed on the main looper, which keeps step changes in order;
     * cancel removes pending steps by the what value 1.
     */
    public Handler handler5;
    /**
     * Kept so cancel can stop a search that is still running; cancel resets it to null.
     */
    public DeviceFinder searchTask;
    /**
     * Created once with the helper and shared by sendMulticast, cancel and the search callbacks,
     * which stop it once a device is found or the search fails.
     */
    public MulticastSender multicastSender = new MulticastSender();
    /**
     * Set only when searchDeviceInRouter finds a device; bindDevice dereferences it, so
     * ACTIVE_DEVICE must never run before a device has been found.
     */
    public DeviceInfo device;
    /**
     * Set in startConfig from the caller's options, which must be a DeviceMLConfigParams;
     * connectRouter also rewrites its BSSID and random-code array.
     */
    public DeviceMLConfigParams config;
    /**
     * Holds the step being run; each next step takes stepIndex + 1 from it. notifyError reads it,
     * and cancel sets it to null.
     */
    public ConfigStep currentStep;
    /**
     * Decides whether a LAN scan result is the device being set up, based on the result's UDP
     * generation. Generations 0, 1 and 2 are handled, and any other value is rejected.
     */
    public LanDeviceFilter deviceMatcher = new LanDeviceFilter() {
        @Override
        public boolean accept(DeviceScanResult scanResult) {
            switch (scanResult.getUdpVersion()) {
                // A first-generation device matches only by SSID, ignoring case, and only when
                // both the configured and the scanned SSID are non-empty.
                case 0:
                    SlkLogger.logDebug("Find first generation device in LAN");
                    if (!TextUtils.isEmpty(getConfig(DeviceMlcConfigHelper.this).getDeviceSSID()) && !TextUtils.isEmpty(scanResult.getDeviceSSID())) {
                        SlkLogger.logInfo("User device SSID: " + getConfig(DeviceMlcConfigHelper.this).getDeviceSSID() + " scan device type: " + scanResult.getDeviceSSID());
                        return getConfig(DeviceMlcConfigHelper.this).getDeviceSSID().equalsIgnoreCase(scanResult.getDeviceSSID());
                    }

                    return false;
                case 1:
                    SlkLogger.logInfo("Find second generation device in LAN");
                    String configRandomStr = getConfig(DeviceMlcConfigHelper.this).getRandomCodeStr();
                    String scanRandomStr = scanResult.getRandomCode();
                    // Without a configured SSID, a second-generation device can be identified only
                    // by the first four characters of the random code. Both codes must be
                    // non-empty and at least four characters long.
                    if (TextUtils.isEmpty(getConfig(DeviceMlcConfigHelper.this).getDeviceSSID())) {
                        if (TextUtils.isEmpty(configRandomStr) || TextUtils.isEmpty(scanRandomStr)) {
                            return false;
                        }

                        SlkLogger.logInfo("User random str: " + configRandomStr + " scan random str: " + scanRandomStr);
                        return getConfig(DeviceMlcConfigHelper.this).getRandomCodeStr().substring(0, 4).equalsIgnoreCase(scanResult.getRandomCode().substring(0, 4));
                    }

                    // An SSID ending in "xxxx", in any case, acts as a wildcard and falls through
                    // to type and random-code checks. Any other SSID must match the scanned SSID
                    // exactly, ignoring case.
                    if (!getConfig(DeviceMlcConfigHelper.this).getDeviceSSID().toLowerCase().endsWith("xxxx")) {
                        SlkLogger.logInfo("User device SSID: " + getConfig(DeviceMlcConfigHelper.this).getDeviceSSID() + " scan device type: " + scanResult.getDeviceSSID());
                        return getConfig(DeviceMlcConfigHelper.this).getDeviceSSID().equalsIgnoreCase(scanResult.getDeviceSSID());
                    }

                    if (TextUtils.isEmpty(configRandomStr) || TextUtils.isEmpty(scanRandomStr)) {
                        return false;
                    }

                    // The type parsed from the configured wildcard SSID is compared with the type
                    // parsed from the scanned SSID.
                    String deviceType = DeviceIdUtils.parseTypeFromSsid(getConfig(DeviceMlcConfigHelper.this).getDeviceSSID());
                    String scanDeviceType = DeviceIdUtils.parseTypeFromSsid(scanResult.getDeviceSSID());
                    SlkLogger.logInfo("User device type: " + deviceType + " scan device type: " + scanDeviceType);
                    // When no type can be parsed, only the four-character random-code prefix
                    // decides the match.
                    if (TextUtils.isEmpty(deviceType)) {
                        return getConfig(DeviceMlcConfigHelper.this).getRandomCodeStr().substring(0, 4).equalsIgnoreCase(scanResult.getRandomCode().substring(0, 4));
                    }

                    SlkLogger.logInfo("User random str: " + configRandomStr + " scan random str: " + scanRandomStr);
                    // Both checks must pass. For example, config random "AB12CDEF" with scan
                    // "ab12ZZZZ" passes the prefix check, so the result depends on the types
                    // matching.
                    boolean typeCheck = deviceType.equalsIgnoreCase(scanDeviceType);
                    boolean randomCheck = !TextUtils.isEmpty(configRandomStr) && configRandomStr.substring(0, 4).equalsIgnoreCase(scanRandomStr.substring(0, 4));
                    return typeCheck && randomCheck;
                // Third-generation devices follow the same branches as the second generation but
                // compare the whole random code. Config "AB12CDEF" with scan "ab12ZZZZ" fails
                // here, although it would pass for generation 1.
                case 2:
                    SlkLogger.logDebug("Find third generation device in LAN");
                    configRandomStr = getConfig(DeviceMlcConfigHelper.this).getRandomCodeStr();
                    scanRandomStr = scanResult.getRandomCode();
                    if (TextUtils.isEmpty(getConfig(DeviceMlcConfigHelper.this).getDeviceSSID())) {
                        if (TextUtils.isEmpty(configRandomStr) || TextUtils.isEmpty(scanRandomStr)) {
                            return false;
                        }

                        SlkLogger.logInfo("User random str: " + configRandomStr + " scan random str: " + scanRandomStr);
                        return getConfig(DeviceMlcConfigHelper.this).getRandomCodeStr().equalsIgnoreCase(scanResult.getRandomCode());
                    }

                    if (!getConfig(DeviceMlcConfigHelper.this).getDeviceSSID().toLowerCase().endsWith("xxxx")) {
                        SlkLogger.logInfo("User device SSID: " + getConfig(DeviceMlcConfigHelper.this).getDeviceSSID() + " scan device type: " + scanResult.getDeviceSSID());
                        return getConfig(DeviceMlcConfigHelper.this).getDeviceSSID().equalsIgnoreCase(scanResult.getDeviceSSID());
                    }

                    if (TextUtils.isEmpty(configRandomStr) || TextUtils.isEmpty(scanRandomStr)) {
                        return false;
                    }

                    deviceType = DeviceIdUtils.parseTypeFromSsid(getConfig(DeviceMlcConfigHelper.this).getDeviceSSID());
                    scanDeviceType = DeviceIdUtils.parseTypeFromSsid(scanResult.getDeviceSSID());
                    SlkLogger.logInfo("User device type: " + deviceType + " scan device type: " + scanDeviceType);
                    if (TextUtils.isEmpty(deviceType)) {
                        return getConfig(DeviceMlcConfigHelper.this).getRandomCodeStr().equalsIgnoreCase(scanResult.getRandomCode());
                    }

                    SlkLogger.logInfo("User random str: " + configRandomStr + " scan random str: " + scanRandomStr);
                    typeCheck = deviceType.equalsIgnoreCase(scanDeviceType);
                    randomCheck = getConfig(DeviceMlcConfigHelper.this).getRandomCodeStr().equalsIgnoreCase(scanResult.getRandomCode());
                    return typeCheck && randomCheck;
                // Unknown UDP generations never match.
                default:
                    return false;
            }
        }
    };
    /**
     * Accepts every WAN device result, so WAN matching depends only on the SSID and random code
     * that the DeviceFinder is given.
     */
    public DeviceFilter deviceFilter = new DeviceFilter() {
        @Override
        public boolean accept(DeviceInfo deviceInfo) {
            return true;
        }
    };

    /**
     * routerState is passed as the event id for both success and error reports. The handler
     * callback first records the step through applyStep, then starts the action for that step.
     */
    public DeviceMlcConfigHelper() {
        routerState = 2;
        Handler.Callback callback = new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                ConfigStep newStep = (ConfigStep)msg.obj;
                DeviceMlcConfigHelper.this.applyStep(newStep);
                // Messages built by ConfigStep.createMessage always carry what = 1, so every step
                // message reaches this dispatch. A CONNECT_ROUTER step goes to connectRouter, and
                // any step without a case here is only recorded.
                if (1 == msg.what) {
                    switch(newStep.step) {
                        case CONNECT_ROUTER:
                            DeviceMlcConfigHelper.this.connectRouter();
                            break;
                        case SEND_MSC_BROADCAST:
                            DeviceMlcConfigHelper.this.sendMulticast();
                            break;
                        case FIND_DEVICE_IN_ROUTER:
                            DeviceMlcConfigHelper.this.searchDeviceInRouter();
                            break;
                        case ACTIVE_DEVICE:
                            DeviceMlcConfigHelper.this.bindDevice();
                    }
                }
                return true;
            }
        };
        this.handler5 = new Handler(Looper.getMainLooper(),callback);
    }

    @Override
    public boolean isRunning() {
        // Always throws; callers cannot query running state through this helper.
        throw new IllegalStateException("Not support method");
    }
    @Override
    public void cancel() {
        // Moving to idle first makes every in-flight callback fail its STATE_RUNNING check and do
        // nothing.
        this.state = ConfigState.STATE_IDLE;
        if (null != this.multicastSender) {
            this.multicastSender.stopSending();
        }
        if (null != this.searchTask) {
            this.searchTask.stopSearch();
            searchTask = null;
        }
        state = ConfigState.STATE_IDLE;
        // This also drops the delayed FIND_DEVICE_IN_ROUTER message that sendMulticast may have
        // queued.
        handler5.removeMessages(1);//移除所有的配网步骤的信息
        currentStep = null;
        // Clearing the callback means result runnables that are already posted find it null and
        // skip reporting.
        this.stepCallback = null;
        monitor.stopMonitoring();
    }

    /**
     * An immutable step index and step kind that travel in a Message to the step handler. The
     * retry count is 0 for every step created in this file.
     */
    public static class ConfigStep {
        public final int stepIndex;
        public final MSmartDeviceConfigStep step;
        public int retryCount;

        public ConfigStep(int stepIndex, int retryCount, MSmartDeviceConfigStep step) {
            this.stepIndex = stepIndex;
            this.retryCount = retryCount;
            this.step = step;
        }

        public static Message toMessage(ConfigStep step) {
            return step.createMessage();
        }

        @Override
        public String toString() {
            // Only the format is lowercased, not the arguments, so the result looks like "{step:
            // 1, retry: 0,  stepname: SEND_MSC_BROADCAST}".
            return String.format("{Step: %d, retry: %d,  stepName: %s}"
                    .toLowerCase(), this.stepIndex, this.retryCount, this.step.name());
        }

        /**
         * obj carries the step itself, which handleMessage casts back. arg1 and arg2 mirror the
         * index and retry count.
         */
        public final Message createMessage() {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = this.stepIndex;
            msg.arg2 = this.retryCount;
            msg.obj = this;
            return msg;
        }
    }

    /**
     * 开始配网前的准备
     */
    @Override
    public boolean startConfig(ContextHolder configOptions, MSmartStepDataCallback<Bundle> callback) {
        // A second start is refused while a run is active or waiting. cancel, notifyError and
        // onConfigSuccess are the only places in this file that set state back to idle.
        if (ConfigState.STATE_RUNNING == this.state || ConfigState.STATE_WAITING == this.state) {
            SlkLogger.logError("Device MLC configuration is running,can not start again!");
            return false;
        } else {
            SlkLogger.logInfo("DeviceMLCConfigHelper", "Start MLC configuration: " + configOptions.toString());
            // Throws ClassCastException if the options are not MLC parameters.
            this.config = (DeviceMLConfigParams)configOptions;
            this.stepCallback = callback;
            DeviceScanner.getInstance().start();
            // With no BSSID supplied, the BSSID of the phone's current Wi-Fi connection is used,
            // since the random code is derived from it.
            if (TextUtils.isEmpty(this.config.getRouterBSSID())) {
                this.config.setRouterBSSID(NetworkManager.getInstance().getWifiSecurity().getConnectionInfo().getBSSID());
            }

            // This must happen before the first step is posted, because sendMulticast transmits
            // this array.
            this.config.setRandomCodeArray(RandomCodeMapper.getInstance().generateRandomArray(this.config.getRouterBSSID(), this.config.getRouterPassword()));
            state = ConfigState.STATE_RUNNING;
            // A normal run starts at step 1 with the broadcast, not with CONNECT_ROUTER.
            this.currentStep = new ConfigStep(1, 0, MSmartDeviceConfigStep.SEND_MSC_BROADCAST);
            this.handler5.sendMessage(ConfigStep.toMessage(this.currentStep));
            // Starts the timing that onConfigSuccess later reads through stopMonitoring as elapsed
            // time.
            this.monitor.startMonitoring();
            return true;
        }
    }
    /**
     * 配网成功流程
     */
    public final void onConfigSuccess() {
        // Going idle before reporting means any callback still pending after success is ignored.
        this.state = ConfigState.STATE_IDLE;
        long elapsedTime = this.monitor.stopMonitoring();
            // An empty type is reported when no device was recorded.
            String deviceType = this.device != null ? this.device.getType() : "";
        EventReport configReport = ReportFactory.getInstance().buildConfigReport(this.routerState, deviceType, elapsedTime);
        LogUploader.getInstance().enqueue(configReport);
        if (this.stepCallback != null) {
            final Bundle bundle = new Bundle();
            if (this.device != null) {
                bundle.putString("deviceName", this.device.getDeviceName());
                bundle.putString("deviceID", this.device.getDeviceId());
                bundle.putString("deviceType", this.device.getType());
                bundle.putString("deviceSubType", this.device.getSubtype());
                bundle.putString("deviceSSID", this.device.getSsid());
                bundle.putBoolean("isAdded", true);
                bundle.putBoolean("isActivated", true);
                bundle.putBoolean("isOnline", this.device.isLanOnline() || this.device.isWanOnline());
                bundle.putString("deviceSN", this.device.getDeviceSn());
            }
            // The bundle is built before posting, and stays empty if device is null. The callback
            // is checked again inside the runnable because cancel may clear it in the meantime.
            this.handler.post(new Runnable() {
                public void run() {
                    if (DeviceMlcConfigHelper.this.stepCallback != null) {
                        DeviceMlcConfigHelper.this.stepCallback.onComplete(bundle);
                    }

                }
            });
        }

    }

    /**
     * 将配网的结果通知给其它注册到SDK事件中心的监听BIND_DEVICE事件的模块
     */
    public final void bindDevice() {
        // Runs off the main thread because intercept below returns the bind result synchronously
        // and may block.
        ThreadPools.getSingleExecutor().execute(new Runnable() {
            public void run() {
                // The event id is 0x4002. A device name given in the config replaces the name
                // built during the search.
                if (ConfigState.STATE_RUNNING == DeviceMlcConfigHelper.this.state) {
                    // 可以把之前绑定好的设备信息传递给绑定设备的模块
                    MSmartEvent event = new MSmartEvent(0x4000 + 0x02, "Bind Device");
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(DeviceMlcConfigHelper.this.config.getDeviceName())) {
                        DeviceMlcConfigHelper.this.device.setDeviceName(DeviceMlcConfigHelper.this.config.getDeviceName());
                    }

                    bundle.putSerializable("device", DeviceMlcConfigHelper.this.device);
                    // The config's device id is sent under the key "familyID", and only when it is
                    // present.
                    if (!TextUtils.isEmpty(DeviceMlcConfigHelper.this.config.getDeviceId())) {
                        bundle.putString("familyID", DeviceMlcConfigHelper.this.config.getDeviceId());
                    }

                    event.setExtraData(bundle);
                    // 将事件传递出去，获取绑定设备的结果
                    MSmartErrorMessage error = SdkEventCenter.getInstance().intercept(event);
                    // 如果还是配网状态,将结果返回给上层
                    if (ConfigState.STATE_RUNNING == DeviceMlcConfigHelper.this.state) {
                        // A null result or error code 0 counts as success. Any other code ends the
                        // run through notifyError.
                        if (error != null && error.getErrorCode() != 0) {
                            DeviceMlcConfigHelper.this.notifyError(error);
                        } else {
                            // A bind handler can return an updated device in the extras; only its
                            // device id is copied back.
                            if (error != null && error.getExtras() != null && error.getExtras().containsKey("device")) {
                                DeviceInfo newDevice = (DeviceInfo)error.getExtras().getSerializable("device");
                                if (newDevice != null) {
                                    DeviceMlcConfigHelper.this.device.setDeviceId(newDevice.getDeviceId());
                                }
                            }
                            // A 5-second device search is queued on the same single executor
                            // before success is reported.
                            DeviceSearchTask findDeviceTask = new DeviceSearchTask(null, 5 * 1000);
                            ThreadPools.getSingleExecutor().execute(findDeviceTask);

                            DeviceMlcConfigHelper.this.onConfigSuccess();
                        }
                    }
                }
            }
        });
    }
    /**
     * SDK连接WIFI
     */
    public final void connectRouter() {
        // Called for the CONNECT_ROUTER step. It joins the configured router, then continues with
        // SEND_MSC_BROADCAST, or reports a failure code.
        Bundle extra = new Bundle();
        extra.putString("password", this.config.getRouterPassword());
        WifiSecurity wifiSecurity = NetworkManager.getInstance().getWifiSecurity();
        WifiSecurity.SecurityType securityType = wifiSecurity.getSecurityType(this.config.getRouterSecurityParams());
        // A null or EAP security type cannot be joined here and fails at once with code 12801.
        if (securityType != null && WifiSecurity.SecurityType.SECURITY_TYPE_EAP != securityType) {
            // The connection attempt times out after 20000 ms and runs on the shared executor.
            ConnectApTask connectApTask = new ConnectApTask(this.config.getContext(), 20000, this.config.getRouterSSID(), securityType, extra);
            connectApTask.setAutoConnect(true);
            connectApTask.setCallback(new MSmartCallback() {
                public void onComplete() {
                    if (ConfigState.STATE_RUNNING == DeviceMlcConfigHelper.this.state) {
                        SlkLogger.logInfo("Connect router success");
                        // The BSSID is read again from the network just joined. An empty value
                        // stops the run with 15361, because the random code cannot be derived.
                        DeviceMlcConfigHelper.this.config.setRouterBSSID(NetworkManager.getInstance().getWifiSecurity().getConnectionInfo().getBSSID());
                        if (TextUtils.isEmpty(DeviceMlcConfigHelper.this.config.getRouterBSSID())) {
                            MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_MULTICAST_CONFIGURE_FAILED, 15361, "WIFI BSSID is empty", null);
                            DeviceMlcConfigHelper.this.notifyError(error);
                            return;
                        }

                        // The random array is regenerated for the new BSSID before broadcasting,
                        // then the next step is posted with the current index plus one.
                        DeviceMlcConfigHelper.this.config.setRandomCodeArray(RandomCodeMapper.getInstance().generateRandomArray(DeviceMlcConfigHelper.this.config.getRouterBSSID(), DeviceMlcConfigHelper.this.config.getRouterPassword()));
                        ConfigStep nextStep = new ConfigStep(DeviceMlcConfigHelper.this.currentStep.stepIndex + 1, 0, MSmartDeviceConfigStep.SEND_MSC_BROADCAST);
                        getHandler(DeviceMlcConfigHelper.this).sendMessage(ConfigStep.toMessage(nextStep));
                    }

                }

                public void onError(MSmartErrorMessage error) {
                    if (ConfigState.STATE_RUNNING == DeviceMlcConfigHelper.this.state) {
                        // The connection error codes map as follows: -4 to 12802 (wrong password),
                        // -1 to 12804 (timeout) and -3 to 12803 (Wi-Fi off).
                        if (-4 == error.getErrorCode()) {
                            SlkLogger.logError("Connect router failed as password wrong!");
                            MSmartErrorMessage error1 = DeviceMlcConfigHelper.this.buildError(MSmartErrorCode.CODE_CONNECT_ROUTER_FAILED, 12802, "Router password wrong!", null);
                            DeviceMlcConfigHelper.this.notifyError(error1);
                        } else if (-1 == error.getErrorCode()) {
                            SlkLogger.logError("Connect router timeout!");
                            MSmartErrorMessage error1 = DeviceMlcConfigHelper.this.buildError(MSmartErrorCode.CODE_CONNECT_ROUTER_FAILED, 12804, "Connect router timeout!", null);
                            DeviceMlcConfigHelper.this.notifyError(error1);
                        } else if (-3 == error.getErrorCode()) {
                            SlkLogger.logError("Connect router failed as wifi not enable!");
                            MSmartErrorMessage error1 = DeviceMlcConfigHelper.this.buildError(MSmartErrorCode.CODE_CONNECT_ROUTER_FAILED, 12803, "Wifi not enable!", null);
                            DeviceMlcConfigHelper.this.notifyError(error1);
                        } else {
                            // Any other code is reported without a detail code.
                            SlkLogger.logError("Connect router failed as net id is -1!");
                            MSmartErrorMessage error1 = new MSmartErrorMessage(MSmartErrorCode.CODE_CONNECT_ROUTER_FAILED, "Connect router failed!", null);
                            DeviceMlcConfigHelper.this.notifyError(error1);
                        }
                    }

                }
            });
            ThreadPools.getExecutor().execute(connectApTask);
        } else {
            SlkLogger.logWarn("Router security type unsupported: " + this.config.getRouterSecurityParams());
            this.notifyError(this.buildError(MSmartErrorCode.CODE_CONNECT_ROUTER_FAILED, 12801, "Router security type unsupported", null));
        }

    }

    /**
     * 在路由器中查找设备
     */
    public final void searchDeviceInRouter() {
        // Searches LAN and WAN for up to 90 seconds, matching on the configured SSID and random
        // code.
        final DeviceFinder searchTask = new DeviceFinder(null, this.config.getDeviceSSID(), this.config.getRandomCodeStr(), 90 * 1000);
        // Stored in a field so cancel can stop it.
        this.searchTask = searchTask;
        searchTask.setCallback(new MSmartDataCallback<DeviceInfo>() {
            public void onComplete(DeviceInfo result) {
                // After cancel or an earlier error, a late result is ignored.
                if (ConfigState.STATE_RUNNING == DeviceMlcConfigHelper.this.state) {
                    // stop search
                    DeviceScanner.getInstance().unregisterReceivers();
                    // 停止继续发送广播
                    MulticastSender sender = getMulticastSender(DeviceMlcConfigHelper.this);
                    // Once the device is found the broadcast has done its job, so it stops here;
                    // it also stops on error.
                    sender.stopSending();

                    SlkLogger.logInfo("Find device in router or wan success");
                    // A new record is built each time rather than merged into an earlier one.
                    DeviceMlcConfigHelper.this.device = new DeviceInfo();

                    // A device id of "0", type "0x00" and subtype "0" are treated as unset and not
                    // copied.
                    if (!TextUtils.isEmpty(result.getDeviceId()) && !result.getDeviceId().equals("0")) {
                        DeviceMlcConfigHelper.this.device.setDeviceId(((DeviceInfo) result).getDeviceId());
                    }

                    DeviceMlcConfigHelper.this.device.setDeviceSn(((DeviceInfo) result).getDeviceSn());

                    if (TextUtils.isEmpty(DeviceMlcConfigHelper.this.device.getType()) && !TextUtils.isEmpty(result.getType()) && !result.getType().equalsIgnoreCase("0x00")) {
                        DeviceMlcConfigHelper.this.device.setType(((DeviceInfo) result).getType());
                    }

                    if (TextUtils.isEmpty(DeviceMlcConfigHelper.this.device.getSubtype()) && !TextUtils.isEmpty(result.getSubtype()) && !result.getSubtype().equals("0")) {
                        DeviceMlcConfigHelper.this.device.setSubtype(((DeviceInfo) result).getSubtype());
                    }

                    if (!TextUtils.isEmpty(((DeviceInfo) result).getProtocolVersion())) {
                        DeviceMlcConfigHelper.this.device.setProtocolVersion(((DeviceInfo) result).getProtocolVersion());
                    }

                    // The found SSID replaces an empty or "xxxx" wildcard SSID.
                    if ((TextUtils.isEmpty(DeviceMlcConfigHelper.this.device.getSsid()) || DeviceMlcConfigHelper.this.device.getSsid().toLowerCase().endsWith("xxxx")) && !TextUtils.isEmpty(result.getSsid())) {
                        DeviceMlcConfigHelper.this.device.setSsid(((DeviceInfo) result).getSsid());
                    }

                    // If there is still no usable type, it is parsed from the SSID.
                    if (TextUtils.isEmpty(DeviceMlcConfigHelper.this.device.getType()) || DeviceMlcConfigHelper.this.device.getType().equalsIgnoreCase("0x00")) {
                        DeviceMlcConfigHelper.this.device.setType(DeviceIdUtils.parseTypeFromSsid(DeviceMlcConfigHelper.this.device.getSsid()));
                    }

                    // The name joins the type name, or an empty string when the type is not in the
                    // table, with the serial number and SSID.
                    DeviceTypeName deviceTypeName = deviceTypeNameDao.queryByType(DeviceMlcConfigHelper.this.device.getType());
                    String newDeviceName = DeviceIdUtils.buildDeviceSerial(null != deviceTypeName ? deviceTypeName.getDeviceTypeName() : "", DeviceMlcConfigHelper.this.device.getDeviceSn(), DeviceMlcConfigHelper.this.device.getSsid());
                    DeviceMlcConfigHelper.this.device.setDeviceName(newDeviceName);
                    DeviceMlcConfigHelper.this.device.setDeviceDescription("");
                    SlkLogger.logInfo(DeviceMlcConfigHelper.this.device.toString());
                    // The router password is saved under the router SSID before moving on to
                    // ACTIVE_DEVICE.
                    LocalStore.getInstance().saveValue(DeviceMlcConfigHelper.this.config.getRouterSSID(), DeviceMlcConfigHelper.this.config.getRouterPassword());
                    ConfigStep step = new ConfigStep(DeviceMlcConfigHelper.this.currentStep.stepIndex + 1, 0, MSmartDeviceConfigStep.ACTIVE_DEVICE);
                    getHandler(DeviceMlcConfigHelper.this).sendMessage(ConfigStep.toMessage(step));
                }

            }

            // A search that ends without a match is reported as CODE_FIND_DEVICE_IN_ROUTER_TIMEOUT
            // after scanning and broadcasting stop.
            public void onError(MSmartErrorMessage error) {
                if (ConfigState.STATE_RUNNING == DeviceMlcConfigHelper.this.state) {
                    DeviceScanner.getInstance().unregisterReceivers();
                    MulticastSender sender = getMulticastSender(DeviceMlcConfigHelper.this);
                    sender.stopSending();
                    MSmartErrorMessage newError = DeviceMlcConfigHelper.this.buildErrorWithCode(MSmartErrorCode.CODE_FIND_DEVICE_IN_ROUTER_TIMEOUT, "Find device in router timeout!", null);
                    DeviceMlcConfigHelper.this.notifyError(newError);
                }

            }
        });
        // Receivers and both filters are set up before the task runs, so the first scan results
        // are already filtered.
        DeviceScanner.getInstance().registerReceivers();
        searchTask.setLanFilter(this.deviceMatcher);
        searchTask.setWanFilter(this.deviceFilter);
        ThreadPools.getExecutor().execute(searchTask);
    }

    /**
     * 开始发起多播UDP广播
     */
    public final void sendMulticast() {
        // Starts broadcasting the router SSID, password and random-code array. The success
        // callback posts the next step and does not wait for the broadcast to end.
        this.multicastSender.startSend(this.config.getRouterSSID(), this.config.getRouterPassword(), this.config.getRandomCodeArray(), new MSmartDataCallback<Void>() {
            public void onComplete(Void result) {
                SlkLogger.logInfo("Start send multicast success!");
                ConfigStep step = new ConfigStep(DeviceMlcConfigHelper.this.currentStep.stepIndex + 1, 0, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER);
                // The 3000 ms delay gives the device time to receive the broadcast before the
                // search starts. cancel can remove this delayed message.
                getHandler(DeviceMlcConfigHelper.this).sendMessageDelayed(ConfigStep.toMessage(step), 3000L);
            }

            // This callback does not check state, so a start failure is reported even after
            // cancel. notifyError requires currentStep and config to be non-null.
            public void onError(MSmartErrorMessage error) {
                SlkLogger.logError("Start send multicast failed! errMsg:" + error.toString());
                MSmartErrorMessage newError = new MSmartErrorMessage(MSmartErrorCode.CODE_MULTICAST_CONFIGURE_FAILED, "WIFI BSSID is empty", null);
                DeviceMlcConfigHelper.this.notifyError(newError);
            }
        });
    }
    /**
     * 配网异常的结果处理
     */
    public final void notifyError(final MSmartErrorMessage error) {
        // Builds a report from the config values and current step, queues it for upload, fills the
        // error's extras, and delivers onError on the handler.
        this.monitor.onStepBegin(this.currentStep.step);
        String deviceType = this.device != null ? this.device.getType() : "";
        int eventID = this.routerState;
        EventReport report = ReportFactory.getInstance().buildDeviceReport(eventID, deviceType, error);
        //添加一些基本的信息
        report.putParam("familyID", this.config.getDeviceId());
        report.putParam("deviceSSID", this.config.getDeviceSSID());
        report.putParam("routerSSID", this.config.getRouterSSID());
        report.putParam("routerSecurityParams", this.config.getRouterSecurityParams());
        report.putParam("randomCodeStr", this.config.getRandomCodeStr());
        report.putParam("routerBSSID", this.config.getRouterBSSID());
        // The report carries the step index and name as strings against a fixed total of 4.
        report.putParam("cfgStep", this.currentStep.stepIndex + "");
        //规定mlc路由器的配网的步数为4步
        report.putParam("totalStep", "4");
        report.putParam("stepName", this.currentStep.step.name());
        if (this.monitor.getReport() != null) {
            report.setExtras(this.monitor.getReport().toString());
        }

        LogUploader.getInstance().enqueue(report);
        Bundle bundle = new Bundle();
        bundle.putInt("currentStep", this.currentStep.stepIndex);
        //规定mlc路由器配网步骤的的个数为4步
        bundle.putInt("totalStep", 4);
        // In the callback bundle, stepName is the enum ordinal as an int, while the report uses
        // the enum name.
        bundle.putInt("stepName", this.currentStep.step.ordinal());
        bundle.putBoolean("manualOperation", false);
        // The error's extras are set to this step bundle.
        error.setExtras(bundle);
        // Idle is set before the post, so callbacks that arrive later ignore this run.
        this.state = ConfigState.STATE_IDLE;
        this.handler.post(new Runnable() {
            public void run() {
                if (DeviceMlcConfigHelper.this.stepCallback != null) {
                    DeviceMlcConfigHelper.this.stepCallback.onError(error);
                }

            }
        });
    }

    /**
     *该方法用于在配网状态转移的时候用于完成UI或者状态的更新
     */
    public final void applyStep(final ConfigStep step) {
        // Called on the handler for every step message, before that step's action starts.
        SlkLogger.logInfo("Device mlc configure step update: " + step.toString());
        this.currentStep = step;
        // Each step change is recorded in the monitor, whose report notifyError attaches as
        // extras.
        this.monitor.onStepBegin(this.currentStep.step);
        if (this.stepCallback != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("stepName", step.step.ordinal());
            // Listeners receive onStepChanged with 3, the step index, and the ordinal of the step.
            this.handler.post(new Runnable() {
                public void run() {
                    if (DeviceMlcConfigHelper.this.stepCallback != null) {
                        DeviceMlcConfigHelper.this.stepCallback.onStepChanged(3, step.stepIndex, bundle);
                    }

                }
            });
        }

    }

    /**
     * Static pass-throughs that give anonymous inner classes access to the helper's fields and
     * methods.
     */
    public static Handler getHandler(DeviceMlcConfigHelper helper) {
        return helper.handler5;
    }

    public static MulticastSender getMulticastSender(DeviceMlcConfigHelper helper) {
        return helper.multicastSender;
    }

    public static DeviceMLConfigParams getConfig(DeviceMlcConfigHelper helper) {
        return helper.config;
    }

    public static ConfigStep getCurrentStep(DeviceMlcConfigHelper helper) {
        return helper.currentStep;
    }

    /**
     * Assigns the device and returns the same object.
     */
    public static DeviceInfo setDevice(DeviceMlcConfigHelper helper, DeviceInfo device) {
        helper.device = device;
        return device;
    }

    public static DeviceInfo getDevice(DeviceMlcConfigHelper helper) {
        return helper.device;
    }

    /**
     * Each remaining static method forwards to the instance method of the same name.
     */
    public static void applyStep(DeviceMlcConfigHelper helper, ConfigStep step) {
        helper.applyStep(step);
    }

    public static void searchDeviceInRouter(DeviceMlcConfigHelper helper) {
        helper.searchDeviceInRouter();
    }

    public static void sendMulticast(DeviceMlcConfigHelper helper) {
        helper.sendMulticast();
    }

    public static void connectRouter(DeviceMlcConfigHelper helper) {
        helper.connectRouter();
    }

    public static void bindDevice(DeviceMlcConfigHelper helper) {
        helper.bindDevice();
    }

    public static void onConfigSuccess(DeviceMlcConfigHelper helper) {
        helper.onConfigSuccess();
    }

    public static void dispatchError(DeviceMlcConfigHelper helper, MSmartErrorMessage error) {
        helper.notifyError(error);
    }
}
