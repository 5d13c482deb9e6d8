/*
 * Parses a dehumidifier status frame into a new DeHumidification bean. toObject strips the first
 * 10 bytes and the last byte, decodes the rest with fcCon.stdAirConEx_byte2pro, then copies the
 * decoded fcCon fields onto the bean and maps error codes 0x26 and 0x25 to the tank flags.
 * printHexString formats bytes for the logs.
 */
package com.branoro.api.command.dehumidificator;

import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.fcCon;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.util.Arrays;

public class DataBodyDeHumiResponse extends FactoryDataBody {
    public short commandCode;

    @Override
    public Object toObject(byte[] data) {

        DeHumidification deHumidification = new DeHumidification();
        fcCon fcCon = new fcCon();
        int len = data.length;
        L.i("JUNEKWOKDEHU","  bytes = " +printHexString(data));
        // Keeps indices 10 to len-2, so a 30-byte frame yields 19 bytes; an 11-byte frame yields
        // none and a shorter one makes copyOfRange throw.
        byte[] info = Arrays.copyOfRange(data, 10, len - 1);
        L.i("JUNEKWOKDEHU","  realResult = " +printHexString(info));


        int[] errorCode = new int[1];
        int returnType = 1;
        fcCon.stdAirConEx_byte2pro(info, info.length, returnType, errorCode, 1);
        int sss = fcCon.ionSetSwitch;
        // Any value other than 1 reaches the bean as 0.
        fcCon.ionSet = fcCon.ionSetSwitch;
        if (sss == 1)
            deHumidification.ionSetSwitch = 1;
        else
            deHumidification.ionSetSwitch = 0;

        deHumidification.tankWaringLevel =  fcCon.tankWaringLevel;
        deHumidification.tankLevel = fcCon.tankLevel;
        // pumbMode and pumpSwitch both receive fcCon.pumpSwitch, and pumb_flag and pumpSwitch_flag
        // both receive the flag, so either name of each pair can be read.
        deHumidification.pumbMode = fcCon.pumpSwitch;
        deHumidification.pumb_flag = fcCon.pumpSwitch_flag;
        deHumidification.powerMode = fcCon.runStatus;
        //设置模式
        deHumidification.setMode = fcCon.mode_F1_return;
        deHumidification.humidity = fcCon.humidity_cur;
        deHumidification.humidity_dot = fcCon.humidity_cur_dot;
        deHumidification.filterShow = fcCon.filterShow != 0;

        // Both branches take humidity_set from fcCon.humidity; only mode 1 also copies the decimal
        // digit, otherwise humidity_dot_set stays at its default 0.
        if (deHumidification.setMode == 1) {//什么模式读取什么参数，，防止出现错乱。。
           deHumidification.humidity_set = fcCon.humidity;
            deHumidification.humidity_dot_set = fcCon.humidity_set_dot;
        } else {
            deHumidification.humidity_set = fcCon.humidity;
        }
        deHumidification.windSpeed = fcCon.windSpeed;
        deHumidification.upAndDownSwing = fcCon.upanddownSwing;

        //定时
        deHumidification.timingCloseHour = (byte) fcCon.timingOffHour;
        deHumidification.timingCloseMinute = (byte) fcCon.timingOffMinute;
        deHumidification.timingCloseMark = (byte) fcCon.timingOffSwitch;
        deHumidification.timingOpenHour = (byte) fcCon.timingOnHour;
        deHumidification.timingOpenMinute = (byte) fcCon.timingOnMinute;
        deHumidification.timingOpenMark = (byte) fcCon.timingOnSwitch;
        // These literals equal BUCKET_FULL and BUCKET_REMOVE; since errCode holds one value, at
        // most one of tankShow and tankFail ends up true.
        if (fcCon.errCode == 0x26) {
            deHumidification.tankShow = true;
        } else {
            deHumidification.tankShow = false;
        }
        if (fcCon.errCode == 0x25) {
            deHumidification.tankFail = true;
        } else {
            deHumidification.tankFail = false;
        }


        // Only 0x07 means off, the same encoding the request uses when sending.
        deHumidification.isDisplay = (fcCon.displayClass == 0x07 ? false : true);//显示消息
        deHumidification.pumpSwitch_flag = fcCon.pumpSwitch_flag; //加水 字节标志
        deHumidification.pumpSwitch = fcCon.pumpSwitch; // 字节
        deHumidification.errCode = fcCon.errCode;
        return deHumidification;

    }

    /**
     * Writes two lowercase hex digits per byte, each followed by a comma: {0x0A, 0xFF} gives
     * "0a,ff,", and an empty array gives "".
     */
    public static String printHexString(byte[] b) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            builder.append(hex + ",");
        }
        return builder.toString();
    }

    @Override
    public void setDataBodyStatus(DeviceBean deviceBean) {

    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
