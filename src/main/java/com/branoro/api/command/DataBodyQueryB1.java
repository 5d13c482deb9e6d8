/*
 * Encodes a fixed 19-byte body starting 0xB1 and puts the low byte of a checksum over the first 18
 * bytes in the last slot. It frames the body with addQueryB5Header for type 0xAC and logs the hex.
 * Nothing in the body changes between calls.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

public class DataBodyQueryB1  extends  FactoryDataBody{
	public int type = 0xB1;
    public byte typeValue;
    public byte soundByte;
	/**
	 * 发送获取状态组包协议解析
	 * @return 返回本地协议包给调用组包调用者
     */
	@Override
	public byte[] toBytes() {
		byte result[] = new byte[19];
		result[0] = (byte) 0xB1;
		result[1] = (byte) 0x08;
		result[2] = 0x18;
		result[3] = 0x00;
		result[4] = 0x1A;
		result[5] = 0x00;
		result[6] = 0x39;

		result[7] = 0x00;
		result[8] = 0x43;
		result[9] = 0x00;
		result[10] = 0x42;
		result[11] = 0x00;
		result[12] = 0x30;
		result[13] = 0x00;
		result[14] = 0x15;
		result[15] = 0x00;
		result[16] = 0x2C;
		result[17] = 0x02;
		// A copy is passed, so whatever getCRC does to its argument cannot touch the frame, and
		// the length minus one leaves the checksum slot out.
		int crc = getCRC(result.clone(),result.length-1);
		result[18] = (byte) crc;
		result = addQueryB5Header(result, (byte) 0xAC);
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
