/*
 * Maps eight on/off settings to one byte and back, one field per flag in declaration order. The
 * argument order in encode and the indexes in decode must stay matched.
 */
package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

public class SpecBean10 extends BaseBean {
	public boolean cleanFanTime;
	public boolean dusFull = false;
	public boolean peakElec = false;
	public boolean nightLight;
	public boolean catchCold = false;
	public boolean tempUnit;
	public boolean tubro;
	public boolean sleepFunc = false;

	@Override
	public byte toByte() {
		// Each boolean becomes a field value through Utils.parseBoolean2Byte, and getBean treats
		// only 1 as true.
		int cleanTemp = Utils.parseBoolean2Byte(cleanFanTime);
		int dustTemp = Utils.parseBoolean2Byte(dusFull);
		int peakElecTemp = Utils.parseBoolean2Byte(peakElec);
		int nightLightTemp = Utils.parseBoolean2Byte(nightLight);
		int catchColdTemp = Utils.parseBoolean2Byte(catchCold);
		int tempUnitTemp = Utils.parseBoolean2Byte(tempUnit);
		int tubroTemp = Utils.parseBoolean2Byte(tubro);
		int sleepFuncTemp = Utils.parseBoolean2Byte(sleepFunc);
		return ByteUtils.encode("ABCDEFGH", cleanTemp, dustTemp,
				peakElecTemp, nightLightTemp, catchColdTemp, tempUnitTemp,
				tubroTemp, sleepFuncTemp);
	}

	@Override
	public BaseBean getBean(byte src) {
		// Every flag is overwritten from the byte, including those that start out false. Any field
		// value other than 1 reads as false.
		int[] arr = ByteUtils.decode("ABCDEFGH", src);
		this.cleanFanTime = arr[0] == 1;
		this.dusFull = arr[1] == 1;
		this.peakElec = arr[2] == 1;
		this.nightLight = arr[3] == 1;
		this.catchCold = arr[4] == 1;
		this.tempUnit = arr[5] == 1;
		this.tubro = arr[6] == 1;
		this.sleepFunc = arr[7] == 1;
		return this;
	}
	
	@Override
	public String toString() {
		return "SpecBean10 [cleanFanTime=" + cleanFanTime + ", dusFull="
				+ dusFull + ", peakElec=" + peakElec + ", nightLight="
				+ nightLight + ", catchCold=" + catchCold + ", tempUnit="
				+ tempUnit + ", tubro=" + tubro + ", sleepFunc=" + sleepFunc
				+ "]";
	}

}
