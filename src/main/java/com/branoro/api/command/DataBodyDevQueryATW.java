/*
 * Builds a fixed 23-byte frame and fills two slots at the end: index 21 with a sequence number
 * kept by the instance, and index 22 with the low byte of getCRC over the bytes before it. It then
 * frames the result with addHead for type 0xAC and logs it as hex; the parse and status overrides
 * do nothing.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

public class DataBodyDevQueryATW extends FactoryDataBody {
    /**
     * Starts at 4 and goes up by one on each toBytes call; the byte cast wraps, so a count of 256
     * is sent as 0.
     */
    private int number = 4;
	/**
	 * 发送获取状态组包协议解析
	 * @return 返回本地协议包给调用组包调用者
     */
	@Override
	public byte[] toBytes() {
		byte result[] = new byte[23];
		result[0] = (byte) 0x41;
		result[1] = (byte) 0x81;
		result[2] = (byte) 0x00;
		result[3] = (byte) 0xFF;
		result[4] = (byte) 0x03;
		result[5] = (byte) 0xFF;
		result[6] = (byte) 0x00;

		result[7] = (byte) 0x02;
		result[8] = (byte) 0x00;
		result[9] = (byte) 0x00;
		result[10] = (byte) 0x00;
		result[11] = (byte) 0x00;
		result[12] = (byte) 0x00;
		result[13] = (byte) 0x00;
		result[14] = (byte) 0x00;
		result[15] = (byte) 0x00;
		result[16] = (byte) 0x00;
		result[17] = (byte) 0x00;
		result[18] = (byte) 0x00;
		result[19] = (byte) 0x00;
		result[20] = (byte) 0x03;
		result[21] = (byte) number++;
		// getCRC gets a copy and the length minus one, so the checksum slot is not part of its own
		// input and the frame being built cannot be changed through the argument.
		int crc = getCRC(result.clone(), result.length - 1);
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
