/*
 * Sends an empty body and leaves the whole frame to the three-argument addHead, built from the
 * device type and the 0xA0 command byte.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

public class DataBodyQueryA0 extends FactoryDataBody{
	
	/**
	 * Stays 0xAC unless the one-argument constructor replaces it.
	 */
	private byte deviceType = (byte)0xAC;
	
	public DataBodyQueryA0() {
		
	}
	
	public DataBodyQueryA0(byte deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * 发送获取状态组包协议解析
	 * @return 返回本地协议包给调用组包调用者
	 */
	@Override
	public byte[] toBytes() {
		byte[] result = new byte[0];
		result = addHead(result, deviceType, (byte)0xA0);
		return result;
	}

	@Override
	public void setDataBodyStatus(DeviceBean status) {
	}

	@Override
	public Object toObject(byte[] data) {
		return null;
	}
}
