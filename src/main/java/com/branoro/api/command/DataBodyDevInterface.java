/*
 * Contract for building command byte frames, setting queried device state, and parsing replies
 * into objects.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

/**
 * 设备主控命令包设置与解析接口
 */
public interface DataBodyDevInterface {
	byte[] toBytes();

	byte[] toAtwBytes();
	
	/**
	 * 设置被查询的设备当前状态值
	 */
	void setDataBodyStatus(DeviceBean b);

	Object toObject(byte[] msg);
}
