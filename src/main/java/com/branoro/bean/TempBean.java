/*
 * Packs two flags, a temperature sent with a 12 offset, and a half-degree flag into one byte, and
 * reads them back.
 */
package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

public class TempBean extends BaseBean {
	public boolean eightHot;
	public boolean twoControl;
	public float temp; 

	private boolean tempDot;

	@Override
	public byte toByte() {
		// Dividing by the truncated value exceeds 1 only when there is a fraction: 26.5/26 ≈ 1.02
		// gives true. A temperature of 0 gives 0/0, which is NaN, so the result is false.
		this.tempDot = this.temp / (int) this.temp > 1;

		float temp = this.temp;
		if (temp != 0) {
			// Sent with a 12 offset, like PMVBean; the field keeps the set temperature.
			temp = temp - 12;
		}
		int tempByte1 = Utils.parseBoolean2Byte(eightHot);
		int tempByte2 = Utils.parseBoolean2Byte(twoControl);
		int tempByte3 = Utils.parseBoolean2Byte(tempDot);
		// The (int) cast drops the half, which travels in tempByte3 instead, so 26.5 is sent as
		// 14.
		return ByteUtils.encode("ABCCCCCD", tempByte1, tempByte2,
				(int) temp, tempByte3, 0, 0, 0, 0);
	}

	@Override
	public TempBean getBean(byte src) {

		int[] arr = ByteUtils.decode("ABCCCCCD", src);

		this.eightHot = arr[0] == 1 ? true : false;
		this.twoControl = arr[1] == 1 ? true : false;
		this.tempDot = arr[3] == 1 ? true : false;
		if (arr[2] != 0) {
			// 14 with the half flag decodes to 26.5, and a zero field leaves temp unchanged.
			this.temp = arr[2] + 12
					+ (this.tempDot ? 0.5f : 0);
		}

		return this;
	}

	@Override
	public String toString() {
		return "TempBean [eightHot=" + eightHot + ", twoControl=" + twoControl
				+ ", temp=" + temp + ", tempDot=" + tempDot + "]";
	}

}
