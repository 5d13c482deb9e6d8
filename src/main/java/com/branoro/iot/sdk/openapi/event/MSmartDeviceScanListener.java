package com.branoro.iot.sdk.openapi.event;

import android.os.Bundle;

/**
 * Listener of devices found by a scan; the bundle holds deviceID, deviceSN, deviceType,
 * deviceSubType, deviceSSID, deviceIP, deviceName, deviceMAC and deviceWPSCode.
 */
public interface MSmartDeviceScanListener {

	void onScanDeviceUpdate(Bundle device);
}
