package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

/**
 * The checksum byte of a body.
 */
public class CRCBean extends BaseBean {
	public int crc;

	@Override
	public byte toByte() {
		return ByteUtils.encode("AAAAAAAA", crc, 0, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public CRCBean getBean(byte src) {
		this.crc = ByteUtils.decode("AAAAAAAA", src)[0];
		return this;
	}

	@Override
	public String toString() {
		return "CRCBean [crc=" + crc + "]";
	}

}
