package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

/**
 * Byte 17: the pmv flag in bit 7 (it picks the half of the PMV table that PMVBean encodes to),
 * the sleep period/time setting below it.
 */
public class SleepTimeBean extends BaseBean {
	public boolean pmv;
	public int sleepTime;

	@Override
	public byte toByte() {
		return ByteUtils.encode("ABBBBBBB", Utils.parseBoolean2Byte(pmv), sleepTime,
				0, 0, 0, 0, 0, 0);
	}

	@Override
	public SleepTimeBean getBean(byte src) {
		int[] arr = ByteUtils.decode("ABBBBBBB", src);
		this.pmv = arr[0] == 1;
		this.sleepTime = arr[1];
		return this;
	}

	@Override
	public String toString() {
		return "SleepTimeBean [pmv=" + pmv + ", sleepTime=" + sleepTime + "]";
	}

}
