/*
 * Callbacks for a file transfer: a path on success, a message on failure, and progress counts.
 */
package com.branoro.api.handler;

/**
 * 用于文件操作
 */
public interface ResponseFileHandler {
	public void onSuccess(String filePath);

	public void onError(String msg);

	/**
	 * 用于上报下载/上传时的进度
	 * 
	 * @param progress
	 */
	public void onProgress(long current, long total, int progress);
}
