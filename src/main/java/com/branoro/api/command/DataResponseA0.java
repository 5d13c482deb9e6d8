/*
 * Parses a response into this object and sets enableION from payload byte 3; toBytes returns an
 * empty array.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

import java.util.Arrays;

public class DataResponseA0 extends FactoryDataBody{

	private boolean enableION = false;

	byte Thirdbyte;

	@Override
	public byte[] toBytes() {
		return new byte[0];
	}

	@Override
	public void setDataBodyStatus(DeviceBean status) {
	}

	@Override
	public Object toObject(byte[] data) {
		// Null, empty or too-short input returns a new default instance with enableION false, not
		// this one.
		if (data == null)
			return new DataResponseA0();

		int len = data.length;
		if (len > 0) {
			// tmp has len minus 11 bytes, so len must be at least 16 to go on; a len of 1 to 10
			// makes copyOfRange throw IllegalArgumentException.
			byte[] tmp = Arrays.copyOfRange(data, 10, len - 1);
			if (tmp.length <= 4)
				return new DataResponseA0();

			Thirdbyte = tmp[3];
			// Only 2 or 3 enable ION; every other value, 0 and 1 included, clears it.
			if (Thirdbyte == (byte) 0x02 || Thirdbyte == (byte) 0x03) {
				enableION = true;
			} else {
				enableION = false;
			}

			return this;
		}
		return new DataResponseA0();
	}

	public boolean isEnableION() {
		return enableION;
	}

}
