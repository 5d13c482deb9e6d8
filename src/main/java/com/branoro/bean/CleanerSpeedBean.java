package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

/**
 * Byte 20: the cleaner fan speed, one value.
 */
public class CleanerSpeedBean extends BaseBean {
	public int speed;

	@Override
	public byte toByte() {
		return ByteUtils.encode("AAAAAAAA", speed, 0, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public CleanerSpeedBean getBean(byte src) {
		this.speed = ByteUtils.decode("AAAAAAAA", src)[0];
		return this;
	}

	@Override
	public String toString() {
		return "CleanerSpeedBean [speed=" + speed + "]";
	}

}
