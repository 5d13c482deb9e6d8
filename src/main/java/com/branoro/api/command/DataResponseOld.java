/*
 * Decodes an air conditioner status reply into a DeviceStatus through toObject: it drops the first
 * ten bytes and the last byte, then reads each payload byte with masks and shifts, storing each
 * value both in this object's fields and in the result. Later steps depend on earlier ones. The
 * timer values are zeroed after their enable bits are read, and the decimal digits in byte 15
 * adjust the temperatures decoded from bytes 11 and 12. When the unit bit is set, all temperatures
 * are then converted to Fahrenheit, with inRange and isSpecialValue choosing how each one is
 * rounded.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;
import com.branoro.util.TemperatureUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * @ClassName: DataResponseOld
 * @PackageName: com.branoro.api.command
 * @Description: 解析查询指令返回值
 */
public class DataResponseOld extends FactoryDataBody {
    /**
     * Raw payload bytes as seen by the last toObject call, indexed from the start of the sliced
     * payload; each one toObject assigns is overwritten on every call.
     */
    byte Zerobyte;
    byte FirstByte;
    byte Secondbyte;
    byte Thirdbyte;
    byte Fourthbyte;
    byte Fifthbyte;
    byte Sixthbyte;
    byte Seventhbyte;
    byte Eighthbyte;
    byte Ninethbyte;
    byte Tenthbyte;
    byte Eleventhbyte;
    byte Twelfthbyte;
    byte Thirteenthbyte;
    byte Fourteenthbyte;
    byte Fifteenthbyte;
    byte Sixteenthbyte;
    byte Seventeenthbyte;
    byte Eighteenthbyte;

    byte Nineteenthbyte;
    byte Twentieth;
    byte Twenty_first;
    byte Twenty_second;

    /**
     * Decoded values from the last toObject call. toObject copies them into the returned
     * DeviceStatus, but the decimal and Fahrenheit steps near its end read these fields (tempUnit,
     * indoor_temp, outdoor_temp, T1_dot, T4_dot) rather than the DeviceStatus.
     */
    byte powerStatus;  // 开关机
    byte test2;    // 测试
    byte mode;     // 运行模式
    int setTemperature; // 预设温度
    byte setTemperature_dot; //预设温度小数位
    int setNewTemperature; // 新增预设温度
    int expand_temp;  //扩展预设温度
    byte setExpand;
    byte setExpand_dot;  //扩展预设温度小数位
    byte fanSpeed;     // 风速
    byte timerMode;  //定时模式
    boolean timerEffe;  //定时是否生效
    double indoor_temp; //室内温度
    double outdoor_temp;
    byte tempUnit;
    byte humidity;   //当前湿度
    byte eco;
    byte save;
    byte Eight_Hot;
    byte light;
    byte naturalFan;
    byte errMark;
    byte sleepFunc;
    byte cosySleep;  //舒睡
    byte catchCold;
    byte cleanUp;
    byte timer_on;
    byte timer_off;
    byte exchangeAir;
    byte nightLight;
    byte superFan;   //超强
    byte tubro;
    byte imodeResume;
    byte ptcAssis;
    byte lowFerqFan;
    byte feelOwn;
    byte dusFull;  //除尘满
    byte childSleep;
    byte childSleepMode;
    byte peakElec;
    byte coolFan;
    byte dryClean;
    byte pmvMode;
    byte timer_off_hour;
    byte timer_on_hour;
    byte timer_off_min;
    byte timer_on_min;
    byte timer_off_in_min;
    byte timer_on_in_min;
    byte double_temp;
    byte hasNoWindFeel;

    byte T1_dot; //室内温度小数
    byte T4_dot; //室外温度小数

    byte slefCosySleep; //自适应睡眠
    byte selfFeelOwn;  //自适应 无感输出


    @Override
    public void setDataBodyStatus(DeviceBean status) {

    }

    /**
     * Null input yields an empty DeviceStatus. Otherwise the sliced payload needs at least 20
     * bytes, so the input needs at least 31, because indices up to 19 are read outside any try
     * block; shorter input throws out of this method. Bytes 20 to 22 are read only when the length
     * checks near the end allow it.
     */
    @Override
    public Object toObject(byte[] data) {
        byte[] bytes;
        DeviceStatus deviceStatus = new DeviceStatus();
        if (null == data) {
            return new DeviceStatus();
        }
        L.i("DEVLOGA0", "  " + "data0" + " = " + printHexString(data));
        // Keeps input indices 10 through length-2, so payload index n is input index n+10.
        bytes = Arrays.copyOfRange(data, 10, data.length - 1);
        L.i("DEVLOGA0", "  " + "data1" + " = " + printHexString(bytes));

        Zerobyte = bytes[0];
        FirstByte = bytes[1];
        //开关机
        powerStatus = (byte) (bytes[1] & 0x01);  //第1位&00000001
        deviceStatus.powerStatus = powerStatus;
        imodeResume = (byte) (((bytes[1] & 0x04)) >> 2); //第3位&00000100
        deviceStatus.imodeResume = imodeResume;

        //定时
        timerMode = (byte) (((bytes[1] & 0x10)) >> 4); //第5位&00010000 定时类型
        deviceStatus.timerMode = timerMode;

        test2 = (byte) (((bytes[1] & 0x20)) >> 5); //第6位&00100000
        deviceStatus.test2 = test2;

        errMark = (byte) (((bytes[1] & 0x80)) >> 7);  //第8位&10000000 故障标志 1 是有故障
        deviceStatus.errMark = errMark;

        Secondbyte = bytes[2];
        // The low nibble is an offset from 16, giving 16 to 31. For example, 0x25 gives 5+16 = 21,
        // and mode (0x25 & 0xe0) >> 5 = 1. Byte 13 may replace this value further down.
        setTemperature = ((bytes[2] & 0x0f) + 16);   //0到4位 设置温度
        deviceStatus.setTemperature = setTemperature;

        setTemperature_dot = (byte) (((bytes[2] & 0x10)) >> 4);  //第5位&00010000  设置温度小数位
        deviceStatus.setTemperature_dot = setTemperature_dot;

        mode = (byte) (((bytes[2] & 0xe0)) >> 5);  //第5到7位&11100000 空调运行模式
        deviceStatus.mode = mode;

        Thirdbyte = bytes[3];
        fanSpeed = (byte) (bytes[3] & 0x7f);     //第0到6位 风速 0x7f;111 1111   风速量化档位（101{风速能量槽（自动风）}、102（变频风））
        deviceStatus.fanSpeed = fanSpeed;
        // Only the result is remapped; the fanSpeed field keeps 101, while the returned status
        // reports 102.
        if (deviceStatus.fanSpeed == 101) deviceStatus.fanSpeed = 102; //自动风 风速能量槽

        Fourthbyte = bytes[4];
        // Worked example: bytes[4] = 0x8A gives timer_on 1, hour (0x08 >> 2) = 2, quarters 2 × 15
        // = 30; with bytes[6] = 0x35 the high nibble adds 3, so the minute is 33.
        timer_on_hour = (byte) (((bytes[4] & 0x7c) >> 2));   //第2到6位&01111100 开机定时小时
        deviceStatus.timer_on_hour = timer_on_hour;

        try {
            // Bits 0-1 of bytes[4] count quarter hours, scaled by 15 before the high nibble of
            // bytes[6] is added.
            deviceStatus.timer_on_min = (byte) ((((bytes[4] & 0x03)) * 15 + ((bytes[6] & 0xf0) >> 4)));   //第0到1位和跟7到4位运算&00000011 开机分钟
        } catch (Exception e) {
            e.printStackTrace();
        }

        timer_on = (byte) (((bytes[4] & 0x80)) >> 7);  //开机
        deviceStatus.timer_on = timer_on;

        Fifthbyte = bytes[5];
        timer_off_hour = (byte) (((bytes[5] & 0x7c) >> 2));   //第2到6位&01111100 关机定时小时
        deviceStatus.timer_off_hour = timer_off_hour;
        // The off timer takes the low nibble of bytes[6] while the on timer takes its high nibble,
        // so one byte carries the extra minutes of both timers.
        deviceStatus.timer_off_min = (byte) ((bytes[5] & 0x03) * 15 + (bytes[6] & 0x0f));   //第0到1位和跟0到3位运算&00000011 关机分钟
        timer_off = (byte) (((bytes[5] & 0x80)) >> 7);   //关机
        deviceStatus.timer_off = timer_off;
        // These checks must come after both minute computations, which are written before the
        // enable bits are known. A disabled timer then reports hour 0 and minute 0.
        if (timer_off == 0) {
            deviceStatus.timer_off_min = 0;
            deviceStatus.timer_off_hour = 0;
        }
        if (timer_on == 0) {
            deviceStatus.timer_on_min = 0;
            deviceStatus.timer_on_hour = 0;
        }


        Seventhbyte = bytes[7];
        // Each direction collapses its two swing bits to 0 or 1, so any nonzero pattern reads as
        // on.
        deviceStatus.updownFan = (byte) (((bytes[7] & 0x0c) == 0) ? 0 : 1);
        deviceStatus.leftRightFan = (byte) (((bytes[7] & 0x03) == 0) ? 0 : 1);

        //C1
        Eighthbyte = bytes[8];
        cosySleep = (byte) (bytes[8] & 0x03);
        deviceStatus.cosySleep = cosySleep;
        save = (byte) (((bytes[8] & 0x08)) >> 3);
        deviceStatus.save = save;
        lowFerqFan = (byte) (((bytes[8] & 0x10)) >> 4);    //第4位   使用低频风
        deviceStatus.lowFerqFan = lowFerqFan;
        superFan = (byte) (((bytes[8] & 0x20)) >> 5);  //第5位   超强风
        deviceStatus.turbo = superFan;
        feelOwn = (byte) (((bytes[8] & 0x80)) >> 7);   //第7位   无感输出
        deviceStatus.feelOwn = feelOwn;

        //C2
        Ninethbyte = bytes[9];
        childSleep = (byte) (bytes[9] & 0x01);   //童睡
        deviceStatus.childSleepMode = childSleep;
        naturalFan = (byte) (((bytes[9] & 0x02)) >> 1);   //自然风
        deviceStatus.naturalFan = naturalFan;
        dryClean = (byte) (((bytes[9] & 0x04)) >> 2);  //干衣
        deviceStatus.dryClean = dryClean;
        ptcAssis = (byte) (((bytes[9] & 0x08)) >> 3);  //PTC辅热
        deviceStatus.ptcAssis = ptcAssis;
        eco = (byte) (((bytes[9] & 0x10)) >> 4);   //低压静音
        deviceStatus.eco = eco;
        cleanUp = (byte) (((bytes[9] & 0x20)) >> 5);   //四重洁净
        deviceStatus.cleanUp = cleanUp;
        slefCosySleep = (byte) (((bytes[9] & 0x40)) >> 6);    //舒睡
        deviceStatus.sleepFunc = slefCosySleep;
        selfFeelOwn = (byte) (((bytes[9] & 0x80)) >> 7);   //无感送风
        deviceStatus.selfFeelOwn = selfFeelOwn;

        //C3
        Tenthbyte = bytes[10];
        sleepFunc = (byte) (bytes[10] & 0x01);  //安睡
        deviceStatus.sleepFunc = sleepFunc;

        // turbo already holds bytes[8] bit 5, and bytes[10] bit 1 is consulted only when that is
        // 0. The result is therefore 1 if either bit is set.
        if (deviceStatus.turbo == 0) {
            tubro = (byte) (((bytes[10] & 0x02)) >> 1); //第二位
            deviceStatus.turbo = tubro;
        }

        tempUnit = (byte) (((bytes[10] & 0x04)) >> 2);   //第2位  温度单位
        deviceStatus.tempUnit = tempUnit;
        exchangeAir = (byte) (((bytes[10] & 0x08)) >> 3);  //第3位  换气
        deviceStatus.exchangeAir = exchangeAir;
        nightLight = (byte) (((bytes[10] & 0x10)) >> 4);  //第4位   夜灯
        deviceStatus.nightLight = nightLight;
        catchCold = (byte) (((bytes[10] & 0x20)) >> 5);  //第5位   防冻结
        deviceStatus.catchCold = catchCold;
        L.d("catchCold", "收到  " + deviceStatus.catchCold);
        peakElec = (byte) (((bytes[10] & 0x40)) >> 6);    //第6位    削峰用电
        deviceStatus.peakElec = peakElec;
        coolFan = (byte) (((bytes[10] & 0x80)) >> 7);     //第7位   冷风
        deviceStatus.coolFan = coolFan;

        Eleventhbyte = bytes[11];
        deviceStatus.indoor_temp = 255;
        try {
            // The unsigned byte minus 50, halved: 0x5A (90) gives 20.0, 0 gives -25.0, and 0xFF
            // gives 102.5. The preset 255 survives only if this block throws.
            indoor_temp = (((bytes[11] & 0xff) - 50) / 2.0);
            deviceStatus.indoor_temp = indoor_temp;
            L.d("rawData", "byte[11] = " + (bytes[11] & 0x00ff));
            L.d("rawData", "byte[11] = " + (int) bytes[11]);
            L.d("rawData", "indoor_temp = " + indoor_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Twelfthbyte = bytes[12];
        deviceStatus.outdoor_temp = 255;
        try {
            if (bytes[12] < 0) {
                bytes[12] += 256;
            }
            L.d("rawData", "byte[12] = " + (bytes[12] & 0x00ff));
            outdoor_temp = (((bytes[12] & 0xff) - 50) / 2.0);
            deviceStatus.outdoor_temp = outdoor_temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Eight_Hot = (byte) (((bytes[12] & 0x80) == 0) ? 0 : 1); // 有无8度
        deviceStatus.Eight_Hot = Eight_Hot;

        Thirteenthbyte = bytes[13];
        dusFull = (byte) (((bytes[13] & 0x20)) >> 5);   //除尘满
        deviceStatus.dusFull = dusFull;

        Fourteenthbyte = bytes[14];
        pmvMode = (byte) (bytes[14] & 0x0f);
        deviceStatus.pwmMode = pmvMode;
        light = (byte) (((bytes[14] & 0x70)) >> 4);   //灯光
        deviceStatus.light = light;
        Fifteenthbyte = bytes[15];
        T1_dot = (byte) (bytes[15] & 0x0f); //T1温度的小数位
        deviceStatus.T1_dot = T1_dot;
        T4_dot = (byte) (((bytes[15] & 0xf0)) >> 4);  //T4温度的小数位
        deviceStatus.T4_dot = T4_dot;
        // With tempUnit 0, a nonzero tenth digit replaces the fraction while keeping the sign:
        // 20.5 with T1_dot 3 becomes 20 + 0.3, and -3.5 becomes -3 - 0.3. With tempUnit 1, only a
        // digit of 5 or more matters, and it sets the fraction to .5; smaller digits leave the
        // halved value as it was.
        if (tempUnit == 0) {  //UI显示小数
            if (T1_dot > 0) {
                float tempFloat = T1_dot / 10f;
                if (indoor_temp >= 0) {
                    indoor_temp = (int) indoor_temp + tempFloat;
                } else {
                    indoor_temp = (int) indoor_temp - tempFloat;
                }
                deviceStatus.indoor_temp = indoor_temp;
            }
        } else {
            if (T1_dot >= 5) {  //T1温度的小数位
                if (indoor_temp >= 0) {
                    indoor_temp = (int) indoor_temp + 0.5;
                } else {
                    indoor_temp = (int) indoor_temp - 0.5;
                }
                deviceStatus.indoor_temp = indoor_temp;
            }
        }

        // Same rule as for indoor, applied to outdoor_temp with the T4_dot digit.
        if (tempUnit == 0) {  //UI显示小数
            if (T4_dot > 0) {
                float tempFloat = T4_dot / 10f;
                if (outdoor_temp >= 0) {
                    outdoor_temp = (int) outdoor_temp + tempFloat;
                } else {
                    outdoor_temp = (int) outdoor_temp - tempFloat;
                }
                deviceStatus.outdoor_temp = outdoor_temp;
            }
        } else {
            if (T4_dot >= 5) { //T4温度的小数位
                if (outdoor_temp >= 0) {
                    outdoor_temp = (int) outdoor_temp + 0.5;
                } else {
                    outdoor_temp = (int) outdoor_temp - 0.5;
                }
                deviceStatus.outdoor_temp = outdoor_temp;
            }
        }

        Sixteenthbyte = bytes[16];
        deviceStatus.errInfo = bytes[16];
        Eighteenthbyte = bytes[18];
        // Nonzero bits 0-4 of bytes[13] give a preset of value+12 (13 to 43) that overrides the
        // byte 2 value; 0x0D gives 25. The half-degree bit from byte 2 still feeds the Fahrenheit
        // step.
        if ((bytes[13] & 0x1f) > 0) {
            setNewTemperature = ((bytes[13] & 0x1f)) + 12;  //0到4位  预设温度
            deviceStatus.setNewTemperature = setNewTemperature; // 新温度
            setTemperature = deviceStatus.setNewTemperature;
            deviceStatus.setTemperature = setTemperature;
        }

        Nineteenthbyte = bytes[19];
        //当前湿度
        humidity = (byte) (bytes[19] & 0x7f);
        deviceStatus.humidity = humidity;

        L.i("DEVLOGA0", "  " + "bytes.length" + " = " + bytes.length);
        // Shorter payloads leave hasNoWindFeel unset and force double_temp and Eight_Hot to 0,
        // which also replaces the Eight_Hot read from bytes[12].
        if (bytes.length >= 23) {
            byte hasNoWindFeelByte = bytes[22];
            hasNoWindFeel = (byte) ((hasNoWindFeelByte & 0x08) >> 3);
            deviceStatus.hasNoWindFeel = hasNoWindFeel;
        }


        if(bytes.length >= 24){
            try {
                Twentieth = bytes[20];
                Twenty_first = bytes[21];
                double_temp = (byte) ((bytes[21] & 0x40) >> 6);
                deviceStatus.double_temp = double_temp;
                Eight_Hot = (byte) (((bytes[21] & 0x80) == 0) ? 0 : 1); // 有无8度
                deviceStatus.Eight_Hot = Eight_Hot;
            } catch (Exception e) {
                e.printStackTrace();
                deviceStatus.double_temp = 0;
                deviceStatus.Eight_Hot = 0;
            }
        }else{
            deviceStatus.double_temp = 0;
            deviceStatus.Eight_Hot = 0;
        }




        L.d("rawData", "indoor  = " + deviceStatus.indoor_temp);
        // Locale.ENGLISH keeps '.' as the decimal separator, so the strings passed to
        // TemperatureUtil look like "22.5" on any device locale. Temperatures strictly between 17
        // and 30 °C go through TemperatureUtil and are parsed as int; all others are computed
        // here.
        if (tempUnit == 1) {
            int setTemperature_dot_data_F = deviceStatus.setTemperature_dot == 0 ? 0 : 5;
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            format.applyPattern("0.0");
            if (inRange(indoor_temp)) {
                deviceStatus.indoor_temp = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(format.format(indoor_temp) + ""));
            } else {
                // Outside that band, values isSpecialValue accepts truncate C×1.8+32 and all
                // others round half up. For example, 2.5 gives 36.5, truncated to 36; 3.5 gives
                // 38.3, rounded to 38; and -4.5 gives 23.9, rounded to 24.
                if (isSpecialValue(indoor_temp)) {
                    deviceStatus.indoor_temp = (int) (indoor_temp * 1.8 + 32);
                } else {
                    deviceStatus.indoor_temp = (int) new BigDecimal((indoor_temp * 1.8 + 32)).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }
            if (inRange(outdoor_temp)) {
                deviceStatus.outdoor_temp = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(format.format(outdoor_temp) + ""));
            } else {
                if (isSpecialValue(outdoor_temp)) {
                    deviceStatus.outdoor_temp = (int) (outdoor_temp * 1.8 + 32);
                } else {
                    deviceStatus.outdoor_temp = (int) new BigDecimal((outdoor_temp * 1.8 + 32)).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }
            L.d("DataResponseOld", "setTemperature  = " + deviceStatus.setTemperature + " -- dot=" + setTemperature_dot_data_F);
            // The setpoint is rebuilt as "whole.0" or "whole.5" from the half-degree bit; 24 with
            // the bit set passes "24.5".
            deviceStatus.setTemperature = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit((int) deviceStatus.setTemperature + "." + setTemperature_dot_data_F));
        }

        return deviceStatus;
    }

    @Override
    public byte[] toBytes() {
        return null;
    }

    /**
     * For single-bit masks 0x02 through 0x40, returns that bit of temp as 0 or 1. Any other mask,
     * 0x01 included, is applied with no shift, so the result is the masked value itself.
     */
    private byte getTargetBit(byte temp, byte targetBit) {
        byte getResultByte = 4;
        switch (targetBit) {
            case 0x02:
                getResultByte = 1;
                break;
            case 0x04:
                getResultByte = 2;
                break;
            case 0x08:
                getResultByte = 3;
                break;
            case 0x10:
                getResultByte = 4;
                break;
            case 0x20:
                getResultByte = 5;
                break;
            case 0x40:
                getResultByte = 6;
                break;
            default:
                getResultByte = 0;
                break;
        }
        return (byte) ((temp & targetBit) >> getResultByte);
    }

    /**
     * True only strictly between 17 and 30; both 17 and 30 fall outside.
     */
    private boolean inRange(double tempData) {
        return !(tempData <= 17)
                && !(tempData >= 30);
    }

    /**
     * Accepts the listed half-degree values and anything from 15.5 to 17.5 inclusive, such as
     * 16.0. These values are truncated rather than rounded on conversion.
     */
    private static boolean isSpecialValue(double tempData) {
        return tempData == 2.5 || tempData == 7.5 || tempData == 12.5 || (tempData >= 15.5 && tempData <= 17.5) || tempData == 32.5 || tempData == 37.5 || tempData == 42.5 || tempData == 47.5;
    }

}
