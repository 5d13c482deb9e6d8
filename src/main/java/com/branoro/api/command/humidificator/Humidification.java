/*
 * Holds one humidifier's state: power, mode, fan speed, target and current humidity split into
 * whole and decimal parts, display, tank and timing values. DataBodyHumiResponse fills it from a
 * reply, and DataBodyHumiRequest reads it to build a control frame.
 */
package com.branoro.api.command.humidificator;

import com.branoro.bean.base.DeviceBean;

public class Humidification extends DeviceBean {
	public byte powerMode;
	public int windSpeed;
	public int humidity_set;
	public int humidity_dot_set; // 湿度小数
	protected byte setMode;

	public int humidity;
	public int humidity_dot;
	public boolean isDisplay;
	protected byte timingOpenHour;
	protected byte timingOpenMinute;
	protected byte timingOpenMark;
	protected byte timingCloseHour;
	protected byte timingCloseMinute;
	protected byte timingCloseMark;
	protected int timingFuncOn;
	public int tankLevel;
	public boolean tankShow;

	/**
	 * Copies only eight fields. setMode, tankLevel and all timing fields keep their defaults in
	 * the new object.
	 */
	public Humidification(Humidification copy) {

		humidity = copy.humidity;
		humidity_dot = copy.humidity_dot;
		humidity_dot_set = copy.humidity_dot_set;
		humidity_set = copy.humidity_set;
		windSpeed = copy.windSpeed;
		isDisplay = copy.isDisplay;
		powerMode = copy.powerMode;
		tankShow = copy.tankShow;
	}

	public Humidification() {
	}

	/**
	 * Always returns null, so this class cannot build itself from raw bytes.
	 */
	@Override
	public DeviceBean getDeviceBean(byte[] data) {
		return null;
	}

	@Override
	public byte[] toBytes() {
		return null;
	}

	/**
	 * Override method toString() to show the current humidity , set humidity ,
	 * Wind speed and whether the screen is on and the switch is on or off...
	 * 显示当前湿度，设定湿度和风速，屏显和开关的状态等
	 */
	@Override
	public String toString() {
		// humidity_dot_set, setMode and tankLevel are left out, and powerMode prints as a signed
		// number.
		String ret = "Humidificatoion [" + "当前湿度（小数）=" + this.humidity_dot + ", " + "当前湿度="
				+ this.humidity + ", " + "设定湿度=" + humidity_set + ", " + "风速="
				+ this.windSpeed + ", " + "屏显=" + this.isDisplay + ", " + "开关="
				+ this.powerMode + ", " + "水箱=" + this.tankShow + "]";
		return ret;
	}

}
