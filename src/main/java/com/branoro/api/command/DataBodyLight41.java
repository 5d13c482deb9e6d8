/*
 * Builds a 23-byte frame of fixed bytes plus one random byte before a trailing checksum, frames it
 * with addHead for type 0xAC and logs the hex; parsing and status setting are no-ops.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

public class DataBodyLight41 extends FactoryDataBody {
	@Override
	public byte[] toBytes() {
		byte result[] = new byte[23];
		result[0] = 0x41;
		result[1] = 0x61;
		result[2] = 0x00;
		result[3] = (byte) 0xFF;
		result[4] = 0x02;
		result[5] = 0x00;
		result[6] = 0x02;

		result[7] = 0x00;
		result[8] = 0x00;
		result[9] = 0x00;
		result[10] = 0x00;
		result[11] = 0x00;
		result[12] = 0x00;
		result[13] = 0x00;
		result[14] = 0x00;
		result[15] = 0x00;
		result[16] = 0x00;
		result[17] = 0x00;
		result[18] = 0x00;
		result[19] = 0x00;
		result[20] = 0x00;
		// Math.random() is in [0, 1), so this byte is always 1 to 100, for example 0.5 gives 51;
		// no value is kept between calls.
		result[21] = (byte) (Math.random() * 100 + 1);
		int crc = getCRC(result.clone(), result.length - 1);
		result[22] = (byte) crc;
		result = addHead(result, (byte) 0xAC, true);
		L.i("rawData", "result = " + printHexString(result));
		return result;
	}

	@Override
	public void setDataBodyStatus(DeviceBean status) {
	}

	@Override
	public Object toObject(byte[] data) {
		return null;
	}
	
}
