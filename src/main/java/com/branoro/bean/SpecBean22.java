package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

/**
 * Byte 22: sterilize in bit 2 and silent in bit 1 (used by air-to-water units), the other bits
 * clear.
 */
public class SpecBean22 extends BaseBean {
	public boolean sterilize;
	public boolean silent;

	@Override
	public byte toByte() {
		return ByteUtils.encode("AAAAABCD", 0, Utils.parseBoolean2Byte(sterilize),
				Utils.parseBoolean2Byte(silent), 0, 0, 0, 0, 0);
	}

	@Override
	public SpecBean22 getBean(byte src) {
		int[] arr = ByteUtils.decode("AAAAABCD", src);
		this.sterilize = arr[1] == 1;
		this.silent = arr[2] == 1;
		return this;
	}

	@Override
	public String toString() {
		return "SpecBean22 [sterilize=" + sterilize + ", silent=" + silent + "]";
	}

}
