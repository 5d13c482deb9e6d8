/*
 * Builds a humidifier query frame. toBytes fills a fresh fcCon converter with sound off, command
 * 0x03 and the next order number, packs it into an int buffer through stdAirConEx_pro2byte, then
 * wraps the body with the HUMI header. The status setter and the parser do nothing.
 */
package com.branoro.api.command.humidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.fcCon;
import com.branoro.bean.base.DeviceBean;

public class DataBodyHumiQuery extends FactoryDataBody {

	@Override
	public void setDataBodyStatus(DeviceBean deviceBean) {
	}

	@Override
	public byte[] toBytes() {
		fcCon convers = new fcCon();
		int[] dataOriArea = new int[128];
		int[] dataSwArea = new int[10];
		convers.sound = 0;
		convers.optCommand = 0x03;

		// mOrder is incremented before it is copied, so each frame built here carries the next
		// order value.
		mOrder++;
		convers.order = mOrder;

		int length = convers.stdAirConEx_pro2byte(0xfd, 1, dataOriArea,
				dataOriArea.length, dataSwArea, dataSwArea.length);
		byte[] body = toBytes(dataOriArea, length);
		byte[] data = addHead(body, fcCon.HUMI, true);
		return data;
	}

	@Override
	public Object toObject(byte[] data) {
		return null;
	}

}
