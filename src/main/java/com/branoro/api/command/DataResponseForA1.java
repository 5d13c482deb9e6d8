/*
 * Decodes a status frame by writing indoor temperature, outdoor temperature and humidity onto the
 * DeviceStatus returned by BusinessApi.getDeviceStatus(), leaving that object's other fields as
 * they were. toObject drops the first ten bytes and the last byte, then reads the rest by fixed
 * offset, also keeping raw bytes and parsed temperatures in this object's fields.
 */
package com.branoro.api.command;

import com.branoro.api.BusinessApi;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.util.Arrays;

public class DataResponseForA1 extends FactoryDataBody{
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
	byte    Twenty_second;
	byte    Zerobyte;//状态位
	byte	powerStatus;//开关
	byte	imodeResume;// 智能模式
	boolean	timerEffe;// 定时有效
	byte	timerMode;//定时
	byte	test2;// 测试
	byte	errMark;

	byte	fanSpeed;      //风速

	byte	mode;         //模式

	byte	feelOwn;     // 智敏
	byte	selfFeelOwn;

        byte	save;  //省电

        byte	tubro;
	byte	exchangeAir;   //换气
	byte	nightLight;    //小夜灯

        byte	cosySleep;     //舒睡

        byte	sleepFunc;     //睡眠

        byte	light; //面板灯
	byte	naturalFan; //自然风
	byte	pmvMode;      //智能变频

        byte	coolFan;    //防直吹冷

        byte	lowFerqFan;  //超低频

        byte	catchCold;

        byte	 dryClean;

	byte	hasNoWindFeel; //柔风
	byte	childSleep;    //儿童睡眠
	byte	childSleepMode;
	byte	slefCosySleep; //自发舒睡
	byte	cleanUp;
	byte	ptcAssis;
	byte	eco;
	byte	dusFull;
	byte	superFan;
        byte    double_temp;
	byte    Eight_Hot;

        byte    peakElec;    //智能省电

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
	
	double indoor_temp;
	double outdoor_temp;
	byte	  humidity;
	int setNewTemperature;

	@Override
	public void setDataBodyStatus(DeviceBean deviceBean) {
	}

	@Override
	public byte[] toBytes() {
		return null;
	}
	@Override
	public Object toObject(byte[] bodyBytes) {
		// Results go onto this existing instance, so values decoded earlier stay in place for
		// every field this method does not write.
		DeviceStatus deviceStatus=BusinessApi.getDeviceStatus();
		// A null frame yields a fresh empty DeviceStatus, not the instance fetched above.
		if (bodyBytes==null) {
			return new DeviceStatus();
		}
		
		
		// Keeps frame indices 10 through length-2, so body index n is frame index n+10. Reads
		// reach body index 17, so the frame needs at least 29 bytes; shorter frames throw here or
		// at the reads below, which sit outside any try.
		bodyBytes=Arrays.copyOfRange(bodyBytes, 10, bodyBytes.length-1);

		Zerobyte=bodyBytes[0];
		FirstByte=bodyBytes[1];
	    Secondbyte=bodyBytes[2];
	     Thirdbyte=bodyBytes[3];
	     Fourthbyte=bodyBytes[4];
	     Fifthbyte=bodyBytes[5];
	     Seventhbyte=bodyBytes[7];
	     Eighthbyte=bodyBytes[8];
	     Ninethbyte=bodyBytes[9];
	     Tenthbyte=bodyBytes[10];
	     Eleventhbyte=bodyBytes[11];
	     Twelfthbyte=bodyBytes[12];
     Thirteenthbyte=bodyBytes[13];
    deviceStatus.indoor_temp=255.0;
    try {
		L.d("rawData", "byte[13] = "+bodyBytes[13]);
		L.d("rawData", "byte[13] = "+(bodyBytes[13]&0xFF));
 	    // Masking with 0xFF reads the byte as unsigned, then the value is offset by 50 and halved:
 	    // raw 90 gives 20.0 and raw 91 gives 20.5.
 	    double indoor_temp=(double)((bodyBytes[13]&0xFF) - 50)/2d;
	    		    this.indoor_temp=indoor_temp;
	    		    L.d("rawData", "byte[13] = "+indoor_temp);
			// The status keeps only the whole-degree part (20.5 becomes 20) while this.indoor_temp
			// keeps the half degree; 255.0 remains only if this block throws.
			deviceStatus.indoor_temp=(int)indoor_temp;
	} catch (Exception e) {
		e.printStackTrace();
	}
    
			Fourteenthbyte =bodyBytes[14];
	
	deviceStatus.outdoor_temp=255.0;
	try {  
			if(bodyBytes[14] < 0)  
		        {  
		            bodyBytes[14] += 256;  
		        } 
		    L.d("rawData", "byte[14] = "+(bodyBytes[14]&0xFF));
			// Same offset-50, halve rule on body byte 14: raw 40 gives -5.0, and raw 41 gives
			// -4.5, which the int cast below truncates to -4.
			double out_door_temp=(double)((bodyBytes[14]&0xFF) - 50)/2d;
			this.outdoor_temp=out_door_temp;
			deviceStatus.outdoor_temp=(int)out_door_temp;
	} catch (Exception e) {
		e.printStackTrace();

	}

	Seventeenthbyte =bodyBytes[17];
		// Humidity is the low seven bits of body byte 17, so the top bit is dropped: 0xB2 gives
		// 0x32, which is 50.
		humidity=(byte) (Seventeenthbyte & ((byte) 0x7f));//cur_humidity
		deviceStatus.humidity=humidity;
		
		
		return deviceStatus;
	}
}
