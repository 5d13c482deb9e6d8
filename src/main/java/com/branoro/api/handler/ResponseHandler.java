package com.branoro.api.handler;

/**
 * 云端应答的回调
 */
public interface ResponseHandler
{
	/**
	 * Receives the JSON reply text.
	 */
	public void DataReceive(String data);
}
