/*
 * Holds a decimal value in several forms: the integer part zhengshu, two decimal digits, a double,
 * its string form and three hex-string results, all defaulting to zero. It offers a copy
 * constructor and a toString that prints every field.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

import java.io.Serializable;

public class C1Status extends DeviceBean implements Serializable{
	public int zhengshu = 0;

	// 小数
	public int decimalFirst = 0;
	public int decimalSecond = 0;

	/**
	 * Double数据
	 */
	public double number = 0.0;
	/**
	 * String 类型数据
	 */
	public String strNum = "0";
	
	
	public String hexDecimalResult = "0";
	public String hexDecimalFirstResult = "0";
	public String hexDecimalSecondResult = "0";

	public C1Status() {
	}

	/**
	 * A null argument leaves the defaults; the three hex-string fields are not copied and stay
	 * "0".
	 */
	public C1Status(C1Status c1Status) {
		if (c1Status != null) {
			this.number = c1Status.number;
			this.zhengshu = c1Status.zhengshu;
			this.decimalFirst = c1Status.decimalFirst;
			this.decimalSecond = c1Status.decimalSecond;
			this.strNum = c1Status.strNum;
		}
	}

	@Override
	public String toString() {
		return "number = " + number + "\n zhengshu = " + zhengshu + "\n decimalFirst = " + decimalFirst
				+ "\n decimalSecond = " + decimalSecond + "\n strNum=" + strNum+ "\n hexDecimalFirstResult=" + hexDecimalFirstResult+
				"\n hexDecimalSecondResult=" + hexDecimalSecondResult+ "\n hexDecimalResult=" + hexDecimalResult;
	}

	@Override
	public byte[] toBytes() {
		return null;
	}

	@Override
	public DeviceBean getDeviceBean(byte[] result) {
		return null;
	}
}
