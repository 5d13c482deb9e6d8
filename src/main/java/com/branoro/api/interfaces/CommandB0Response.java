package com.branoro.api.interfaces;

import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * 解析返回的指令B0
 */
public interface CommandB0Response
{

	/**
	 * Called with the parsed reply.
	 */
	public void notifyData(DeviceBean data);

	/**
	 * Called when the command failed, with a fallback bean.
	 */
	public void notifyErrorData(BaseMessage message, DeviceBean data);
}
