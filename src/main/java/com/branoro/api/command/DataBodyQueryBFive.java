/*
 * Picks one of two B5 templates by num: zero sends the four-byte queryB5, and any other value
 * sends the five-byte querySecondB5 with num in its next-to-last slot. In both cases the last byte
 * becomes a checksum and addQueryB5Header frames the result with type.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;

public class DataBodyQueryBFive extends FactoryDataBody {
	byte[] queryB5 = {(byte) 0xB5, (byte) 0x01, (byte) 0x11, 0x00};

	byte[] querySecondB5 = {(byte) 0xB5, (byte) 0x01, (byte) 0x01, 0x00, 0x00};

	byte type = (byte) 0xAC;
	byte num = 0x01;

	public DataBodyQueryBFive(byte type, byte num) {
		this.type = type;
		this.num = num;
	}

	/**
	 * 发送获取状态组包协议解析
	 * @return 返回本地协议包给调用组包调用者
     */
	@Override
	public byte[] toBytes() {

		// The templates are instance arrays written in place, so each call overwrites the same
		// array; for example num 0x03 turns the second one into B5 01 01 03 followed by its
		// checksum.
		if (num != 0x00) {
			querySecondB5[querySecondB5.length - 2] = num;
			byte crc = (byte) getCRC(querySecondB5.clone(), querySecondB5.length - 1);
			querySecondB5[querySecondB5.length - 1] = crc;
			return addQueryB5Header(querySecondB5, type);
		} else {
			byte crc = (byte) getCRC(queryB5.clone(), queryB5.length - 1);
			queryB5[queryB5.length - 1] = crc;
			return addQueryB5Header(queryB5, type);
		}
	}

	@Override
	public void setDataBodyStatus(DeviceBean status) {
	}

	@Override
	public Object toObject(byte[] data) {
		return null;
	}
}
