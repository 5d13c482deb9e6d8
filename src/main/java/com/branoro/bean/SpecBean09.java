package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;
import com.branoro.util.Utils;

/**
 * Byte 9: eight one-bit flags, eco (bit 7) through wiseEye (bit 0).
 */
public class SpecBean09 extends BaseBean {
	public boolean eco;
	public boolean changeCosySleep;
	public boolean cleanUp;
	public boolean ptcButton;
	public boolean ptcAssis;
	public boolean dryClean;
	public boolean exchangeAir;
	public boolean wiseEye;

	@Override
	public byte toByte() {
		return ByteUtils.encode("ABCDEFGH", Utils.parseBoolean2Byte(eco),
				Utils.parseBoolean2Byte(changeCosySleep), Utils.parseBoolean2Byte(cleanUp),
				Utils.parseBoolean2Byte(ptcButton), Utils.parseBoolean2Byte(ptcAssis),
				Utils.parseBoolean2Byte(dryClean), Utils.parseBoolean2Byte(exchangeAir),
				Utils.parseBoolean2Byte(wiseEye));
	}

	@Override
	public SpecBean09 getBean(byte src) {
		int[] arr = ByteUtils.decode("ABCDEFGH", src);
		this.eco = arr[0] == 1;
		this.changeCosySleep = arr[1] == 1;
		this.cleanUp = arr[2] == 1;
		this.ptcButton = arr[3] == 1;
		this.ptcAssis = arr[4] == 1;
		this.dryClean = arr[5] == 1;
		this.exchangeAir = arr[6] == 1;
		this.wiseEye = arr[7] == 1;
		return this;
	}

	@Override
	public String toString() {
		return "SpecBean09 [eco=" + eco + ", changeCosySleep=" + changeCosySleep + ", cleanUp="
				+ cleanUp + ", ptcButton=" + ptcButton + ", ptcAssis=" + ptcAssis + ", dryClean="
				+ dryClean + ", exchangeAir=" + exchangeAir + ", wiseEye=" + wiseEye + "]";
	}

}
