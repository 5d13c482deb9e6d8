package com.branoro.api.interfaces;

import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * Result of the device information query: the running status and the capabilities (CmdB5).
 */
public interface QueryDeviceInfoResponse
{

	/**
	 * code is 0 for a device answer, -99 for fallback values.
	 */
	public void notifyData(int code, DeviceBean status, DeviceBean functions);

	public void notifyErrorData(BaseMessage message, DeviceBean status, DeviceBean functions);
}
