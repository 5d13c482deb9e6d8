/*
 * Builds one fixed 23-byte query body whose only variable bytes are a per-instance sequence number
 * and its CRC, framed by addHead with 0xac and true. Setting status does nothing here, and
 * toObject always returns null.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

/**
 * 新智能控制的设备实现协议（WIFI数据体）
 *
 */
public class DataBodyDevQuery extends FactoryDataBody {

	private int number =  4;

	@Override
	public byte[] toBytes() {
		byte[] body = new  byte[23];
		body[0] = (byte) 0x41;
		body[1] = (byte) 0x81;
		body[2] = (byte) 0x00;
		body[3] = (byte) 0xff;
		body[4] = (byte) 0x03;
		body[5] = (byte) 0xff;
		body[6] = (byte) 0x00;
		body[7] = (byte) 0x02;
		body[8] = (byte) 0x00;
		body[9] = (byte) 0x00;
		body[10] = (byte) 0x00;
		body[11] = (byte) 0x00;
		body[12] = (byte) 0x00;
		body[13] = (byte) 0x00;
		body[14] = (byte) 0x00;
		body[15] = (byte) 0x00;
		body[16] = (byte) 0x00;
		body[17] = (byte) 0x00;
		body[18] = (byte) 0x00;
		body[19] = (byte) 0x00;
		body[20] = (byte) 3;
		// The post-increment sends the current count (starting at 4), and the byte cast wraps it,
		// so 256 is sent as 0.
		body[21] = (byte) number++;
		body[22] = (byte)getCRC(body.clone(), body.length - 1);
		byte[] result = addHead(body, (byte)0xac,true);
		L.d("rawData", "result = " + printHexString(result));
		return result;
	}
	
	@Override
	public void setDataBodyStatus(DeviceBean status) {
		
	}

	@Override
	public Object toObject(byte[] body) {
		return null;
	}
}
