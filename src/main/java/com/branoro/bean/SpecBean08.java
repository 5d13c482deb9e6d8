package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

/**
 * Byte 8: six one-bit flags from feelOwn (bit 7) down to alarmSleep (bit 2), then the 2-bit cosy
 * sleep mode.
 */
public class SpecBean08 extends BaseBean {
	public boolean feelOwn;
	public boolean powerSaver;
	public boolean turbo;
	public boolean lowFreqFan;
	public boolean save;
	public boolean alarmSleep;
	public int cosySleep;

	@Override
	public byte toByte() {
		return ByteUtils.encode("ABCDEFGG", Utils.parseBoolean2Byte(feelOwn),
				Utils.parseBoolean2Byte(powerSaver), Utils.parseBoolean2Byte(turbo),
				Utils.parseBoolean2Byte(lowFreqFan), Utils.parseBoolean2Byte(save),
				Utils.parseBoolean2Byte(alarmSleep), cosySleep, 0);
	}

	@Override
	public SpecBean08 getBean(byte src) {
		int[] arr = ByteUtils.decode("ABCDEFGG", src);
		this.feelOwn = arr[0] == 1;
		this.powerSaver = arr[1] == 1;
		this.turbo = arr[2] == 1;
		this.lowFreqFan = arr[3] == 1;
		this.save = arr[4] == 1;
		this.alarmSleep = arr[5] == 1;
		this.cosySleep = arr[6];
		return this;
	}

	@Override
	public String toString() {
		return "SpecBean08 [feelOwn=" + feelOwn + ", powerSaver=" + powerSaver + ", turbo=" + turbo
				+ ", lowFreqFan=" + lowFreqFan + ", save=" + save + ", alarmSleep=" + alarmSleep
				+ ", cosySleep=" + cosySleep + "]";
	}

}
