/*
 * Receives a parsed A0 reply: notifyData gets the result, and notifyErrorData gets the failing
 * message.
 */
package com.branoro.api.interfaces;

import com.branoro.api.command.DataResponseA0;
import com.branoro.bean.BaseMessage;

/**
 * 解析返回的指令A0
 */
public interface CommandA0Response
{

	public void notifyData(DataResponseA0 a0);

	public void notifyErrorData(BaseMessage message);
}
