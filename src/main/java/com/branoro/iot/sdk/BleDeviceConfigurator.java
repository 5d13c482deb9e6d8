/*
 * Runs a linked list of configuration steps on a handler: stepTask begins the current step,
 * timeoutTask reports that it ran out of time, and both do nothing unless the state is running.
 * Device traffic arrives through bleObserver, filtered by MAC, either as link state changes or as
 * whole frames. onFrame decrypts bodies once sessionKey exists, then either completes the key
 * exchange or passes the frame on. A type 2 answer forms the key only after sendPrivateKey has set
 * appRandom, and disconnectBluetooth clears the key, so a new link must exchange keys again.
 * reportError ends a run or holds it waiting; onConfigComplete ends it with a result.
 */
package com.branoro.iot.sdk;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import com.branoro.iot.sdk.business.internal.bluetooth.model.ReciverByteDataModel;
import com.branoro.iot.sdk.business.internal.bluetooth.model.StateModel;
import com.branoro.iot.sdk.business.internal.bluetooth.obsever.BaseObserver;
import com.branoro.iot.sdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Observable;

/**
 * Step engine of the Wi-Fi-over-BLE configuration (type 6103). Subclasses give the steps (createSteps) and what
 * each does (runStep, called when it begins; prepareStep, when it times out); this class links the steps, connects
 * the device named by the configuration's device id through BleBluetoothManager, frames and sends the data and
 * hands each frame the device sends to handleData.
 * <p>
 * Frames are AA 55, length, message id, type, body, checksum (as MideaBleDevice reads them). Before the session key
 * is agreed bodies go in plain text: the private-key frame (type 1) carries the phone's random number under the
 * built-in key and the device acknowledges it with type 1; the public-key frame (type 2) asks for the device's
 * random number, which comes back in type 2. The session key is the MD5 of both; every later body is AES under it.
 */
public abstract class BleDeviceConfigurator extends BaseConfigStep {
    public static final byte TYPE_PRIVATE_KEY = 1;
    public static final byte TYPE_PUBLIC_KEY = 2;

    /**
     * Set by startConfig. Its device id serves as the BLE MAC for every manager call and for
     * observer filtering.
     */
    public WifiConfigParams configParams;
    /**
     * Filled by subclasses during the run; onConfigComplete copies its fields into the result
     * bundle.
     */
    public DeviceInfo deviceInfo;
    /**
     * Volatile because handler tasks and observer callbacks read it while the steps move on.
     */
    public volatile ConfigStepNode currentStep;
    /**
     * The phone's 16 random bytes from the latest sendPrivateKey, kept until the type 2 answer
     * arrives to form the session key.
     */
    public byte[] appRandom;
    /**
     * Null until the key exchange finishes; while it is null, frames are sent and read in plain
     * text.
     */
    public byte[] sessionKey;
    /**
     * Only its low byte goes into a frame, so ids wrap from 255 back to 0. It is not reset between
     * runs.
     */
    public int messageId;

    /**
     * Checks state and currentStep so that a post firing after cancel, an error or completion does
     * nothing.
     */
    public final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            if (ConfigState.STATE_RUNNING == state && currentStep != null) {
                runStep(currentStep);
            }
        }
    };

    /**
     * Each startTimeout adds a post of this Runnable; cancelTimeout removes all pending ones at
     * once.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (ConfigState.STATE_RUNNING == state && currentStep != null) {
                prepareStep(currentStep);
            }
        }
    };

    public final BaseObserver<Object> bleObserver = new BaseObserver<Object>("BleDeviceConfigurator") {
        @Override
        public void update(Observable o, Object arg) {
            onDataChange(arg);
        }

        @Override
        public void onDataChange(Object data) {
            // Events from other devices are ignored; MACs are compared without regard to case.
            if (data instanceof StateModel && getMac().equalsIgnoreCase(((StateModel) data).getMac())) {
                if (BluetoothProfile.STATE_CONNECTED == ((StateModel) data).getState()) {
                    onConnected();
                } else if (BluetoothProfile.STATE_DISCONNECTED == ((StateModel) data).getState()) {
                    onDisconnected();
                }
            } else if (data instanceof ReciverByteDataModel && getMac().equalsIgnoreCase(((ReciverByteDataModel) data).getMac())) {
                onFrame(((ReciverByteDataModel) data).getData());
            }
        }
    };

    public abstract ConfigStepNode[] createSteps();

    public abstract void handleData(byte type, byte[] body);

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onKeyExchanged();

    /**
     * The current step ran out of time.
     */
    public abstract void prepareStep(ConfigStepNode step);

    /**
     * The current step begins.
     */
    public abstract void runStep(ConfigStepNode step);

    @Override
    public boolean startConfig(ContextHolder initialParams, MSmartStepDataCallback<Bundle> callback) {
        // A waiting run counts as busy: it is resumed through isRunning, not restarted.
        if (ConfigState.STATE_RUNNING == state || ConfigState.STATE_WAITING == state) {
            SlkLogger.logError("Device ble config is running,can not start again!");
            return false;
        }
        configParams = (WifiConfigParams) initialParams;
        stepCallback = callback;
        deviceInfo = new DeviceInfo();
        // createSteps must return at least one step. Steps are chained through next and numbered
        // from 1, and only the first step gets the total.
        ConfigStepNode[] steps = createSteps();
        for (int i = 0; i < steps.length; i++) {
            steps[i].next = i + 1 < steps.length ? steps[i + 1] : null;
            steps[i].setIndex(i + 1);
        }
        steps[0].setTotal(steps.length);
        currentStep = steps[0];
        state = ConfigState.STATE_RUNNING;
        monitor.startMonitoring();
        BleBluetoothManager.getInstance().registerObserver(bleObserver);
        notifyStep();
        return true;
    }

    /**
     * Resumes a configuration that waits for the user.
     */
    @Override
    public boolean isRunning() {
        if (ConfigState.STATE_WAITING != state) {
            return false;
        }
        // Resuming calls runStep again on the same node, so the step starts over.
        state = ConfigState.STATE_RUNNING;
        notifyStep();
        return true;
    }

    @Override
    public void cancel() {
        // Setting idle first turns any pending step or timeout task into a no-op.
        state = ConfigState.STATE_IDLE;
        release();
        monitor.stopMonitoring();
        stepCallback = null;
    }

    public String getMac() {
        return configParams.getDeviceId();
    }

    public void notifyStep() {
        handler.post(stepTask);
    }

    public void sendDelayedStep(long delayMillis) {
        handler.postDelayed(stepTask, delayMillis);
    }

    public void proceedNextStep() {
        if (currentStep != null && currentStep.next != null) {
            currentStep = currentStep.next;
            notifyStep();
        }
    }

    /**
     * Moves on only while the given step is the current one, so a late answer changes nothing.
     */
    public void advanceStep(MSmartDeviceConfigStep step) {
        if (currentStep != null && currentStep.getStep() == step) {
            proceedNextStep();
        }
    }

    public void startTimeout(long millis) {
        handler.postDelayed(timeoutTask, millis);
    }

    public void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    public void connectBluetooth() {
        BleBluetoothManager manager = BleBluetoothManager.getInstance();
        // An existing link is reused, and the subclass is told at once on the caller's thread.
        if (manager.isConnected(getMac())) {
            onConnected();
        } else if (manager.connect(configParams.getContext(), getMac(), false) == null) {
            reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "ble connect fail", null), false, true);
        }
    }

    public void disconnectBluetooth() {
        // Clearing the key means the next link starts in plain text and needs a new exchange.
        sessionKey = null;
        BleBluetoothManager.getInstance().closeConnection(getMac(), true);
    }

    public void sendPrivateKey() {
        appRandom = new byte[16];
        new SecureRandom().nextBytes(appRandom);
        try {
            sendFrame(TYPE_PRIVATE_KEY, EncodeAndDecodeUtils.getInstance().eaes32WithoutKey(appRandom));
        } catch (GeneralSecurityException e) {
            reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "ble key exchange fail", null), false, true);
        }
    }

    public void sendPublicKey() {
        // The request body is empty; the device's random number comes back in a type 2 frame
        // handled by onFrame.
        sendFrame(TYPE_PUBLIC_KEY, new byte[0]);
    }

    public void sendFrame(byte type, byte[] body) {
        byte[] payload = body;
        // Before the exchange the body goes as given, so the key frames themselves are plain.
        if (sessionKey != null) {
            try {
                payload = EncodeAndDecodeUtils.getInstance().encodeAES(body, sessionKey);
            } catch (GeneralSecurityException e) {
                reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "ble encrypt fail", null), false, true);
                return;
            }
        }
        // The length byte counts itself, the id, the type, the payload and the checksum, but not
        // AA 55. The cast keeps only its low eight bits.
        int len = payload.length + 4;
        byte[] frame = new byte[len + 2];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) len;
        frame[3] = (byte) ++messageId;
        frame[4] = type;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        byte sum = 0;
        // The checksum makes bytes 2 through len+1 add up to 0 mod 256. Example: an empty type 2
        // frame with id 1 is AA 55 04 01 02 F9, since 4+1+2=7 and -7 is F9.
        for (int i = 2; i <= len; i++) {
            sum += frame[i];
        }
        frame[len + 1] = (byte) -sum;
        if (!BleBluetoothManager.getInstance().writeData(getMac(), frame)) {
            reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "ble connect fail", null), false, true);
        }
    }

    /**
     * A whole frame from the device: the key answers are taken here, the rest goes to handleData.
     */
    public void onFrame(byte[] frame) {
        // Frames outside a running state are dropped, so late answers after an error or cancel
        // change nothing. Six bytes is the size of a frame with an empty body.
        if (frame == null || frame.length < 6 || ConfigState.STATE_RUNNING != state) {
            return;
        }
        byte type = frame[4];
        // The body spans index 5 through the length byte and stops before the checksum. Math.max
        // yields an empty body when the length byte is below 4.
        byte[] body = Arrays.copyOfRange(frame, 5, Math.max(5, (frame[2] & 0xFF) + 1));
        // The key is set only after the type 2 frame is handled, so both key answers are read in
        // plain text.
        if (sessionKey != null && body.length > 0) {
            body = EncodeAndDecodeUtils.getInstance().decodeAES(body, sessionKey);
        }
        if (TYPE_PRIVATE_KEY == type) {
            // The acknowledgement's body is not used; it only advances past BLE_PRIVATEKEY if that
            // is the current step.
            advanceStep(MSmartDeviceConfigStep.BLE_PRIVATEKEY);
        } else if (TYPE_PUBLIC_KEY == type && appRandom != null) {
            try {
                byte[] deviceRandom = EncodeAndDecodeUtils.getInstance().daes32WithoutKey(body);
                byte[] both = Arrays.copyOf(appRandom, appRandom.length + deviceRandom.length);
                System.arraycopy(deviceRandom, 0, both, appRandom.length, deviceRandom.length);
                // The session key is the MD5 of the phone's 16 bytes followed by the device's
                // bytes, in that order.
                sessionKey = EncodeAndDecodeUtils.getInstance().encodeMD5(both);
                BleConnection connection = BleBluetoothManager.getInstance().connections.get(getMac());
                if (connection instanceof MideaBleDevice) {
                    ((MideaBleDevice) connection).aesKey = sessionKey;
                }
                onKeyExchanged();
            } catch (GeneralSecurityException e) {
                reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "ble key exchange fail", null), false, true);
            }
        } else {
            handleData(type, body);
        }
    }

    public void release() {
        // Pending tasks are removed first so nothing runs against a closing link; then events
        // stop, then the link closes and the key is cleared.
        cancelTimeout();
        handler.removeCallbacks(stepTask);
        BleBluetoothManager.getInstance().unregisterObserver(bleObserver);
        disconnectBluetooth();
    }

    /**
     * Unlike reportError, this does not release the link or unregister the observer; those stay
     * until cancel.
     */
    public synchronized void onConfigComplete() {
        state = ConfigState.STATE_COMPLETE;
        cancelTimeout();
        monitor.stopMonitoring();
        // Copied to a local so that cancel clearing stepCallback afterwards does not stop the
        // posted call.
        final MSmartStepDataCallback<Bundle> callback = stepCallback;
        if (callback == null) {
            return;
        }
        final Bundle result = new Bundle();
        result.putString("deviceName", deviceInfo.getDeviceName());
        result.putString("deviceID", deviceInfo.getDeviceId());
        result.putString("deviceType", deviceInfo.getType());
        result.putString("deviceSubType", deviceInfo.getSubtype());
        result.putString("deviceSSID", deviceInfo.getSsid());
        result.putString("deviceSN", deviceInfo.getDeviceSn());
        result.putBoolean("isAdded", true);
        result.putBoolean("isActivated", true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Ends the configuration with the error, or with waitUser keeps it waiting to be resumed.
     */
    public synchronized void reportError(final MSmartErrorMessage error, boolean waitUser, boolean retryable) {
        if (ConfigState.STATE_RUNNING != state || error == null) {
            return;
        }
        // currentStep is non-null here from startConfig on, because proceedNextStep never moves it
        // to null.
        monitor.onStepEnd(currentStep.getStep());
        Bundle extras = new Bundle();
        extras.putInt("currentStep", currentStep.getIndex());
        extras.putInt("totalStep", currentStep.getTotal());
        extras.putInt("stepName", currentStep.getStep().ordinal());
        error.setExtras(extras);
        cancelTimeout();
        // Waiting keeps the link, the observer and the key so isRunning can resume the same step;
        // the timeout is cancelled in both cases.
        if (waitUser) {
            state = ConfigState.STATE_WAITING;
        } else {
            state = ConfigState.STATE_ERROR;
            release();
            monitor.stopMonitoring();
        }
        final MSmartStepDataCallback<Bundle> callback = stepCallback;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }
}
