/*
 * Builds a humidifier control frame from a Humidification state. setDataBodyStatus copies the
 * settings into public fields. toBytes then moves those fields into an fcCon converter, packs it
 * into a body, keeps a copy of that body and adds the HUMI header. Call setDataBodyStatus, or set
 * the fields directly, before toBytes, because toBytes reads only these fields.
 */
package com.branoro.api.command.humidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.fcCon;
import com.branoro.bean.base.DeviceBean;

public class DataBodyHumiRequest extends FactoryDataBody {
	public byte powerMode;
	public int windSpeed;
	public int humidity_set;
	public int humidity_dot_set; // 湿度小数
	public byte setMode;
	public byte controlType=(byte) 0x40;
	public int humidity;

	public int humidity_dot;

	public boolean isDisplay;
	public byte timingOpenHour;
	public byte timingOpenMinute;
	public byte timingOpenMark;
	public byte timingCloseHour;
	public byte timingCloseMinute;
	public byte timingCloseMark;
	public int timingFuncOn;
	private byte[] testData; // for Test

	/**
	 * Only a Humidification is copied; any other DeviceBean leaves the fields as they were. The
	 * current humidity and the timing fields are never copied.
	 */
	@Override
	public void setDataBodyStatus(DeviceBean deviceBean) {
		if (deviceBean instanceof Humidification) {
			Humidification humidificator = (Humidification) deviceBean;
			powerMode = humidificator.powerMode;
			windSpeed = humidificator.windSpeed;
			humidity_set = humidificator.humidity_set;
			humidity_dot_set = humidificator.humidity_dot_set;
			setMode = humidificator.setMode;
			isDisplay = humidificator.isDisplay;
		}
	}

	@Override
	public byte[] toBytes() {
		fcCon convers = new fcCon();
		int[] dataOriArea = new int[128];
		int[] dataSwArea = new int[10];

		convers.btnSound = 1;
		convers.controlSource = 1;
		convers.optCommand = 0x03;

		mOrder++;
		convers.order = mOrder;

		convers.runStatus = powerMode;
		convers.windSpeed = (windSpeed);
		convers.humidity = (humidity_set);
		convers.humidity_set_dot = humidity_dot_set;
		convers.mode_FD_return = setMode;
		// Display on is sent as 0x00 and off as 0x07, the same two values DataBodyHumiResponse
		// maps back to isDisplay.
		convers.displayClass = isDisplay ? (byte) 0x00 : (byte) 0x07;

		int length = convers.stdAirConEx_pro2byte(0xfd, 4, dataOriArea,
				dataOriArea.length, dataSwArea, dataSwArea.length);
		byte[] body = toBytes(dataOriArea, length);
		// The body is cloned before addHead, so getTestData returns the frame without its header.
		testData = body.clone();
		byte[] data = addHead(body, fcCon.HUMI);

		printHexString(data);
		return data;
	}

	/**
	 * Returns an empty array until toBytes has run once. After that it returns the stored array
	 * itself, not a copy.
	 */
	public byte[] getTestData() {
		if (testData != null) {
			return testData;
		}
		return new byte[0];
	}

	@Override
	public Object toObject(byte[] data) {
		return null;
	}

}
