package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

/**
 * Byte 4: timer-on flag in bit 7, hours in bits 2-6, quarter hours in bits 0-1; a timer
 * that is not set goes out as 0x7F.
 */
public class TimerOnBean extends BaseBean {
	public boolean timerOn;
	public int hour;
	public int quarter;

	@Override
	public byte toByte() {
		if (!timerOn) {
			return 0x7F;
		}
		return ByteUtils.encode("ABBBBBCC", Utils.parseBoolean2Byte(timerOn), hour, quarter,
				0, 0, 0, 0, 0);
	}

	@Override
	public TimerOnBean getBean(byte src) {
		int[] arr = ByteUtils.decode("ABBBBBCC", src);
		this.timerOn = arr[0] == 1;
		this.hour = arr[1];
		this.quarter = arr[2];
		return this;
	}

	@Override
	public String toString() {
		return "TimerOnBean [timerOn=" + timerOn + ", hour=" + hour + ", quarter=" + quarter + "]";
	}

}
