package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

/**
 * Byte 6: the minutes below a quarter hour of the on timer (high nibble) and the off timer (low
 * nibble).
 */
public class OnOffMinuteBean extends BaseBean {
	public int onMinute;
	public int offMinute;

	@Override
	public byte toByte() {
		return ByteUtils.encode("AAAABBBB", onMinute, offMinute, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public OnOffMinuteBean getBean(byte src) {
		int[] arr = ByteUtils.decode("AAAABBBB", src);
		this.onMinute = arr[0];
		this.offMinute = arr[1];
		return this;
	}

	@Override
	public String toString() {
		return "OnOffMinuteBean [onMinute=" + onMinute + ", offMinute=" + offMinute + "]";
	}

}
