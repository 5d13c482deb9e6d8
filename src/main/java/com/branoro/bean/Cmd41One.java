package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

/**
 * Byte 1 of the 0x41 query: what is asked for, 0x81 the running status (the default), 0x21 the
 * power reading, 0x61 the light.
 */
public class Cmd41One extends BaseBean {
	public int query = 0x81;

	@Override
	public byte toByte() {
		return ByteUtils.encode("AAAAAAAA", query, 0, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public Cmd41One getBean(byte src) {
		this.query = ByteUtils.decode("AAAAAAAA", src)[0];
		return this;
	}

}
