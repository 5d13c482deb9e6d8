/*
 * Produces a 23-byte query frame with the same layout and counter scheme as DataBodyDevQueryATW
 * but different fixed leading bytes. The frame ends in a sequence byte and a checksum and is
 * framed by addHead for type 0xAC.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

public class DataBodyQuery41 extends FactoryDataBody{
	/**
	 * Each toBytes call writes the current value and then increments it, so a new instance sends
	 * 4, 5, 6 and so on.
	 */
	private int number = 4;
	/**
	 * 发送获取状态组包协议解析
	 * @return 返回本地协议包给调用组包调用者
     */
	@Override
	public byte[] toBytes() {
		byte result[] = new byte[23];
		result[0] = 0x41;
		result[1] = 0x21;
		result[2] = 0x01;
		result[3] = 0x44;
		result[4] = 0x00;
		result[5] = 0x00;
		result[6] = 0x00;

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
		result[21] = (byte) number++;
		int crc = getCRC(result.clone(), result.length - 1);
		// The checksum is computed before addHead runs, so it covers only these 22 body bytes and
		// not the header added next.
		result[22] = (byte) crc;
		result = addHead(result, (byte) 0xAC, true);
		L.d("rawData", "result = " + printHexString(result));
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
