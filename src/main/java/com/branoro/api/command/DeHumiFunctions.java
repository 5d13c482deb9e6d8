/*
 * Records which optional functions a dehumidifier reports, as public flags plus motor and
 * water-full codes. getDeviceBean builds a fresh instance from a reply: it skips ten bytes, parses
 * only payloads starting with 0xB5, walks the entries, and passes each one to setFuncEnable.
 * setFuncEnable maps function codes to fields for type-2 entries. An exception anywhere in parsing
 * discards partial results and yields defaults.
 */
package com.branoro.api.command;

import android.util.Log;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.io.Serializable;
import java.util.Arrays;

public class DeHumiFunctions extends DeviceBean implements Serializable {

    /**
     * 是否有在除湿功能中的水泵是否有 true:有  false：没有
     */
    public boolean Pumb = false;
    /**
     * 是否有负离子 true有  false没有
     */
    public boolean Anion = false;
    /**
     * 是否有自动除湿 true 有  false 没有
     */
    public boolean AutoDehumi = false;
    /**
     * 干衣功能
     */
    public boolean DryClothes = false;
    /**
     * 电极灰尘滤网清洗提醒功能
     */
    public boolean DirtyFilter = false;
    /**
     * 清洁功能
     */
    public boolean Pure = false;
    /**
     * 换气功能
     */
    public boolean BlowingIn = false;
    /**
     * 防霉功能
     */
    public boolean MouldProof = false;
    /**
     * 挡位表示
     */
    public int MotorType = 1;

    /**
     * MotorType starts at 1, the value of Motor_wuji, and setAsDefault sets it to 5, the value of
     * Motor_Level4; parsing stores whatever code function 0x10 carries.
     */
    public static final int Motor_normal = 0;
    public static final int Motor_wuji = 1;
    public static final int Motor_Level1 = 2;
    public static final int Motor_Level2 = 3;
    public static final int Motor_Level3 = 4;
    public static final int Motor_Level4 = 5;
    public static final int Motor_Level5 = 6;
    public static final int Motor_Level6 = 7;

    public static final int Water_Level1 = 0x01;
    public static final int Water_Level2 = 0x02;
    public static final int Water_Level3 = 0x03;
    public static final int Water_Level4 = 0x04;
    public static final int Water_Level100 = 0x64;

    /**
     * 是否支持水满调节
     */
    public boolean hasWaterFullAdjust = false;
    /**
     * 水满调节类型
     * 0x00:不支持
     * 0x01:水满拔桶提醒
     * 0x64:水满不拔桶提醒
     * 0x02~0x04：其他水位提醒
     */
    public byte waterFullAdjustType = 0;

    /**
     * 氛围灯
     */
    public boolean AtmosphereLight = false;
    /**
     * 上下出风
     */
    public boolean UpDownWind = false;
    //初效滤网
    public boolean filterScreen = false;


    public DeHumiFunctions() {
    }

    /**
     * Sets four flags and MotorType 5; all other fields keep their current values.
     */
    public void setAsDefault() {
        Pumb = true;
        Anion = true;
        AutoDehumi = true;
        DryClothes = true;
        MotorType=5;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string of seven fields only; the water, light, wind, filter and
        // blowing flags are left out.
        return "{\"Pumb\":" + Pumb + ",\"MotorType\":"+MotorType+",\"Anion\":" + Anion + ",\"AutoDehumi\":" + AutoDehumi + ",\"DryClothes\":" + DryClothes + ",\"Pure\":" + Pure + ",\"MouldProof\":" + MouldProof + "}";
    }

    private static final long serialVersionUID = 1L;

    /**
     * Returns a new instance and leaves this one untouched. Any exception, such as too-short input
     * or a zero-length entry, returns a default instance, so flags parsed before the failure are
     * lost.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] bytes) {
        try {
            Log.d("rawData", "result = " + printHexString(bytes));
            DeHumiFunctions sWfunction = new DeHumiFunctions();
            byte payloadbegin = 0x0a;
            byte[] restbytes = Arrays.copyOfRange(bytes, payloadbegin, bytes.length);
            int sumptr = restbytes[restbytes.length - 1];
            // 只有以 0xB5 开头的数据才解析功能列表
            if (restbytes[0] == (byte) 0xB5) {
                // 第二个字节是功能个数
                int listlen = restbytes[1];
                // 设置标志，表示开始功能码了
                int beginflag = 4;
                // beginflag points at an entry's length byte, with the function code two bytes
                // before it and the type one byte before it. The first entry therefore spans
                // indices 2 to 5 when its length is 1.
                int cycptr = 0;
                while (beginflag < restbytes.length) {
                    // 每项: 功能码, 功能类型, 数据长度, 数据
                    long outlen = restbytes[beginflag];
                    // Only the first data byte is copied. A length of 0 makes this array empty so
                    // the next line throws, and a negative length throws on allocation; both end
                    // in the catch.
                    byte[] nresultbyte = new byte[(int) outlen];
                    nresultbyte[0] = restbytes[beginflag + 1];
                    setFuncEnable(restbytes[beginflag - 1], restbytes[beginflag - 2], nresultbyte, sWfunction);
                    // Steps over the data and onto the next entry's length byte: with length 1 and
                    // beginflag 4, the next value is 8, giving an entry at indices 6 to 9.
                    beginflag += (int) outlen + 3;
                    cycptr++;
                    // The loop stops after listlen entries or at the end of the array. A listlen
                    // of 0 or below never matches, so only the array bound stops it.
                    if (cycptr == listlen) {
                        break;
                    }
                }
            }
            return sWfunction;
        } catch (Exception e) {
            return new DeHumiFunctions();
        }
    }

    /**
     * Writes each byte as two lowercase hex digits followed by a comma, trailing comma included;
     * {0x0a, (byte) 0xb5} gives "0a,b5,".
     */
    public static String printHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String Hex = Integer.toHexString(b[i] & 0xFF);
            if (Hex.length() == 1) {
                Hex = '0' + Hex;
            }
            stringBuilder.append(Hex + ",");
        }
        return stringBuilder.toString();
    }

    private void setFuncEnable(byte functionType, byte callID, byte[] data, DeHumiFunctions sWfunction) {
        L.i("DEVLOGDUB5", "d1 = " + Integer.toHexString(functionType) + "  d2 = " + Integer.toHexString(callID) + "  data = " + Arrays.toString(data));
        // Entries whose type is not 2, and codes not listed below, change nothing.
        if (functionType == 2) {
            switch (callID) {
                case (byte) 0x1d:
                    sWfunction.Pumb = data[0] == 1;
                    break;
                case 0x1e:
                    sWfunction.Anion = data[0] == 1;
                    break;
                case 0x1f:
                    sWfunction.AutoDehumi = data[0] == 1;
                    break;
                case 0x20:
                    sWfunction.DryClothes = data[0] == 1;
                    break;
                case 0x17:
                    if (data[0] != 0) {
                        sWfunction.filterScreen = true;
                    } else {
                        sWfunction.filterScreen = false;
                    }
                    break;
                case 0x2d:
                    // Any nonzero code marks the feature as supported and is kept as the
                    // adjustment type.
                    sWfunction.hasWaterFullAdjust = data[0] != 0;
                    sWfunction.waterFullAdjustType = data[0];
                    break;
                case 0x10:
                    sWfunction.MotorType = data[0];
                    break;
                case 0x24:
                    sWfunction.AtmosphereLight = data[0] == 1;
                    break;
                case 0x14:
                    // Value 1 sets Pure, 2 sets MouldProof, 3 sets both and 4 sets BlowingIn.
                    // Other values change nothing, and none of these flags is cleared here.
                    switch (data[0]) {
                        case 1:
                            sWfunction.Pure = true;
                            break;
                        case 2:
                            sWfunction.MouldProof = true;
                            break;
                        case 3:
                            sWfunction.Pure = true;
                            sWfunction.MouldProof = true;
                            break;
                        case 4:
                            sWfunction.BlowingIn = true;
                            break;
                    }
                    break;
                case 0x15:// 上下出风
                    // Set to true whatever value data[0] holds.
                    sWfunction.UpDownWind = true;
                    Log.d("UpDownWind", data[0] + "");
                    break;
            }
        }
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
