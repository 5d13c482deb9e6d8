package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

/**
 * Byte 7: bits 4-5 always set, up-down swing in bits 2-3 and left-right swing in bits 0-1, each
 * both set or both clear.
 */
public class SwingBean extends BaseBean {
	public boolean updownFan;
	public boolean leftRightFan;

	@Override
	public byte toByte() {
		return ByteUtils.encode("AABBCCDD", 0, 3, updownFan ? 3 : 0, leftRightFan ? 3 : 0,
				0, 0, 0, 0);
	}

	@Override
	public SwingBean getBean(byte src) {
		int[] arr = ByteUtils.decode("AABBCCDD", src);
		this.updownFan = arr[2] != 0;
		this.leftRightFan = arr[3] != 0;
		return this;
	}

	@Override
	public String toString() {
		return "SwingBean [updownFan=" + updownFan + ", leftRightFan=" + leftRightFan + "]";
	}

}
