package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

/**
 * Byte 3: timer-effective flag in bit 7, fan speed 0-127 below it.
 */
public class WindSpeedBean extends BaseBean {
	public boolean timerEffe;
	public int fanSpeed;

	@Override
	public byte toByte() {
		return ByteUtils.encode("ABBBBBBB", Utils.parseBoolean2Byte(timerEffe), fanSpeed,
				0, 0, 0, 0, 0, 0);
	}

	@Override
	public WindSpeedBean getBean(byte src) {
		int[] arr = ByteUtils.decode("ABBBBBBB", src);
		this.timerEffe = arr[0] == 1;
		this.fanSpeed = arr[1];
		return this;
	}

	@Override
	public String toString() {
		return "WindSpeedBean [timerEffe=" + timerEffe + ", fanSpeed=" + fanSpeed + "]";
	}

}
