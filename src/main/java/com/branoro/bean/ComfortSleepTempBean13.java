package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

/**
 * Byte 13: comfort-sleep temperature setting of the first run state, third period, one value.
 */
public class ComfortSleepTempBean13 extends BaseBean {
	public int value;

	@Override
	public byte toByte() {
		return ByteUtils.encode("AAAAAAAA", value, 0, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public ComfortSleepTempBean13 getBean(byte src) {
		this.value = ByteUtils.decode("AAAAAAAA", src)[0];
		return this;
	}

	@Override
	public String toString() {
		return "ComfortSleepTempBean13 [value=" + value + "]";
	}

}
