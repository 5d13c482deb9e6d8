/*
 * Decodes a status frame into a new DeviceStatus by reading fixed absolute offsets from index 10
 * onward, splitting most bytes into single-bit flags or small bit fields and copying each result
 * both into this object's fields and into the returned status. Tail bytes past index 29 are read
 * only when the frame is long enough. When the unit bit in byte 20 is set, the temperatures are
 * converted to Fahrenheit last, after all Celsius values are in place.
 */
package com.branoro.api.command;

import android.util.Log;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.TemperatureUtil_atw;

public class DataResponseForC3 extends FactoryDataBody{
    byte    Zerobyte;
    byte    FirstByte;
    byte    Secondbyte;
    byte    Thirdbyte;
    byte    Fourthbyte;
    byte    Fifthbyte;
    byte    Sixthbyte;
    byte    Seventhbyte;
    byte    Eighthbyte;
    byte    Ninethbyte;
    byte    Tenthbyte;
    byte    Eleventhbyte;
    byte    Twelfthbyte;
    byte    Thirteenthbyte;
    byte    Fourteenthbyte;
    byte    Fifteenthbyte;
    byte    Sixteenthbyte;
    byte    Seventeenthbyte;
    byte    Eighteenthbyte;
    byte    Nineteenthbyte;
    byte    Twentieth;
    byte    Twenty_first;
    byte    TwentyTwoByte;

	byte	powerStatus;//0x01 开关
	byte	imodeResume; // 智能模式
	byte	timerMode;//定时
	byte	test2;// 测试
	byte	errMark; //0x80;

    byte	fanSpeed;      //风速

	byte	mode;         //模式

	byte	feelOwn;     // 智敏
	byte	selfFeelOwn;

	byte	save;  //省电

	byte	tubro;

	byte	sleepFunc;

	byte	light; //面板灯
	byte	pmvMode;

	byte	coolFan;    //防直吹冷

	byte	lowFerqFan;  //超低频

	byte	dryClean;
	byte	naturalFan;
	byte	ptcAssis;
	byte	dusFull;

	byte	childSleep;    //儿童睡眠
	byte	childSleepMode;
	byte	slefCosySleep; //自发舒睡
	byte	cosySleep;
	byte	cleanUp;

        byte    peakElec;    //智能省电

        boolean timerEffe;
	
	//控制信息
	byte	  timer_on;
	byte	  timer_on_hour;
	byte	  timer_on_min;
	byte	  timer_off;
	byte	  timer_off_hour;
	byte	  timer_off_min;
	byte      timer_on_in_min;
	byte      timer_off_in_min;

	byte	  tempUnit;
        byte   T1_dot;
	byte   T4_dot;
	
	int    setTemperature;
	byte   setTemperature_dot;

	int    expand_temp;
	byte	  setExpand;
	byte   setExpand_dot;

        byte double_temp;
	byte Eight_Hot;
	double indoor_temp;
	
	double outdoor_temp;

    byte eco;
    boolean atwDhwTurbo;
    byte exchangeAir;
    byte nightLight;
    byte catchCold;

    @Override
	public Object toObject(byte[] bodyBytes) {
		// Each call builds a fresh status, so any field not written below keeps its DeviceStatus
		// default.
		DeviceStatus deviceStatus=new DeviceStatus();
		if (bodyBytes==null) {
			return new DeviceStatus();
		}

		// Reads up to index 29 run before any length check, so a frame shorter than 30 bytes
		// throws an ArrayIndexOutOfBoundsException out of this method.
		Zerobyte=bodyBytes[10];
		FirstByte=bodyBytes[11];
		// Byte 11 flags: bit 0 power, bit 2 imodeResume, bit 4 timerMode, bit 5 test2, bit 7
		// errMark. Masking before shifting gives 0 or 1 even for bit 7 of a negative byte: 0x81 &
		// 128 is 128, shifted to 1.
		powerStatus=(byte) ((FirstByte & ((byte) 0x01)) >> 0);
		deviceStatus.powerStatus=(byte) powerStatus;
		imodeResume=(byte) ((FirstByte & ((byte) 0x04)) >> 2);
		deviceStatus.imodeResume=(byte) imodeResume;
		deviceStatus.timerMode=timerMode=(byte) ((FirstByte & 16) >> 4);
		deviceStatus.test2=test2=(byte) ((FirstByte & 32) >> 5);
		deviceStatus.errMark=errMark=(byte) ((FirstByte & 128) >> 7);

	     Secondbyte=bodyBytes[12];
	     // Mode is the top three bits of byte 12 (0 to 7); the low five bits of the same byte are
	     // read again later for atwDhwSetTemperature.
	     deviceStatus.mode=mode=(byte) ((Secondbyte  & 224)>>5);
	     Thirdbyte=bodyBytes[13];
	     deviceStatus.fanSpeed=fanSpeed=(byte) (Thirdbyte & 127);
	     Fourthbyte=bodyBytes[14];
         // Byte 14 packs the on-timer: bit 7 enables it, bits 2-6 give hours. Example: 0x8D gives
         // timer_on 1, hour 3 and one quarter, so with byte 16 at 0x50 the minutes are 15 + 5 =
         // 20.
         deviceStatus.timer_on_hour=timer_on_hour=(byte) ((Fourthbyte & 124) >> 2);
	     // (bits & 3) counts quarter hours and is scaled by 15 before a nibble from byte 16 is
	     // added. The same applies to timer_off_min below.
	     deviceStatus.timer_on_min=(byte) (((Fourthbyte & 3) * 15 + ((bodyBytes[16] & 240) >> 4)));
	     deviceStatus.timer_on=timer_on=(byte) ((Fourthbyte & 128) >> 7);
	     Fifthbyte=bodyBytes[15];
         deviceStatus.timer_off_hour=timer_off_hour=(byte) ((Fifthbyte & 124) >> 2);
	     // Off-timer minutes take the low nibble of byte 16, so that one byte carries the extra
	     // minutes of both timers.
	     deviceStatus.timer_off_min=(byte) ((Fifthbyte & 3) * 15 + (bodyBytes[16] & 15));
	     deviceStatus.timer_off=timer_off=(byte) ((Fifthbyte & 128) >> 7);
		// A cleared enable bit zeroes the reported hour and minute, while this object's hour
		// fields keep the decoded bits.
		if (timer_off==0) {
			 deviceStatus.timer_off_min=0;
			 deviceStatus.timer_off_hour=0;
		}
		if (timer_on==0) {
			 deviceStatus.timer_on_min=0;
			 deviceStatus.timer_on_hour=0;
		}
	     Seventhbyte=bodyBytes[17];
	     // Each swing direction counts as on when either bit of its pair is set: bits 2-3 for
	     // updownFan, bits 0-1 for leftRightFan.
	     deviceStatus.updownFan=(byte) ((Seventhbyte & 12) != 0? (byte) 1 : (byte) 0);
	     deviceStatus.leftRightFan=(byte) ((Seventhbyte & 3) != 0 ? (byte) 1 : (byte) 0);
	     Eighthbyte=bodyBytes[18];
	     // cosySleep keeps two bits (0 to 3); the other byte-18 values are single bits.
	     deviceStatus.cosySleep=cosySleep=(byte) (Eighthbyte & 3);
	     deviceStatus.save=save=(byte) ((Eighthbyte & 8) >> 3);
	     deviceStatus.lowFerqFan=lowFerqFan=(byte) ((Eighthbyte & 16) >> 4);
	     deviceStatus.turbo=(byte) ((Eighthbyte & 32) >> 5);
	     deviceStatus.feelOwn=feelOwn=(byte) ((Eighthbyte & 0x80) >> 7);
	     Ninethbyte=bodyBytes[19];
         // Bit 0 of byte 19 goes to the status as childSleepMode but into this object's childSleep
         // field.
         deviceStatus.childSleepMode=childSleep=(byte) (Ninethbyte & 1);
	     deviceStatus.naturalFan=naturalFan=(byte) ((Ninethbyte & 2) >> 1);
	     deviceStatus.dryClean=dryClean =(byte) ((Ninethbyte & 4) >> 2);
	     deviceStatus.ptcAssis=ptcAssis=(byte) ((Ninethbyte & 8) >> 3);
         deviceStatus.eco=eco=(byte) ((Ninethbyte & 16) >> 4);  //省电
         deviceStatus.cleanUp=cleanUp=(byte) ((Ninethbyte & 32) >> 5);
         deviceStatus.sleepFunc=slefCosySleep=(byte) ((Ninethbyte & 64) >> 6);
         deviceStatus.selfFeelOwn=selfFeelOwn=(byte) ((Ninethbyte & 0x80) >> 7);
	     Tenthbyte=bodyBytes[20];
		// This is the value deviceStatus.sleepFunc ends with; the byte-19 bit written to it above
		// survives only in slefCosySleep.
		deviceStatus.sleepFunc=sleepFunc=(byte) (Tenthbyte & 1);
		deviceStatus.atwDhwTurbo=atwDhwTurbo=(Tenthbyte  & 2) >> 1==1;
         // tempUnit 1 triggers the Fahrenheit conversion at the end of the method.
         deviceStatus.tempUnit=tempUnit=(byte) ((Tenthbyte  & 4) >> 2);
		deviceStatus.exchangeAir=exchangeAir=(byte) ((Tenthbyte  & 8) >> 3);
         deviceStatus.nightLight=nightLight=(byte) ((Tenthbyte  & 16) >> 4);
         deviceStatus.catchCold=catchCold=(byte) ((Tenthbyte  & 32) >> 5);
		Log.d("catchCold", "收到  "+deviceStatus.catchCold);
         deviceStatus.peakElec=peakElec=(byte) ((Tenthbyte  & 64) >> 6);
         deviceStatus.coolFan=coolFan=(byte) ((Tenthbyte  & 0x80) >> 7);

	     Eleventhbyte=bodyBytes[21];
			deviceStatus.indoor_temp=255.0;
		    try {
				Log.d("rawData", "byte[11] = "+( Eleventhbyte&0xff));
 			    // Unsigned byte, offset by 50 and halved, keeping half degrees: raw 91 gives 20.5;
 			    // 255.0 remains only if this block throws.
 			    double indoor_temp=new Double((double)(( Eleventhbyte&0xff) - 50)/2d);
			    this.indoor_temp=indoor_temp;
				deviceStatus.indoor_temp=this.indoor_temp;
			} catch (Exception e) {
				e.printStackTrace();
			}
	     Twelfthbyte=bodyBytes[22];
			deviceStatus.atwDhwIndoor_temp=255.0;
			try {
				Log.d("rawData", "byte[12] = "+( Twelfthbyte&0xff));
			    // Byte 22 decodes the same way into atwDhwIndoor_temp; this object's outdoor_temp
			    // field is not written.
			    double out_door_temp=new Double((double)(( Twelfthbyte&0xff) - 50)/2d);
				deviceStatus.atwDhwIndoor_temp=out_door_temp;
			} catch (Exception e) {
				e.printStackTrace();
			}
         deviceStatus.dusFull=dusFull=(byte) ((bodyBytes[23] & 32) >> 5);
		Fourteenthbyte=bodyBytes[24];
         // Low nibble of byte 24 goes to pwmMode and bits 4-6 to light; bit 7 is not read.
         deviceStatus.pwmMode=pmvMode=(byte) (Fourteenthbyte & 15);
         deviceStatus.light=light=(byte) ((Fourteenthbyte & 112) >> 4);
		Fifteenthbyte=bodyBytes[25];
         // The T1 and T4 decimal digits share byte 25, one nibble each.
         deviceStatus.T1_dot=T1_dot=(byte) (Fifteenthbyte & 15);
         deviceStatus.T4_dot=T4_dot=(byte) ((Fifteenthbyte & 240) >> 4);
		Sixteenthbyte=bodyBytes[26];
		deviceStatus.errInfo=Sixteenthbyte;
		Eighteenthbyte=bodyBytes[28];

			// Set temperature is bits 1-6 of byte 28 plus 9, with bit 0 as the half flag: 0x20
			// gives 16 + 9 = 25, and 0x21 means 25.5.
			deviceStatus.setTemperature=(byte)((Eighteenthbyte & 126) >> 1) + 9;
			deviceStatus.setTemperature_dot=(byte)(Eighteenthbyte & 1);

			// Low five bits of byte 12 plus 29, so 0x41 gives 1 + 29 = 30; its half flag is bit 7
			// of byte 28.
			deviceStatus.atwDhwSetTemperature=(byte)(Secondbyte & 31) + 29;
			deviceStatus.atwDhwSetTemperature_dot=(Eighteenthbyte & 128) >> 7==1;

            //这就是湿度呀
        Nineteenthbyte=bodyBytes[29];
        deviceStatus.humidity= Nineteenthbyte;
		Log.d("rawData", "bytesLength  = "+bodyBytes.length );
		// Frames of 30 to 34 bytes leave double_temp and Eight_Hot at 0; only 35 bytes or more
		// read the tail at indices 30 to 32.
		if(bodyBytes.length==33){
			deviceStatus.double_temp=0;
			deviceStatus.Eight_Hot=0;
		}else if(bodyBytes.length>=35) {
			try {
				Twentieth = bodyBytes[30];
				Twenty_first = bodyBytes[31];
                TwentyTwoByte = bodyBytes[32];

                // Byte 31 gives double_temp from bit 6 and Eight_Hot from bit 7; byte 30 is stored
                // but not decoded.
                double_temp = (byte) ((Twenty_first & 0x40) >> 6);//双温区
				Eight_Hot = (byte) ((Twenty_first & 0x80) == 0 ? 0 : 1);//八度保温

				deviceStatus.double_temp=double_temp;
				deviceStatus.Eight_Hot=Eight_Hot;

				deviceStatus.atwSterilize = ((TwentyTwoByte  & 0x80)>> 7)==1;
				deviceStatus.atwSilent = ((TwentyTwoByte  & 0x40)>> 6)==1;

				Log.d("rawData", "TwentyTwoByte  = "+ TwentyTwoByte+" atwSterilize="+deviceStatus.atwSterilize+" atwSilent="+deviceStatus.atwSilent);
                if (bodyBytes.length>=36){
					// Index 33 is read only for frames of 36 bytes or more; its low nibble selects
					// how the power value is obtained.
					deviceStatus.powerOriginValue=(byte) (bodyBytes[33]&0x0f);
					// 5 and 3 set powerCal and powerCalSetting, 4 and 2 set only powerCal; 5 and 4
					// clear powerCalBCD while 3, 2, 1 and 0 set it; 1 and 0 clear powerCal. Values
					// 6 to 15 match no case and leave all three flags at their defaults.
					switch (deviceStatus.powerOriginValue){
						case 0x05:
							//功率值的获取方式,可以设值
							deviceStatus.powerCal = true;
							deviceStatus.powerCalSetting = true;
							deviceStatus.powerCalBCD=false;
							break;
						case 0x04:
							//需要计算获取功率值
							deviceStatus.powerCal = true;
							deviceStatus.powerCalSetting = false;
							deviceStatus.powerCalBCD=false;
							break;
						case 0x03:
							//功率值的获取方式,可以设值
							deviceStatus.powerCal = true;
							deviceStatus.powerCalSetting = true;
							deviceStatus.powerCalBCD=true;
							break;
						case 0x02:
							//需要计算获取功率值
							deviceStatus.powerCal = true;
							deviceStatus.powerCalSetting = false;
							deviceStatus.powerCalBCD=true;
							break;
						case 0x01:
						case 0x00:
							deviceStatus.powerCal = false;
							deviceStatus.powerCalSetting = false;
							deviceStatus.powerCalBCD=true;
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				deviceStatus.double_temp=0;
				deviceStatus.Eight_Hot=0;
			}
		}else {
			deviceStatus.double_temp=0;
			deviceStatus.Eight_Hot=0;
		}
		Log.d("rawData", "Origin indoor  = "+deviceStatus.indoor_temp);
		Log.d("rawData", "Origin atwIndoor  = "+deviceStatus.atwDhwIndoor_temp);
        // Every conversion reads Celsius values decoded above, so this block must stay after them.
        if (tempUnit==1)//华氏度
        {
			// The half flags become a decimal digit so each set point can be passed as text such
			// as "25.5".
			int indoorDot = deviceStatus.setTemperature_dot == 0 ? 0 : 5;
			int dhwDot = deviceStatus.atwDhwSetTemperature_dot ? 5 : 0;
			try {
				// Formats this object's indoor_temp to one decimal for atwC2F; if the result
				// cannot be parsed as an integer, the fallback applies C * 1.8 + 32 and truncates,
				// so 20.5 gives 68.
				deviceStatus.indoor_temp = Integer.parseInt(TemperatureUtil_atw.atwC2F(String.format("%.1f",indoor_temp)));
			} catch (Exception e) {
				deviceStatus.indoor_temp = (int) (indoor_temp * 1.8 + 32);
			}
			try {
				deviceStatus.atwDhwIndoor_temp = Integer.parseInt(TemperatureUtil_atw.atwC2F(String.format("%.1f",deviceStatus.atwDhwIndoor_temp)));
			} catch (Exception e) {
				deviceStatus.atwDhwIndoor_temp = (int) (deviceStatus.atwDhwIndoor_temp * 1.8 + 32);
			}

			// Set points have no fallback: if atwC2F returns text that Integer.parseInt rejects,
			// the NumberFormatException propagates out of toObject.
			deviceStatus.setTemperature = Integer.parseInt(TemperatureUtil_atw.atwC2F((int) deviceStatus.setTemperature + "." + indoorDot));

			deviceStatus.atwDhwSetTemperature = Integer.parseInt(TemperatureUtil_atw.atwC2F(deviceStatus.atwDhwSetTemperature + "." + dhwDot));
		}

		return deviceStatus;
	}
	
	
	private byte getTargetBit(byte num,byte mask){

		switch (mask) {
		case 2:
			return (byte) ((num & mask)>>1);
		case 4:
			return (byte) ((num & mask)>>2);
		case 8:
			return (byte) ((num & mask)>>3);
		case 16:
			return (byte) ((num & mask)>>4);
		case 32:
			return (byte) ((num & mask)>>5);
		case 64:
			return (byte) ((num & mask)>>6);
		default:
			return (byte) (num & mask);
		}

	}

	private boolean inRange(double temp_temp) {

		if (!(temp_temp<=-18) && !(temp_temp>=50)) {
			return true;
		}
		return false;
	}



	@Override
	public void setDataBodyStatus(DeviceBean deviceBean) {
	}

	@Override
	public byte[] toBytes() {
		return null;
	}
	public byte[] toBytesSecond() {
		return new byte[0];
	}
}
