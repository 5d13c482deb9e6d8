/*
 * Holds two shared device id constants, an error marker and a temporary id.
 */
package com.branoro.air.ui.control;

public final class DeviceID {
	/** 错误的id **/
	public static final int ERROR_ID = 0xFF;
	
	public static final int TEMP_ID = 0;
}
