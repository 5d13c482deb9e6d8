/*
 * Drives a device's Wi-Fi provisioning through the device's own access point as a chain of
 * numbered steps run on a dedicated HandlerThread. startConfig picks the first step and posts it.
 * MainStepHandler runs the steps up to finding the device on its AP, then hands later steps to
 * ThirdGenStepHandler or NormalStepHandler, depending on the UDP version the device reports. Each
 * step ends asynchronously in a callback which, if state is still running and currentStep still
 * names that step, does one of three things: posts the next ConfigStep with stepId one higher,
 * reposts the same step as a retry, or ends the run through notifyFailure,
 * notifyFailureWithChecker or finishConfig. Shared fields such as state, currentStep, deviceInfo
 * and deviceChannel are read and written from the step thread, from executor threads and from
 * connection callbacks. A failure that needs user action leaves the run waiting with a
 * StepChecker, which isRunning later re-evaluates to continue or to fail again.
 */
package com.branoro.iot.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.Arrays;

/**
 * Holds one provisioning run at a time. startConfig refuses to start while a run is waiting or
 * running. Each of cancel, finishConfig and a failure without a waiting checker sets state to
 * idle, clears currentStep and context, disconnects deviceChannel and quits the step looper.
 */
public class DeviceApConfigurator extends BaseConfigStep implements BaseListener {
    /**
     * Application context taken from the params in startConfig, and nulled when the run ends.
     */
    public Context context;
    /**
     * Parameters of the current run, cast from the ContextHolder in startConfig. Steps also write
     * back into it: connectRouter stores the router BSSID, and a wildcard match stores the device
     * SSID that was actually joined.
     */
    public ApConfigParams configParams;
    /**
     * Result record filled step by step: the SSID at start, then SN, id, type and subtype from the
     * AP scan, then fields merged from the router search. activateDevice sends it in the bind
     * event, and finishConfig copies it into the completion bundle.
     */
    public DeviceInfo deviceInfo;
    /**
     * Scan result of the device found on its AP. Every device connection and reconnect targets its
     * IP and port. Its UDP version and extra-channel flags shape the third-generation Wi-Fi
     * payload.
     */
    public DeviceScanResult apDevice;
    /**
     * Version text read from the device's version reply. It starts empty in each run and is only
     * sent as the udpVersion field of failure reports.
     */
    public String deviceVersion;
    /**
     * Set from the scanned device's UDP version in findDeviceInAp. Values 2 and 3 select
     * ThirdGenStepHandler; any other value selects NormalStepHandler.
     */
    public int apRetryCount;
    /**
     * Step being executed. It is volatile because the step thread writes it while executor and
     * connection callbacks read it to decide whether their result still belongs to the active
     * step.
     */
    public volatile ConfigStep currentStep;
    /**
     * TCP channel to the device once connected. It may be replaced on reconnect, and it is
     * disconnected and nulled when the run ends.
     */
    public DeviceConnection deviceChannel;
    /**
     * Sends DataPackets over deviceChannel and parses each reply with the given parser, reporting
     * through a LanResponseCallback; it is built on the shared executor.
     */
    public final TransportHelper connectionManager;
    /**
     * Handler on the ApConfigThread looper, and the target of every step message. It is not final
     * because startConfig builds a new thread and handler once the old looper has quit.
     */
    public Handler stepHandler;
    /**
     * KeyVerifyTask kept while the third-generation router reconnect falls back to key
     * verification.
     */
    public KeyVerifyTask networkChecker;
    /**
     * Checker that a waiting run resumes with. isRunning requires it to hold a step equal to
     * currentStep.
     */
    public StepChecker stepChecker;
    /**
     * Total reported to listeners with each step change. It is set to 12 at start and again when a
     * step handler is chosen, matching step ids 1 to 12 on the full path.
     */
    public volatile int totalStep;

    /**
     * Starts the step thread at construction, so each instance owns a running looper until a run
     * ends and quits it.
     */
    public DeviceApConfigurator() {
        this.routerState = 1;
        this.connectionManager = new TransportHelper(ThreadPools.getExecutor());
        final HandlerThread thread = new HandlerThread("ApConfigThread");
        thread.start();
        this.stepHandler = new Handler(thread.getLooper(), new MainStepHandler());
    }

    /**
     * Resets per-run data, picks the first step, posts it to stepHandler, then starts the monitor.
     * Returns false with nothing changed when a run is already waiting or running. Each step posts
     * its successor with stepId + 1, so ids on the full path are 1 ENABLE_WIFI, 2 CONNECT_ROUTER,
     * 3 CONNECT_DEVICE_AP, 4 FIND_DEVICE_IN_AP, 5 CONNECT_DEVICE, 6 WRITE_DEVICE_ID, 7
     * GET_DEVICE_BASIC_INFO, 8 WRITE_WIFI_CONFIGURATION, 9 SWITCH_STA, 10 RECONNECT_ROUTER, 11
     * FIND_DEVICE_IN_ROUTER and 12 ACTIVE_DEVICE.
     */
    @Override
    public boolean startConfig(final ContextHolder contextHolder,
                                    final MSmartStepDataCallback<Bundle> stepCallback) {
        if (ConfigState.STATE_WAITING == state || ConfigState.STATE_RUNNING == state) {
            SlkLogger.logError("Device ap config is running,can not start again!");
            return false;
        }
        SlkLogger.logInfo("Start ap configuration: " + contextHolder.toString());
        // initialize common data
        this.configParams = (ApConfigParams) contextHolder;
        this.stepCallback = stepCallback;
        this.context = this.configParams.getContext().getApplicationContext();
        this.deviceInfo = new DeviceInfo();
        this.deviceInfo.setSsid(this.configParams.getDeviceSsid());
        this.totalStep = 12;
        this.deviceVersion = "";

        // default device security params when none are given
        if (TextUtils.isEmpty(this.configParams.getDeviceSecurityParams())) {
            // Default descriptor that connectDeviceAp passes to getSecurityType when the caller
            // gave no device security params.
            this.configParams.setDeviceSecurityParams("[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]");
        }

        // initialize step info, start from enable wifi
        this.state = ConfigState.STATE_RUNNING;
        // The default first step enables Wi-Fi, with no retries. State is set to running before
        // the message is posted, because MainStepHandler ignores messages in any other state.
        this.currentStep = new ConfigStep(1, 0, MSmartDeviceConfigStep.ENABLE_WIFI);

        String currentSsid = "";
        // Current Wi-Fi SSID, with quotes stripped and lowercased, used to skip straight to the AP
        // search when the phone is already on the device's AP. It stays empty when there is no
        // connection info.
        final WifiInfo info = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
        if (info != null) {
            currentSsid = DeviceIdUtils.stripQuotes(info.getSSID()).toLowerCase();
        }
        String deviceSSID = DeviceIdUtils.stripQuotes(this.configParams.getDeviceSsid()).toLowerCase();
        // A device SSID ending in xxxx is matched by prefix, up to and including the last
        // underscore. For dev_ab_xxxx the prefix is dev_ab_, so a current SSID of dev_ab_12f3
        // skips ahead. Other device SSIDs must match exactly after lowercasing.
        if (deviceSSID.endsWith("xxxx")) {
            deviceSSID = deviceSSID.substring(0, deviceSSID.lastIndexOf("_") + 1);
            if (currentSsid.startsWith(deviceSSID)) {
                // Skipping ahead keeps step id 4, so the counter still lines up with totalStep,
                // and gives the AP search two retries.
                this.currentStep = new ConfigStep(4, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP);
            }
        } else if (currentSsid.equals(deviceSSID)) {
            this.currentStep = new ConfigStep(4, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP);
        }

        // Handler.sendMessage returns false once the looper has quit, which happens at the end of
        // every earlier run. In that case a fresh thread, handler and MainStepHandler are created
        // and the step is posted again; the fresh MainStepHandler starts without a delegate.
        if (!this.stepHandler.sendMessage(currentStep.toMessage())) {
            final HandlerThread thread = new HandlerThread("ApConfigThread");
            thread.start();
            this.stepHandler = new Handler(thread.getLooper(), new MainStepHandler());
            this.stepHandler.sendMessage(currentStep.toMessage());
        }
        // Monitoring starts only after the first step is queued; finishConfig and cancel stop it.
        monitor.startMonitoring();
        return true;
    }

    /**
     * 恢复等待用户操作的配置
     *
     * @return boolean
     */
    @Override
    public boolean isRunning() {
        // Resumes only a run that is waiting and has a current step; anything else is logged and
        // returns false. The step continues by posting message code 2, which makes MainStepHandler
        // run stepChecker.notifyResult on an executor.
        if (ConfigState.STATE_WAITING != this.state || this.currentStep == null) {
            SlkLogger.logError("Device ap config is not waiting,can not resume it!");
            return false;
        }
        SlkLogger.logInfo("Resume ap configuration!");
        this.state = ConfigState.STATE_RUNNING;
        // The checker must belong to the current step. ConfigStep equality compares only stepId
        // and stepName, so a retry counter that changed since the failure does not matter.
        if (this.stepChecker == null || !currentStep.equals(this.stepChecker.getStep())) {
            throw new IllegalStateException("Resume configure,but check is null!");
        }
        this.stepHandler.sendEmptyMessage(2);
        return true;
    }

    /**
     * Stops the run at once: queued step messages are removed and the looper quits, so no further
     * step starts. Callbacks already in flight still arrive, but their state check fails because
     * state is idle. stepCallback is nulled, so later finishConfig or notifyFailure calls post
     * nothing to it.
     */
    @Override
    public void cancel() {
        SlkLogger.logInfo("Stop configuration!");
        this.state = ConfigState.STATE_IDLE;
        this.stepHandler.removeMessages(1);
        this.stepHandler.getLooper().quit();
        if (this.deviceChannel != null) {
            this.deviceChannel.disconnect();
            this.deviceChannel = null;
        }
        monitor.stopMonitoring();
        this.currentStep = null;
        this.context = null;
        this.stepCallback = null;
    }

    /**
     * Uses up one retry and, while the count stays at zero or above, reposts the same ConfigStep
     * object, so its id is unchanged. With retryCount 2, the first failure leaves 1 and reposts,
     * the second leaves 0 and reposts, and the third leaves -1 and returns false, so the caller
     * reports the failure after three attempts. Because the object is reused, the lowered count
     * carries into the rerun.
     */
    public final boolean tryRetryStep(final ConfigStep step3) {
        step3.retryCount = step3.retryCount - 1;
        if (step3.retryCount < 0) {
            return false;
        }
        this.stepHandler.sendMessage(step3.toMessage());
        return true;
    }

    /**
     * Ends a successful run. State goes to idle first so that late callbacks stop, then the
     * monitor summary goes into an event report queued for upload, the looper quits and the
     * channel closes. The completion bundle is built from deviceInfo. isAdded and isActivated are
     * set true unconditionally, while isOnline reflects LAN or WAN presence.
     */
    public final void finishConfig() {
        this.state = ConfigState.STATE_IDLE;
        String type = deviceInfo != null ? deviceInfo.getType() : "";
        // stopMonitoring's return value feeds the report, so on success the monitor stops here.
        final EventReport report =  ReportFactory.getInstance().buildConfigReport(routerState, type, this.monitor.stopMonitoring());
        LogUploader.getInstance().enqueue(report);
        this.stepHandler.getLooper().quit();
        this.currentStep = null;
        this.context = null;
        if (this.deviceChannel != null) {
            this.deviceChannel.disconnect();
            this.deviceChannel = null;
        }
        if (this.stepCallback != null) {
            final Bundle result = new Bundle();
            if (this.deviceInfo != null) {
                SlkLogger.logInfo("Config device complete: " + this.deviceInfo.toString());
                result.putString("deviceName", this.deviceInfo.getDeviceName());
                result.putString("deviceID", this.deviceInfo.getDeviceId());
                result.putString("deviceType", this.deviceInfo.getType());
                result.putString("deviceSubType", this.deviceInfo.getSubtype());
                result.putString("deviceSSID", this.deviceInfo.getSsid());
                result.putBoolean("isAdded", true);
                result.putBoolean("isActivated", true);
                result.putBoolean("isOnline", this.deviceInfo.isLanOnline() || this.deviceInfo.isWanOnline());
                result.putString("deviceSN", this.deviceInfo.getDeviceSn());

            }
            // The posted runnable checks the field when it runs but calls this captured reference.
            final MSmartStepDataCallback<Bundle> callback = this.stepCallback;
            // notify upper application
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stepCallback != null) {
                        callback.onComplete(result);
                    }
                }
            });
        }
    }

    /**
     * 通知进行中
     */
    public final void notifyStepChanged() {
        // Called by MainStepHandler for every step message, including retries of the same step, so
        // listeners and the monitor can see a step id more than once. The step id, total and
        // stepName ordinal are captured now. The posted runnable delivers them only if the run is
        // still running when it executes, so updates queued just before a failure or finish are
        // dropped.
        SlkLogger.logInfo("Device Ap configure step update: " + this.currentStep.toString());
        if (stepCallback != null) {

            // The monitor records the step start only when a callback is registered.
            this.monitor.onStepBegin(this.currentStep.stepName);
            final Bundle info = new Bundle();
            info.putInt("currentStep", this.currentStep.stepId);
            info.putInt("totalStep", totalStep);
            info.putInt("stepName", this.currentStep.stepName.ordinal());
            final int stepId = this.currentStep.stepId;
            final int total = totalStep;
            final MSmartStepDataCallback<Bundle> callback = stepCallback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == ConfigState.STATE_RUNNING) {
                        callback.onStepChanged(total, stepId, info);
                    }
                }
            });
        }
    }

    /**
     * 配置失败
     * @param error: 错误信息
     * @param userOpt: 是否需要用户操作
     */
    public final void notifyFailure(final MSmartErrorMessage error, final boolean userOpt) {
        // Passes no checker, so the run always ends instead of waiting, whatever userOpt says.
        notifyFailureWithChecker(error, userOpt, null);
    }

    /**
     * 配置失败
     * @param error: 错误信息
     * @param userOpt: 是否需要用户操作
     * @param stepChecker: 等待用户操作时用于恢复的检查
     */
    public final void notifyFailureWithChecker(final MSmartErrorMessage error, final boolean userOpt, final StepChecker stepChecker) {
        // Reports, records and delivers a failure. Requires currentStep and configParams to be
        // set, since both are dereferenced. The upload report carries the run parameters, the
        // current step and the device version. The same error object gets extras for the caller.
        // With userOpt true and a non-null checker, the run stays waiting with that checker for
        // isRunning; otherwise it is torn down as in cancel, except that stepCallback is kept and
        // still receives onError.
        SlkLogger.logInfo("Notify config failed: " + error.getErrorMessage() + "  waitingUser: " + userOpt);
        this.monitor.onStepEnd(this.currentStep.stepName);
        final String type = deviceInfo != null ? deviceInfo.getType() : "";
        final ErrorReport report = ReportFactory.getInstance().buildDeviceReport(routerState, type, error);
        report.putParam("familyID", this.configParams.getRouterMac());
        report.putParam("deviceSSID", this.configParams.getDeviceSsid());
        report.putParam("routerSSID", this.configParams.getRouterSsid());
        // Only the password length is reported; a 10-character password becomes "10".
        report.putParam("routerPassword", "" + this.configParams.getRouterPassword().length());
        report.putParam("routerSecurityParams", this.configParams.getRouterSecurityParams());
        report.putParam("randomCodeStr", this.configParams.getRandomCodeStr());
        report.putParam("routerBSSID", this.configParams.getRouterBssid());
        report.putParam("cfgStep", this.currentStep.stepId + "");
        report.putParam("totalStep", totalStep + "");
        report.putParam("stepName", this.currentStep.stepName.name());
        report.putParam("udpVersion", this.deviceVersion);
        report.putParam("userOpt", Boolean.toString(userOpt));
        // Monitor details are attached only when the monitor has a report.
        if(this.monitor.getReport() != null){
            report.setExtras(this.monitor.getReport().toString());
        }
        LogUploader.getInstance().enqueue(report);

        final Bundle extras = new Bundle();
        extras.putInt("currentStep", currentStep.stepId);
        extras.putInt("totalStep", totalStep);
        extras.putInt("stepName", currentStep.stepName.ordinal());
        // Mirrors userOpt. The run is only kept waiting when a checker was also supplied.
        extras.putBoolean("manualOperation", userOpt);
        extras.putString("deviceSSID", this.configParams.getDeviceSsid());
        extras.putString("routerSSID", this.configParams.getRouterSsid());
        error.setExtras(extras);

        if (userOpt && stepChecker != null) {
            // Waiting keeps the looper, channel and currentStep, so a resume continues the same
            // step.
            this.state = ConfigState.STATE_WAITING;
            this.stepChecker = stepChecker;
        } else {
            this.state = ConfigState.STATE_IDLE;
            this.currentStep = null;
            this.context = null;
            this.stepChecker = null;
            if (this.deviceChannel != null) {
                this.deviceChannel.disconnect();
                this.deviceChannel = null;
            }
            // Quitting here means a later startConfig sees sendMessage fail and builds a new step
            // thread.
            this.stepHandler.getLooper().quit();
        }
        if (this.stepCallback != null) {
            // 通过开发者的回调接口通知失败
            final MSmartStepDataCallback<Bundle> target = this.stepCallback;
            // Errors are delivered through the inherited handler, like completion and step
            // changes.
            handler.post(new Runnable() {
                public void run() {
                    target.onError(error);
                }
            });
        }
    }

    /**
     * Handles step messages on the step thread. Code 1 carries a ConfigStep: it becomes
     * currentStep, listeners are notified, and the four AP-phase steps run here. Later steps go to
     * delegateCallback, which findDeviceInAp installs. Code 2 re-checks a waiting step. Messages
     * that arrive while state is not running are consumed and ignored.
     */
    public class MainStepHandler implements Handler.Callback {

        public Handler.Callback delegateCallback;

        @Override
        public boolean handleMessage(final Message message) {
            if (ConfigState.STATE_RUNNING == state) {
                switch (message.what) {
                    case 1:
                        // 步骤数据放在消息体中
                        currentStep = (ConfigStep) message.obj;
                        notifyStepChanged();
                        switch (currentStep.stepName) {
                            case ENABLE_WIFI:
                                this.enableWifi();
                                return true;
                            case CONNECT_ROUTER:
                                this.connectRouter();
                                return true;
                            case CONNECT_DEVICE_AP:
                                this.connectDeviceAp();
                                return true;
                            case FIND_DEVICE_IN_AP:
                                this.findDeviceInAp();
                                return true;
                            default:
                                // Steps after the AP search need the delegate set by
                                // findDeviceInAp. Without one, an IllegalStateException is thrown
                                // on the step thread.
                                if (delegateCallback == null) {
                                    throw new IllegalStateException();
                                } else {
                                    return delegateCallback.handleMessage(message);
                                }
                        }
                    case 2:
                        // The check runs on an executor rather than the step thread, and rechecks
                        // state because cancel may run in between. The checker then posts its
                        // outcome through the inherited handler.
                        ThreadPools.getExecutor().execute(new Runnable() {
                            public void run() {
                                if (ConfigState.STATE_RUNNING == state) {
                                    stepChecker.notifyResult();
                                }
                            }
                        });
                        return true;
                    default:
                        return true;
                }
            }
            return true;
        }

        /**
         * Must be called before the next step is posted, since MainStepHandler routes that message
         * to the new delegate.
         */
        void setDelegateCallback(Handler.Callback delegateCallback) {
            this.delegateCallback = delegateCallback;
        }

        /**
         * Runs WifiEnabler on the shared executor with a 5-second limit. Success posts
         * CONNECT_ROUTER. Failure puts the run into waiting with a checker that passes once Wi-Fi
         * is on, and a failed recheck waits again with the same checker. Both callbacks ignore
         * results once state or currentStep has moved on.
         */
        public final void enableWifi() {
            final WifiEnabler enabler = new WifiEnabler(context, 5 * 1000);
            enabler.setCallback(new MSmartCallback() {
                public void onComplete() {
                    if (ConfigState.STATE_RUNNING == state && currentStep != null
                            && currentStep.stepName == MSmartDeviceConfigStep.ENABLE_WIFI) {
                        SlkLogger.logInfo("Enable wifi success");
                        ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.CONNECT_ROUTER);
                        stepHandler.sendMessage(configStep.toMessage());
                    }
                }

                public void onError(MSmartErrorMessage message) {
                    if (ConfigState.STATE_RUNNING == state && currentStep != null
                            && currentStep.stepName == MSmartDeviceConfigStep.ENABLE_WIFI) {
                        SlkLogger.logInfo("Enable wifi failed: " + message);
                        final MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_ENABLE_WIFI_FAILED, "Enable wifi timeout", null);
                        // The checker is bound to the current ENABLE_WIFI step, so isRunning
                        // accepts it only while that step is still current.
                        final StepChecker stepChecker = new StepChecker(currentStep) {

                            public boolean isConnected() {
                                return NetworkManager.getInstance().getWifiHelper().isWifiEnabled();
                            }
                        };
                        stepChecker.setCallback(new MSmartCallback() {

                            public void onComplete() {
                                // A successful resume continues with CONNECT_ROUTER, exactly as a
                                // normal success would.
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.CONNECT_ROUTER);
                                stepHandler.sendMessage(configStep.toMessage());
                            }

                            public void onError(MSmartErrorMessage checkError) {
                                MSmartErrorMessage error2 = new MSmartErrorMessage(MSmartErrorCode.CODE_ENABLE_WIFI_FAILED, "Enable wifi timeout", null);
                                // A failed recheck returns to waiting with the same checker, so
                                // the user can act and resume again with no limit on attempts.
                                notifyFailureWithChecker(error2, true, stepChecker);
                            }
                        });
                        notifyFailureWithChecker(error, true, stepChecker);
                    }
                }
            });
            ThreadPools.getExecutor().execute(enabler);
        }

        /**
         * Does not join the router. It checks the router security type and records the BSSID for
         * the later Wi-Fi payload. An EAP type or an unrecognised (null) type ends the run with a
         * fatal error. The BSSID comes from the current connection and falls back to
         * NetworkUtils.getLocalMac when that is empty; configParams keeps its old value if both
         * are empty.
         */
        public final void connectRouter() {
            final Bundle extras = new Bundle();
            extras.putString("password", configParams.getRouterPassword());

            final WifiSecurity.SecurityType securityType = NetworkManager.getInstance().getWifiHelper().getSecurityType(configParams.getRouterSecurityParams());
            if (WifiSecurity.SecurityType.SECURITY_TYPE_EAP != securityType && securityType != null) {
                String bssid = null;
                WifiInfo info = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
                if (info != null) {
                    bssid = info.getBSSID();
                }
                if (TextUtils.isEmpty(bssid)) {
                    bssid = NetworkUtils.getLocalMac();
                }
                if (!TextUtils.isEmpty(bssid)) {
                    configParams.setRouterBssid(bssid);
                }
                // The next step joins the device AP, with no retries.
                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.CONNECT_DEVICE_AP);
                stepHandler.sendMessage(configStep.toMessage());
            } else {
                SlkLogger.logWarn("Router security type unsupported: " + configParams.getRouterSecurityParams() + "   " + securityType);
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_CONNECT_ROUTER_FAILED, 12801, "Router security type unsupported", null);
                notifyFailure(error, false);
            }

        }

        /**
         * Joins the device's own AP. The code does not join a wildcard SSID (one ending in xxxx)
         * itself: the run fails straight into waiting with an SSID-prefix checker, and the user
         * joins manually, then resumes. Otherwise ConnectApTask joins with the device password for
         * up to 20 seconds, without auto retry. Either path reaches FIND_DEVICE_IN_AP with two
         * retries, and after a manual join configParams takes the SSID the phone actually joined.
         */
        public final void connectDeviceAp() {
            if (configParams.getDeviceSsid().endsWith("xxxx")) {
                SlkLogger.logTagged("SLK", "device ap is endwith xxxx");
                // The checker accepts any current SSID that starts with the wildcard's prefix.
                final StepChecker stepChecker = new SsidMatchStepChecker(currentStep, configParams.getDeviceSsid());
                stepChecker.setCallback(new MSmartCallback() {
                    public void onComplete() {
                        if (state == ConfigState.STATE_RUNNING) {
                            final WifiInfo wifiInfo = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
                            if (wifiInfo != null) {
                                // Replaces the wildcard with the real SSID, so dev_ab_xxxx
                                // becomes, for example, dev_ab_12f3. findDeviceInAp filters scan
                                // results by case-insensitive equality with this SSID.
                                configParams.setDeviceSsid(DeviceIdUtils.stripQuotes(wifiInfo.getSSID()));
                            }
                            ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP);
                            stepHandler.sendMessage(configStep.toMessage());
                        }
                    }

                    public void onError(MSmartErrorMessage message) {
                        if (state == ConfigState.STATE_RUNNING) {
                            MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_CONNECT_AP_FAILED, "Connect device AP failed!", null);
                            notifyFailureWithChecker(error, true, stepChecker);
                        }

                    }
                });
                // The failure is raised before any connection attempt, with the user-action flag
                // set, so the state becomes waiting with this checker.
                MSmartErrorMessage error1 = buildError(MSmartErrorCode.CODE_CONNECT_AP_FAILED, 13059, "AP password wrong!", null);
                notifyFailureWithChecker(error1, true, stepChecker);
            } else {
                Bundle extras = new Bundle();
                extras.putString("password", configParams.getDevicePassword());
                WifiSecurity.SecurityType securityType = NetworkManager.getInstance().getWifiHelper().getSecurityType(configParams.getDeviceSecurityParams());
                // Unknown or EAP device security falls back to WEP instead of failing the step.
                if (securityType == null || WifiSecurity.SecurityType.SECURITY_TYPE_EAP == securityType) {
                    SlkLogger.logWarn("Device security type unsupported: " + configParams.getDeviceSecurityParams());
                    securityType = WifiSecurity.SecurityType.SECURITY_TYPE_WEP;
                }
                ConnectApTask task = new ConnectApTask(context, 20 * 1000, configParams.getDeviceSsid(), securityType, extras);
                task.setAutoRetry(false);
                task.setCallback(new MSmartCallback() {

                    public void onComplete() {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.CONNECT_DEVICE_AP) {
                                SlkLogger.logInfo("Connect AP success");
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }

                    public void onError(MSmartErrorMessage error) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.CONNECT_DEVICE_AP) {
                                // Even after a failed join, the user can connect by hand: the
                                // checker accepts the current Wi-Fi if it matches the device SSID.
                                final SsidMatchStepChecker checker = new SsidMatchStepChecker(currentStep, configParams.getDeviceSsid());
                                checker.setCallback(new MSmartCallback() {

                                    public void onComplete() {
                                        if (state == ConfigState.STATE_RUNNING) {
                                            final WifiInfo wifiInfo = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
                                            if (wifiInfo != null) {
                                                configParams.setDeviceSsid(DeviceIdUtils.stripQuotes(wifiInfo.getSSID()));
                                            }
                                            ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP);
                                            stepHandler.sendMessage(configStep.toMessage());
                                        }
                                    }

                                    public void onError(MSmartErrorMessage message) {
                                        if (state == ConfigState.STATE_RUNNING) {
                                            MSmartErrorMessage error2 = new MSmartErrorMessage(MSmartErrorCode.CODE_CONNECT_AP_FAILED, "Connect device AP failed!", null);
                                            notifyFailureWithChecker(error2, true, checker);
                                        }
                                    }
                                });
                                // ConnectApTask error codes map to separate sub-codes. By the log
                                // texts, -4 is a wrong password, -1 a timeout, -3 Wi-Fi disabled,
                                // and any other code a failed network id. Every branch waits for
                                // the user with the same checker.
                                if (-4 == error.getErrorCode()) {
                                    SlkLogger.logError("Connect AP failed as password wrong!");
                                    MSmartErrorMessage error1 = DeviceApConfigurator.this.buildError(MSmartErrorCode.CODE_CONNECT_AP_FAILED, 13059, "AP password wrong!", null);
                                    notifyFailureWithChecker(error1, true, checker);
                                } else if (-1 == error.getErrorCode()) {
                                    SlkLogger.logError("Connect AP timeout!");
                                    MSmartErrorMessage error1 = DeviceApConfigurator.this.buildError(MSmartErrorCode.CODE_CONNECT_AP_FAILED, 13058, "Connect device AP timeout!", null);
                                    notifyFailureWithChecker(error1, true, checker);
                                } else if (-3 == error.getErrorCode()) {
                                    SlkLogger.logError("Connect AP failed as wifi not enable!");
                                    MSmartErrorMessage error1 = DeviceApConfigurator.this.buildError(MSmartErrorCode.CODE_CONNECT_AP_FAILED, 13057, "Wifi not enable!", null);
                                    notifyFailureWithChecker(error1, true, checker);
                                } else {
                                    SlkLogger.logError("Connect AP failed as net id is -1!");
                                    MSmartErrorMessage error1 = new MSmartErrorMessage(MSmartErrorCode.CODE_CONNECT_AP_FAILED, "Connect device AP failed!", null);
                                    notifyFailureWithChecker(error1, true, checker);
                                }
                            }
                        }
                    }
                });
                ThreadPools.getExecutor().execute(task);
            }
        }

        /**
         * Searches the device's AP network for up to 10 seconds in continuous mode. Only a device
         * whose advertised SSID equals configParams' SSID, ignoring case, is accepted.
         * DeviceScanner receivers are registered before the search and unregistered in both
         * callbacks. A hit fills deviceInfo and picks the handler for later steps by UDP version.
         * A miss retries this step through tryRetryStep and fails the run once retries run out.
         */
        public final void findDeviceInAp() {
            DeviceSearcher searcher = new DeviceSearcher((new DeviceSearcher.LanDeviceFilter() {
                public boolean accept(DeviceScanResult device) {
                    return configParams.getDeviceSsid().equalsIgnoreCase(device.getDeviceSSID());
                }
            }), 10 * 1000).setContinuous(true);
            searcher.setCallback(new MSmartDataCallback<DeviceScanResult>() {

                @Override
                public void onComplete(DeviceScanResult device) {
                    DeviceScanner.getInstance().unregisterReceivers();
                    if (ConfigState.STATE_RUNNING == state) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.FIND_DEVICE_IN_AP) {
                            apDevice = device;
                            deviceInfo.setDeviceSn(device.getDeviceSN());
                            deviceInfo.setDeviceId(device.getDeviceID());
                            deviceInfo.setSsid(device.getDeviceSSID());
                            // A type byte of zero is not stored, so the type can still be filled
                            // later from the router search or the SSID.
                            if (device.getDeviceType() != 0x00) {
                                deviceInfo.setType(ByteUtils.toHexString(device.getDeviceType()));
                            }
                            deviceInfo.setSubtype(Short.toString(device.getDeviceSubType()));
                            apRetryCount = device.getUdpVersion();
                            // UDP version 2 or 3 selects the third-generation sequence, and any
                            // other value, including 0, selects the normal one. Both continue at
                            // CONNECT_DEVICE with two retries.
                            if (2 != apRetryCount && 3 != apRetryCount) {
                                SlkLogger.logInfo("Device ap configuration type is normal!");
                                // The delegate is installed before CONNECT_DEVICE is posted,
                                // because MainStepHandler forwards that message directly to it.
                                MainStepHandler.this.setDelegateCallback(getOuterInstance().new NormalStepHandler());
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.CONNECT_DEVICE);
                                stepHandler.sendMessage(configStep.toMessage());
                                totalStep = 12;
                            } else {
                                SlkLogger.logInfo("Device ap configuration type is third generation!");
                                MainStepHandler.this.setDelegateCallback(getOuterInstance().new ThirdGenStepHandler());
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.CONNECT_DEVICE);
                                stepHandler.sendMessage(configStep.toMessage());
                                totalStep = 12;
                            }
                        }
                    }
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    DeviceScanner.getInstance().unregisterReceivers();
                    if (ConfigState.STATE_RUNNING == state) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.FIND_DEVICE_IN_AP) {
                            // FIND_DEVICE_IN_AP always starts with two retries, so the search runs
                            // up to three times before CODE_FIND_DEVICE_IN_AP_TIMEOUT ends the
                            // run.
                            if (tryRetryStep(currentStep)) {
                                SlkLogger.logWarn("Find device in AP timeout,retry it!");
                            } else {
                                MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_FIND_DEVICE_IN_AP_TIMEOUT, "Find device in AP timeout!", null);
                                notifyFailure(error, false);
                            }
                        }
                    }
                }
            });
            DeviceScanner.getInstance().registerReceivers();
            ThreadPools.getExecutor().execute(searcher);
        }

        final DeviceApConfigurator getOuterInstance() {
            return DeviceApConfigurator.this;
        }
    }

    /**
     * Runs steps 5 to 12 for devices reporting UDP version 2 or 3. WRITE_DEVICE_ID and SWITCH_STA
     * only advance the counter. The working path is therefore connect, version query, Wi-Fi
     * payload, router rejoin, router search and bind. Dispatch reads currentStep, which
     * MainStepHandler set just before delegating, and ignores the Message itself.
     */
    public class ThirdGenStepHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (currentStep.stepName) {
                case CONNECT_DEVICE:
                    DeviceScanner.getInstance().registerReceivers();
                    connectDevice();
                    return true;
                case WRITE_DEVICE_ID:
                    ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0,
                            MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO);
                    stepHandler.sendMessage(configStep.toMessage());
                    return true;
                case GET_DEVICE_BASIC_INFO:
                    getDeviceBasicInfo();
                    return true;
                case WRITE_WIFI_CONFIGURATION:
                    writeWifiConfig();
                    return true;
                case SWITCH_STA:
                    ConfigStep configStep2 = new ConfigStep(currentStep.stepId + 1, 0,
                            MSmartDeviceConfigStep.RECONNECT_ROUTER);
                    stepHandler.sendMessage(configStep2.toMessage());
                    return true;
                case RECONNECT_ROUTER:
                    reconnectRouter();
                    return true;
                case FIND_DEVICE_IN_ROUTER:
                case FIND_DEVICE_IN_WAN:
                    // Both search step names start DeviceScanner before running the router search.
                    DeviceScanner.getInstance().start();
                    findDeviceInRouter();
                    return true;
                case ACTIVE_DEVICE:
                    activateDevice();
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Reuses a connected channel that DeviceManager already holds for this device SN;
         * otherwise opens a new DeviceConnection to the scanned IP and port. Success stores the
         * channel and posts WRITE_DEVICE_ID. An error retries the step, which arrives with two
         * retries. Once retries are used up, error code -2 gets its own sub-code and other codes
         * get a generic one.
         */
        public final void connectDevice() {
            DeviceConnection connection = DeviceManager.getInstance().getConnection(deviceInfo.getDeviceSn());
            if (connection != null && connection.isConnected()) {
                SlkLogger.logDebug("The device channel has connected ,reuse it !!!");
                deviceChannel = connection;
                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.WRITE_DEVICE_ID);
                stepHandler.sendMessage(configStep.toMessage());
                return;
            }
            WifiInfo info = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
            if (info != null) {
                SlkLogger.logDebug("ip 地址=" + ipToString(info.getIpAddress()) + "  ssid=" + info.getSSID());
            }
            DeviceConnection connection1 = new DeviceConnection(deviceInfo.getDeviceSn(), deviceInfo.getDeviceId());
            connection1.addConnectionListener(new DeviceConnection.ConnectionListener() {

                public void onError(DeviceConnection con, int errorCode) {
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.CONNECT_DEVICE) {
                            // The listener detaches before retrying, so the abandoned connection
                            // cannot drive the step again; the retry creates a fresh connection.
                            con.removeConnectionListener(this);
                            if (tryRetryStep(currentStep)) {
                                SlkLogger.logWarn("Connect device failed,retry it!");
                            } else if (-2 == errorCode) {
                                SlkLogger.logError("Connect device exception!");
                                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_CONNECT_DEVICE_FAILED, 13569, "Device connect exception!", null);
                                notifyFailure(error, false);
                            } else {
                                SlkLogger.logError("Connect device failed!");
                                MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_CONNECT_DEVICE_FAILED, "Device connect failed!", null);
                                notifyFailure(error, false);
                            }
                        }
                    }
                }

                public void onConnected(DeviceConnection connection) {
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.CONNECT_DEVICE) {
                            SlkLogger.logInfo("Connect device success!");
                            deviceChannel = connection;
                            deviceChannel.removeConnectionListener(this);
                            ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.WRITE_DEVICE_ID);
                            stepHandler.sendMessage(configStep.toMessage());
                        }
                    }
                }

                public void onDisconnected(DeviceConnection connection) {
                }
            });
            connection1.connect(apDevice.getDeviceIP(), apDevice.getDevicePort());
        }

        /**
         * Binds the device by passing a Bind Device event to SdkEventCenter.intercept on the
         * single-thread executor. The event carries deviceInfo plus optional familyID and tsn
         * extras. A null result or a zero code counts as success. A non-zero code triggers one
         * more identical intercept, and a second non-zero code fails the run. On success, the id
         * from the returned device extra replaces ours, a 5-second DeviceSearchTask starts and
         * finishConfig completes the run. State and step are rechecked after each intercept
         * because cancel may run meanwhile.
         */
        public final void activateDevice() {
            ThreadPools.getSingleExecutor().execute(new Runnable() {
                public void run() {
                    if (state == ConfigState.STATE_RUNNING) {
                        MSmartEvent event = new MSmartEvent(16386, "Bind Device");
                        Bundle extras = new Bundle();
                        if (!TextUtils.isEmpty(configParams.getDeviceName())) {
                            // A caller-supplied name overrides the current name before the device
                            // is sent.
                            deviceInfo.setDeviceName(configParams.getDeviceName());
                        }
                        extras.putSerializable("device", deviceInfo);
                        if (!TextUtils.isEmpty(configParams.getRouterMac())) {
                            extras.putString("familyID", configParams.getRouterMac());
                        }
                        if (!TextUtils.isEmpty(configParams.getMac())) {
                            extras.putString("tsn", configParams.getMac());
                        }
                        event.setExtraData(extras);
                        final MSmartErrorMessage error = SdkEventCenter.getInstance().intercept(event);
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                                if (error != null && error.getErrorCode() != 0) {
                                    MSmartErrorMessage error2 = SdkEventCenter.getInstance().intercept(event);
                                    if (state == ConfigState.STATE_RUNNING) {
                                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                                            if (error2 != null && error2.getErrorCode() != 0) {
                                                notifyFailure(error2, false);
                                            } else {
                                                if (error2 != null && error2.getExtras() != null &&
                                                        error2.getExtras().containsKey("device")) {
                                                    DeviceInfo deviceInfo2 = (DeviceInfo) error2.getExtras().getSerializable("device");
                                                    if (deviceInfo2 != null) {
                                                        deviceInfo.setDeviceId(deviceInfo2.getDeviceId());
                                                    }
                                                }
                                                final DeviceSearchTask task = new DeviceSearchTask(null, 5000);
                                                ThreadPools.getSingleExecutor().execute(task);
                                                finishConfig();
                                            }

                                        }
                                    }
                                } else {
                                    if (error != null && error.getExtras() != null && error.getExtras().containsKey("device")) {
                                        DeviceInfo deviceInfo1 = (DeviceInfo) error.getExtras().getSerializable("device");
                                        if (deviceInfo1 != null) {
                                            deviceInfo.setDeviceId(deviceInfo1.getDeviceId());
                                        }
                                    }
                                    final DeviceSearchTask task = new DeviceSearchTask(null, 5000);
                                    ThreadPools.getSingleExecutor().execute(task);
                                    finishConfig();
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Closes the device channel, so deviceChannel must be non-null here. It then joins the
         * router with the saved password through ConnectApTask, with a 20-second limit and no auto
         * retry. Unsupported router security ends the run. Success moves to FIND_DEVICE_IN_ROUTER
         * with two retries. Failure goes to handleNetworkError, which still proceeds if
         * KeyVerifyTask reports verified.
         */
        public final void reconnectRouter() {
            deviceChannel.disconnect();
            Bundle extras = new Bundle();
            extras.putString("password", configParams.getRouterPassword());
            WifiSecurity.SecurityType theType = NetworkManager.getInstance().getWifiHelper().getSecurityType(configParams.getRouterSecurityParams());
            if (WifiSecurity.SecurityType.SECURITY_TYPE_EAP != theType && theType != null) {
                ConnectApTask task = new ConnectApTask(context, 20 * 1000, configParams.getRouterSsid(), theType, extras);
                // Release of the Wi-Fi connection is requested only when both the device runs API
                // 29 or later and the app targets API 29 or later.
                if (Build.VERSION.SDK_INT >= 29 && MSmartSDK.getInstance().getContext().getApplicationInfo().targetSdkVersion >= 29) {
                    SlkLogger.logDebug("releasewifi", "释放Wi-Fi连接");
                    task.setReleaseWifi(true);
                }
                task.setAutoRetry(false);
                task.setCallback(new MSmartCallback() {

                    public void onComplete() {
                        if (state == ConfigState.STATE_RUNNING) {

                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.RECONNECT_ROUTER) {
                                SlkLogger.logInfo("Reconnect router success");
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }

                    public void onError(final MSmartErrorMessage message) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.RECONNECT_ROUTER) {
                                handleNetworkError(message);
                            }
                        }
                    }
                });
                ThreadPools.getExecutor().execute(task);
            } else {
                SlkLogger.logWarn("Router security type unsupported: " + configParams.getRouterSecurityParams());
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14849, "Router security type unsupported", null);
                notifyFailure(error, false);
            }
        }

        /**
         * Looks for the device on the router network for up to 60 seconds, using the SN, the SSID
         * and the run's random code. Results merge into deviceInfo: the id when it is non-empty,
         * the SN always, type and subtype only when ours are empty and the found value is not 0x00
         * or 0, and the protocol version when present. The device is then named, and the router
         * SSID and password are saved in LocalStore before ACTIVE_DEVICE is posted. Errors retry
         * the step while retries remain.
         */
        public final void findDeviceInRouter() {
            DeviceFinder finder = new DeviceFinder(deviceInfo.getDeviceSn(), deviceInfo.getSsid(), configParams.getRandomCodeStr(), 60000);
            finder.setCallback(new MSmartDataCallback<DeviceInfo>() {
                @Override
                public void onComplete(DeviceInfo found) {
                    DeviceScanner.getInstance().unregisterReceivers();
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER) {
                            SlkLogger.logInfo("Find device in router or wan success");
                            if (!TextUtils.isEmpty(found.getDeviceId())) {
                                deviceInfo.setDeviceId(found.getDeviceId());
                            }
                            deviceInfo.setDeviceSn(found.getDeviceSn());
                            if (TextUtils.isEmpty(deviceInfo.getType()) && !TextUtils.isEmpty(found.getType()) && !found.getType().equalsIgnoreCase("0x00")) {
                                deviceInfo.setType(found.getType());
                            }
                            if (TextUtils.isEmpty(deviceInfo.getSubtype()) && !TextUtils.isEmpty(found.getSubtype()) && !found.getSubtype().equals("0")) {
                                deviceInfo.setSubtype(found.getSubtype());
                            }
                            if (!TextUtils.isEmpty(found.getProtocolVersion())) {
                                deviceInfo.setProtocolVersion(found.getProtocolVersion());
                            }
                            DeviceTypeName deviceNameOfConfig = deviceTypeNameDao.queryByType(deviceInfo.getType());
                            String typeName = deviceNameOfConfig != null ? deviceNameOfConfig.getDeviceTypeName() : "";
                            // The name is built from the type's display name (empty when the DAO
                            // has no entry), the SN and the SSID.
                            String deviceName = DeviceIdUtils.buildDeviceSerial(typeName, deviceInfo.getDeviceSn(), deviceInfo.getSsid());
                            deviceInfo.setDeviceName(deviceName);
                            deviceInfo.setDeviceDescription("");
                            SlkLogger.logInfo(deviceInfo.toString());
                            LocalStore.getInstance().saveValue(configParams.getRouterSsid(), configParams.getRouterPassword());
                            ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.ACTIVE_DEVICE);
                            stepHandler.sendMessage(configStep.toMessage());
                        }
                    }
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    DeviceScanner.getInstance().unregisterReceivers();
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER) {
                            if (tryRetryStep(currentStep)) {
                                SlkLogger.logWarn("Find device in router failed,retry it!");
                            } else {
                                MSmartErrorMessage timeoutError = buildErrorWithCode(MSmartErrorCode.CODE_FIND_DEVICE_IN_ROUTER_TIMEOUT, "Find device in router timeout!", null);
                                notifyFailure(timeoutError, false);
                            }
                        }
                    }
                }
            });
            ThreadPools.getExecutor().execute(finder);
        }

        /**
         * Sends the router SSID, password, BSSID, random code and channel to the device over the
         * connected channel. UDP version 3 uses the extended form, which also carries
         * verification, pin, flag and country channel data. Its constructor can reject input with
         * IllegalArgumentException, which ends the run with the exception message. Reply status 0
         * advances to SWITCH_STA. With no connected channel, the step reconnects while retries
         * remain and fails otherwise.
         */
        public final void writeWifiConfig() {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                ControlMessage message = null;
                // Converts the configured frequency into a channel number through ChannelMapper.
                final int channel = ChannelMapper.frequencyToChannel(configParams.getChannel());
                // The extra-channel flag is set only when the device both enables and supports the
                // extra channel.
                final boolean channelFlag = apDevice.isEnableExtra() && apDevice.isSupportExtraChannel();
                SlkLogger.logDebug("DeviceApConfigHelper", "Ap config,Tcp write wifi configuration,The channel:" + channel + " ,The freq:" + configParams.getChannel());
                if (apDevice.getUdpVersion() == 3) {
                    try {
                        message = new ControlMessage(
                                configParams.getRouterSsid(),
                                configParams.getRouterPassword(),
                                configParams.getRouterBssid(),
                                configParams.getRandomCodeArray(),
                                channel,
                                channelFlag,
                                configParams.verified,
                                configParams.pinCode,
                                configParams.flag,
                                configParams.countryChannels.length,
                                configParams.toChannelBytes());
                    } catch (IllegalArgumentException e) {
                        MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, e.getMessage(), null);
                        notifyFailure(error, false);
                        return;
                    }

                } else {
                    message = new ControlMessage(
                            configParams.getRouterSsid(),
                            configParams.getRouterPassword(),
                            configParams.getRouterBssid(),
                            configParams.getRandomCodeArray(),
                            channel,
                            channelFlag);
                }
                // The packet uses the channel's current token and a fresh session id, and is
                // marked for encryption.
                DataPacket dataPacket = new DataPacket(deviceChannel.getToken(), (short) 112, (short) -32656, LanFrame.nextSessionId(), message.toBytes());
                dataPacket.setEncrypted(true);
                connectionManager.sendWithResponse(deviceChannel,dataPacket, new InstanceResponseParser<>(StatusByteResponse.class), new LanResponseCallback<StatusByteResponse>() {

                    public void onSuccess(LanResponse<StatusByteResponse> response) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION) {
                                if (response.getResponse().getStatus() == 0) {
                                    SlkLogger.logInfo("Write wifi configuration success!");
                                    ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.SWITCH_STA);
                                    stepHandler.sendMessage(configStep.toMessage());
                                } else {
                                    MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, "Write wifi configuration return error", null);
                                    notifyFailure(error, false);
                                }
                            }
                        }
                    }

                    public void onError(int errorCode, String errorMessage, Bundle extras) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION) {
                                // Error -104, a closed socket by the log text, is treated as
                                // success, so the run continues to SWITCH_STA. The other codes map
                                // to fixed sub-codes; the log texts name -102 a timeout, -103 an
                                // unreadable reply and -100 an interruption.
                                if (-104 == errorCode) {
                                    SlkLogger.logWarn("Write wifi configuration failed as socket disconnected,but should still run next step!");
                                    ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.SWITCH_STA);
                                    stepHandler.sendMessage(configStep.toMessage());
                                    return;
                                }
                                if (-102 == errorCode) {
                                    SlkLogger.logError("Write wifi configuration timeout");
                                    MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14594, errorMessage, null);
                                    notifyFailure(error, false);
                                } else if (-103 == errorCode) {
                                    SlkLogger.logError("Write wifi configuration failed as can not resolve response");
                                    MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14595, errorMessage, null);
                                    notifyFailure(error, false);
                                } else if (-100 == errorCode) {
                                    SlkLogger.logError("Write wifi configuration failed as interrupted");
                                    MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14593, errorMessage, null);
                                    notifyFailure(error, false);
                                } else {
                                    SlkLogger.logError("Write wifi configuration failed!");
                                    MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, errorMessage, null);
                                    notifyFailure(error, false);
                                }
                            }
                        }
                    }
                });
            } else if (currentStep.retryCount > 0) {
                currentStep.retryCount = currentStep.retryCount - 1;
                sendStepMessage(currentStep);
                SlkLogger.logError("Write wifi configuration failed as socket disconnected,retry connect device!");
            } else {
                SlkLogger.logError("Write wifi configuration failed as socket disconnected!");
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14596, "Device disconnect!", null);
                notifyFailure(error, false);
            }
        }

        /**
         * Asks the device for version data. The step always advances to WRITE_WIFI_CONFIGURATION
         * without retries, whether the reply succeeds, fails, or no channel is connected, because
         * the version only feeds failure reports.
         */
        public final void getDeviceBasicInfo() {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                ByteValuePacket packet = new ByteValuePacket();
                DataPacket dataPacket = new DataPacket(deviceChannel.getToken(), (short) 135, (short) -32633, LanFrame.nextSessionId(), packet.getValue());
                dataPacket.setEncrypted(true);
                connectionManager.sendWithResponse(deviceChannel,dataPacket, new InstanceResponseParser<>(DeviceVersionInfo.class), new LanResponseCallback<DeviceVersionInfo>() {

                    public void onSuccess(LanResponse<DeviceVersionInfo> response) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO
                                    && response.getData() != null) {
                                byte[] tempVersion = response.getData().getHardwareAndProtocolBytes();
                                // Only replies longer than six bytes produce a version, built from
                                // the first six bytes; a 6-byte reply leaves deviceVersion empty.
                                if (tempVersion != null && tempVersion.length > 6) {
                                    tempVersion = Arrays.copyOfRange(response.getData().getHardwareAndProtocolBytes(), 0, 6);
                                    deviceVersion = ByteUtils.bytesToVersion(tempVersion);
                                    SlkLogger.logInfo(String.format("Get device version info success, device version: %s ", deviceVersion));
                                }
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }

                    public void onError(int errorCode, String errorMessage, Bundle extras) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO) {
                                SlkLogger.logWarn(String.format("Get device version info failed,errMessage: %s ", errorMessage));
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }
                });
            } else {
                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION);
                stepHandler.sendMessage(configStep.toMessage());
            }
        }

        /**
         * Fallback after a failed router join. KeyVerifyTask runs on a new thread with the SN and
         * random code. If it reports verified, the run moves on to FIND_DEVICE_IN_ROUTER with two
         * retries despite the join error. Otherwise the join error is mapped to a sub-code and the
         * run waits for the user, with a checker that passes once the phone is on the router SSID.
         */
        public final void handleNetworkError(final MSmartErrorMessage reconnectError) {
            SlkLogger.logDebug("releasewifi", "检查网络是否正常");
            networkChecker = new KeyVerifyTask(deviceInfo.getDeviceSn(), configParams.getRandomCodeStr());
            networkChecker.setCallback(new KeyVerifyTask.Callback2() {
                @Override
                public void onVerified(boolean verified) {
                    if (verified) {
                        ConfigStep theCurrentStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER);
                        stepHandler.sendMessage(theCurrentStep.toMessage());
                    } else if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.RECONNECT_ROUTER) {
                            final SsidMatchStepChecker checker = new SsidMatchStepChecker(currentStep, configParams.getRouterSsid());
                            checker.setCallback(new MSmartCallback() {

                                public void onComplete() {
                                    ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER);
                                    stepHandler.sendMessage(configStep.toMessage());
                                }

                                @Override
                                public void onError(MSmartErrorMessage error) {
                                    MSmartErrorMessage fatalError = new MSmartErrorMessage(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, "Reconnect router failed!", null);
                                    notifyFailureWithChecker(fatalError, true, checker);
                                }
                            });
                            // Uses the same code mapping as the device AP join: -4 wrong password,
                            // -1 timeout, -3 Wi-Fi disabled, anything else a generic failure.
                            if (-4 == reconnectError.getErrorCode()) {
                                SlkLogger.logError("Reconnect router failed as password wrong!");
                                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14850, "Router password wrong!", null);
                                notifyFailureWithChecker(error, true, checker);
                            } else if (-1 == reconnectError.getErrorCode()) {
                                SlkLogger.logError("Reconnect router timeout!");
                                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14852, "Reconnect router timeout!", null);
                                notifyFailureWithChecker(error, true, checker);
                            } else if (-3 == reconnectError.getErrorCode()) {
                                SlkLogger.logError("Reconnect router failed as wifi not enable!");
                                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14851, "Wifi not enable!", null);
                                notifyFailureWithChecker(error, true, checker);
                            } else {
                                SlkLogger.logError("Reconnect router failed as net id is -1!");
                                MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, "Reconnect router failed!", null);
                                notifyFailureWithChecker(error, true, checker);
                            }
                        }
                    }
                }
            });
            new Thread(networkChecker).start();
        }

        /**
         * Formats an int IPv4 address whose lowest byte is the first octet, which is how
         * WifiInfo.getIpAddress returns it: 0x0101A8C0 gives 192.168.1.1. On any exception it
         * falls back to the decimal int.
         */
        public final String ipToString(int ip) {
            StringBuilder sb = null;
            try {
                sb = new StringBuilder();
                sb.append((ip & 0xFF)).append(".").append((ip >> 8 & 0xFF))
                        .append(".").append((ip >> 16 & 0xFF)).append(".")
                        .append((ip >> 24 & 0xFF));
            } catch (Exception e) {
                e.printStackTrace();
                return String.valueOf(ip);
            }
            return sb.toString();
        }

        /**
         * Reposts a step after trying to get the channel connected. With a live channel it posts
         * at once. Otherwise it attaches a one-shot listener, reconnects to the scanned IP and
         * port, and reposts on either connect or error; the step itself then detects a still-dead
         * channel and retries or fails. This variant expects deviceChannel to exist.
         */
        public final void sendStepMessage(final ConfigStep stage) {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                stepHandler.sendMessage(stage.toMessage());
            } else {
                DeviceConnection.ConnectionListener listener = new DeviceConnection.ConnectionListener() {
                    @Override
                    public void onError(DeviceConnection connection, int errorCode) {
                        connection.removeConnectionListener(this);
                        stepHandler.sendMessage(stage.toMessage());
                    }

                    @Override
                    public void onConnected(DeviceConnection connection) {
                        deviceChannel = connection;
                        deviceChannel.removeConnectionListener(this);
                        stepHandler.sendMessage(stage.toMessage());
                    }

                    @Override
                    public void onDisconnected(DeviceConnection connection) {
                    }
                };
                deviceChannel.addConnectionListener(listener);
                deviceChannel.connect(apDevice.getDeviceIP(), apDevice.getDevicePort());
            }
        }
    }

    /**
     * Runs steps 5 to 12 for devices whose UDP version is neither 2 nor 3. The sequence is
     * connect, write the device id when needed, read type and version, send Wi-Fi settings, switch
     * the device to station mode, rejoin the router, search for the device there and bind. Like
     * ThirdGenStepHandler, it dispatches on currentStep rather than on the Message.
     */
    public class NormalStepHandler implements Handler.Callback {

        public NormalStepHandler() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (currentStep.stepName) {
                case CONNECT_DEVICE:
                    connectDevice();
                    return true;
                case WRITE_DEVICE_ID:
                    writeDeviceId();
                    return true;
                case GET_DEVICE_BASIC_INFO:
                    getDeviceBasicInfo();
                    return true;
                case WRITE_WIFI_CONFIGURATION:
                    writeWifiConfig();
                    return true;
                case SWITCH_STA:
                    switchToSta();
                    return true;
                case RECONNECT_ROUTER:
                    reconnectRouter();
                    return true;
                case FIND_DEVICE_IN_ROUTER:
                    findDeviceInRouter();
                    return true;
                case ACTIVE_DEVICE:
                    activateDevice();
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Always opens a new connection to the scanned IP and port. Success stores it and posts
         * WRITE_DEVICE_ID with two retries. Errors follow the same retry and -2 mapping as the
         * third-generation variant.
         */
        public final void connectDevice() {
            DeviceConnection connection = new DeviceConnection(deviceInfo.getDeviceSn(), deviceInfo.getDeviceId());
            connection.addConnectionListener(new DeviceConnection.ConnectionListener() {
                @Override
                public void onConnected(DeviceConnection connection) {
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.CONNECT_DEVICE) {
                            SlkLogger.logInfo("Connect device success!");
                            deviceChannel = connection;
                            deviceChannel.removeConnectionListener(this);
                            ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.WRITE_DEVICE_ID);
                            stepHandler.sendMessage(configStep.toMessage());
                        }
                    }
                }

                @Override
                public void onError(DeviceConnection conn, int errorCode) {
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.CONNECT_DEVICE) {
                            conn.removeConnectionListener(this);
                            if (tryRetryStep(currentStep)) {
                                SlkLogger.logWarn("Connect device failed,retry it!");
                            } else if (-2 == errorCode) {
                                SlkLogger.logError("Connect device exception!");
                                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_CONNECT_DEVICE_FAILED, 13569, "Device connect exception!", null);
                                notifyFailure(error, false);
                            } else {
                                SlkLogger.logError("Connect device failed!");
                                MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_CONNECT_DEVICE_FAILED, "Device connect failed!", null);
                                notifyFailure(error, false);
                            }
                        }
                    }
                }

                @Override
                public void onDisconnected(DeviceConnection connection) {
                }
            });
            connection.connect(apDevice.getDeviceIP(), apDevice.getDevicePort());
        }

        /**
         * Uses the same merge as the third-generation search, but with a 90-second limit on the
         * cached executor and a Wi-Fi scan started first. A device id of "0" is not copied. A
         * missing or wildcard SSID is replaced by the found one. A type still missing or equal to
         * 0x00 is parsed from the SSID. On error, another scan starts before the retry decision.
         */
        public final void findDeviceInRouter() {
            DeviceFinder finder = new DeviceFinder(deviceInfo.getDeviceSn(), deviceInfo.getSsid(), configParams.getRandomCodeStr(), 90000);
            finder.setCallback(new MSmartDataCallback<DeviceInfo>() {
                @Override
                public void onComplete(DeviceInfo found) {
                    DeviceScanner.getInstance().unregisterReceivers();
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER) {
                            SlkLogger.logInfo("Find device in router or wan success");
                            if (!TextUtils.isEmpty(found.getDeviceId()) && !found.getDeviceId().equals("0")) {
                                deviceInfo.setDeviceId(found.getDeviceId());
                            }
                            deviceInfo.setDeviceSn(found.getDeviceSn());
                            if (TextUtils.isEmpty(deviceInfo.getType()) && !TextUtils.isEmpty(found.getType()) && !found.getType().equalsIgnoreCase("0x00")) {
                                deviceInfo.setType(found.getType());
                            }
                            if (TextUtils.isEmpty(deviceInfo.getSubtype()) && !TextUtils.isEmpty(found.getSubtype()) && !found.getSubtype().equals("0")) {
                                deviceInfo.setSubtype(found.getSubtype());
                            }
                            if (!TextUtils.isEmpty(found.getProtocolVersion())) {
                                deviceInfo.setProtocolVersion(found.getProtocolVersion());
                            }
                            // A wildcard SSID such as dev_ab_xxxx in deviceInfo gives way to the
                            // concrete SSID reported by the found device.
                            if ((TextUtils.isEmpty(deviceInfo.getSsid()) || deviceInfo.getSsid().toLowerCase().endsWith("xxxx"))
                                    && !TextUtils.isEmpty(found.getSsid())) {
                                deviceInfo.setSsid(found.getSsid());
                            }
                            // The SSID is settled first, so the type parsed here comes from the
                            // concrete SSID.
                            if (TextUtils.isEmpty(deviceInfo.getType()) || deviceInfo.getType().equalsIgnoreCase("0x00")) {
                                deviceInfo.setType(DeviceIdUtils.parseTypeFromSsid(deviceInfo.getSsid()));
                            }
                            DeviceTypeName deviceNameOfConfig = deviceTypeNameDao.queryByType(deviceInfo.getType());
                            String typeName = deviceNameOfConfig != null ? deviceNameOfConfig.getDeviceTypeName() : "";
                            String deviceName = DeviceIdUtils.buildDeviceSerial(typeName, deviceInfo.getDeviceSn(), deviceInfo.getSsid());
                            deviceInfo.setDeviceName(deviceName);
                            deviceInfo.setDeviceDescription("");
                            SlkLogger.logInfo(deviceInfo.toString());
                            LocalStore.getInstance().saveValue(configParams.getRouterSsid(), configParams.getRouterPassword());
                            ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.ACTIVE_DEVICE);
                            stepHandler.sendMessage(configStep.toMessage());
                        }
                    }
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    DeviceScanner.getInstance().unregisterReceivers();
                    NetworkManager.getInstance().getWifiHelper().startScan();
                    if (state == ConfigState.STATE_RUNNING) {
                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER) {
                            if (tryRetryStep(currentStep)) {
                                SlkLogger.logWarn("Find device in router failed,retry it!");
                            } else {
                                SlkLogger.logInfo(NetworkManager.getInstance().getWifiHelper().getScanResults().size() + "----------");
                                MSmartErrorMessage timeoutError = buildErrorWithCode(MSmartErrorCode.CODE_FIND_DEVICE_IN_ROUTER_TIMEOUT, "Find device in router timeout!", null);
                                notifyFailure(timeoutError, false);
                            }
                        }
                    }
                }
            });
            NetworkManager.getInstance().getWifiHelper().startScan();
            ThreadPools.getCachedExecutor().execute(finder);
        }

        /**
         * Writes a device id only when the device lacks one: when the scanned id is "0" or equals
         * what buildDeviceId produces for null inputs. In that case a DeviceIdPacket with the SN
         * and an id built from SN and type is sent; otherwise the step is skipped. The returned id
         * is stored in deviceInfo and becomes the channel token that later packets use.
         * Disconnects (-104) reconnect while retries remain.
         */
        public final void writeDeviceId() {
            String mac1 = DeviceIdUtils.buildDeviceId(null, null);
            // Requires deviceInfo to hold a non-null id, since equals is called on it directly.
            if (!mac1.equals(deviceInfo.getDeviceId()) && !deviceInfo.getDeviceId().equals("0")) {
                SlkLogger.logInfo("No need to write device: " + deviceInfo.getDeviceId());
                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO);
                stepHandler.sendMessage(configStep.toMessage());
            } else if (deviceChannel != null && deviceChannel.isConnected()) {
                DeviceIdPacket packet = new DeviceIdPacket(deviceInfo.getDeviceSn(),
                        DeviceIdUtils.buildDeviceId(deviceInfo.getDeviceSn(), deviceInfo.getType()));
                DataPacket dataPacket = new DataPacket(deviceChannel.getToken(), (short) 67, (short) -32701, LanFrame.nextSessionId(), packet.toBytes());
                dataPacket.setEncrypted(true);
                connectionManager.sendWithResponse(deviceChannel,dataPacket, new InstanceResponseParser<>(TextPacket.class), new LanResponseCallback<TextPacket>() {

                    public void onSuccess(LanResponse<TextPacket> response) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.WRITE_DEVICE_ID) {
                                String deviceId = response.getResponse().getText();
                                SlkLogger.logInfo("Write device id success: " + deviceId);
                                // A 12-character reply is reformatted by ByteUtils.formatDeviceId;
                                // other lengths are stored as received.
                                if (deviceId.length() == 12) {
                                    deviceId = ByteUtils.formatDeviceId(deviceId);
                                }
                                deviceInfo.setDeviceId(deviceId);
                                // The token switches to the new id, so later packets on this
                                // channel use it.
                                deviceChannel.setToken(deviceId);
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }

                    public void onError(int errorCode, String errorMessage, Bundle extras) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.WRITE_DEVICE_ID) {
                                if (-104 == errorCode && currentStep.retryCount > 0) {
                                    currentStep.retryCount--;
                                    sendStepMessage(currentStep);
                                    SlkLogger.logError("Write device id failed as socket disconnect,retry connect it!");
                                } else {
                                    if (-102 == errorCode) {
                                        SlkLogger.logError("Write device id timeout");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_ID_FAILED, 13826, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-103 == errorCode) {
                                        SlkLogger.logError("Write device id failed as can not resolve response");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_ID_FAILED, 13827, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-100 == errorCode) {
                                        SlkLogger.logError("Write device id failed as interrupted");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_ID_FAILED, 13825, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-104 == errorCode) {
                                        SlkLogger.logError("Write device id failed as socket disconnected!");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_ID_FAILED, 13828, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else {
                                        SlkLogger.logError("Write device id failed!");
                                        MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_WRITE_ID_FAILED, errorMessage, null);
                                        notifyFailure(error, false);
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (currentStep.retryCount > 0) {
                currentStep.retryCount--;
                sendStepMessage(currentStep);
                SlkLogger.logError("Write device id failed as socket disconnect,retry connect it!");
            } else {
                SlkLogger.logError("Write device id failed as socket disconnected!");
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_ID_FAILED, 13828, "Device disconnected", null);
                notifyFailure(error, false);
            }
        }

        /**
         * Queries the device's type and subtype with a PacketBuilder frame carrying the scanned
         * type and a random byte. A type parsed from the SSID overrides the reported type when it
         * is non-empty and differs; for example, 0x12 from the SSID becomes 12 and replaces any
         * different reported value. getDeviceVersionInfo is then posted to the step thread while
         * this step is still current, so no new step change is announced. A timeout sets subtype 0
         * and continues the same way. Other errors fail the run after any reconnect retries.
         */
        public final void getDeviceBasicInfo() {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                PacketBuilder packet = new PacketBuilder(apDevice.getDeviceType(), Frame.randomByte(), (byte) -96, new byte[19]);
                DataPacket dataPacket = new DataPacket(deviceChannel.getToken(), (short) 32, (short) -32736, LanFrame.nextSessionId(), packet.toBytes());
                dataPacket.setEncrypted(true);
                connectionManager.sendWithResponse(deviceChannel,dataPacket, new InstanceResponseParser<>(MessageHeader.class), new LanResponseCallback<MessageHeader>() {
                    @Override
                    public void onSuccess(LanResponse<MessageHeader> response) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO) {
                                String typeHex = ByteUtils.toHexString(response.getResponse().getDeviceType());
                                String typeHexFromSsid = DeviceIdUtils.parseTypeFromSsid(deviceInfo.getSsid());
                                if (!TextUtils.isEmpty(typeHexFromSsid)) {
                                    typeHexFromSsid = typeHexFromSsid.replace("0x", "");
                                    if (!TextUtils.isEmpty(typeHexFromSsid) && !typeHexFromSsid.equalsIgnoreCase(typeHex)) {
                                        typeHex = typeHexFromSsid;
                                    }
                                }
                                deviceInfo.setType(typeHex);
                                short subDeviceType = response.getResponse().getSubType();
                                deviceInfo.setSubtype(Short.toString(subDeviceType));
                                SlkLogger.logInfo(String.format("Get device a0 info success, device type: %s subType: %s",
                                        deviceInfo.getType(), deviceInfo.getSubtype()));
                                // Posting instead of calling directly returns from this reply
                                // callback first and runs the version query on the step thread.
                                stepHandler.post(new Runnable() {
                                    public void run() {
                                        getDeviceVersionInfo();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Bundle extras) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO) {
                                if (-104 == errorCode && currentStep.retryCount > 0) {
                                    currentStep.retryCount--;
                                    sendStepMessage(currentStep);
                                    SlkLogger.logWarn("Get device a0 info failed as socket disconnected,retry it!");
                                } else {
                                    if (-102 == errorCode) {
                                        SlkLogger.logError("Get device a0 info timeout!");
                                        // A timeout is tolerated: the subtype falls back to 0 and
                                        // the type keeps whatever deviceInfo already had.
                                        deviceInfo.setSubtype("0");
                                        SlkLogger.logInfo(String.format("Get device a0 info success, device type: %s subType: %s",
                                                deviceInfo.getType(), deviceInfo.getSubtype()));
                                        stepHandler.post(new Runnable() {
                                            public void run() {
                                                getDeviceVersionInfo();
                                            }
                                        });
                                    } else if (-103 == errorCode) {
                                        SlkLogger.logError("Get device a0 info failed as can not resolve response!");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_GET_A0_FAILED, 14083, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-100 == errorCode) {
                                        SlkLogger.logError("Get device a0 info failed as interrupted!");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_GET_A0_FAILED, 14081, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-104 == errorCode) {
                                        SlkLogger.logError("Get device a0 info failed as socket disconnected!");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_GET_A0_FAILED, 14084, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else {
                                        SlkLogger.logError("Get device a0 info failed!");
                                        MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_GET_A0_FAILED, errorMessage, null);
                                        notifyFailure(error, false);
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (currentStep.retryCount > 0) {
                currentStep.retryCount--;
                sendStepMessage(currentStep);
                SlkLogger.logWarn("Get device a0 info failed as socket disconnected,retry it!");
            } else {
                SlkLogger.logError("Get device a0 info failed as socket disconnected!");
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_GET_A0_FAILED, 14084, "Device disconnected", null);
                notifyFailure(error, false);
            }
        }

        /**
         * Second half of GET_DEVICE_BASIC_INFO. It sends the version query and, on reply or on
         * error, posts WRITE_WIFI_CONFIGURATION with two retries. The six-byte version rule is the
         * same as in the third-generation version step.
         */
        public final void getDeviceVersionInfo() {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                ByteValuePacket byteValuePacket = new ByteValuePacket();
                DataPacket dataPacket = new DataPacket(deviceChannel.getToken(), (short) 135, (short) -32633, LanFrame.nextSessionId(), byteValuePacket.getValue());
                dataPacket.setEncrypted(true);
                connectionManager.sendWithResponse(deviceChannel,dataPacket, new InstanceResponseParser<>(DeviceVersionInfo.class), new LanResponseCallback<DeviceVersionInfo>() {

                    public void onSuccess(LanResponse<DeviceVersionInfo> response) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO) {
                                if (response.getData() != null) {
                                    byte[] tempVersion = response.getData().getHardwareAndProtocolBytes();
                                    if (tempVersion != null && tempVersion.length > 6) {
                                        tempVersion = Arrays.copyOfRange(response.getData().getHardwareAndProtocolBytes(), 0, 6);
                                        deviceVersion = ByteUtils.bytesToVersion(tempVersion);
                                        SlkLogger.logInfo(String.format("Get device version info success, device version: %s ", deviceVersion));
                                    }
                                }
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2,
                                        MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }

                    public void onError(int errorCode, String errorMessage, Bundle extras) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO) {
                                SlkLogger.logWarn(String.format("Get device version info failed,errMessage: %s ", errorMessage));
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 2,
                                        MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }
                });
            }
        }

        /**
         * Sends the router SSID, password and a one-byte security code in a TypedPacket. Result
         * code 0 advances to SWITCH_STA with one retry. A non-zero code reruns the step through
         * tryRetryStep, which allows two retries, before failing. Socket disconnects reconnect
         * while retries remain, and other errors map to sub-codes.
         */
        public final void writeWifiConfig() {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                byte securityCode = getSecurityCode(NetworkManager.getInstance().getWifiHelper().
                        getSecurityType(configParams.getRouterSecurityParams()));
                // getSecurityCode returns -1 for types it does not map, such as EAP or null, and
                // that case is sent as 1, the WEP code.
                byte security = securityCode == -1 ? (byte) 1 : securityCode;
                TypedPacket message = new TypedPacket(configParams.getRouterSsid(), configParams.getRouterPassword(), security);
                DataPacket dataPacket = new DataPacket(deviceChannel.getToken(), (short) 104, (short) -32664, LanFrame.nextSessionId(), message.toBytes());
                dataPacket.setEncrypted(true);
                connectionManager.sendWithResponse(deviceChannel,dataPacket, new InstanceResponseParser<>(ResultCodeResponse.class), new LanResponseCallback<ResultCodeResponse>() {
                    @Override
                    public void onSuccess(LanResponse<ResultCodeResponse> response) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION) {
                                if (response.getResponse().code == 0) {
                                    SlkLogger.logInfo("Write wifi configuration success!");
                                    ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 1, MSmartDeviceConfigStep.SWITCH_STA);
                                    stepHandler.sendMessage(configStep.toMessage());
                                } else {
                                    if (!tryRetryStep(currentStep)) {
                                        SlkLogger.logError("Write wifi configuration failed as device response error message!");
                                        MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, "Write wifi configuration failed", null);
                                        notifyFailure(error, false);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Bundle extras) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION) {
                                if (-104 == errorCode && currentStep.retryCount > 0) {
                                    currentStep.retryCount--;
                                    sendStepMessage(currentStep);
                                    SlkLogger.logWarn("Write wifi configuration failed as socket disconnected,retry it!");
                                } else {
                                    if (-102 == errorCode) {
                                        SlkLogger.logError("Write wifi configuration timeout");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14594, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-103 == errorCode) {
                                        SlkLogger.logError("Write wifi configuration failed as can not resolve response");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14595, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-100 == errorCode) {
                                        SlkLogger.logError("Write wifi configuration failed as interrupted");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14593, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-104 == errorCode) {
                                        SlkLogger.logError("Write wifi configuration failed as socket disconnected!");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14596, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else {
                                        SlkLogger.logError("Write wifi configuration failed!");
                                        MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, errorMessage, null);
                                        notifyFailure(error, false);
                                    }
                                }

                            }
                        }
                    }
                });

            } else if (currentStep.retryCount > 0) {
                currentStep.retryCount--;
                sendStepMessage(currentStep);
                SlkLogger.logWarn("Write wifi configuration failed as socket disconnected,retry it!");
            } else {
                SlkLogger.logError("Write wifi configuration failed as socket disconnected!");
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_WRITE_WIFI_CFG_FAILED, 14596, "Device disconnected", null);
                notifyFailure(error, false);
            }
        }

        /**
         * Sends a SwitchStaPacket and waits for an ack. Both an ack and error -104 (socket
         * disconnect) lead to RECONNECT_ROUTER, per the log text that the run should continue.
         * Other errors end the run. The step arrives with one retry, used only when the channel is
         * already down before sending.
         */
        public final void switchToSta() {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                SwitchStaPacket packet = new SwitchStaPacket();
                DataPacket dataPacket = new DataPacket(deviceChannel.getToken(), (short) 129, (short) -32639, LanFrame.nextSessionId(), packet.toBytes());
                connectionManager.sendWithResponse(deviceChannel,dataPacket, new InstanceResponseParser<>(AckResponse.class), new LanResponseCallback<AckResponse>() {
                    @Override
                    public void onSuccess(LanResponse<AckResponse> response) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.SWITCH_STA) {
                                SlkLogger.logInfo("Switch ap to sta success!");
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.RECONNECT_ROUTER);
                                stepHandler.sendMessage(configStep.toMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Bundle extras) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.SWITCH_STA) {
                                if (-104 == errorCode && currentStep.stepId > 0) {
                                    SlkLogger.logInfo("Switch to sta failed as socket disconnected,but should still run next step!");
                                    ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.RECONNECT_ROUTER);
                                    stepHandler.sendMessage(configStep.toMessage());
                                } else {
                                    if (-102 == errorCode) {
                                        SlkLogger.logError("Switch to sta timeout");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_SWITCH_STA_FAILED, 14338, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-103 == errorCode) {
                                        SlkLogger.logError("Switch to sta failed as can not resolve response");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_SWITCH_STA_FAILED, 14339, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-100 == errorCode) {
                                        SlkLogger.logError("Switch to sta failed as interrupted");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_SWITCH_STA_FAILED, 14337, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else if (-104 == errorCode) {
                                        SlkLogger.logError("Switch to sta failed as socket disconnected!");
                                        MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_SWITCH_STA_FAILED, 14340, errorMessage, null);
                                        notifyFailure(error, false);
                                    } else {
                                        SlkLogger.logError("Switch to sta failed!");
                                        MSmartErrorMessage error = buildErrorWithCode(MSmartErrorCode.CODE_SWITCH_STA_FAILED, errorMessage, null);
                                        notifyFailure(error, false);
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (currentStep.retryCount > 0) {
                currentStep.retryCount--;
                sendStepMessage(currentStep);
                SlkLogger.logInfo("Switch to sta failed as socket disconnected,retry it!");
            } else {
                SlkLogger.logError("Switch to sta failed as socket disconnected!");
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_SWITCH_STA_FAILED, 14340, "Device disconnected", null);
                notifyFailure(error, false);
            }
        }

        /**
         * Same router join as the third-generation variant, run on the cached executor. Success
         * posts FIND_DEVICE_IN_ROUTER with no retries. Failure goes straight to a user-action wait
         * with a router-SSID checker, without the key verification fallback.
         */
        public final void reconnectRouter() {
            deviceChannel.disconnect();
            Bundle extras = new Bundle();
            SlkLogger.logInfo(NetworkManager.getInstance().getWifiHelper().getScanResults().size() + "----22------");
            extras.putString("password", configParams.getRouterPassword());
            WifiSecurity.SecurityType securityType = NetworkManager.getInstance().getWifiHelper().getSecurityType(configParams.getRouterSecurityParams());
            if (WifiSecurity.SecurityType.SECURITY_TYPE_EAP != securityType && securityType != null) {
                ConnectApTask task = new ConnectApTask(context, 20 * 1000, configParams.getRouterSsid(), securityType, extras);
                if (Build.VERSION.SDK_INT >= 29 && MSmartSDK.getInstance().getContext().getApplicationInfo().targetSdkVersion >= 29) {
                    SlkLogger.logDebug("releasewifi", "释放Wi-Fi连接");
                    task.setReleaseWifi(true);
                }
                task.setAutoRetry(false);
                task.setCallback(new MSmartCallback() {

                    public void onComplete() {
                        if (state == ConfigState.STATE_RUNNING) {

                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.RECONNECT_ROUTER) {
                                SlkLogger.logInfo("Reconnect router success");
                                SlkLogger.logInfo(NetworkManager.getInstance().getWifiHelper().getScanResults().size() + "----22------");
                                ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER);
                                stepHandler.sendMessage(configStep.toMessage());
                            }

                        }
                    }

                    public void onError(final MSmartErrorMessage reconnectError) {
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.RECONNECT_ROUTER) {
                                final SsidMatchStepChecker checker = new SsidMatchStepChecker(currentStep, configParams.getRouterSsid());
                                checker.setCallback(new MSmartCallback() {
                                    public void onComplete() {
                                        ConfigStep configStep = new ConfigStep(currentStep.stepId + 1, 0, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER);
                                        stepHandler.sendMessage(configStep.toMessage());
                                    }

                                    public void onError(MSmartErrorMessage error) {
                                        MSmartErrorMessage fatalError = new MSmartErrorMessage(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, "Reconnect router failed!", null);
                                        notifyFailureWithChecker(fatalError, true, checker);
                                    }
                                });
                                if (-4 == reconnectError.getErrorCode()) {
                                    SlkLogger.logError("Reconnect router failed as password wrong!");
                                    MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14850, "Router password wrong!", null);
                                    notifyFailureWithChecker(error, true, checker);
                                } else if (-1 == reconnectError.getErrorCode()) {
                                    SlkLogger.logError("Reconnect router timeout!");
                                    MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14852, "Reconnect router timeout!", null);
                                    notifyFailureWithChecker(error, true, checker);
                                } else if (-3 == reconnectError.getErrorCode()) {
                                    SlkLogger.logError("Reconnect router failed as wifi not enable!");
                                    MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14851, "Wifi not enable!", null);
                                    notifyFailureWithChecker(error, true, checker);
                                } else {
                                    SlkLogger.logError("Reconnect router failed as net id is -1!");
                                    MSmartErrorMessage error = new MSmartErrorMessage(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, "Reconnect router failed!", null);
                                    notifyFailureWithChecker(error, true, checker);
                                }
                            }

                        }
                    }
                });
                ThreadPools.getCachedExecutor().execute(task);
            } else {
                SlkLogger.logWarn("Router security type unsupported: " + configParams.getRouterSecurityParams());
                MSmartErrorMessage error = buildError(MSmartErrorCode.CODE_RECONNECT_ROUTER_FAILED, 14849, "Router security type unsupported", null);
                notifyFailure(error, false);
            }
        }

        /**
         * Same bind sequence as the third-generation variant, but run on the shared executor
         * instead of the single-thread one.
         */
        public final void activateDevice() {
            ThreadPools.getExecutor().execute(new Runnable() {
                public void run() {
                    if (state == ConfigState.STATE_RUNNING) {
                        MSmartEvent event = new MSmartEvent(16386, "Bind Device");
                        Bundle extras = new Bundle();
                        if (!TextUtils.isEmpty(configParams.getDeviceName())) {
                            deviceInfo.setDeviceName(configParams.getDeviceName());
                        }
                        extras.putSerializable("device", deviceInfo);
                        if (!TextUtils.isEmpty(configParams.getRouterMac())) {
                            extras.putString("familyID", configParams.getRouterMac());
                        }
                        if (!TextUtils.isEmpty(configParams.getMac())) {
                            extras.putString("tsn", configParams.getMac());
                        }
                        event.setExtraData(extras);
                        final MSmartErrorMessage error = SdkEventCenter.getInstance().intercept(event);
                        if (state == ConfigState.STATE_RUNNING) {
                            if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                                if (error != null && error.getErrorCode() != 0) {
                                    MSmartErrorMessage error2 = SdkEventCenter.getInstance().intercept(event);
                                    if (state == ConfigState.STATE_RUNNING) {
                                        if (currentStep != null && currentStep.stepName == MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                                            if (error2 != null && error2.getErrorCode() != 0) {
                                                notifyFailure(error2, false);
                                            } else {
                                                if (error2 != null && error2.getExtras() != null &&
                                                        error2.getExtras().containsKey("device")) {
                                                    DeviceInfo deviceInfo2 = (DeviceInfo) error2.getExtras().getSerializable("device");
                                                    if (deviceInfo2 != null) {
                                                        deviceInfo.setDeviceId(deviceInfo2.getDeviceId());
                                                    }
                                                }
                                                final DeviceSearchTask task = new DeviceSearchTask(null, 5000);
                                                ThreadPools.getSingleExecutor().execute(task);
                                                finishConfig();
                                            }

                                        }
                                    }
                                } else {
                                    if (error != null && error.getExtras() != null && error.getExtras().containsKey("device")) {
                                        DeviceInfo deviceInfo1 = (DeviceInfo) error.getExtras().getSerializable("device");
                                        if (deviceInfo1 != null) {
                                            deviceInfo.setDeviceId(deviceInfo1.getDeviceId());
                                        }
                                    }
                                    final DeviceSearchTask task = new DeviceSearchTask(null, 5000);
                                    ThreadPools.getSingleExecutor().execute(task);
                                    finishConfig();
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Maps security types to the device's code: WEP 1, PSK 2, none 0. Anything else, including
         * null and EAP, gives -1.
         */
        public final byte getSecurityCode(WifiSecurity.SecurityType securityType) {
            if (securityType == WifiSecurity.SecurityType.SECURITY_TYPE_WEP) {
                return 1;
            }
            if (WifiSecurity.SecurityType.SECURITY_TYPE_PSK == securityType) {
                return 2;
            }
            if (WifiSecurity.SecurityType.SECURITY_TYPE_NONE == securityType) {
                return 0;
            }
            return -1;
        }

        /**
         * Same reconnect-then-repost logic as the third-generation version, but it creates a
         * DeviceConnection from the SN and id when no channel exists yet.
         */
        public final void sendStepMessage(final ConfigStep stage) {
            if (deviceChannel != null && deviceChannel.isConnected()) {
                stepHandler.sendMessage(stage.toMessage());
            } else {
                DeviceConnection.ConnectionListener listener = new DeviceConnection.ConnectionListener() {
                    @Override
                    public void onConnected(DeviceConnection connection) {
                        deviceChannel = connection;
                        deviceChannel.removeConnectionListener(this);
                        stepHandler.sendMessage(stage.toMessage());
                    }

                    @Override
                    public void onError(DeviceConnection connection, int errorCode) {
                        connection.removeConnectionListener(this);
                        stepHandler.sendMessage(stage.toMessage());
                    }

                    @Override
                    public void onDisconnected(DeviceConnection connection) {
                    }
                };
                if (deviceChannel == null) {
                    deviceChannel = new DeviceConnection(deviceInfo.getDeviceSn(), deviceInfo.getDeviceId());
                }
                deviceChannel.addConnectionListener(listener);
                deviceChannel.connect(apDevice.getDeviceIP(), apDevice.getDevicePort());
            }
        }


        final DeviceApConfigurator getOuterInstance() {
            return DeviceApConfigurator.this;
        }
    }

    /**
     * One step instance, with an id for progress, a name for dispatch and a mutable retry counter.
     * The object travels inside its own Message and becomes currentStep, so each repost for a
     * retry keeps lowering the same counter.
     */
    public class ConfigStep {
        public final int stepId;
        public final MSmartDeviceConfigStep stepName;
        // 剩余重试次数
        public int retryCount;

        public ConfigStep(int stepId, int retryCount, MSmartDeviceConfigStep stepName) {
            this.stepId = stepId;
            this.retryCount = retryCount;
            this.stepName = stepName;
        }

        /**
         * Code 1 marks a step message. arg1 and arg2 copy the id and retries, but the handler
         * reads the step from obj.
         */
        public Message toMessage() {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = this.stepId;
            msg.arg2 = this.retryCount;
            msg.obj = this;
            return msg;
        }

        /**
         * 判断是否相等
         *
         * @param obj Object
         * @return boolean
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || ConfigStep.class != obj.getClass()) {
                return false;
            }
            final ConfigStep stage2 = (ConfigStep) obj;

            // Equality uses id and name only, so {5, retry 2, CONNECT_DEVICE} equals {5, retry 0,
            // CONNECT_DEVICE}.
            return stepId == stage2.stepId && stepName == stage2.stepName;
        }

        @Override
        public String toString() {
            // The format string is lowercased before formatting, so the %d and %s placeholders
            // survive while stepName keeps its case, giving {step: 5, retry: 2,  stepname:
            // CONNECT_DEVICE}.
            return String.format("{Step: %d, retry: %d,  stepName: %s}".toLowerCase(), stepId,
                    retryCount, stepName.name());
        }
    }


    /**
     * Passes when the phone's current Wi-Fi matches targetSsid after stripping quotes and
     * lowercasing. A target ending in xxxx matches any SSID that starts with the target's text up
     * to and including its last underscore. Missing connection info or an empty SSID fails the
     * check.
     */
    public class SsidMatchStepChecker extends StepChecker {
        public final String targetSsid;

        public SsidMatchStepChecker(ConfigStep currentStep, String targetSsid) {
            super(currentStep);
            this.targetSsid = targetSsid;
        }

        @Override
        public boolean isConnected() {
            final WifiInfo info = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
            if (info == null || TextUtils.isEmpty(info.getSSID())) {
                return false;
            }
            final String newTargetSsid = DeviceIdUtils.stripQuotes(info.getSSID()).toLowerCase();
            String cacheTargetSsid;
            cacheTargetSsid = DeviceIdUtils.stripQuotes(targetSsid).toLowerCase();
            if (cacheTargetSsid.endsWith("xxxx")) {
                final int index = cacheTargetSsid.lastIndexOf("_");
                cacheTargetSsid = cacheTargetSsid.substring(0, index + 1);
                return newTargetSsid.startsWith(cacheTargetSsid);
            }
            return newTargetSsid.equals(cacheTargetSsid);

        }
    }

    /**
     * Deferred check for a waiting step. It holds the step it belongs to and a callback.
     * notifyResult evaluates isConnected and posts onComplete or onError(null) through the
     * inherited handler, so the callback must be set before notifyResult runs.
     */
    public abstract class StepChecker {
        public final ConfigStep step;
        public MSmartCallback callback;


        public StepChecker(ConfigStep step) {
            this.step = step;
        }

        public ConfigStep getStep() {
            return this.step;
        }

        public void setCallback(MSmartCallback callback) {
            this.callback = callback;
        }

        public final void notifyResult() {
            if (isConnected()) {
                handler.post(new Runnable() {
                    public void run() {
                        callback.onComplete();
                    }
                });

            } else {
                handler.post(new Runnable() {
                    public void run() {
                        callback.onError(null);
                    }
                });
            }

        }

        /**
         * Subclasses implement the condition that lets the waiting step continue. MainStepHandler
         * calls it on an executor thread during a resume.
         */
        public abstract boolean isConnected();
    }


}
