/*
 * Adds an onError message callback to the ResponseHandler callbacks.
 */
package com.branoro.api.handler;

/**
 * 带错误处理的Handler
 */
public interface ResponseIncludeErrorHandler extends ResponseHandler
{
	public void onError(String msg);
}
