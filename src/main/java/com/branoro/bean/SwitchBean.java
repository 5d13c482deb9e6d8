package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

/**
 * Byte 1: power in bit 0, bits 1 and 6 always set, bit 7 left clear (the fault flag of a reply).
 */
public class SwitchBean extends BaseBean {
	public boolean powerStatus;
	public boolean imodeResume;
	public boolean childSleepMode;
	public boolean timerMode;
	public boolean test2;

	@Override
	public byte toByte() {
		return ByteUtils.encode("ABCDEFGH", 0, 1,
				Utils.parseBoolean2Byte(test2), Utils.parseBoolean2Byte(timerMode),
				Utils.parseBoolean2Byte(childSleepMode), Utils.parseBoolean2Byte(imodeResume),
				1, Utils.parseBoolean2Byte(powerStatus));
	}

	@Override
	public SwitchBean getBean(byte src) {
		int[] arr = ByteUtils.decode("ABCDEFGH", src);
		this.test2 = arr[2] == 1;
		this.timerMode = arr[3] == 1;
		this.childSleepMode = arr[4] == 1;
		this.imodeResume = arr[5] == 1;
		this.powerStatus = arr[7] == 1;
		return this;
	}

	@Override
	public String toString() {
		return "SwitchBean [powerStatus=" + powerStatus + ", imodeResume=" + imodeResume
				+ ", childSleepMode=" + childSleepMode + ", timerMode=" + timerMode
				+ ", test2=" + test2 + "]";
	}

}
