/*
 * Encodes an appliance's settings into the fixed-layout body of a WiFi control or query frame.
 * setDataBodyStatus copies fields out of a DeviceStatus. toBytes, or toAtwBytes for the variant
 * that also carries a hot-water set temperature, then packs those fields bit by bit into per-byte
 * fields. setBytes copies the fields into a 25-byte array with a sequence number and CRC before a
 * header is added. The encoders rewrite temperature, eco, turbo and fan fields in place, so
 * setDataBodyStatus should run again before each encode. A static counter shared by all instances
 * numbers the frames.
 */
package com.branoro.api.command;

import android.util.Log;

import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.util.L;
import com.branoro.util.TemperatureUtil;
import com.branoro.util.TemperatureUtil_atw;
import com.branoro.util.Utils;

import java.util.Arrays;

/**
 * 新智能控制的设备实现协议（WIFI数据体）
 *
 */
public class DataBodyDevOld extends FactoryDataBody {
    /**
     * Written to body byte 0: 64 (0x40) marks a control body and 65 (0x41) a query body.
     * commandType picks the matching branch in both encoders; any other value makes them return
     * null.
     */
    public static final byte CTRL_CMD = 64;
    public static final byte QUERY_CMD = 65;

    /**
     * May be null. When it is present and isHavePoint is set, toBytes converts only the two
     * leading digits of a Fahrenheit value.
     */
    CmdB5 mB5;
    private byte commandType;
    /**
     * Static, so all instances and both encoders share one frame counter. As a signed byte,
     * incrementing 127 gives -128, which the < 4 test resets, so numbers cycle through 4..127.
     */
    private static byte number = 4;
    // 数据体
    byte Zerobyte;        // 0命令
    /**
     * Each field holds body byte 1 to 22 between packing and setBytes, which copies them into the
     * array in index order.
     */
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
    byte TwentyTwoByte;

    /**
     * Set only by setDataBodyStatus. toAtwBytes reads and writes its atw flags directly, so it
     * must be set before a control encode.
     */
    private DeviceStatus status;

    // 电量协议
    private byte readCmd        = (byte)0x40;
    /**
     * ORed with powerUsage to give 0x44, the byte 3 of the power-usage query in toBytes.
     */
    private byte writeCmd       = (byte)0x80;
    private byte powerUsage     = (byte)0x04;
    /**
     * setCmd through time3 are copied from the status and sent unchanged as query bytes 4 to 15.
     */
    private byte setCmd;
    private byte clearCmd;
    private byte resetCmd;
    private byte addupCmd;
    private byte runmodeCmd;
    private byte setallusageCmd;
    private byte powerValue1;
    private byte powerValue2;
    private byte powerValue3;
    private byte time1;
    private byte timeLimit;
    private byte time3;

    /**
     * The on and off timers split minutes into 15-minute steps (minH) and a remainder (minL); see
     * setDataBodyStatus.
     */
    byte timerEffe;
    byte timer_on;
    byte timer_on_hour;
    byte timer_on_minH;
    byte timer_on_minL;

    byte timer_off;

    byte timer_off_hour;
    byte timer_off_minH;
    byte timer_off_minL;
    byte leftRightFan;
    byte updownFan;
    byte superFan;
    byte cosySleep;
    byte alarmSleep;
    byte save;
    byte lowFerqFan;
    byte tubro;
    byte powerSaver;
    byte feelOwn;
    byte wiseEye;
    byte exchangeAir;
    byte dryClean;                            // 干燥
    byte ptcAssis;
    byte ptcButton;
    byte cleanUp;
    byte changeCosySleep;
    byte eco;
    byte sleepFunc;
    byte catchCold;                            // 防寒
    byte nightLight;
    byte peakElec;
    byte dusFull;
    byte cleanFanTime;
    byte naturalFan;


    byte controlSrc = 1;
    byte powerStatus;
    byte mode;
    /**
     * Holds Fahrenheit when it is 50 or more, or when tempUnit is 1 in toAtwBytes. Both encoders
     * replace it with an offset value.
     */
    float setTemperature;
    int setNewTemperature;
    byte setTemperature_dot;
    byte fanSpeed;
    byte humidity;
    byte setExpand;
    byte setExpand_dot;
    byte imodeResume;
    byte childSleepMode;
    byte test2;
    byte timerMode;

    byte tempUnit;

    byte double_temp;//倍温

    byte Eight_Hot;//八度保温

    byte hasNoWindFeel;//无风感

    byte keyBtn;

    byte keyStatus = 1;

    byte pmvFunc_H;

    byte pmvFunc_L;

    /**
     * 空气能新协议
     */

    int ateDewSetTemperature;                 // 热水设定温度
    byte ateDewSetTemperature_dot;            // 热水设定温度小数点

    /**
     * The cast keeps only the low byte of commandType.
     */
    public DataBodyDevOld(int commandType, CmdB5 b5) {
        this.commandType = (byte) commandType;
        this.mB5 = b5;
    }

    public DataBodyDevOld(int commandType) {
        this.commandType = (byte) commandType;
    }

    public DataBodyDevOld() {
        this.commandType = CTRL_CMD;
    }

    /**
     * Same as toBytes(loop, false), so eco survives loop mode.
     */
    public byte[] toBytes(boolean loop) {
        return toBytes(loop, false);
    }

    /**
     * Builds the control body with a hot-water set temperature, silent and sterilize flags, framed
     * with 0xc3. For QUERY_CMD it returns a fixed query body, and for any other type it returns
     * null.
     */
    @Override
    public byte[] toAtwBytes() {
        byte[] body;

        if (commandType == CTRL_CMD) {
            // Switching off clears eco and turbo here and also clears atwDhwTurbo on the shared
            // DeviceStatus object, not on a copy.
            if (powerStatus == 0) {
                eco = 0;
                tubro = 0;
                status.atwDhwTurbo = false;
            }

            body = new byte[25];
            Zerobyte = CTRL_CMD;
            // Bits 1 and 6 are always set. powerStatus is ORed unmasked, so it must be 0 or 1. The
            // other flags keep only their positioned bit: timerMode 0x10 sets bit 4, but timerMode
            // 1 adds nothing.
            FirstByte = (byte) (imodeResume & 0x04 | powerStatus | 0x02 | childSleepMode & 0x08 | timerMode & 0x10 | test2 & 0x20
                    | 0x40);
            // Cleared first, so that in Celsius the incoming setTemperature_dot is dropped and in
            // Fahrenheit it is set only when the conversion yields a half degree.
            setTemperature_dot = 0;
            if (tempUnit == 1) {
                //摄氏温度转换成整数部分
                String atwF2C = TemperatureUtil_atw.atwF2C(String.valueOf(this.setTemperature));
                if (atwF2C.contains(".5")) {
                    setTemperature_dot = 1;
                }
                // Splitting on the point keeps the integer part, for example "26.5" stores 26 with
                // the dot flag already set.
                this.setTemperature =Integer.parseInt(atwF2C.split("\\.")[0]);
            }



            ateDewSetTemperature_dot = 0;
            if (tempUnit == 1) {
                //摄氏温度转换成整数部分
                String atwF2C = TemperatureUtil_atw.atwF2C(ateDewSetTemperature+".0");
                if (atwF2C.contains(".5")) {
                    ateDewSetTemperature_dot = 1;
                }
                this.ateDewSetTemperature =Integer.parseInt(atwF2C.split("\\.")[0]);
            }

            // These offsets are written back into the fields, so a second call without reloading
            // the status subtracts them again.
            this.setTemperature -= 9;
            this.ateDewSetTemperature -= 29;
            // Bit 7 is the hot-water half degree, bit 0 is the room half degree, and bits 1-6 hold
            // setTemperature-9. With 35 giving 26, 26<<1 is 0x34, and both dot flags set give
            // 0xB5.
            Eighteenthbyte = (byte) ((ateDewSetTemperature_dot << 7) & 0x80 | setTemperature_dot & 0x01 |
                    (((int) setTemperature << 1) & 0x7E));
            // Bits 5-7 hold the mode and bits 0-4 hold the hot-water offset. A hot-water value of
            // 50 gives 21 (0x15), and mode 4 adds 0x80, so the byte is 0x95. Offsets above 31 lose
            // their high bits.
            Secondbyte = (byte) ((mode << 5) & 0xe0 |  (byte) ateDewSetTemperature & 0x1f);
            Log.d("AtwSetTemp","2Byte = "+printHexString(Secondbyte)+" 18Byte = "+printHexString(Eighteenthbyte)+ " Temp ="+(setTemperature + 9)+" dhwTemp ="+(ateDewSetTemperature + 29));

            // fanSpeed fills the low bits unmasked and timerEffe sets bit 7.
            Thirdbyte = (byte) (fanSpeed | (timerEffe << 7 & 0x80));
            // Bit 7 is enable, bits 2-6 the hour and bits 0-1 the 15-minute steps. On at 3 h 40
            // min gives minH 2, so 0x80|0x0C|0x02 = 0x8E, and byte 6 gets minL 10 in its high
            // nibble (0xA0).
            Fourthbyte = (byte) (((byte) (timer_on << 7) & 0x80) | (timer_on_hour << 2 & 0x7c) | (timer_on_minH & 3));
            Fifthbyte = (byte) (((byte) (timer_off << 7) & 0x80) | (timer_off_hour << 2 & 0x7c) | (timer_off_minH & 3));
            Sixthbyte = (byte) ((timer_off_minL & 0x0f) | (timer_on_minL << 4 & 0xf0));
            // 定时未开启时清除对应的时间字段
            if (((byte) (timer_on << 7) & 0x80) == 0) {
                Fourthbyte = 127;
                Sixthbyte = (byte) (Sixthbyte & 0x0f);
            }

            if (((byte) (timer_off << 7) & 0x80) == 0) {
                Fifthbyte = 127;
                Sixthbyte = (byte) (Sixthbyte & 0xf0);

            }
            Log.d("rawData", "317  eco = " + eco);

            // Bits 4-5 are always set, and each swing sets two bits, so both swings on give 0x3F.
            Seventhbyte = (byte) ((0x30) |
                    (leftRightFan != 0 ? 3 : 0) |    //左右扫风
                    (updownFan != 0 ? 3 << 2 : 0));    //上下扫风
            Eighthbyte = (byte) (cosySleep & 3 |//舒睡
                    (alarmSleep << 2 & 4) |
                    (save << 3 & 0x8) |//节能
                    (lowFerqFan << 4 & 0x10) | //低频风
                    (tubro << 5 & 0x20) |
                    (powerSaver << 6 & 0x40) |
                    (feelOwn << 7 & 0x80));
            Ninethbyte = (byte) ((eco << 7 & 0x80) |
                    (changeCosySleep << 6 & 0x40) |
                    (cleanUp << 5 & 0x20) | //清洁
                    (ptcButton << 4 & 0x10) |
                    (ptcAssis << 3 & 0x8) | //PTC辅热
                    (dryClean << 2 & 0x4) | //干燥
                    (exchangeAir << 1 & 0x2) |//换新风
                    (wiseEye << 0 & 0x1)); //智能眼
            // Bit 1 comes from status.atwDhwTurbo rather than tubro, unlike toBytes, so status
            // must be non-null.
            Tenthbyte = (byte) ((sleepFunc & 1 | (status.atwDhwTurbo ? 1:0) << 1 & 2
                    | (tempUnit << 2 & 4)
                    | catchCold << 3 & 8 |      //防寒
                    (nightLight << 4 & 0x10) |
                    (peakElec << 5 & 0x20) |
                    (dusFull << 6 & 0x40) |
                    (cleanFanTime << 7 & 0x80) ));

            Log.d("catchCold", "发送  " + catchCold);
            Log.d("ApplianceStatus", "Tenthbyte " + Tenthbyte + "   " + cleanFanTime);
            Eleventhbyte = 0;
            Twelfthbyte = 0;
            Thirteenthbyte = 0;
            Fourteenthbyte = 0;
            // Only natural fan (bit 6) is carried in bytes 11-17; the rest are zero.
            Fifteenthbyte = (byte) ((naturalFan << 6) & 0x40);
            Sixteenthbyte = 0;
            Seventeenthbyte = 0;

            Nineteenthbyte = (byte) ((humidity & 0x7f) | 0x00);
            Twentieth = 0;
            Twenty_first = (byte) ((setExpand_dot & 0x01) |
                    ((setExpand << 1) & 0x3E) |
                    ((double_temp << 6) & 0x40) | //倍温
                    ((Eight_Hot << 7) & 0x80)); //八度保温
            // Silent sets bit 1 and sterilize sets bit 2. Only this encoder assigns byte 22.
            TwentyTwoByte = (byte) (
                            (status.atwSilent ? 1:0) << 1 & 2
                            | (status.atwSterilize ? 1:0) << 2 & 4
            );
            Log.d("TwentyTwoByte","TwentyTwoByte "+printHexString(TwentyTwoByte)+" "+status.atwSilent+" "+status.atwSterilize);
            // The protocol update runs before setBytes adds the counter and CRC, and the header is
            // added last.
            updateProtocol(getProtocol());
            setBytes(body);
            return addHead(body, (byte) 0xc3);

        } else if (commandType == QUERY_CMD) {

            // A fixed query template in which bytes 16-19 stay zero and byte 20 is the constant 3
            // rather than the shared counter.
            body = new byte[22];
            Zerobyte = QUERY_CMD;
            body[0] = Zerobyte;
            FirstByte = (byte) 0x81;
            body[1] = FirstByte;

            Secondbyte = (byte) 0;
            body[2] = Secondbyte;
            Thirdbyte = (byte) 0xff;
            body[3] = Thirdbyte;
            Fourthbyte = (byte) 3;
            body[4] = Fourthbyte;
            Fifthbyte = (byte) 0xff;
            body[5] = Fifthbyte;
            Sixthbyte = 0;
            body[6] = Sixthbyte;
            Seventhbyte = 2;
            body[7] = Seventhbyte;
            Eighthbyte = 0;
            body[8] = Eighthbyte;
            Ninethbyte = (byte) 0;
            body[9] = Ninethbyte;
            Tenthbyte = (byte) 0;
            body[10] = Tenthbyte;
            Eleventhbyte = (byte) 0;
            body[11] = Eleventhbyte;
            Twelfthbyte = (byte) 0;
            body[12] = Twelfthbyte;
            Thirteenthbyte = (byte) 0;
            body[13] = Thirteenthbyte;
            Fourteenthbyte = (byte) 0;
            body[14] = Fourteenthbyte;
            Fifteenthbyte = (byte) 0;
            body[15] = Fifteenthbyte;

            // The CRC of the first 21 bytes goes in the last byte, and addPowerHead frames the
            // body with the extra header values.
            body[20] = 3;
            body[21] = (byte) getCRC(body, body.length - 1);
            return addPowerHead(body, (byte) 0xc3, (byte) 0x00, (byte) 0x03);
        } else {
            return null;
        }
    }

    /**
     * @param loop     false - 不循环控制
     * @param resetEco 重置节能标识位
     * @return
     */
    public byte[] toBytes(boolean loop, boolean resetEco) {
        // Builds a 25-byte control body, a 22-byte power-usage query, or null for any other
        // command type. Loop mode first clears the function flags below, and clears eco only when
        // resetEco is set.
        byte[] body;

        L.d("rawData", "217  eco = " + eco);
        if (loop) {
            if (resetEco) eco = 0;
            tubro = 0;
            Eight_Hot = 0;
            feelOwn = 0;
            naturalFan = 0;
            catchCold = 0;
            cosySleep = 0;
            sleepFunc = 0;
        }

        if (commandType == CTRL_CMD) {  //发送控制命令

            // This check is repeated after the mode check, so eco and turbo stay cleared whichever
            // of the two conditions applies.
            if (powerStatus == 0) {
                eco = 0;
                tubro = 0;
            }

            L.d("rawData", "245  eco = " + eco);
            // Mode 5 never sends eco or turbo.
            if (mode == 5) {
                eco = 0;
                tubro = 0;
            }
            // Outside mode 3, fan speed 101 is rewritten to 102 in the field itself before byte 3
            // is packed.
            if (mode != 3) {
                if (fanSpeed == 101) {
                    fanSpeed = (byte) 102;
                }
            }

            if (powerStatus == 0) {
                eco = 0;
                tubro = 0;
            }

            body = new byte[25];
            Zerobyte = CTRL_CMD;
            // Same byte-1 layout as toAtwBytes, with bits 1 and 6 fixed on.
            FirstByte = (byte) (powerStatus | imodeResume & 0x04 | 0x02 | childSleepMode & 0x08 | timerMode & 0x10 | test2 & 0x20
                    | 0x40);

            L.d("rawData", "275  eco = " + eco);
            L.i("DataBodyDevOld", "setTemperature - " + setTemperature + "-setTemperature_dot= " + setTemperature_dot);

            // 50及以上视为华氏温度，转换成摄氏温度
            if (setTemperature >= 50) {
                // The result of this block is a Celsius string whose ".5" sets the dot flag, while
                // a whole result clears it.
                String setTem;
                if (mB5 != null && mB5.isHavePoint) {
                    // String.valueOf on a float always contains a point, for example 77.5f gives
                    // "77.5", so this branch runs and converts "77.0", dropping the Fahrenheit
                    // fraction. It also expects a two-digit value.
                    if (String.valueOf(setTemperature).contains(".")) {
                        setTem = TemperatureUtil.fahrenheit2Centigrade(String.valueOf(setTemperature).substring(0, 2) + ".0");
                    } else {
                        setTem = TemperatureUtil.fahrenheit2Centigrade(setTemperature + ".0");
                    }
                    if (setTem.contains(".5")) {
                        setTemperature_dot = 1;
                    } else {
                        setTemperature_dot = 0;
                    }
                    // Keeps the first two characters, so "25.5" becomes "25" and the half degree
                    // survives only in setTemperature_dot.
                    if (setTem.contains(".")) {
                        setTem = setTem.substring(0, 2);
                    }
                } else {
                    String fahrenheit = String.valueOf(setTemperature);
                    // Without mB5 or its point flag, the full value is converted and the
                    // fractional Celsius result is kept for parsing.
                    setTem = TemperatureUtil.fahrenheit2Centigrade(!fahrenheit.contains(".") ? fahrenheit + ".0" : fahrenheit);
                    if (setTem.contains(".5")) {
                        setTemperature_dot = 1;
                    } else {
                        setTemperature_dot = 0;
                    }
                }
                // Values below 50 skip this block and keep the setTemperature_dot copied from the
                // status.
                setTemperature = Float.valueOf(setTem);
            }
            // The integer Celsius value is saved before the offset, for byte 18.
            setNewTemperature = (int) setTemperature;
            L.d("rawData", "288  eco = " + eco);
            // 1-14度
            setTemperature -= 16;
            // The accepted range is 17..30. For example, 26 becomes 10 and is kept, while 16
            // becomes 0 and 31 becomes 15, and both are replaced by 1, which is 17.
            if (setTemperature < 1 || setTemperature > 14) {
                setTemperature = 1;
            }

            L.d("DataBodyDevOld", "setTemperature_dot = " + setTemperature_dot);
            L.d("rawData", "310  eco = " + eco);
            // Bits 5-7 hold the mode, bits 0-3 the offset and bit 4 the half degree. Mode 2,
            // offset 10 and dot 1 give 0x40|0x0A|0x10 = 0x5A.
            Secondbyte = (byte) ((mode << 5) & 0xe0 | (byte) setTemperature & 0xf | (setTemperature_dot << 4) & 0x10);

            Thirdbyte = (byte) (fanSpeed | (timerEffe << 7 & 0x80));

            Fourthbyte = (byte) (((byte) (timer_on << 7) & 0x80) | (timer_on_hour << 2 & 0x7c) | (timer_on_minH & 3));
            Fifthbyte = (byte) (((byte) (timer_off << 7) & 0x80) | (timer_off_hour << 2 & 0x7c) | (timer_off_minH & 3));
            Sixthbyte = (byte) ((timer_off_minL & 0x0f) | (timer_on_minL << 4 & 0xf0));
            // 定时未开启时清除对应的时间字段
            if (((byte) (timer_on << 7) & 0x80) == 0) {
                Fourthbyte = 127;
                Sixthbyte = (byte) (Sixthbyte & 0x0f);
            }

            if (((byte) (timer_off << 7) & 0x80) == 0) {
                Fifthbyte = 127;
                Sixthbyte = (byte) (Sixthbyte & 0xf0);
            }
            L.d("rawData", "317  eco = " + eco);

            // Same swing layout as toAtwBytes.
            Seventhbyte = (byte) ((0x30) |
                    (leftRightFan != 0 ? 3 : 0) |    //左右扫风
                    (updownFan != 0 ? 3 << 2 : 0));    //上下扫风

            Eighthbyte = (byte) (cosySleep & 3 |//舒睡
                    (alarmSleep << 2 & 4) |
                    (save << 3 & 0x8) |//节能
                    (lowFerqFan << 4 & 0x10) | //低频风
                    (tubro << 5 & 0x20) |
                    (powerSaver << 6 & 0x40) |
                    (feelOwn << 7 & 0x80));
            Ninethbyte = (byte) ((wiseEye << 0 & 0x1) | //智能眼
                    (exchangeAir << 1 & 0x2) |//换新风
                    (dryClean << 2 & 0x4) | //干燥
                    (ptcAssis << 3 & 0x8) | //PTC辅热
                    (ptcButton << 4 & 0x10) |
                    (cleanUp << 5 & 0x20) | //清洁
                    (changeCosySleep << 6 & 0x40) |
                    (eco << 7 & 0x80)
            );
            Tenthbyte = (byte) (((sleepFunc & 0x1) |
                    (tubro << 1 & 0x2) |
                    (tempUnit << 2 & 0x4) | //摄氏度，华氏度
                    (catchCold << 3 & 0x8) | //防寒
                    (nightLight << 4 & 0x10) |
                    (peakElec << 5 & 0x20) |
                    (dusFull << 6 & 0x40) |
                    (cleanFanTime << 7 & 0x80)

            ));
            L.d("catchCold", "发送  " + catchCold);
            L.d("ApplianceStatus", "Tenthbyte " + Tenthbyte + "   " + cleanFanTime);

            // All shifted constants evaluate to 0, so bytes 11-17 are zero apart from bit 6 of
            // byte 15, which is natural fan.
            Eleventhbyte = (byte) (0
                    | ((0 << 4) & 0x30)
                    | ((0 << 7) & 0x80)
            );

            Twelfthbyte = (byte) (0x00
                    | ((0 & 0x03) << 0)
                    | ((0 << 2) & 0x0c)
                    | ((0 << 4) & 0x10)
                    | ((0 << 5) & 0x20)
                    | ((0x00 << 6) & 0xC0)
                    | ((0 << 7) & 0x80)
            );
            Thirteenthbyte = (byte) (0
                    | ((0 << 0) & 0x03)
                    | ((0 << 2) & 0x0c)
                    | ((0 << 4) & 0x30)
                    | ((0 << 6) & 0xC0)
            );
            Fourteenthbyte = (byte) (0
                    | ((0 << 0) & 0x01)
                    | ((0 << 1) & 0x02)
                    | ((0 << 2) & 0x0c)
                    | ((0 << 4) & 0x30)
                    | ((0 << 6) & 0xC0)
            );
            Fifteenthbyte = (byte) ((((naturalFan << 6) & 0x40) |
                    ((0 << 0) & 0x01))
            );

            Sixteenthbyte = (byte) (0
                    | ((0 << 0) & 0x0f)
                    | ((0 << 4) & 0x30)
                    | ((0 << 6) & 0xC0)
            );

            Seventeenthbyte = (byte) 0;

            // Byte 18 stores setNewTemperature-12 in five bits. For example, 26 gives 14 (0x0E),
            // while 44 gives 32 & 0x1F, which is 0.
            L.d("DataBodyDevOld", "setNewTemperature = " + setNewTemperature + " --- -- " + "setTemperature =" + setTemperature);

            // 整数设定温度，偏移12
            Eighteenthbyte = (byte) ((byte) (setNewTemperature - 12 & 0x1f) | 0);

            // Humidity is ORed unmasked, so its bit 7 reaches the wire; toAtwBytes masks it to
            // seven bits.
            Nineteenthbyte = (byte) (0
                    | (humidity | 0)  //相对湿度
                    | ((0 << 7) & 0x80)
            );


            Twentieth = (byte) (0
                    | ((0 << 0) & 0x03)
                    | ((0 << 2) & 0x04)
                    | ((0 << 3) & 0x08)
                    | ((0 << 7) & 0x80)
            );

            // Bit 0 holds the setExpand half flag, bits 1-5 setExpand, bit 6 double temperature
            // and bit 7 eight-degree hold.
            Twenty_first = (byte) ((setExpand_dot & 0x01) |
                    ((setExpand << 1) & 0x3E) |
                    ((double_temp << 6) & 0x40) | //倍温
                    ((Eight_Hot << 7) & 0x80)); //八度保温

            // setBytes also copies TwentyTwoByte, which this path never assigns. It keeps its last
            // value, which is 0 unless toAtwBytes ran on this instance.
            updateProtocol(getProtocol());
            setBytes(body);
            body = addHead(body);
            L.d("DataBodyDevOld", "FirstByte = " + FirstByte);
            L.d("DataBodyDevOld", "Secondbyte = " + Secondbyte);
            L.i("yun", "send : " + Arrays.toString(Utils.parseBytes2HexStr(body)));
            return body;
        } else if (commandType == QUERY_CMD) { //发送查询命令
            // Power-usage query, with bytes 16-19 left zero.
            body = new byte[22];
            Zerobyte = QUERY_CMD;
            body[0] = Zerobyte;
            FirstByte = (byte) 0xc0;
            body[1] = FirstByte;
            Secondbyte = 0;
            body[2] = Secondbyte;
            // 0x04|0x40 = 0x44.
            Thirdbyte = (byte) (powerUsage | readCmd);
            body[3] = Thirdbyte;
            Fourthbyte = setCmd;
            body[4] = Fourthbyte;
            Fifthbyte = clearCmd;
            body[5] = Fifthbyte;
            Sixthbyte = resetCmd;
            body[6] = Sixthbyte;
            Seventhbyte = addupCmd;
            body[7] = Seventhbyte;
            Eighthbyte = runmodeCmd;
            body[8] = Eighthbyte;
            Ninethbyte = setallusageCmd;
            body[9] = Ninethbyte;
            Tenthbyte = powerValue1;
            body[10] = Tenthbyte;
            Eleventhbyte = powerValue2;
            body[11] = Eleventhbyte;
            Twelfthbyte = powerValue3;
            body[12] = Twelfthbyte;
            Thirteenthbyte = time1;
            body[13] = Thirteenthbyte;
            Fourteenthbyte = timeLimit;
            body[14] = Fourteenthbyte;
            Fifteenthbyte = time3;
            body[15] = Fifteenthbyte;

            // Shares the static counter and its 4..127 cycle with setBytes.
            number++;
            if (number < 4 || number >= 255) {
                number = 4;
            }
            body[20] = number;
            // The CRC of the first 21 bytes goes in the last byte.
            body[21] = (byte) getCRC(body, body.length - 1);
            return addHead(body);
        }

        return null;
    }

    /**
     * Plain encode with no loop clearing and eco kept.
     */
    @Override
    public byte[] toBytes() {
        return toBytes(false);
    }

    /**
     * 将各字段写入数据体，并附上报文序号和CRC
     */
    private void setBytes(byte[] body) {
        // Needs an array of at least 25 bytes: 23 data bytes, then the sequence number at 23 and
        // the CRC at 24.
        body[0] = Zerobyte;
        body[1] = FirstByte;
        body[2] = Secondbyte;
        body[3] = Thirdbyte;
        body[4] = Fourthbyte;
        body[5] = Fifthbyte;
        body[6] = Sixthbyte;
        body[7] = Seventhbyte;
        body[8] = Eighthbyte;
        body[9] = Ninethbyte;
        body[10] = Tenthbyte;
        body[11] = Eleventhbyte;
        body[12] = Twelfthbyte;
        body[13] = Thirteenthbyte;
        body[14] = Fourteenthbyte;
        body[15] = Fifteenthbyte;
        body[16] = Sixteenthbyte;
        body[17] = Seventeenthbyte;
        body[18] = Eighteenthbyte;
        body[19] = Nineteenthbyte;
        body[20] = Twentieth;
        body[21] = Twenty_first;

        body[22] = TwentyTwoByte;
        // Each control frame advances the shared counter before it is written.
        number++;
        if (number < 4 || number >= 255) {
            number = 4;
        }
        body[23] = number;
        // getCRC gets a copy of the body and the length 24, and the result fills the last byte.
        body[24] = (byte) getCRC(body.clone(), body.length - 1);
        L.i("DataBodyDevOld", "byte 2 = " + body[2]);
        L.d("CRC8", "25 个bytes " + printHexString(body) + "CRC8 = " + printHexString(body[24]));
    }

    /**
     * Reads the status only when it is a DeviceStatus. A null or other bean leaves every field and
     * the held status unchanged.
     */
    @Override
    public void setDataBodyStatus(DeviceBean status) {
        if (status instanceof DeviceStatus) {
            this.status = ((DeviceStatus) status);
            powerStatus = this.status.powerStatus;                            //开启或关闭

            mode = this.status.mode;                                //工作模式

            setTemperature = this.status.setTemperature;                        //设置温度

            setTemperature_dot = this.status.setTemperature_dot;

            fanSpeed = this.status.fanSpeed;                            //风速

            timer_off = this.status.timer_off;

            timer_off_hour = this.status.timer_off_hour;
            // Minutes are split into 15-minute steps and a remainder: 40 gives 2 and 10, and
            // minH*15+minL restores it. Two bits hold minH, so up to 59 minutes fit.
            timer_off_minH = (byte) (this.status.timer_off_min / 15);
            timer_off_minL = (byte) (this.status.timer_off_min % 15);

            timer_on = this.status.timer_on;

            timer_on_hour = this.status.timer_on_hour;
            timer_on_minH = (byte) (this.status.timer_on_min / 15);
            timer_on_minL = (byte) (this.status.timer_on_min % 15);
            feelOwn = this.status.feelOwn;
            powerSaver = this.status.powerSaver;
            tubro = this.status.turbo;
            lowFerqFan = this.status.lowFerqFan;                        //低频风
            save = this.status.save;                                //节能
            alarmSleep = this.status.alarmSleep;
            cosySleep = this.status.cosySleep;                            //舒睡
            eco = this.status.eco;
            cleanUp = this.status.cleanUp;                            //清洁
            ptcButton = this.status.ptcButton;
            ptcAssis = this.status.ptcAssis;
            dryClean = this.status.dryClean;                                //干燥
            exchangeAir = this.status.exchangeAir;                                //换新风
            wiseEye = this.status.wiseEye;                                //智能眼
            sleepFunc = this.status.sleepFunc;
            catchCold = this.status.catchCold;
            L.d("catchCold", "设置  " + catchCold + "     " + this.status.catchCold);
            nightLight = this.status.nightLight;
            peakElec = this.status.peakElec;
            naturalFan = this.status.naturalFan;

            pmvFunc_H = this.status.pmvFunc_H;

            pmvFunc_L = this.status.pmvFunc_L;

            leftRightFan = this.status.leftRightFan;

            updownFan = this.status.updownFan;

            superFan = this.status.superFan;

            cleanFanTime = this.status.cleanFanTime;
            tempUnit = this.status.tempUnit;
            Eight_Hot = this.status.Eight_Hot;

            hasNoWindFeel = this.status.hasNoWindFeel;

            humidity = this.status.humidity;
            /**
             * 空气能新协议
             */

            ateDewSetTemperature = this.status.atwDhwSetTemperature;               // 热水设定温度
            // The boolean becomes 1 or 0 for bit 7 of byte 18.
            ateDewSetTemperature_dot = (byte) (this.status.atwDhwSetTemperature_dot ? 1:0);           // 热水设定温度小数点

            setCmd = this.status.setCmd;
            clearCmd = this.status.clearCmd;
            resetCmd = this.status.resetCmd;
            addupCmd = this.status.addupCmd;
            runmodeCmd = this.status.runmodeCmd;
            setallusageCmd = this.status.setallusageCmd;
            powerValue1 = this.status.powerValue1;
            powerValue2 = this.status.powerValue2;
            powerValue3 = this.status.powerValue3;
            time1 = this.status.time1;
            timeLimit = this.status.timeLimit;
            time3 = this.status.time3;

            humidity = this.status.humidity;
            // toBytes overwrites this from setTemperature before use, and toAtwBytes never reads
            // it.
            setNewTemperature = this.status.setNewTemperature;
        }
    }

    /**
     * No parsing is done; the result is always null.
     */
    @Override
    public Object toObject(byte[] body) {
        return null;
    }
}
