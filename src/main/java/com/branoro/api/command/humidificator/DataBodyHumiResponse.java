/*
 * Parses a humidifier status reply into a new Humidification. toObject strips the frame's head and
 * last byte, lets fcCon decode the rest into its fields, and copies those fields onto the bean
 * before logging it. Building frames and taking a status are not supported here.
 */
package com.branoro.api.command.humidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.fcCon;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.util.Arrays;

public class DataBodyHumiResponse extends FactoryDataBody {

	@Override
	public void setDataBodyStatus(DeviceBean deviceBean) {

	}

	@Override
	public Object toObject(byte[] data) {
		Humidification humidification = new Humidification();
		fcCon convers = new fcCon();
		// Skips the first 10 bytes and drops the final byte. For example, a 20-byte frame leaves
		// bytes 10 to 18, which is 9 bytes. A frame shorter than 11 bytes makes copyOfRange throw.
		byte[] msg = Arrays.copyOfRange(data, 10, data.length - 1);
		int[] ret_CmdList;
		byte[] cmdList;
		// One-element output arrays are passed for the command list, and the decoder's result is
		// ignored.
		ret_CmdList = new int[1];
		cmdList = new byte[1];
		convers.stdAirConEx_byte2pro(msg, msg.length, 1, ret_CmdList,
				cmdList.length);
		// 水箱警告值
		humidification.tankLevel = (convers.tankWaringLevel);
		// 运行状态
		humidification.powerMode = ((byte) convers.runStatus);
		// 模式
		humidification.setMode = ((byte) convers.mode_FD_return);
		// 实时湿度（整数位）
		humidification.humidity = (convers.humidity_cur);
		// 实时湿度（小数位）
		humidification.humidity_dot = (convers.humidity_cur_dot);
		// 目标湿度（整数位）
		humidification.humidity_set = (convers.humidity);
		// 目标湿度（小数位）
		humidification.humidity_dot_set = (convers.humidity_set_dot);
		// 风速
		humidification.windSpeed = (convers.windSpeed);

		// 水箱显示 0为有
		if (convers.tankShow == 0) {
			humidification.tankShow = (true);
		} else {
			humidification.tankShow = (false);
		}

		// Any displayClass other than 0 or 7 leaves isDisplay at its default of false.
		if (convers.displayClass == 0) {
			humidification.isDisplay = (true);
		} else if (convers.displayClass == 7) {
			humidification.isDisplay = (false);
		}

		L.d("rawData", humidification.toString());
		return humidification;
	}

	@Override
	public byte[] toBytes() {
		return null;
	}

}
