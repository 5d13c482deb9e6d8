package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

/**
 * Byte 19: the humidity set-point 0-100 in bits 0-6, bit 7 clear.
 */
public class HumBean extends BaseBean {
	public int humidity;

	@Override
	public byte toByte() {
		return ByteUtils.encode("ABBBBBBB", 0, humidity, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public HumBean getBean(byte src) {
		this.humidity = ByteUtils.decode("ABBBBBBB", src)[1];
		return this;
	}

	@Override
	public String toString() {
		return "HumBean [humidity=" + humidity + "]";
	}

}
