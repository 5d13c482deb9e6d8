package com.branoro.api.interfaces;

import com.branoro.api.command.DeHumiFunctions;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;

/**
 * 解析返回的指令B5（DeHumiFunctions）
 */
public interface CommandB5DeHumiResponse
{

	/**
	 * Called with the parsed capability reply.
	 */
	public void notifyData(DeviceBean data);

	/**
	 * Called when the query failed, with the default capabilities.
	 */
	public void notifyErrorData(BaseMessage message, DeHumiFunctions functions);
}
