/*
 * Decodes a status response into the shared DeviceStatus from BusinessApi.getDeviceStatus, so each
 * call updates that one object in place. Masks and shifts split each payload byte into flags and
 * small numbers, and most results are also kept in fields of this parser. A timer is zeroed when
 * its enable bit is clear, and turbo is set if either of two bits is. When the unit bit is set,
 * the set point is converted to Fahrenheit.
 */
package com.branoro.api.command;

import com.branoro.api.BusinessApi;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;
import com.branoro.util.TemperatureUtil;

import java.util.Arrays;

public class DataResponseForA0 extends FactoryDataBody{

	byte Zerobyte,FirstByte,Secondbyte,Thirdbyte,Fourthbyte,Fifthbyte
	,Sixthbyte,Seventhbyte,Eighthbyte,Ninethbyte,Tenthbyte;

	byte Eleventhbyte,Twelfthbyte,Thirteenthbyte,Fourteenthbyte,Fifteenthbyte,Sixteenthbyte;
	byte Seventeenthbyte,Eighteenthbyte,Nineteenthbyte,Twentieth,Twenty_first,Twenty_second;
    boolean timerEffe;
	byte T1_dot,T4_dot,errMark,fanSpeed,mode,cosySleep,slefCosySleep,childSleep,ptcAssis,
			dryClean,save,eco,tubro,lowFerqFan,light,cleanUp,childSleepMode,
			pmvMode,naturalFan,exchangeAir,Eight_Hot,dusFull;
	byte setExpand_dot,setTemperature_dot,feelOwn,selfFeelOwn;
	byte test2,imodeResume,powerStatus,setExpand,humidity,hasNoWindFeel,superFan,coolFan,
	sleepFunc,double_temp,peakElec,nightLight,catchCold;
	int expand_temp,setTemperature,setNewTemperature;
	byte timer_on_min,timer_off_min,timer_on_hour,timer_off_hour,timerMode,timer_on,timer_off
			,timer_on_in_min,timer_off_in_min;

	double indoor_temp,outdoor_temp;
	byte tempUnit;

	@Override
	public byte[] toBytes() {
		return null;
	}

	@Override
	public void setDataBodyStatus(DeviceBean status) {
		
	}

	@Override
	public Object toObject(byte[] data) {
		// Fetched before the null check, but a null frame returns a fresh DeviceStatus and leaves
		// this shared object unchanged.
		DeviceStatus deviceStatus = BusinessApi.getDeviceStatus();
		if(data == null)
			return new DeviceStatus();

		int len = data.length;
		// Reads go up to payload index 14, so data must hold at least 26 bytes.
		byte[] tmp = Arrays.copyOfRange(data, 10, len-1);
		
		Zerobyte = tmp[0];
		FirstByte = tmp[1];
		powerStatus = (byte) (FirstByte & 0x01);
		deviceStatus.powerStatus = powerStatus;

		// Bits 1 to 5 store the set point minus 12, giving 12 to 43; for example 0x1D gives (0x1C
		// >> 1) + 12 = 26, with power on from bit 0.
		setTemperature = ((FirstByte & 0x3E)>>1) + 12;
		deviceStatus.setTemperature = setTemperature;


		setTemperature_dot = (byte) ((tmp[1] & 0x40)>>6);
        deviceStatus.setTemperature_dot = setTemperature_dot;

        errMark = (byte) ((tmp[1] & 0x80)>>7);
        deviceStatus.errMark = errMark;
		
		Secondbyte = tmp[2];
        mode = (byte) ((tmp[2] & 0xE0)>>5);
        deviceStatus.mode = mode;

        Thirdbyte = tmp[3];
        fanSpeed = (byte) (tmp[3] & 0x7F);
        deviceStatus.fanSpeed = fanSpeed;

        Fourthbyte = tmp[4];
        // Hour is bits 2 to 6 and bit 7 enables the timer, so 0x8A gives hour 2, two quarters and
        // on; with byte 6 equal to 0x50 the minute is 5 + 30 = 35.
        timer_on_hour = (byte) ((tmp[4] & 0x7C)>>2);

        deviceStatus.timer_on_hour = timer_on_hour;
        // The timer minute adds the high nibble of byte 6 to the quarter hours in the low two bits
        // of byte 4.
        deviceStatus.timer_on_min = (byte) (((tmp[6] & 0xF0)>>4) + ((tmp[4] & 0x03)) * 15);
        timer_on =  (byte) ((tmp[4] & 0x80)>>7);
        deviceStatus.timer_on = timer_on;

        Fifthbyte = tmp[5];
        timer_off_hour = (byte) ((tmp[5] & 0x7C)>>2);

        deviceStatus.timer_off_hour = timer_off_hour;
        // The off-minute adds the low nibble of byte 6 to the quarter hours in byte 5's low bits.
        deviceStatus.timer_off_min = (byte) ((tmp[6] & 0x0F) + (tmp[5] & 0x03) * 15);
        timer_off =  (byte) ((tmp[5] & 0x80)>>7);
        deviceStatus.timer_off = timer_off;

        //如果关闭预约的时候置零处理
		if (timer_off == 0){
			deviceStatus.timer_off_min = 0;
			deviceStatus.timer_off_hour = 0;
		}
		if (timer_on == 0){
			deviceStatus.timer_on_min = 0;
			deviceStatus.timer_on_hour = 0;
		}
		Seventhbyte = tmp[7];
        // Any set bit in either two-bit field gives 1, so the values 1 to 3 all become 1.
        deviceStatus.updownFan = (byte) ((tmp[7] & 0x0C) != 0 ? 1 : 0);
        deviceStatus.leftRightFan = (byte) ((tmp[7] & 0x03) != 0 ? 1 : 0);

        Eighthbyte = tmp[8];
        cosySleep = (byte) (tmp[8] & 0x03);
        deviceStatus.cosySleep = cosySleep;
        save = (byte) ((tmp[8] & 0x08)>>3);
        deviceStatus.save = save;
        lowFerqFan =  (byte) ((tmp[8] & 0x10)>>4);
        deviceStatus.lowFerqFan = lowFerqFan;
        superFan =  (byte) ((tmp[8] & 0x20)>>5);
        deviceStatus.turbo = superFan;
        feelOwn = (byte) ((tmp[8] & 0x80)>>7);
        deviceStatus.feelOwn = feelOwn;

        Ninethbyte = tmp[9];
        exchangeAir = (byte) ((tmp[9] & 0x02)>>1);
        deviceStatus.exchangeAir = exchangeAir;
        dryClean = (byte) ((tmp[9] & 0x04)>>2);
        deviceStatus.dryClean = dryClean;
        ptcAssis = (byte) ((tmp[9] & 0x08)>>3);
        deviceStatus.ptcAssis = ptcAssis;
        eco = (byte) ((tmp[9] & 0x10)>>4);
        deviceStatus.eco = eco;
        cleanUp = (byte) ((tmp[9] & 0x20)>>5);
        deviceStatus.cleanUp = cleanUp;
        // tempUnit is read from bit 7 of byte 9; 1 selects the Fahrenheit
        // block below.
        tempUnit = (byte) ((tmp[9] & 0x80)>>7);
        deviceStatus.tempUnit = tempUnit;

        Tenthbyte = tmp[10];
        sleepFunc = (byte) (tmp[10] & 0x01);
        deviceStatus.sleepFunc = sleepFunc;
		//当tubro没有设置值时从第11个字节取
		if(deviceStatus.turbo == 0) {
			tubro = (byte) ((tmp[10] & 0x02)>>1);
			deviceStatus.turbo = tubro;
		}
		catchCold = (byte) ((tmp[10] & 0x08)>>3);
		deviceStatus.catchCold = catchCold;

		nightLight = (byte) ((tmp[10] & 0X10)>>4);
		deviceStatus.nightLight = nightLight;
		peakElec = (byte) ((tmp[10] & 0X20)>>5);
		deviceStatus.peakElec = peakElec;
		naturalFan = (byte) ((tmp[10] & 0X40)>>6);
        deviceStatus.naturalFan = naturalFan;
		L.d("catchCold","收到  "+deviceStatus.catchCold);

		Eleventhbyte = tmp[11];
		// Both fields read the low bits of byte 11, and pmvMode also takes bit 3, so 0x0D gives
		// light 5 and pmvMode 13.
		light = (byte) (tmp[11] & 0x07);
		deviceStatus.light = light;
		pmvMode = (byte) (tmp[11] & 0x0F);
		deviceStatus.pwmMode = pmvMode;

		Twelfthbyte = tmp[12];
		setExpand_dot = (byte) (tmp[12] & 0x01);
		deviceStatus.setExpand_dot = setExpand_dot;
		// The five bits include the dot bit, so 0x05 gives setExpand_dot 1 and setExpand 17.
		setExpand = (byte) ((tmp[12] & 0x1F) + 12);
		deviceStatus.setExpand = setExpand;
		double_temp = (byte) ((tmp[12] & 0x40)>>6);
		deviceStatus.double_temp = double_temp;
		// The byte is sign-extended, so ~0x7F leaves a nonzero result exactly when bit 7 is set.
		Eight_Hot = (byte) ((tmp[12] & ~0x7F)==0 ? 0 : 1);
		deviceStatus.Eight_Hot = Eight_Hot;


		Thirteenthbyte = tmp[13];
		humidity = (byte) (tmp[13] & 0x7F);
		deviceStatus.humidity = humidity;

		Fourteenthbyte = tmp[14];
		hasNoWindFeel = (byte) ((tmp[14] & 0x08) >> 3);
		deviceStatus.hasNoWindFeel = hasNoWindFeel;

		//华氏度转换（setTemperature_dot不为0时加0.5度）
		if(tempUnit==1){
			int odd = 0;
			if(deviceStatus.setTemperature_dot==0){

				odd = 0;
			}else {
				odd = 5;
			}
			// This frame carries no indoor or outdoor reading, so only the set point is converted.
			// A half degree is added as ".5" when the dot flag is set, for example 26 becomes
			// "26.5".
			deviceStatus.setTemperature =Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(setTemperature+"."+odd));
		}

		return deviceStatus;
	}


}
