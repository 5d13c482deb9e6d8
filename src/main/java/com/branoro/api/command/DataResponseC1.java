/*
 * Reads payload bytes 16, 17 and 18 of a response into a new C1Status as unsigned numbers and logs
 * them. It turns the integer part into an unpadded hex string and each decimal part into a
 * two-digit lowercase hex string. hexDecimalResult joins the two decimal strings. toBytes returns
 * null and status setting does nothing.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.util.Arrays;

public class DataResponseC1 extends FactoryDataBody{
	byte FirstByte,Secondbyte,Thirdbyte,Fourthbyte,Fifthbyte,Sixthbyte,Seventhbyte,Eighthbyte,Ninethbyte,Tenthbyte
			,Eleventhbyte,Twelfthbyte,Thirteenthbyte,Fourteenthbyte,Fifteenthbyte;
	byte Sixteenthbyte,Seventeenthbyte,Eighteenthbyte,Nineteenthbyte,Twentieth,Twenty_first,Twenty_second;
	byte Zerobyte;

	@Override
	public byte[] toBytes() {
		return null;
	}

	@Override
	public void setDataBodyStatus(DeviceBean status) {
		
	}

	@Override
	public Object toObject(byte[] data) {
		// Null input returns a fresh C1Status; the one created here is filled only on the non-null
		// path.
		C1Status deviceStatus = new C1Status();
		if(data == null)
			return new C1Status();

		int len = data.length;
		// The payload skips ten leading bytes and the last one; reading index 18 needs data of at
		// least 30 bytes, otherwise ArrayIndexOutOfBoundsException is thrown.
		byte[] tmp = Arrays.copyOfRange(data, 10, len-1);

		//温度值解析
		Zerobyte = tmp[0];
		Sixteenthbyte = tmp[16];
		// Masking with 0xFF maps the signed byte to 0 to 255, so byte -1 becomes 255 and later
		// prints as ff rather than ffffffff.
		deviceStatus.zhengshu = tmp[16] & 0xFF;
		Seventeenthbyte = tmp[17];
		deviceStatus.decimalFirst = tmp[17] & 0xFF;
		Eighteenthbyte = tmp[18];
		deviceStatus.decimalSecond = tmp[18] & 0xFF;

		L.i("li_y"," Sixteenthbyte *******= "+Sixteenthbyte);
		L.i("li_y"," Seventeenthbyte **********= "+Seventeenthbyte);
		L.i("li_y"," Eighteenthbyte ********= "+Eighteenthbyte);
		L.i("li_y"," status.zhengshu = "+deviceStatus.zhengshu);
		L.i("li_y"," status.decimalFirst = "+deviceStatus.decimalFirst);
		L.i("li_y"," status.decimalSecond = "+deviceStatus.decimalSecond);


		String hexStrDecimalFirst = "0";
		// Padding keeps each decimal part at two digits so the joined result lines up: 5 becomes
		// 05 and 171 stays ab.
		if (Integer.toHexString(deviceStatus.decimalFirst).length() <2){
			hexStrDecimalFirst = "0" + Integer.toHexString(deviceStatus.decimalFirst);//存取前两位decimalFirst的16进制值
		}else {
			hexStrDecimalFirst = Integer.toHexString(deviceStatus.decimalFirst);//存取前两位decimalFirst的16进制值
		}



		String hexStrDecimalSecond = "0";
		if (Integer.toHexString(deviceStatus.decimalSecond).length() <2){
			hexStrDecimalSecond = "0" + Integer.toHexString(deviceStatus.decimalSecond);  //存取前两位decimalSecond的16进制值
		}else {
			hexStrDecimalSecond = Integer.toHexString(deviceStatus.decimalSecond);  //存取前两位decimalSecond的16进制值
		}
		String hexStrZhengshu;
		if (deviceStatus.zhengshu == 0 && "0".equals(hexStrDecimalSecond) && "0".equals(hexStrDecimalFirst)){
			hexStrZhengshu = "0";
		}else {
			hexStrZhengshu = Integer.toHexString(deviceStatus.zhengshu);
		}
		// For example, bytes 0x19, 0x05 and 0x00 give strNum 19, decimal parts 05 and 00, and
		// hexDecimalResult 0500.
		deviceStatus.strNum = hexStrZhengshu;  //温度16进制的值
		deviceStatus.hexDecimalFirstResult = hexStrDecimalFirst;
		deviceStatus.hexDecimalSecondResult =hexStrDecimalSecond;
		deviceStatus.hexDecimalResult = hexStrDecimalFirst + hexStrDecimalSecond;

	    return deviceStatus;
	}

}
