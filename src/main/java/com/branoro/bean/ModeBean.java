/*
 * Packs a mode and a set temperature with a half-degree flag into one byte and unpacks them. The
 * same field pattern is used both ways, so the fields line up.
 */
package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

public class ModeBean extends BaseBean {
	public int mode;

	public float setTemperature;
	private boolean setTemperature_dot;

	@Override
	public byte toByte() {
		int setTempNum;
		if (setTemperature == 0) {
			setTemperature_dot = false;
			setTempNum = (int) setTemperature;
		} else {
			// A non-zero temperature is sent as an offset from 16, with the half kept in a
			// separate flag. For example, 24.5 gives 8, and 24.5/24 ≈ 1.02 > 1 sets the flag.
			setTempNum = (int) setTemperature - 16;
			if (setTemperature / (int) setTemperature > 1) {
				setTemperature_dot = true;
			} else {
				setTemperature_dot = false;
			}
		}
		int setTemperature_dot_tem = Utils.parseBoolean2Byte(setTemperature_dot);
		return ByteUtils.encode("AAABCCCC", mode, setTemperature_dot_tem,
				setTempNum, 0, 0, 0, 0, 0);
	}

	@Override
	public ModeBean getBean(byte src) {
		int[] arr = ByteUtils.decode("AAABCCCC", src);
		this.mode = arr[0];
		this.setTemperature_dot = arr[1] == 1 ? true : false;
		if (arr[2] == 0) {
			this.setTemperature = 0;
		} else {
			if (setTemperature_dot) {
				// 8 with the flag set decodes to 24.5, and a field of 0 always decodes to 0.
				this.setTemperature = (float) (arr[2] + 16.5);
			} else {
				this.setTemperature = arr[2] + 16;
			}
		}
		return this;
	}

	@Override
	public String toString() {
		return "ModeBean [mode=" + mode + ", setTemperature_dot="
				+ setTemperature_dot + ", setTemperature=" + setTemperature
				+ "]";
	}

}
