/*
 * Runs Bluetooth provisioning of a device as a fixed chain of seven steps: connect, two key steps,
 * read the serial number, send Wi-Fi info, search for the device on the network, and bind it.
 * runStep starts each step and restarts its timeout. Device replies arrive in handleData, go by
 * frame type to the analysis methods, and either hand a finished step to advanceStep or report an
 * error. configWritten splits the flow: before the Wi-Fi frame is sent, disconnects and retryable
 * errors restart from the first step up to three times; afterwards they go to the superclass.
 * createSteps must run before onConnected or any restart, since both use initialStep.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartCountryChannel;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartStepDataCallback;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class BleDeviceConfigurator2 extends BleDeviceConfigurator {

    /**
     * Set right after the Wi-Fi or country frame is handed to sendFrame, before any reply. While
     * false, a disconnect or a retryable error restarts provisioning; once true, both stop doing
     * so.
     */
    public boolean configWritten; /** CONFIGWRITTEN		是否写入配网信息 **/
    /**
     * A new finder is created by each startFindDevice call and stopped in release; it stays null
     * until the network search step first runs.
     */
    public DeviceFinder findDeviceTask;
    /**
     * Counts the restarts made by reportError. Nothing in this class resets it, so at most three
     * restarts happen over the object's life.
     */
    public int retryCount;
    /**
     * First node of the chain built by createSteps. Restarts rewind currentStep to it, and
     * onConnected moves to the node after it.
     */
    public ConfigStepNode initialStep;

    @Override
    public void onKeyExchanged() {
        proceedNextStep();
    }

    @Override
    public synchronized void onConfigComplete() {
        // The superclass completion runs first, then release stops any device search that is still
        // active.
        super.onConfigComplete();
        release();
    }

    @Override
    public void release() {
        // Null when the search step never started, for example when provisioning ends during the
        // Bluetooth steps.
        if (findDeviceTask != null) {
            findDeviceTask.stopSearch();
        }
        super.release();
    }

    /**
      * 发现设备
      * 功能：发现设备
      */
    public final void startFindDevice() {
        SdkLogger.logInfo("xxxx", "发现");
        // The search uses the serial number stored from the Bluetooth reply, the device SSID,
        // configParams' ids in hex form, and a limit of 60000.
        findDeviceTask = new DeviceFinder(deviceInfo.getDeviceSn(), deviceInfo.getSsid(), configParams.getIdsHex(), 60000);

        findDeviceTask.setCallback(new MSmartDataCallback<DeviceInfo>() {
            @Override
            public void onComplete(DeviceInfo foundDevice) {
                // Receivers are unregistered on both outcomes before the state check, so they are
                // released even when the result below is dropped.
                DeviceScanner.getInstance().unregisterReceivers();
                // The result is applied only while provisioning is still running and still on the
                // network search step; a result that arrives after an error, a cancel or a step
                // change is ignored.
                if (ConfigState.STATE_RUNNING == getRunState(BleDeviceConfigurator2.this)) {
                    if (currentStep != null && currentStep.step == MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN) {
                        SdkLogger.logInfo("Find device in router or wan success");
                        // Found values are merged selectively. The device id is taken unless it is
                        // empty or "0", while the serial number is always overwritten.
                        if (!TextUtils.isEmpty(foundDevice.getDeviceId()) && !foundDevice.getDeviceId().equals("0")) {
                            deviceInfo.setDeviceId(foundDevice.getDeviceId());
                        }

                        deviceInfo.setDeviceSn(foundDevice.getDeviceSn());
                        // Type and subtype are filled only when still empty locally, and the
                        // search's placeholder values "0x00" and "0" are skipped.
                        if (TextUtils.isEmpty(deviceInfo.getType()) && !TextUtils.isEmpty(foundDevice.getType()) && !foundDevice.getType().equalsIgnoreCase("0x00")) {
                            deviceInfo.setType(foundDevice.getType());
                        }

                        if (TextUtils.isEmpty(deviceInfo.getSubtype()) && !TextUtils.isEmpty(foundDevice.getSubtype()) && !foundDevice.getSubtype().equals("0")) {
                            deviceInfo.setSubtype(foundDevice.getSubtype());
                        }

                        if (!TextUtils.isEmpty(foundDevice.getProtocolVersion())) {
                            deviceInfo.setProtocolVersion(foundDevice.getProtocolVersion());
                        }

                        // The found SSID replaces the local one only when the local one is empty
                        // or ends with the fixed suffix tested here.
                        if ((TextUtils.isEmpty(deviceInfo.getSsid()) || deviceInfo.getSsid().toLowerCase().endsWith("xxxx")) && !TextUtils.isEmpty(foundDevice.getSsid())) {
                            deviceInfo.setSsid(foundDevice.getSsid());
                        }

                        // Fallback for the type: when both sources left it empty or "0x00", it is
                        // parsed from the SSID.
                        if (TextUtils.isEmpty(deviceInfo.getType()) || deviceInfo.getType().equalsIgnoreCase("0x00")) {
                            deviceInfo.setType(DeviceIdUtils.parseTypeFromSsid(deviceInfo.getSsid()));
                        }

                        // The display name joins the DAO's type name (empty when the type is
                        // unknown) with the serial number and SSID, and the description is reset
                        // to empty.
                        DeviceTypeName typeName = getStatusReporter(BleDeviceConfigurator2.this).queryByType(deviceInfo.getType());
                        String deviceName = "";
                        if (typeName != null) {
                            deviceName = typeName.getDeviceTypeName();
                        }

                        deviceName = DeviceIdUtils.buildDeviceSerial(deviceName, deviceInfo.getDeviceSn(), deviceInfo.getSsid());
                        deviceInfo.setDeviceName(deviceName);
                        deviceInfo.setDeviceDescription("");
                        SdkLogger.logInfo(deviceInfo.toString());
                        // The host and appId pair is stored before the chain moves on, so it is
                        // already saved when binding starts.
                        LocalStore.getInstance().saveValue(configParams.getHost(), configParams.getAppId());

                        proceedNextStep();
                    }
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                DeviceScanner.getInstance().unregisterReceivers();
                // The registry is cleared on failure as well as just before the search starts, so
                // this search's entries are dropped either way.
                NetworkManager.getInstance().getRegistry().clear();
                if (ConfigState.STATE_RUNNING == getRunStateOnError(BleDeviceConfigurator2.this)) {
                    if (currentStep != null && currentStep.step == MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER) {
                        SdkLogger.logInfo(NetworkManager.getInstance().getRegistry().getEntries().size() + "----------");
                        MSmartErrorMessage timeoutMessage = createErrorMessage(BleDeviceConfigurator2.this, 15104, "Find device in router timeout!", null);
                        reportError(timeoutMessage, false, false);
                    }
                }
            }
        });
        // The registry is cleared before the task is queued so the search begins empty. The task
        // runs on the cached pool and reports only through the callback above.
        NetworkManager.getInstance().getRegistry().clear();
        ThreadPools.getCachedExecutor().execute(findDeviceTask);
    }

    /**
     * Picks the error for currentStep, which must be set. Every Bluetooth step and the network
     * search step map to CODE_BLE_DISCONNECT with different text; the only other step in
     * createSteps, ACTIVE_DEVICE, gets the task-timeout code.
     */
    public final MSmartErrorMessage getStepErrorMessage() {
        if (currentStep.getStep() == MSmartDeviceConfigStep.BLE_CONNECT || currentStep.getStep() == MSmartDeviceConfigStep.BLE_PRIVATEKEY || currentStep.getStep() == MSmartDeviceConfigStep.BLE_PUBLICKEY
                || currentStep.getStep() == MSmartDeviceConfigStep.BLE_GET_SN || currentStep.getStep() == MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO) {
            return new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "ble connect fail", null);
        } else if (currentStep.getStep() ==  MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN) {
            return new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "find device fail", null);
        } else {
            return new MSmartErrorMessage(MSmartErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, "time out", null);
        }
    }

    /**
     * 获取本机IP所在网卡的mac地址。
     */
    public final String getLocalMacAddress() {
        // Formats the MAC of the interface that holds getLocalIpAddress's address as two-digit
        // upper-case hex pairs joined by colons. Any exception, including a null address,
        // interface or hardware address, makes it return null.
        String macSerial = null;
        try {
            InetAddress ip = getLocalIpAddress(); //得到本机的ip
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            byte[] mac = network.getHardwareAddress();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                //字节转换为整数
                int temp = mac[i] & 0xff;
                // The 0xff mask maps a negative byte into 0..255, so byte -1 becomes 255 and is
                // printed "ff". Single digits get a leading zero, so 10 gives "0a", later "0A".
                String str = Integer.toHexString(temp);
                if (str.length() == 1) {
                    sb.append("0" + str);
                } else {
                    sb.append(str);
                }
            }
            macSerial = sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError("get localmac failed");
            macSerial = null;
        }
        return macSerial;
    }

    /**
     * Maps each byte straight to a char with no charset decoding. Negative bytes sign-extend, so
     * 0x80..0xFF become U+FF80..U+FFFF, and zero padding stays in the string as NUL characters.
     */
    public final String bytesToString(byte[] array) {
        StringBuilder dat = new StringBuilder("");

        for(int k = 0; k < array.length; k++) {
            dat.append(Character.toString((char)array[k]));
        }

        return dat.toString();
    }

    /**
     * Scans interfaces in enumeration order and returns the first address that is neither loopback
     * nor contains a colon, which leaves out IPv6 text forms. Returns null when no address
     * qualifies or the enumeration throws.
     */
    public static InetAddress getLocalIpAddress() {
        InetAddress ipAddr = null;
        try {
            Enumeration<NetworkInterface> listNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (listNetworkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> listInetAddress = listNetworkInterfaces.nextElement().getInetAddresses();
                while (listInetAddress.hasMoreElements()) {
                    ipAddr = listInetAddress.nextElement();
                    // A rejected address is reset to null so that, after an interface with no
                    // usable address, the outer check sees null and the scan continues.
                    if (ipAddr.isLoopbackAddress() || ipAddr.getHostAddress().indexOf(":") != -1) {
                        ipAddr = null;
                    } else {
                        break;
                    }
                }
                if (ipAddr != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            SdkLogger.logError("get local ip failed");
            e.printStackTrace();
        }
        return ipAddr;
    }

    /**
     * These static accessors read fields of the given instance. Both callback getters return the
     * same stepCallback, and each getRunState variant returns the same state field.
     */
    public static MSmartStepDataCallback getStepCallback(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.stepCallback;
    }

    public static MSmartStepDataCallback getStepDataCallback(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.stepCallback;
    }

    public static ConfigState getRunState(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.state;
    }

    /**
     * Returns deviceTypeNameDao, which the search callback uses to look up a display name for the
     * device type.
     */
    public static DeviceTypeNameDao getStatusReporter(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.deviceTypeNameDao;
    }

    public static ConfigState getRunStateOnError(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.state;
    }

    public static ConfigState getRunStateOnBind(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.state;
    }

    public static ConfigState getRunStateOnActive(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.state;
    }

    public static ConfigState getRunStateOnRetry(BleDeviceConfigurator2 bleDeviceConfigurator2) {
        return bleDeviceConfigurator2.state;
    }

    /**
     * Binding runs on the executor so the blocking intercept call stays off the caller's thread. A
     * failed result is retried once with the same event, and a null result or error code 0 counts
     * as success.
     */
    public final void bindDevice() {
    /** 激活设备 **/
        ThreadPools.getExecutor().execute(new Runnable() {
            public void run() {
                if (ConfigState.STATE_RUNNING == getRunStateOnBind(BleDeviceConfigurator2.this)) {
                    MSmartEvent event = new MSmartEvent(16386, "Bind Device");
                    Bundle extrasData = new Bundle();
                    // A non-empty remark overrides the device name before the device goes into the
                    // extras. familyID and tsn are added only when address and region are
                    // non-empty.
                    if (!TextUtils.isEmpty(configParams.getRemark())) {
                        deviceInfo.setDeviceName(configParams.getRemark());
                    }

                    extrasData.putSerializable("device", deviceInfo);
                    if (!TextUtils.isEmpty(configParams.getAddress())) {
                        extrasData.putString("familyID", configParams.getAddress());
                    }

                    if (!TextUtils.isEmpty(configParams.getRegion())) {
                        extrasData.putString("tsn", configParams.getRegion());
                    }

                    event.setExtraData(extrasData);
                    // intercept returns the bind outcome. State and step are checked again
                    // afterwards, since an error or cancel may have ended provisioning during the
                    // call.
                    MSmartErrorMessage bindResult = SdkEventCenter.getInstance().intercept(event);
                    if (ConfigState.STATE_RUNNING == getRunStateOnActive(BleDeviceConfigurator2.this)) {
                        if (currentStep != null && currentStep.step == MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                            // Only a non-null result with a non-zero code counts as a failure
                            // here.
                            if (bindResult != null && bindResult.getErrorCode() != 0) {
                                // 绑定失败时重试一次
                                bindResult = SdkEventCenter.getInstance().intercept(event);
                                if (ConfigState.STATE_RUNNING == getRunStateOnRetry(BleDeviceConfigurator2.this)) {
                                    if (currentStep != null && currentStep.step == MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                                        if (bindResult != null && bindResult.getErrorCode() != 0) {
                                            // A second failure is passed with retryable false, so
                                            // it goes to the superclass handler and no Bluetooth
                                            // restart happens.
                                            reportError(bindResult, false, false);
                                        } else {
                                            // On success, the id of the device returned in the
                                            // extras, when present, replaces the local device id.
                                            if (bindResult != null && bindResult.getExtras() != null && bindResult.getExtras().containsKey("device")) {
                                                DeviceInfo boundDevice = (DeviceInfo) bindResult.getExtras().getSerializable("device");
                                                if (boundDevice != null) {
                                                    deviceInfo.setDeviceId(boundDevice.getDeviceId());
                                                }
                                            }
                                            // A search task with arguments null and 5000 is queued
                                            // before completion is signalled; execute does not
                                            // wait for it to finish.
                                            DeviceSearchTask searchTask = new DeviceSearchTask(null, 5000);
                                            ThreadPools.getSingleExecutor().execute(searchTask);
                                            onConfigComplete();
                                        }
                                    }
                                }
                            } else {
                                // Same success handling as after a successful retry above.
                                if (bindResult != null && bindResult.getExtras() != null && bindResult.getExtras().containsKey("device")) {
                                    DeviceInfo boundDevice = (DeviceInfo) bindResult.getExtras().getSerializable("device");
                                    if (boundDevice != null) {
                                        deviceInfo.setDeviceId(boundDevice.getDeviceId());
                                    }
                                }
                                DeviceSearchTask searchTask = new DeviceSearchTask(null, 5000);
                                ThreadPools.getSingleExecutor().execute(searchTask);
                                onConfigComplete();
                            }
                        }
                    }
                }
            }
        });
    }
    /** 发送鉴权请求，设备回复SN **/
    public final void sendAuthRequest() {
        // Sends frame type 99 with a 19-byte body that is all zeros by Java default. The type-99
        // reply reaches analysisDeviceState through handleData, and its kind-0 branch stores the
        // serial number.
        SdkLogger.logInfo("xxxxjianquan", "jianquan");
        byte[] payload = new byte[19];
        this.sendFrame((byte)99, payload);
    }

    /** 写入WIFI信息 **/
    public final void writeWifiInfo() {
        // The password is masked in the log. host, sign and connectTimeout are logged as the ssid,
        // bssid and channel values that feed the frame below.
        SdkLogger.logInfo("xxxx", "writeWifiInfo ssid:" + this.configParams.host + " password:******" + " bssid:" + this.configParams.sign + " channel:" + this.configParams.connectTimeout);
        // With no sign given, the local interface MAC is used. That can still be null, in which
        // case the bssid field stays six zero bytes.
        if (TextUtils.isEmpty(this.configParams.sign)) {
            this.configParams.sign = this.getLocalMacAddress();
        }

        // The ids are regenerated from sign and appId on every call, before appId is defaulted to
        // empty.
        this.configParams.setIds(RandomCodeMapper.getInstance().generateRandomArray(this.configParams.sign, this.configParams.appId));
        if (this.configParams.appId == null) {
            this.configParams.appId = "";
        }

        // A null host stops the step before anything is sent. It is reported as non-retryable, and
        // configWritten stays false.
        if (this.configParams.host == null) {
            MSmartErrorMessage ssidError = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "routerSSID is null", null);
            this.reportError(ssidError, false, false);
            return;
        }

        // The bssid field's length is whatever hexToBytes returns, and every later offset is
        // computed from that length.
        byte[] bssidArray = new byte[6];
        if (!TextUtils.isEmpty(this.configParams.sign)) {
            bssidArray = ByteUtils.hexToBytes(this.configParams.sign);
        }

        SdkLogger.logInfo("xxxx", "bssidArray = " + ByteUtils.toHexString(bssidArray));

        try {
            byte[] ssid = this.configParams.host.getBytes("utf-8");
            byte[] password = this.configParams.appId.getBytes("utf-8");

            // Layout is bssid, a constant 1, ssid length, password length, ssid, password, 16 ids
            // bytes, then one channel byte. For a 6-byte bssid, 4-byte ssid and 8-byte password
            // this gives 6+4+8+3+16+1 = 38 bytes, with the ssid at offset 9, the password at 13,
            // the ids at 21 and the channel at 37.
            byte[] wifiByte = new byte[bssidArray.length + ssid.length + password.length + 3 + 16 + 1];

            System.arraycopy(bssidArray, 0, wifiByte, 0, bssidArray.length);

            System.arraycopy(new byte[]{1}, 0, wifiByte, bssidArray.length, 1);

            // Each length is stored in one byte, so only its low 8 bits are sent; a 300-byte ssid
            // would be announced as 44.
            System.arraycopy(new byte[]{(byte) ssid.length}, 0, wifiByte, bssidArray.length + 1, 1);

            System.arraycopy(new byte[]{(byte) password.length}, 0, wifiByte, bssidArray.length + 2, 1);

            System.arraycopy(ssid, 0, wifiByte, 3 + bssidArray.length, ssid.length);

            // After the password come exactly 16 bytes from ids, so ids must hold at least 16
            // values and extra ones are dropped. The last byte is the channel that ChannelMapper
            // derives from connectTimeout.
            System.arraycopy(password, 0, wifiByte, 3 + bssidArray.length + ssid.length, password.length);

    /** 写入ids **/
            System.arraycopy(intArrayToBytes(this.configParams.ids), 0, wifiByte, 3 + bssidArray.length + ssid.length + password.length, 16);

    /** 写入所选信道 **/
            System.arraycopy(new byte[]{(byte)ChannelMapper.frequencyToChannel(this.configParams.connectTimeout)}, 0, wifiByte, 3 + bssidArray.length + ssid.length + password.length + 16,1);

            // Sent as frame type 104, whose reply is parsed by analysisConfig. configWritten is
            // set at once, before any reply, which turns off Bluetooth restarts from here on.
            this.sendFrame((byte) 104, wifiByte);
            this.configWritten = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MSmartErrorMessage writeError = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "writeWifiInfo failed", null);
            // An encoding failure is flagged retryable, so it can restart provisioning while
            // retries remain.
            this.reportError(writeError, false, true);
        }
    }
    /** 写国家码 信道信息 **/
    public final void writeCountryInfo() {
        // analysisConfig calls this when the Wi-Fi reply is -32. By then writeWifiInfo has set
        // configWritten, so the retryable errors below still go to the superclass.
        StringBuilder builder = new StringBuilder().append("writeCountryInfo countryCode:").append(this.configParams.extra).append(" countryChannelsize:");

        MSmartCountryChannel[] countryChannels = this.configParams.countryChannels;
        SdkLogger.logInfo("xxxx", builder.append(countryChannels == null ? 0 : countryChannels.length).toString());

        String countryCode = configParams.extra;
        byte timeZone = configParams.status;
        MSmartCountryChannel[] countryChannelList = configParams.countryChannels;

        // All three inputs are required: a non-null country code, a time zone of 0..127 (the field
        // is a signed byte, so larger values read as negative), and at least one channel.
        if (countryCode != null && timeZone >= 0 && countryChannelList != null && countryChannelList.length != 0) {
            try {
                // Frame size is five header bytes plus four per channel; for two channels that is
                // 5 + 4*2 = 13 bytes.
                byte[] countryInfo = new byte[5 + 4 * countryChannelList.length];

                int i = 0;
        /** 国家码 **/
                countryInfo[i++] = 0x01;

                // getBytes uses the default charset and only the first two bytes are sent. A code
                // shorter than two bytes is reported and nothing is sent.
                byte[] countryCodeCo = countryCode.getBytes();
                if (countryCodeCo.length < 2) {

                    MSmartErrorMessage codeError = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed", null);
                    this.reportError(codeError, false, true);
                } else {
                    countryInfo[i++] = countryCodeCo[0];
                    countryInfo[i++] = countryCodeCo[1];

        /** 时区 **/
                    countryInfo[i++] = timeZone;

        /** 信道个数 **/
                    countryInfo[i++] = (byte)countryChannelList.length;

                    // Each channel adds four bytes in the order below, so i ends at 5 + 4*n, which
                    // fills the array exactly.
                    for (int j = 0; j < countryChannelList.length; ++j) {
        /** 起始通道 **/
                        countryInfo[i++] = countryChannelList[j].first_channel;
        /** 此频点可用频中心数量 **/
                        countryInfo[i++] = countryChannelList[j].num_of_channel;
        /** 最大发射功率 **/
                        countryInfo[i++] = countryChannelList[j].max_tx_power;
        /** 是否是DFS **/
                        countryInfo[i++] = (byte)(countryChannelList[j].isDFS ? (byte) 1 : (byte) 0);
                    }
                    // Sent as frame type 103, whose reply goes to analysisCountryCode.
                    this.sendFrame((byte) 103, countryInfo);
                    this.configWritten = true;

                }
            } catch (Exception e) {
                e.printStackTrace();
                MSmartErrorMessage writeError = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed", null);
                this.reportError(writeError, false, true);
            }
        } else {
            // Each unset input adds its phrase, and inputs that are set leave blank gaps in the
            // text.
            String failReason = "writeCountryInfo failed " + (countryCode == null ? "countryCode unset" : "") + " " + (timeZone < 0 ? "timeZone unset" : "") + " " + (countryChannelList != null && countryChannelList.length != 0 ? "" : "countryChannelList empty");
            MSmartErrorMessage unsetError = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, failReason, null);
            this.reportError(unsetError, false, true);
        }
    }
    /**
     * Builds the error through the instance's buildErrorWithCode; the search callback uses it for
     * code 15104.
     */
    public static MSmartErrorMessage createErrorMessage(BleDeviceConfigurator2 bleDeviceConfigurator2, int code, String message, Bundle extras) {
        return bleDeviceConfigurator2.buildErrorWithCode(code, message, extras);
    }

    @Override
    public void handleData(byte type, byte[] body) {
        // A frame with no body is only logged. Types 99 and 0x0D both carry device state, 104
        // answers the Wi-Fi frame, 103 the country frame, and any other type is ignored.
        if (body != null) {
            if (type == 99 || type == 0x0D) {
                this.analysisDeviceState(body);
            } else if (type == 104) {
                this.analysisConfig(body);
            } else if (type == 103) {
                this.analysisCountryCode(body);
            }

        } else {
            SdkLogger.logError("xxxx", "analysisReadBuffer bodyDecode == null");
        }
    }

    @Override
    public void onConnected() {
        // A connection made before configuration is written moves the chain to the node after
        // initialStep and notifies it. initialStep must already have been set by createSteps.
        if (this.state == ConfigState.STATE_RUNNING && !this.configWritten) {
            this.currentStep = this.initialStep.next;
            this.notifyStep();
        }
    }

    @Override
    public void onDisconnected() {
        SdkLogger.logDebug("xxxx", "蓝牙连接duankai//" + retryCount);
        // Before configuration is written, a drop is a retryable failure, so reportError may
        // restart from the first step; after that, a drop is not reported here.
        if (this.state == ConfigState.STATE_RUNNING && !this.configWritten) {
            MSmartErrorMessage connectError = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "connect device fail", null);
            this.reportError(connectError, false, true);
        }
    }
/** 返回响应设备信息 **/
    public final void analysisDeviceState(byte[] data) {
        SdkLogger.logInfo("xxxx", "analysisDeviceState:" + ByteUtils.toHexString(data));
        if (data.length < 1) {
            SdkLogger.logError("xxxx", "analysisDeviceState data too short");
            return;
        }
        // The first byte selects the report: 0 carries the serial number, 1 a status report, and
        // any other value is only logged.
        byte kind = data[0];
        if (kind == 0) {
            // Kind 0 needs 33 bytes: the kind byte plus a 32-byte serial number. The serial number
            // is converted byte by byte with bytesToString, so any padding stays in the string.
            if (data.length < 33) {
                SdkLogger.logError("xxxx", "analysisDeviceState sn data too short");
                return;
            }
            byte[] snBytes = new byte[32];
            System.arraycopy(data, 1, snBytes, 0, 32);
            String sn = this.bytesToString(snBytes);
            deviceInfo.setDeviceSn(sn);

            // BLE_GET_SN is handed to advanceStep only after the serial number is stored.
            this.advanceStep(MSmartDeviceConfigStep.BLE_GET_SN);
            SdkLogger.logInfo("xxxx", "analysisDeviceState:查询sn" + ByteUtils.toHexString(data));
        } else if (kind == 1) {
            SdkLogger.logInfo("xxxx", "analysisDeviceState:主动上报" + ByteUtils.toHexString(data));
            if (data.length < 3) {
                SdkLogger.logError("xxxx", "analysisDeviceState report data too short");
                return;
            }
            // Kind 1 carries a config state in byte 1 and an error state in byte 2. Only a
            // non-zero error state leads to an error report.
            byte configState = data[1];
            byte errorState = data[2];
            if (errorState == 0) {
                if (ConfigState.STATE_RUNNING == getRunState(BleDeviceConfigurator2.this)
                        && currentStep.getStep() == MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN) {
                    SdkLogger.logInfo("xxxx", "configState=" + configState);
                    ConfigStepNode progressStep;
                    if (configState == 0) {
                    } else if (configState == 1) {
                        progressStep = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN , 0);
                        progressStep.setIndex(6);
                        progressStep.setTotal(currentStep.getTotal());
                    } else if (configState == 2) {
                        progressStep = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN , 0);
                        progressStep.setIndex(7);
                        progressStep.setTotal(currentStep.getTotal());
                    } else if (configState == 3) {
                        progressStep = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN , 0);
                        progressStep.setIndex(8);
                        progressStep.setTotal(currentStep.getTotal());
                    } else if (configState == 4) {
                        progressStep = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN , 0);
                        progressStep.setIndex(9);
                        progressStep.setTotal(currentStep.getTotal());
                    }
                }
            } else {
                MSmartErrorMessage error;
                // Error states 1 to 11 map to specific codes; 5 to 8 share the SST code and differ
                // only in text. Any other non-zero value becomes the unknown-error code.
                if (errorState == 1) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_FIND_WIFI_FAILED, "device cannot find router", null);
                } else if (errorState == 2) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_CONNECT_WIFI_FAILED, "device connect router fail", null);
                } else if (errorState == 3) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_ANALY_DNS_FAILED, "device analysis dns fail", null);
                } else if (errorState == 4) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_TCP_FAILED, "device connect time out", null);
                } else if (errorState == 5) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "device heart package timeout", null);
                }
                else if (errorState == 6) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "sst error", null);
                }
                else if (errorState == 7) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "device restart", null);
                }
                else if (errorState == 8) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "service is restarted", null);
                } else if (errorState == 9) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SDK_FAILED, "sdk auth fail", null);
                }
                else if (errorState == 10) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SERVICE_CLOSE, "service is close", null);
                }
                else if (errorState == 11) {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SEND_DATA_FAILED, "send data fail", null);
                } else {
                    error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_UNKOWN_ERROR, "device unkown error", null);
                }

                // Passed with retryable false, so errors the device reports never trigger a
                // Bluetooth restart.
                this.reportError(error, false, false);
            }
        }
    }

    /**
     * Parses the reply to the Wi-Fi frame. 0 hands BLE_SEND_WIFI_INFO to advanceStep, 1 and 2 are
     * parameter and authentication errors, -32 sends country info instead, and anything else is an
     * unknown error. All errors are non-retryable.
     */
    public final void analysisConfig(byte[] data) {
        SdkLogger.logInfo("xxxx", "analysisConfig:" + ByteUtils.toHexString(data));
        if (data.length < 1) {
            SdkLogger.logError("xxxx", "analysisConfig data too short");
            return;
        }
        byte result = data[0];
        if (result == 0) {
            SdkLogger.logInfo("xxxx", "analysisConfig2:" + ByteUtils.toHexString(data));
            this.advanceStep(MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO);
            return;
        }
        MSmartErrorMessage error = null;
        if (result == 1) {
            error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "params error", null);
        } else if (result == 2) {
            error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, " authenticate failed", null);
        } else if (result == -32) {
            this.writeCountryInfo();
            return;
        } else {
            error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "device unkown error", null);
        }
        SdkLogger.logInfo("xxxx", "analysisConfig3:" + ByteUtils.toHexString(data));
        this.reportError(error, false, false);

    }

    /**
     * Parses the reply to the country frame. Success hands BLE_SEND_WIFI_INFO to advanceStep, the
     * same step as a direct Wi-Fi success, because country info is sent within that step. Codes 1
     * to 3 name the rejected field.
     */
    public final void analysisCountryCode(byte[] data) {
        SdkLogger.logInfo("xxxx", "analysisCountryCode:" + ByteUtils.toHexString(data));
        if (data.length < 1) {
            SdkLogger.logError("xxxx", "analysisCountryCode data too short");
            return;
        }
        byte result = data[0];
        if (result == 0) {
            SdkLogger.logInfo("xxxx", "analysisCountryCode2:" + ByteUtils.toHexString(data));
            this.advanceStep(MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO);
            return;
        }
        MSmartErrorMessage error;
        if (result == 1) {
            error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed countryCode wrong", null);
        } else if (result == 2) {
            error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, " writeCountryInfo failed timezone wrong", null);
        } else if (result == 3) {
            error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, " writeCountryInfo failed channelList wrong", null);
        } else {
            error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed", null);
        }
        SdkLogger.logInfo("xxxx", "analysisCountryCode3:" + ByteUtils.toHexString(data));
        this.reportError(error, false, false);

    }

    @Override
    public ConfigStepNode[] createSteps() {
        // The array order is the provisioning order. runStep's switch and getStepErrorMessage key
        // off these step values, and setting initialStep here is what restarts and onConnected
        // rely on.
        ConfigStepNode[] configSteps = new ConfigStepNode[7];
        configSteps[0] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_CONNECT, 0);
        configSteps[1] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_PRIVATEKEY, 0);
        configSteps[2] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_PUBLICKEY, 0);
        configSteps[3] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_GET_SN, 0);
        configSteps[4] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO, 0);
        configSteps[5] = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN, 0);
        configSteps[6] = new ConfigStepNode(MSmartDeviceConfigStep.ACTIVE_DEVICE, 0);
        initialStep = configSteps[0];
        return configSteps;
    }

    @Override
    public void prepareStep(ConfigStepNode configStep) {
        // Ignores its argument: logs a timeout for currentStep and reports that step's error as
        // non-retryable.
        SdkLogger.logDebug("Device ble config step", "配网超时" + this.currentStep.getStep());
        MSmartErrorMessage stepError = this.getStepErrorMessage();
        this.reportError(stepError, false, false);
    }

    @Override
    public void runStep(ConfigStepNode configStep) {
        //触发所有配网阶段变更调用
        SdkLogger.logInfo("xxxx", "notifyCfgStepUpdate（configStep=" + configStep.step + ",mConfigStep=" + this.currentStep.step + ")");
        // The timer is cancelled and restarted for every step, so each step gets its own 60000
        // window.
        this.cancelTimeout();
        this.startTimeout(60000L);
        this.monitor.onStepBegin(this.currentStep.step);
        // The listener is notified on the handler's thread. stepName is captured now as the
        // ordinal, but total and index are read from currentStep when the posted task runs.
        if (null != getStepCallback(BleDeviceConfigurator2.this)) {
            final Bundle stepExtras = new Bundle();
            stepExtras.putInt("stepName", this.currentStep.step.ordinal());
            this.handler.post(new Runnable() {
                public void run() {
                    // Checked again on the handler thread, because the callback may be cleared
                    // before the task runs.
                    if (null != getStepCallback(BleDeviceConfigurator2.this)) {
                        getStepDataCallback(BleDeviceConfigurator2.this).onStepChanged( currentStep.getTotal(), currentStep.getIndex(), stepExtras);
                    }
                }
            });
        }
        // Dispatch uses currentStep, not the argument. Each case only starts its step; completion
        // comes later through device replies, onKeyExchanged, the search callback or the bind
        // task.
        switch (this.currentStep.getStep()) {
            case BLE_CONNECT:
                this.connectBluetooth();
                break;
            case BLE_PRIVATEKEY:
                this.sendPrivateKey();
                break;
            case BLE_PUBLICKEY:
                this.sendPublicKey();
                break;
            case BLE_GET_SN:
                this.sendAuthRequest();
                break;
            case BLE_SEND_WIFI_INFO:
                this.writeWifiInfo();
                break;
            case FIND_DEVICE_IN_WAN:
                this.startFindDevice();
                break;
            case ACTIVE_DEVICE:
                this.bindDevice();
        }

    }

    /**
     * Keeps the low 8 bits of each int, one byte per value; for example 300 becomes 44 and -1
     * becomes 0xFF.
     */
    public final byte[] intArrayToBytes(int[] values) {
        byte[] bytes = new byte[values.length];

        for(int i = 0; i < values.length; ++i) {
            bytes[i] = (byte)values[i];
        }

        SdkLogger.logDebug("xxxx", ByteUtils.toHexString(bytes));
        return bytes;
    }

    @Override
    public synchronized void reportError(MSmartErrorMessage message, boolean flag, boolean retryable) {
        // A restart needs four conditions: running, configuration not yet written, a retryable
        // error, and fewer than 3 restarts so far. With retryCount at 0, 1 or 2 it restarts, and
        // at 3 the error goes to the superclass. A restart disconnects, rewinds to initialStep and
        // schedules it after a delay of 2000.
        if (this.state == ConfigState.STATE_RUNNING && !this.configWritten && retryable && this.retryCount < 3) {
            this.disconnectBluetooth();
            this.currentStep = this.initialStep;
            this.sendDelayedStep(2000L);
            ++this.retryCount;
            SdkLogger.logInfo("Device ble config step " + this.currentStep.getStep() + "failed:  to retry");
        } else {
            super.reportError(message, flag, retryable);
        }

    }

}
