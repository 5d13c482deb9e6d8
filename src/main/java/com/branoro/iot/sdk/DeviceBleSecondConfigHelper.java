/*
 * Drives Bluetooth provisioning of a device through seven fixed steps: connect, two key steps,
 * serial query, Wi-Fi credential write, finding the device on the network, and binding. runStep
 * dispatches each step and restarts a shared 60000 timeout, while handleData routes device replies
 * by frame type to the parsers, which advance the step or report an error. The dataWritten flag
 * splits the flow: before credentials or country data are sent, disconnects and retryable errors
 * rewind to the BLE_CONNECT node up to three times. After that, errors go straight to the base
 * class. Network discovery and binding run on thread pools and recheck state and the current step
 * before acting, so results that arrive late are dropped.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.common.MSmartCountryChannel;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceBleSecondConfigHelper extends BleDeviceConfigurator {

	/**
	 * Search started by findDeviceInWan; kept so release can stop it.
	 */
	public DeviceFinder findDeviceTask;
	/**
	 * The BLE_CONNECT node set in createSteps; retries rewind here, and onConnected jumps to the
	 * node linked after it.
	 */
	public ConfigStepNode retryStep;
	/**
	 * Counts retries done by reportError; once it reaches 3, errors fall through to the base
	 * handler.
	 */
	public int retryCount;

	// 写完数据可以跳转步骤
	public boolean dataWritten;

	/**
	 * Key exchange finished, so the flow moves on to the step after the key steps.
	 */
	@Override
	public void onKeyExchanged() {
		proceedNextStep();
    }

	/**
	 * The base class handles completion first, then release stops any running device search and
	 * frees base resources.
	 */
	@Override
	public synchronized void onConfigComplete() {
		super.onConfigComplete();

		release();
	}


	/**
	 * The finder is stopped before the base release so its callbacks cannot fire on a torn-down
	 * configurator.
	 */
	@Override
	public void release() {
		if (null != findDeviceTask) {
			findDeviceTask.stopSearch();
		}
		super.release();
	}

	/**
	 * Starts a background search for the device using its SN, the SSID and the hex of the random
	 * ids that writeWifiInfo generated, with 60000 passed as the finder's limit.
	 */
	public final void findDeviceInWan() {
		LogUtil.logInfo("xxxx", "发现");
		findDeviceTask = new DeviceFinder(deviceInfo.getDeviceSn(), deviceInfo.getSsid(), configParams.getIdsHex(), 60000);
		findDeviceTask.setCallback(new MSmartDataCallback<DeviceInfo>() {

			@Override
            public void onComplete(DeviceInfo result) {
				// Receivers are unregistered on every outcome, even when the result turns out to
				// be stale.
				DeviceScanner.getInstance().unregisterReceivers();
				// The result is ignored if configuration was stopped or has already left
				// FIND_DEVICE_IN_WAN.
				if (ConfigState.STATE_RUNNING != state || null == currentStep || currentStep.step != MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN) {
                    return;
                }
				LogUtil.logInfo("Find device in router or wan success");

				// The device id is taken only when it is non-empty and not "0". The SN just below
				// is always overwritten by the found value.
				if (!TextUtils.isEmpty(result.getDeviceId()) && !result.getDeviceId().equals("0")) {
                    deviceInfo.setDeviceId(result.getDeviceId());
                }

				deviceInfo.setDeviceSn(result.getDeviceSn());

				// Type and subtype fill in only missing local values and skip the placeholders
				// "0x00" and "0".
				if (TextUtils.isEmpty(deviceInfo.getType()) && !TextUtils.isEmpty(result.getType()) && !result.getType().equalsIgnoreCase("0x00")) {
                    deviceInfo.setType(result.getType());
                }

				if (TextUtils.isEmpty(deviceInfo.getSubtype()) && !TextUtils.isEmpty(result.getSubtype()) && !result.getSubtype().equals("0")) {
                    deviceInfo.setSubtype(result.getSubtype());
                }

				if (!TextUtils.isEmpty(result.getProtocolVersion())) {
                    deviceInfo.setProtocolVersion(result.getProtocolVersion());
                }

				// The SSID is replaced when the local one is empty or ends, case-insensitively,
				// with "xxxx".
				if ((TextUtils.isEmpty(deviceInfo.getSsid()) || deviceInfo.getSsid().toLowerCase().endsWith("xxxx")) && !TextUtils.isEmpty(result.getSsid())) {
                    deviceInfo.setSsid(result.getSsid());
                }

				// If no usable type is known yet, it is parsed from the SSID as a last resort.
				if (TextUtils.isEmpty(deviceInfo.getType()) || deviceInfo.getType().equalsIgnoreCase("0x00")) {
                    deviceInfo.setType(DeviceIdUtils.parseTypeFromSsid(deviceInfo.getSsid()));
                }

				// 生成设备名称
				final DeviceTypeName dtn = deviceTypeNameDao.queryByType(deviceInfo.getType());
				// When the type has no entry in the name table, an empty type name is passed, so
				// the name comes only from the SN and SSID.
				String deviceName = DeviceIdUtils.buildDeviceSerial(dtn != null ? dtn.getDeviceTypeName() : "", deviceInfo.getDeviceSn(), deviceInfo.getSsid());
				deviceInfo.setDeviceName(deviceName);

				deviceInfo.setDeviceDescription("");

				LogUtil.logInfo(deviceInfo.toString());
				// 保存本地
				LocalStore.getInstance().saveValue(configParams.getHost(), configParams.getAppId());

				proceedNextStep();
			}

			@Override
			public void onError(MSmartErrorMessage error) {
				DeviceScanner.getInstance().unregisterReceivers();
				NetworkManager.getInstance().getRegistry().clear();
				// Errors count only while the step is FIND_DEVICE_IN_ROUTER. The error is reported
				// with retry disabled.
				if (ConfigState.STATE_RUNNING != state ||
						null == currentStep || currentStep.step != MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER) {
                    return;
                }

				LogUtil.logInfo(NetworkManager.getInstance().getRegistry().getEntries().size() + "----------");
                MSmartErrorMessage error2 = buildErrorWithCode(MSmartErrorCode.CODE_FIND_DEVICE_IN_ROUTER_TIMEOUT, "Find device in router timeout!", null);
                reportError(error2, false, false);
            }
        });

		// The registry is cleared before the search starts, so only entries found by this search
		// are present.
		NetworkManager.getInstance().getRegistry().clear();
        ThreadPools.getCachedExecutor().execute(findDeviceTask);
    }

	/**
	 * Sends frame type 99 with a 19-byte body whose first byte is 0x01 and whose other bytes are
	 * zero. sendEmptyAuthKey sends the same frame with all bytes zero.
	 */
	public final void sendAuthKey() {
		LogUtil.logInfo("xxxxjianquan","jianquan");
		byte[] data = new byte[19];
		data[0]=(byte)0x01;
		sendFrame((byte) 99, data);
	}


	/**
	 * Chooses an error by the current step. The five Bluetooth steps give CODE_BLE_DISCONNECT "ble
	 * connect fail", and FIND_DEVICE_IN_WAN gives the same code with "find device fail". Any other
	 * step, for example ACTIVE_DEVICE, gives the task-timeout code.
	 */
	public final MSmartErrorMessage buildStepError() {
		return (currentStep.getStep() == MSmartDeviceConfigStep.BLE_CONNECT
				|| currentStep.getStep() == MSmartDeviceConfigStep.BLE_PRIVATEKEY
				|| currentStep.getStep() == MSmartDeviceConfigStep.BLE_PUBLICKEY
				|| currentStep.getStep() == MSmartDeviceConfigStep.BLE_GET_SN
				|| currentStep.getStep() == MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO) ? new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT,
				"ble connect fail", null)
				: currentStep.getStep() == MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN ? new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT,
                "find device fail", null)
				: new MSmartErrorMessage(MSmartErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, "time out", null);
    }
	/**
	 * Returns the first non-loopback address whose text has no colon, which excludes IPv6 text
	 * forms. Interfaces are walked in enumeration order, and the result is null when none matches
	 * or enumeration throws.
	 */
	public static InetAddress getLocalIp() {
		InetAddress ip = null;
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface ni = networkInterfaces.nextElement();

				Enumeration<InetAddress> nias = ni.getInetAddresses();

				while (nias.hasMoreElements()) {
					ip = nias.nextElement();
					if (!ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1) {
						break;
					} else {
						// A rejected address is cleared, so ip stays null after an interface with
						// no match and the outer loop keeps searching.
						ip = null;
					}
				}

				if (ip != null) {
					break;
				}
			}
		} catch (SocketException e) {
			LogUtil.logError("get local ip failed");
			e.printStackTrace();
		}
		return ip;

	}
	/**
	 * Formats the hardware address of the interface that owns getLocalIp's address as uppercase
	 * colon-separated hex, for example bytes 0x0a,0xff give "0A:FF". Any failure is logged and
	 * returns null, including the case where no address was found.
	 */
	public final String getLocalMac() {
		String macStr = null;
		try {

			byte[] mac;
			NetworkInterface ne = NetworkInterface.getByInetAddress(getLocalIp());
			mac = ne.getHardwareAddress();
			StringBuffer sb = new StringBuffer();
			int len = mac.length;
			for (int i = 0; i < len; i++) {
				if (i != 0) {
					sb.append(':');
				}
				String s = Integer.toHexString(mac[i] & 0xFF);
				// The int 0 concatenates with the string, so a single digit "a" is padded to "0a".
				sb.append(s.length() == 1 ? 0 + s : s);
			}
			macStr = sb.toString().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logError("get localmac failed");
		}
		return macStr;
	}
	/**
	 * Binds asynchronously. An event carrying the device is sent through the event center, with an
	 * optional remark as the name and the family and tsn extras taken from address and region.
	 */
	public final void bindDevice() {
		ThreadPools.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				MSmartErrorMessage error = null;

				if (ConfigState.STATE_RUNNING != state) {
                    return;
                }
				MSmartEvent event = new MSmartEvent(16386, "Bind Device");
				Bundle extra = new Bundle();
				extra.putSerializable("device", deviceInfo);
				if(!TextUtils.isEmpty(configParams.getRemark()))
				{
					deviceInfo.setDeviceName(configParams.getRemark());
				}
				if(!TextUtils.isEmpty(configParams.getAddress()))
				{
					extra.putString("familyID",configParams.getAddress());
				}
				if(!TextUtils.isEmpty(configParams.getRegion()))
				{
					extra.putString("tsn",configParams.getRegion());
				}
				event.setExtraData(extra);
				error = SdkEventCenter.getInstance().intercept(event);

				// State and step are rechecked after the blocking intercept call, because
				// configuration may have been stopped or moved on meanwhile.
				if (ConfigState.STATE_RUNNING != state || null == currentStep || currentStep.step != MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                    return;
                }

				// A non-zero error code triggers exactly one more identical request. Only if that
				// also fails is the error reported, with no retry.
				if (null != error && error.getErrorCode() != 0) {
                    //首次注册请求送回应答包失败 尝试再次注册
					error = SdkEventCenter.getInstance().intercept(event);
					if (ConfigState.STATE_RUNNING != state || null == currentStep || currentStep.step != MSmartDeviceConfigStep.ACTIVE_DEVICE) {
                        return;
                    }
					if (null != error && error.getErrorCode() != 0) {
                        reportError(error, false, false);
                    } else {
						DeviceInfo device = null;
						if (error != null && error.getExtras() != null && error.getExtras().containsKey("device")) {
                            device = (DeviceInfo) error.getExtras().getSerializable("device");
                        }
						if(device!=null) {
                            deviceInfo.setDeviceId(device.getDeviceId());
                        }

						// On success, a device id returned in the reply extras replaces the local
						// one. A 5000 search task then starts and configuration completes.
						DeviceSearchTask dst = new DeviceSearchTask(null, 5000);
                        ThreadPools.getSingleExecutor().execute(dst);
                        onConfigComplete();
                    }
				} else {
					DeviceInfo device = null;
					if (error != null && error.getExtras() != null && error.getExtras().containsKey("device")) {
                        device = (DeviceInfo) error.getExtras().getSerializable("device");
                    }
					if(device!=null) {
                        deviceInfo.setDeviceId(device.getDeviceId());
                    }

					DeviceSearchTask dst = new DeviceSearchTask(null, 5000);
					ThreadPools.getSingleExecutor().execute(dst);
					onConfigComplete();
				}
			}
		});
	}
	/**
	 * <h3>写wifi信息步骤</h3>
	 */
	public final void writeWifiInfo(){
		// While configuration is waiting, nothing is written. The Wi-Fi step is expected to be
		// resumed later.
		if (ConfigState.STATE_WAITING == state)
		{
			LogUtil.logInfo("DeviceBleSecondConfigHelper", "目前正在等待阶段，不写wifi数据，等resumconfig");
			return;
        }

		LogUtil.logInfo("DeviceBleSecondConfigHelper", "writeWifiInfo ssid:" +configParams.host+ " password:******" +" bssid:" +configParams.sign+" channel:" +configParams.connectTimeout);

		// When sign is null the phone's own MAC is used instead. The 16 random ids are then
		// derived from sign and appId.
		if (null == configParams.sign){
			configParams.sign = getLocalMac();
		}
		configParams.setIds(RandomCodeMapper.getInstance().generateRandomArray(configParams.sign, configParams.appId));

		if (null == configParams.appId) {
			configParams.appId = "";
        }
		// host is encoded as the SSID bytes and appId as the password. A null host ends the step
		// with a non-retryable error.
		if (null == configParams.host) {
			reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "routerSSID is null", null), false, false);
			return;
		}
		// The 6-byte zero array is used only when sign is empty; otherwise the hex decode decides
		// the length.
		byte[] buffArray = new byte[6];
		if(!TextUtils.isEmpty(configParams.sign))
		{
			buffArray = ByteUtils.hexToBytes(configParams.sign);
		}
		LogUtil.logInfo("DeviceBleSecondConfigHelper", "bssidArray = " + ByteUtils.bytesToHex(buffArray));
		byte[] ssidArray = null;
		byte[] passwordArray = null;
		try {
			ssidArray = configParams.host.getBytes("utf-8");
			passwordArray = configParams.appId.getBytes("utf-8");
			// Layout is mode, bssid, version, SSID length, password length, SSID, password, 16 id
			// bytes, then channel. With a 6-byte bssid, 4-byte SSID and 8-byte password, the
			// buffer is 39 bytes: SSID at 10, password at 14, ids at 22, and channel at 38.
			byte[] buffer = new byte[buffArray.length + 1 + 1 + 1 + 1 + ssidArray.length + passwordArray.length + 16 + 1];
			buffer[0] = configParams.getMode();
			System.arraycopy(buffArray, 0, buffer, 1, buffArray.length);
			buffer[buffArray.length + 1] = (byte) (VersionUtils.toVersionCode(configParams.version));// 版本号一个byte
			// Each length is stored in one byte, so only lengths 0 to 255 survive the cast.
			buffer[buffArray.length + 2] = (byte) ssidArray.length;
			buffer[buffArray.length + 3] = (byte) passwordArray.length;
			System.arraycopy(ssidArray, 0, buffer, buffArray.length + 1 + 1 + 1 + 1, ssidArray.length);
			System.arraycopy(passwordArray,
					0,
					buffer,
					1 + buffArray.length + 1 + 1 + 1 + ssidArray.length,
					passwordArray.length);
			// configParams.ids must hold at least 16 entries, otherwise arraycopy throws.
			System.arraycopy(intArrayToBytes(configParams.ids),
					0,
					buffer,
					1 + buffArray.length + 1 + 1 + 1 + ssidArray.length + passwordArray.length,
					16);

			buffer[1 + buffArray.length + 1 + 1 + 1 + ssidArray.length + passwordArray.length + 16] = (byte) ChannelMapper.frequencyToChannel(configParams.connectTimeout);
			sendFrame((byte) 105, buffer);
			// From here on, disconnects and retryable errors no longer rewind to BLE_CONNECT.
			dataWritten = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "writeWifiInfo failed", null), false, true);
		}
	}

	/**
	 * Null bodies are dropped. Types 99 and 13 go to the state parser, 105 to the Wi-Fi reply and
	 * 103 to the country reply, and any other type is ignored.
	 */
	@Override
	public void handleData(byte type, byte[] bodyDecode) {
		if(null==bodyDecode) {
			LogUtil.logError("xxxx", "analysisReadBuffer bodyDecode == null");
			return;
		}
		if(type==99||type==13) {
			analysisDeviceState(bodyDecode);
		}else if(type==105) {
			analysisConfig(bodyDecode);
		}else if(type==103) {
			analysisCountryCode(bodyDecode);
		}
	}

	/**
	 * After a (re)connect before any data is written, the flow skips straight to the node after
	 * BLE_CONNECT.
	 */
	@Override
	public void onConnected() {
		if (ConfigState.STATE_RUNNING == state && !dataWritten) {
			currentStep = retryStep.next;
			notifyStep();
		}
    }

	/**
	 * A drop before data is written is reported as retryable, so reportError may reconnect. Later
	 * drops are ignored here.
	 */
	@Override
	public void onDisconnected() {
		LogUtil.logDebug("xxxx", "蓝牙连接duankai//"+retryCount);
		if (ConfigState.STATE_RUNNING == state && !dataWritten) {
			reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DISCONNECT, "connect device fail", null), false, true);
		}
    }

	/**
	 * Byte 0 selects the reply kind: 0x00 carries a 32-byte SN and so needs at least 33 bytes,
	 * 0x01 is a status report needing 3 bytes, and other kinds are ignored.
	 */
	public final void analysisDeviceState(byte[] bodyDecode){
		LogUtil.logInfo("xxxx", "analysisDeviceState:" +ByteUtils.bytesToHex(bodyDecode));
		if (bodyDecode.length < 1) {
			LogUtil.logError("xxxx", "analysisDeviceState bodyDecode too short");
			return;
		}
		byte cmdType = bodyDecode[0];
		if (cmdType == 0x00) {
			byte[] buffer = new byte[32];
			if (bodyDecode.length < 1 + buffer.length) {
				LogUtil.logError("xxxx", "analysisDeviceState sn data too short");
				return;
			}
			System.arraycopy(bodyDecode, 1, buffer, 0, buffer.length);
			String sn = bytesToString(buffer);
			deviceInfo.setDeviceSn(sn);
			// The SN arrived, so the BLE_GET_SN step is completed.
			advanceStep(MSmartDeviceConfigStep.BLE_GET_SN);
			LogUtil.logInfo("xxxx", "analysisDeviceState:查询sn" +ByteUtils.bytesToHex(bodyDecode));
		} else if (cmdType == 0x01)
		{
			LogUtil.logInfo("xxxx", "analysisDeviceState:主动上报" +ByteUtils.bytesToHex(bodyDecode));
			if (bodyDecode.length < 3) {
				LogUtil.logError("xxxx", "analysisDeviceState report data too short");
				return;
			}
			byte configState = bodyDecode[1];
			byte errorCode = bodyDecode[2];
			// In a report, byte 1 is the config state and byte 2 an error code. Every non-zero
			// code ends configuration with a non-retryable error, and codes above 0x0B map to the
			// unknown-error code.
			if (errorCode == 0x00)
			{
				if (ConfigState.STATE_RUNNING == state && currentStep.getStep() == MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN)
				{
					LogUtil.logInfo("xxxx", "configState=" +configState);
					if (configState == 0x00)
					{
					} else if (configState == 0x01)
					{
						ConfigStepNode step = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN, 0);
						step.setIndex(0x06);
						step.setTotal(currentStep.getTotal());
					} else if (configState == 0x02)
					{
						ConfigStepNode step = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN, 0);
						step.setIndex(0x07);
						step.setTotal(currentStep.getTotal());
					} else if (configState == 0x03)
					{
						ConfigStepNode step = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN, 0);
						step.setIndex(0x08);
						step.setTotal(currentStep.getTotal());
					} else if (configState == 0x04)
					{
						ConfigStepNode step = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN, 0);
						step.setIndex(0x09);
						step.setTotal(currentStep.getTotal());
					}
				}
			} else if (errorCode == 0x01)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_FIND_WIFI_FAILED, "device cannot find router", null), false, false);
			} else if (errorCode == 0x02)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_CONNECT_WIFI_FAILED, "device connect router fail", null), false, false);
			} else if (errorCode == 0x03)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_ANALY_DNS_FAILED, "device analysis dns fail", null), false, false);
			} else if (errorCode == 0x04)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_TCP_FAILED, "device connect time out", null), false, false);
			} else if (errorCode == 0x05)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "device heart package timeout", null), false, false);
			} else if (errorCode == 0x06)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "sst error", null), false, false);
			} else if (errorCode == 0x07)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "device restart", null), false, false);
			} else if (errorCode == 0x08)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SST_FAILED, "service is restarted", null), false, false);
			} else if (errorCode == 0x09)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SDK_FAILED, "sdk auth fail", null), false, false);
			} else if (errorCode == 0x0A)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SERVICE_CLOSE, "service is close", null), false, false);
			} else if (errorCode == 0x0B)
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_SEND_DATA_FAILED, "send data fail", null), false, false);
			} else
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_DEVICE_UNKOWN_ERROR, "device unkown error", null), false, false);
			}
		}

	}

	public final String bytesToString(byte[] stringBuffer) {
		StringBuilder st = new StringBuilder("");
		for (byte c : stringBuffer) {
			char temp = (char) c;
			st.append(Character.toString(temp));
		}
		return st.toString();
	}

	/**
	 * 子类重写此方法以配置不同的步骤
	 *
	 * @return 配网步骤
	 */
	@Override
	public ConfigStepNode[] createSteps() {
		// Step order here is the order runStep follows. The first node is also stored as
		// retryStep, so this must run before retries or onConnected use it.
		ConfigStepNode[] nodes = new ConfigStepNode[7];
		nodes[0] = retryStep = new ConfigStepNode(MSmartDeviceConfigStep.BLE_CONNECT, 0);
		nodes[1] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_PRIVATEKEY, 0);
		nodes[2] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_PUBLICKEY, 0);
		nodes[3] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_GET_SN, 0);
		nodes[4] = new ConfigStepNode(MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO, 0);
		nodes[5] = new ConfigStepNode(MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN, 0);
		nodes[6] = new ConfigStepNode(MSmartDeviceConfigStep.ACTIVE_DEVICE, 0);
		return nodes;
	}

	/**
	 * The given node is ignored. The error is built from currentStep and reported without retry.
	 */
	@Override
	public void prepareStep(final ConfigStepNode configStepNode) {
		LogUtil.logDebug("Device ble config step", "配网超时" + currentStep.getStep());
		MSmartErrorMessage error = buildStepError();
		reportError(error, false, false);
	}


	/**
	 * Keeps only the low 8 bits of each int, so 300 becomes 44.
	 */
	public final byte[]  intArrayToBytes(int[] array){
		byte[] buffArray = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			buffArray[i] = (byte) array[i];
		}
		LogUtil.logDebug("xxxx", ByteUtils.bytesToHex(buffArray));
		return buffArray;
	}
	public final void analysisConfig(byte[] bodyDecode) {
		// 处理wifi信息
		MSmartErrorMessage error = null;
		LogUtil.logInfo("xxxx", "analysisConfig:" +ByteUtils.bytesToHex(bodyDecode));
		if (bodyDecode.length < 1) {
			LogUtil.logError("xxxx", "analysisConfig bodyDecode too short");
			return;
		}
		// 0x00 completes the Wi-Fi step and 0xE0 asks for country data. 0x01, 0x02 and any other
		// code end configuration without retry.
		byte resultCode = bodyDecode[0];
		if (resultCode == 0x00) {
			LogUtil.logInfo("xxxx", "analysisConfig2:" +ByteUtils.bytesToHex(bodyDecode));
			advanceStep(MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO);
			return;
		} else if (resultCode == 0x01) {
			error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "params error", null);
		} else if (resultCode == 0x02) {
			error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, " authenticate failed", null);
		} else if((byte)0xE0 == resultCode) {
			writeCountryInfo();
			return;
		}
		else {
			error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_WIFIINFO_FAILED, "device unkown error", null);
		}
		LogUtil.logInfo("xxxx", "analysisConfig3:" +ByteUtils.bytesToHex(bodyDecode));
		reportError(error, false, false);
	}

	/**
	 * Sends frame type 103 after the device answers 0xE0. A null code, a negative time zone, or a
	 * null or empty channel list is reported as a retryable error.
	 */
	public final void writeCountryInfo(){
		LogUtil.logInfo("xxxx", "writeCountryInfo countryCode:"+configParams.extra+" countryChannelsize:" +(null==configParams.countryChannels?0:configParams.countryChannels.length));
		String countryCode = configParams.extra;
		byte timeZone = configParams.status;
		MSmartCountryChannel[] countryChannelList = configParams.countryChannels;
		if (null == countryCode || timeZone < 0 || null == countryChannelList || 0 == countryChannelList.length) {
			String errorMessage = "writeCountryInfo failed " + ("");
			errorMessage += ("") + (null == countryCode ? "countryCode unset" : "");
			errorMessage += " " + (timeZone < 0 ? "timeZone unset" : "");
			errorMessage += " " + (null == countryChannelList || 0 == countryChannelList.length ? "countryChannelList empty" : "");
			reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, errorMessage, null), false, true);
			return;
		}
		try
		{
			// Layout is 0x01, two country code bytes, time zone, channel count, then 4 bytes per
			// channel. Two channels give 13 bytes, with the channels at offsets 5 and 9.
			byte[] body = new byte[5 + (4 * countryChannelList.length)];
			body[0] = 0x01;
			// The platform default charset is used and only the first two bytes are sent, so "CHN"
			// sends 'C','H'.
			byte[] countryCodeByte = countryCode.getBytes();
			if (countryCodeByte.length >= 2)
			{
				body[1] = countryCodeByte[0];
				body[2] = countryCodeByte[1];
			} else
			{
				reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed", null), false, true);
				return;
			}
			body[3] = timeZone;
			// The count is one byte, so lists over 255 entries wrap.
			body[4] = ((byte) (countryChannelList.length));
			int i = 0;
			while (i < countryChannelList.length)
			{
				body[i * 4 + 5] = countryChannelList[i].first_channel;
				body[i * 4 + 5 + 1] = countryChannelList[i].num_of_channel;
				body[i * 4 + 5 + 2] = countryChannelList[i].max_tx_power;
				body[i * 4 + 5 + 3] = (byte) (countryChannelList[i].isDFS ? 0x01 : 0x00);
				i++;
			}
			sendFrame((byte) 103, body);
			dataWritten = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			reportError(new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed", null), false, true);
		}
	}
	/**
	 * A 0x00 reply completes BLE_SEND_WIFI_INFO, the same step a Wi-Fi acknowledgement completes.
	 * Codes 0x01 to 0x03 name the rejected field, and any other code is generic.
	 */
	public final void analysisCountryCode(byte[] bodyDecode) {
		MSmartErrorMessage error = null;
		LogUtil.logInfo("xxxx", "analysisCountryCode:" +ByteUtils.bytesToHex(bodyDecode));
		if (bodyDecode.length < 1) {
			LogUtil.logError("xxxx", "analysisCountryCode bodyDecode too short");
			return;
		}
		byte resultCode = bodyDecode[0];
		if (resultCode == 0x00) {
			LogUtil.logInfo("xxxx", "analysisCountryCode2:" +ByteUtils.bytesToHex(bodyDecode));
			advanceStep(MSmartDeviceConfigStep.BLE_SEND_WIFI_INFO);
			return;
		} else if (resultCode == 0x01) {
			error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed countryCode wrong", null);
		} else if (resultCode == 0x02) {
			error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, " writeCountryInfo failed timezone wrong", null);
		}else if(resultCode == 0x03){
			error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, " writeCountryInfo failed channelList wrong", null);
		}
		else {
			error = new MSmartErrorMessage(MSmartErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed", null);
		}
		LogUtil.logInfo("xxxx", "analysisCountryCode3:" +ByteUtils.bytesToHex(bodyDecode));
		reportError(error, false, false);
	}
	/**
	 * A retry happens only while running, before data is written, when the caller allows it and
	 * fewer than 3 retries have run. It disconnects, rewinds to BLE_CONNECT and reschedules after
	 * 2000. All other cases go to the base handler unchanged.
	 */
	@Override
	public synchronized void reportError(MSmartErrorMessage error, boolean retryFromBeginning, boolean retryEnable) {
		if (ConfigState.STATE_RUNNING == state && !dataWritten
				&& retryEnable && retryCount < 3) {
			disconnectBluetooth();
			currentStep = retryStep;
			sendDelayedStep(2000L);
			retryCount++;
			LogUtil.logInfo("Device ble config step " + currentStep.getStep() + "failed:  to retry");
			return;
		}

		super.reportError(error, retryFromBeginning, retryEnable);
	}

	/**
	 * Each step restarts the 60000 timeout. The step change is posted through the handler so the
	 * callback runs there.
	 */
	@Override
	public void runStep(ConfigStepNode configStep) {
		LogUtil.logInfo("xxxx", "notifyCfgStepUpdate（configStep=" + configStep.step + ",mConfigStep=" + currentStep.step + ")");
		// 每次更新子步骤时重置超时
		cancelTimeout();

		startTimeout(60000L);

		monitor.onStepBegin(currentStep.step);

		if (null != stepCallback) {
			final Bundle result = new Bundle();
			result.putInt("stepName", currentStep.step.ordinal());
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (null != stepCallback) {
						stepCallback.onStepChanged(currentStep.getTotal(), currentStep.getIndex(), result);
					}
				}
			});
		}

		switch (currentStep.getStep()) {
			case BLE_CONNECT:
				connectBluetooth();
				break;
			case BLE_PRIVATEKEY:
				sendPrivateKey();
				break;
			case BLE_PUBLICKEY:
				sendPublicKey();
				break;
			case BLE_GET_SN:
				// Before data is written, the serial query is sent. Afterwards the timeout is
				// cancelled and the frame with first byte 0x01 is sent instead.
				if (!dataWritten) {
					sendEmptyAuthKey();
				} else {
					cancelTimeout();
					sendAuthKey();
				}
				break;
			case BLE_SEND_WIFI_INFO:
				writeWifiInfo();
				break;
			case FIND_DEVICE_IN_WAN:
				findDeviceInWan();
				break;
			case ACTIVE_DEVICE:
				bindDevice();
				break;
			default:
				break;
		}
	}
	/**
	 * 查询SN
	 */
	public final void sendEmptyAuthKey()
	{
		// Same frame type 99 as sendAuthKey, but every byte of the 19-byte body is zero; the
		// device answers with kind 0x00 carrying the SN.
		LogUtil.logInfo("xxxxjianquan","jianquan");
		byte[] data = new byte[19];
		sendFrame((byte) 99, data);
	}
}
