/*
 * Parses a feature-query response frame into a new capability table for a dehumidifier: the motor
 * type, a humidity-level code that expands into boolean level flags, and a light value.
 * getDeviceBean slices the payload out of the frame, walks its records and hands each record's ids
 * and first data byte to setFuncEnable, which writes into the new instance rather than into this.
 * setAsDefault supplies fallback values, and toString emits those three numbers as a JSON-like
 * string.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.io.Serializable;
import java.util.Arrays;

public class HumiFunctions extends DeviceBean implements Serializable {
    /**
     * These flags are set only by a 0x23 record in setFuncEnable. setAsDefault does not touch
     * them, so after that call they can disagree with humi.
     */
    public boolean Auto;
    public boolean High;
    public boolean Low;
    public boolean Middle;
    public boolean NoPolar;
    public boolean Strong;
    public int humi;
    public int light;
    /**
     * Starts at 1, which equals Motor_wuji. It changes only when a 0x10 record arrives or
     * setAsDefault is called.
     */
    public int MotorType = 1; // 电机类型
    private static final long serialVersionUID = 1L;

    /**
     * A 0x10 record stores its raw byte in MotorType, so these constants are compared against that
     * stored value.
     */
    public static final int Motor_normal = 0; // 常规
    public static final int Motor_wuji = 1; // 无极
    public static final int Motor_Level1 = 2; // 1挡
    public static final int Motor_Level2 = 3; // 2挡
    public static final int Motor_Level3 = 4; // 3挡
    public static final int Motor_Level4 = 5; // 4挡
    public static final int Motor_Level5 = 6; // 5挡
    public static final int Motor_Level6 = 7; // 6挡

    /**
     * 解析功能查询的应答，返回新的功能表
     */
    @Override
    public DeviceBean getDeviceBean(byte[] bytes) {
        // The hex dump runs before the length check, so printHexString receives the frame exactly
        // as it was passed in.
        L.d("rawData", "result = " + printHexString(bytes));
        HumiFunctions c = new HumiFunctions();
        // A frame shorter than 13 bytes returns a fresh instance with default values: MotorType 1,
        // humi 0, light 0 and every flag false.
        if (bytes == null || bytes.length < 13) {
            return c;
        }
        // Drops the first 10 bytes and the last 2. For example, a 20-byte frame gives an 8-byte
        // content holding bytes 10 to 17.
        byte[] content = Arrays.copyOfRange(bytes, 10, bytes.length - 2);
        byte crc = content[content.length - 1];
        byte argv0 = content[0];
        if (argv0 == (byte) 0xB5) {
            // Each record is laid out as funcId, secId, len and then data, with len sitting at
            // index i. Tracing content [B5, x, 10, 02, 01, 07, 23, 02, 01, 03]: when i is 4 the
            // record is funcId 0x10, secId 02 with data 07. Then i becomes 8, giving funcId 0x23,
            // secId 02 with data 03.
            for (int i = 4; i < content.length; ) {
                int function = i - 2;
                byte mode = content[function];
                byte secFunction = content[i - 1];
                byte len = content[i];
                // A length byte above 0x7F reads as negative and stops parsing. Parsing also stops
                // when the first data byte would fall past the end of content.
                if (len <= 0 || i + 1 >= content.length) {
                    break;
                }
                // Only the first data byte is filled in and passed on. Any later data bytes are
                // skipped by the step below.
                byte[] data = new byte[len];
                data[0] = content[i + 1];
                setFuncEnable(secFunction, mode, data, c);
                // Jumps over the len data bytes plus the next record's funcId and secId, landing
                // on that record's length byte.
                i = i + len + 3;
            }
        }
        return c;
    }

    /**
     * 设置设备除湿机支持的功能
     */
    private void setFuncEnable(byte secFuncId, byte funcId, byte[] data, HumiFunctions c) {
        // Records whose secId is anything other than 0x02 are ignored, as are funcIds other than
        // 0x10, 0x23 and 0x24.
        if (secFuncId == 0x02) {
            switch (funcId) {
                case 0x10:
                    c.MotorType = data[0];
                    break;
                case 0x23:
                    c.humi = data[0];
                    // Each code sets a fixed set of flags, and only codes -1 through 7 change
                    // them. For example, 5 sets High, Low and Auto and clears the rest, while -1
                    // sets NoPolar alone.
                    switch (data[0]) {
                        case -1:
                            c.High = c.Middle = c.Low = c.Strong = c.Auto = false;
                            c.NoPolar = true;
                            break;
                        case 0x00:
                            c.High = c.Middle = c.Low = c.Strong = c.Auto = c.NoPolar = false;
                            break;
                        case 0x01:
                            c.High = c.Low = c.Strong = c.Auto = c.NoPolar = false;
                            c.Middle = true;
                            break;
                        case 0x02:
                            c.Middle = c.Strong = c.Auto = c.NoPolar = false;
                            c.High = c.Low = true;
                            break;
                        case 0x03:
                            c.Strong = c.Auto = c.NoPolar = false;
                            c.High = c.Middle = c.Low = true;
                            break;
                        case 0x04:
                            c.Auto = c.NoPolar = false;
                            c.High = c.Middle = c.Low = c.Strong = true;
                            break;
                        case 0x05:
                            c.Middle = c.Strong = c.NoPolar = false;
                            c.High = c.Low = c.Auto = true;
                            break;
                        case 0x06:
                            c.Strong = c.NoPolar = false;
                            c.High = c.Low = c.Auto = c.Middle = true;
                            break;
                        case 0x07:
                            c.NoPolar = false;
                            c.High = c.Low = c.Auto = c.Middle = c.Strong = true;
                            break;
                    }
                    break;
                case 0x24:
                    c.light = data[0];
                    break;
            }
        }
    }

    /**
     * 设置表里的属性值
     *
     * @param bool boolean
     * @param arr  boolean[]
     */
    private void setTo(boolean bool, boolean... arr) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = bool;
        }
    }

    /**
     * 打印16进制
     *
     * @return String
     */
    public static String printHexString(byte[] b) {
        // Each byte becomes two lowercase hex digits followed by a comma, including after the last
        // one. For example, {0x0A, -1} gives "0a,ff,".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            sb.append(hex + ",");
        }
        return sb.toString();
    }

    @Override
    public byte[] toBytes() {
        return null;
    }

    /**
     * Sets MotorType to Motor_Level6 (7), humi to 3 and light to 2, but does not recompute the
     * level flags.
     */
    public void setAsDefault() {
        MotorType = Motor_Level6;
        humi = 3;
        light = 2;
    }

    @Override
    public String toString() {
        // Includes only MotorType, humi and light; the boolean flags are not part of the output.
        return "{\"MotorType\":" + MotorType + ",\"humi\":" + humi + ",\"light\":" + light + "}";

    }
}
