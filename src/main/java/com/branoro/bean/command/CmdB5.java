/*
 * Holds the capability set an appliance reports in its reply to a B5 query, and turns that reply
 * into mode flags, feature flags and temperature limits. toBytes builds the 4-byte query.
 * getDeviceBean or getB5DeviceBean strip the reply's framing and walk a list of entries, each made
 * of function id, data type, length and data. Each non-empty entry goes to setFuncEnable, which
 * maps the (data type, function id) pair onto fields. Fields that no entry names keep their
 * initializer values, so the defaults below are what callers see for unreported capabilities. The
 * preset methods and setBaseFunc write many of the same flags directly, so whichever runs last
 * wins.
 */
package com.branoro.bean.command;

import android.util.Log;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;
import com.branoro.util.Utils;

import java.io.Serializable;
import java.util.Arrays;

public class CmdB5 extends DeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These device-type codes match, by number, the mode byte of data type 2, id 20 in
     * setFuncEnable. 0 falls to the else branch (cool, dry, auto), 1 enables all four modes, 2
     * enables heat and auto, 3 cool only, 4 cool and heat, and 5 cool and dry.
     */
    public static final int COLD_AC = 0;
    public static final int COLD_HOT_AC = 1;
    public static final int HOT_AC = 2;
    public static final int COLD_AC_SUB = 3;
    public static final int COLD_AC_SUB_COLD_HOT = 4;
    public static final int COLD_AC_SUB_COLD = 5;
    private boolean power = true;
    private boolean mode = true;
    private boolean temperature = true;
    private boolean windSpeed = true;
    private boolean airCheck = false;
    private boolean indoor_temperature = false;
    private boolean turbo = false;
    private boolean outdoor_temperature = false;
    public boolean updownFan = false;

    /**
     * Parsed from data type 2, id 34 with inverted sense: true only when the device sends 0.
     */
    public boolean unitChangeable = true;// 摄氏温度单位，华氏温度单位改变
    public boolean eco = false;// 节能
    public boolean special_eco = false;// 特殊节能
    public boolean leftrightFan = true;//左右摇头
    public boolean eightHot = false;    //8度制冷
    public boolean cool = true;//制冷
    public boolean hot = true;//制热
    public boolean dry = true;//除湿
    public boolean auto = true;//自动
    public boolean wind = true;//送风
    public boolean mutilTemp = true;//华氏和摄氏
    public boolean powerCal = false; //耗电量
    public boolean powerCalSetting = false;// 耗电量的设定
    public boolean powerCalBCD = false;// 耗电量的计算方法：是否BCD
    public boolean selfcheck = true;
    public boolean nestCheck = false;// 新风
    public boolean nestNeedChange = false;// 新风风机是否可调
    private boolean dishui = false;
    public boolean dianfure = false;// 电辅热
    public boolean strongCool = true;//易冷特强冷
    public boolean strongHot = false;//中央易热特强热
    public boolean hasNoWindFeel = false;//是否支持无风感
    public boolean hasAutoClearHumidity = false;//是否支持自动清除异味防霉
    public boolean hasHandClearHumidity = false;//是否支持手动清除异味防霉
    /**
     * The 17..30 defaults stand until an id 37 entry arrives; after that each bound is the device
     * byte halved with integer division.
     */
    public int cool_adjust_up_temp = 30;//制冷模式调节上限温度
    public int cool_adjust_down_temp = 17;//制冷模式调节下限温度
    public int auto_adjust_up_temp = 30;//自动模式调节上限温度
    public int auto_adjust_down_temp = 17;//自动模式调节下限温度
    public int hot_adjust_up_temp = 30;//制热模式调节上限温度
    public int hot_adjust_down_temp = 17;//制热模式调节下限温度
    public boolean isHavePoint = false;// 在摄氏温度下是否能有小数点
    /**
     * Byte three places from the end of the stripped reply, stored only when at least three bytes
     * follow the last parsed data byte; otherwise reset to 0.
     */
    public byte zNum = 0;
    /**
     * Written only when the remainder is at least 3, so a smaller remainder leaves the value from
     * an earlier parse on a reused bean.
     */
    public int leftNum = 0;// 最后解析的能力项之后剩余的字节数
    public boolean hasBlowingPeople = false;//是否有对人送风功能
    public boolean hasAvoidPeople = false;//是否有防直吹功能
    public boolean hasSelfClean = false; // 是否有自清洁功能
    public boolean hasOneKeyNoWindOnMe = false;//是否有一键无风直吹功能
    public boolean hasBreeze = false;//是否有微风功能
    public boolean hasBreezeOption = false;//是否有微风模式功能
    public boolean hasSmartEye = false;//是否有智慧眼开关
    public boolean hasIndoorHumidity = false;//是否有室内湿度
    public int lightType = 0;//面板背光灯类型，0为无灯
    public boolean hasBuzzer = false;//是否支持蜂鸣器开关
    public boolean hasHorizontalWind = false;//是否支持水平风
    public boolean hasVerticalWind = false;//是否支持垂直风
    public boolean isTwins = false;//是否支持双子星
    public boolean isFourDirection = false;//是否支持四方吹
    /**
     * Full reply as comma-separated lowercase hex, set at the start of every getB5DeviceBean call
     * before any parsing can fail.
     */
    private String mB5HexStringRecord; // 记录hex字符串

    /**
     * Raw mode byte from data type 2, id 20; stays 0 if the reply has no such entry, which is
     * returned unchanged by getDeviceType.
     */
    public int hotcold;
    /**
     * Raw first byte of data type 2, id 16, while hasNoWindSpeed is true only when this byte
     * equals 1.
     */
    public byte hasWindSpeed;
    /**
     * Same byte as hotcold, read a second time to derive the atw* flags.
     */
    public byte atwDeviceMode = 0;  //current mode
    public boolean atwHeat = true;  //ATW Heat
    public boolean atwCool = false; //ATW Cool
    public boolean atwDhw = false;  //ATW Tap Water
    public boolean hasCascadeMode = false;  //isSupport Cascade Mode
    public boolean cascadeEnable = false;  //Whether cascade mode enable
    /**
     * Second byte of id 0x59, taken only when that entry has at least two bytes; otherwise it
     * keeps its previous value.
     */
    public int cascadeOption = 0;
    public boolean hasJetCool = false;  //isSupport Jet Cool
    public boolean isJetCoolEnable = false;  //Whether jet cool enable

    public boolean hasNoWindSpeed;
    public boolean hasGear;//是否支持档位
    public boolean hasION;//是否支持负离子
    /**
     * First byte of id 0x58 widened from a signed byte, so a device value of 0x80 or more arrives
     * negative.
     */
    public int breezeOption;

    /**
     * reset the function flags to the base set
     *
     */
    public void setBaseFunc() {
        // Touches only basic mode, swing, unit, eco, turbo and power-reading flags; has*
        // capabilities and temperature limits keep whatever parsing set. turbo becomes true and
        // leftrightFan false here, the opposite of their field initializers.
        this.power = true;
        this.mode = true;
        this.temperature = true;
        this.windSpeed = true;
        this.airCheck = false;
        this.unitChangeable = true;
        this.eco = false;
        this.indoor_temperature = false; //being disabled
        this.turbo = true;
        this.outdoor_temperature = false;
        this.updownFan = false;
        this.leftrightFan = false;
        this.eightHot = false;
        this.cool = true;
        this.hot = true;
        this.dry = true;
        this.auto = true;
        this.wind = true;
        this.mutilTemp = true;
        this.powerCal = false; //being disabled
        this.strongCool = true;
        this.strongHot = false;
    }

    /**
     * Cooling-only preset: auto, dry and heat off. Like the other three presets, it also sets eco,
     * leftrightFan, unitChangeable, turbo and strongCool true and leaves wind and updownFan alone.
     * It returns this so calls can be chained.
     */
    public CmdB5 toSubCool(){
        this.auto = false;
        this.hot = false;
        this.eightHot = false;
        this.cool = true;
        this.dry = false;
        this.eco = true;
        this.leftrightFan = true;
        this.unitChangeable = true;
        this.turbo = true;
        this.strongCool = true;
        return this;
    }

    /**
     * Cooling preset that keeps dry and auto available but turns heat and eightHot off.
     */
    public CmdB5 toOnlyCool(){
        this.auto = true;
        this.hot = false;
        this.eightHot = false;
        this.cool = true;
        this.dry = true;
        this.eco = true;
        this.leftrightFan = true;
        this.unitChangeable = true;
        this.turbo = true;
        this.strongCool = true;
        return this;
    }

    /**
     * Heating preset: cool and dry off, while hot, auto and eightHot are on.
     */
    public CmdB5 toOnlyHot(){
        this.auto = true;
        this.cool = false;
        this.dry = false;
        this.hot = true;
        this.eightHot = true;
        this.eco = true;
        this.leftrightFan = true;
        this.unitChangeable = true;
        this.turbo = true;
        this.strongCool = true;
        return this;
    }

    /**
     * Turns every mode flag the presets manage on, including eightHot.
     */
    public CmdB5 toAllEnable(){
        this.auto = true;
        this.hot = true;
        this.eightHot = true;
        this.cool = true;
        this.dry = true;
        this.eco = true;
        this.leftrightFan = true;
        this.unitChangeable = true;
        this.turbo = true;
        this.strongCool = true;
        return this;
    }

    @Override
    public byte[] toBytes() {
        // The fourth slot is a placeholder that the checksum below overwrites.
        byte[] bytes = {(byte) 0xB5, (byte) 0x01, (byte) 0x11, (byte) 0};
        // Gives Utils.getCRC a separate copy with 3 as its count, so nothing it does to its array
        // can change bytes. The returned int is narrowed to its low byte.
        byte crc = (byte) Utils.getCRC(bytes.clone(), 3);
        bytes[3] = crc;
        return bytes;
    }

    /**
     * Masks each byte with 0xFF so negative bytes print as two unsigned hex digits, lowercase and
     * comma-separated, with no trailing comma. For example {0xB5, 0x01, 0x11} gives "b5,01,11",
     * and an empty array gives an empty string.
     */
    public static String printHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            // Integer.toHexString drops the leading zero, so 0x01 comes back as "1" and is padded
            // to "01" to keep every byte two characters wide.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
            if (i != b.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * @param result 主机的返回数据，当前方法用于解析B5能力集的返回
     * @param deviceBean B5
     * @return the parsed B5 bean
     * @Title: getB5DeviceBean
     */
    public CmdB5 getB5DeviceBean(byte[] result, CmdB5 deviceBean) {
        String hexString = CmdB5.printHexString(result);
        L.i("rawData", "result = " + hexString);
        // Results are written to deviceBean, not to this. A passed-in bean is updated in place, so
        // any field this reply does not mention keeps its earlier value.
        if (deviceBean == null) {
            deviceBean = new CmdB5();
        }
        deviceBean.setB5HexStringRecord(hexString);
        int counter = 0;
        // end of the last capability entry that had data
        int lastEnd = 0;
        // Drops a 10-byte prefix and the final byte. result needs at least 12 bytes: with 11 the
        // copy is empty and realResult[0] throws, and with fewer copyOfRange throws
        // IllegalArgumentException.
        byte[] realResult = Arrays.copyOfRange(result, 10, result.length - 1);
        L.d("rawData", "realResult[0] = " + realResult[0]);
        // Entries are parsed only when the stripped payload starts with 0xB5. Otherwise lastEnd
        // stays 0 and only the tail bookkeeping below runs.
        if (realResult[0] == (byte) 0xB5) {
            // Each entry is function id, data type, length, then data, and counter always points
            // at a length byte. Starting at 4 puts the first entry's id at index 2, after the 0xB5
            // byte and the byte at index 1.
            counter = 4;
            byte d1; // dataType
            byte d2; // functionId
            byte length;
            // Stops once the candidate length byte would be the last byte of realResult, since
            // nothing could follow it.
            while (counter < realResult.length - 1) {
                d2 = realResult[counter - 2];
                d1 = realResult[counter - 1];
                L.d("rawData", "d2 = " + d2);
                L.d("rawData", "d1 = " + d1);
                length = realResult[counter];
                L.d("rawData", "length = " + length);
                // length is a signed byte, so a device value above 0x7F is negative and is treated
                // like 0.
                if (length > 0) {
                    try {
                        byte[] data = new byte[length];

                        // If the declared length runs past the end of realResult, this copy throws
                        // ArrayIndexOutOfBoundsException, which the catch below turns into the end
                        // of parsing.
                        for (int i = 0; i < data.length; i++) {
                            data[i] = realResult[i + counter + 1];
                        }
                        setFuncEnable(d1, d2, data, deviceBean);
                        // lastEnd is the index of this entry's last data byte. Adding 3 skips the
                        // next id and type bytes to land on the next length byte. For example,
                        // with realResult {B5, 01, 12, 02, 01, 01, xx}, counter 4 reads id 0x12,
                        // type 2, length 1 and data {1}, which sets eco. lastEnd becomes 5 and
                        // counter 8, so the loop ends.
                        lastEnd = counter + length;
                        counter = lastEnd + 3;
                    } catch (Exception e) {
                        L.d("rawData", e.getMessage());
                        break;
                    }
                } else {
                    // An empty entry has no data, so the next length byte is three places on.
                    counter += 3;
                }
            }
        }

        // Counts the bytes after the last parsed data byte. In the trace above, 7 - 5 - 1 = 1, so
        // zNum is reset to 0 and leftNum is not stored.
        int leftNum = realResult.length - lastEnd - 1;
        L.d("rawData", "cmdB5.leftNum = " + leftNum);
        if (leftNum >= 3) {
            deviceBean.leftNum = leftNum;
            deviceBean.zNum = realResult[realResult.length - 3];
        } else {
            deviceBean.zNum = 0;
        }
        L.d("rawData", "cmdB5.zNum = " + deviceBean.zNum);
        return deviceBean;
    }

    @Override
    public DeviceBean getDeviceBean(byte[] result) {
        // Always parses into a fresh bean, so every field not named in the reply has its
        // initializer value.
        L.d("rawData", "result = " + printHexString(result));
        return getB5DeviceBean(result, null);
    }

    /**
     * d1 is the data type and selects group 0 or group 2; any other type, and any unlisted id
     * within a group, is ignored. The caller invokes this only for length 1 or more, so data[0]
     * always exists, but entries that read further bytes can throw.
     */
    private void setFuncEnable(byte d1, byte d2, byte[] data, CmdB5 cmdB5) {
        // data type
        L.i("JUNEKWOKB5", "d1 = " + Integer.toHexString(d1) + "  d2 = " + Integer.toHexString(d2) + "  data = " + Arrays.toString(data));
        switch (d1) {
            case 0:
                switch (d2) {
                    case 0x48:
                        // Mere presence of the entry sets this, whatever its data says.
                        cmdB5.hasGear = true;
                        break;
                    case 0x39:
                        cmdB5.hasSelfClean = data[0] == 1;
                        break;
                    case 0x09:
                        cmdB5.hasVerticalWind = data[0] == 1;
                        break;
                    case 0x0A:
                        cmdB5.hasHorizontalWind = data[0] == 1;
                        break;
                    case 0x58:
                        cmdB5.hasBreezeOption = true;
                        cmdB5.breezeOption = data[0];
                        break;
                    case 0x42:
                        cmdB5.hasOneKeyNoWindOnMe = data[0] == 1;
                        break;
                    case 0x32:
                        cmdB5.hasBlowingPeople = data[0] == 1;
                        break;
                    case 0x33:
                        cmdB5.hasAvoidPeople = data[0] == 1;
                        break;
                    case 0x15:
                        // Any nonzero byte counts as supported, unlike the neighbouring ids that
                        // need exactly 1.
                        cmdB5.hasIndoorHumidity = data[0] == 0 ? false
                                : true;
                        break;
                    case 0x18:
                        cmdB5.hasNoWindFeel = data[0] == 0 ? false
                                : true;
                        break;
                    case 0x43:
                        cmdB5.hasBreeze = data[0] == 1;
                        break;
                    case 0x30:
                        cmdB5.hasSmartEye = data[0] == 1;
                        break;
                    case 0x59:
                        cmdB5.hasCascadeMode = true;
                        cmdB5.cascadeEnable = data[0] == 1;
                        // Presence of the entry sets hasCascadeMode; the enable flag needs the
                        // first byte to be 1.
                        if (data.length >= 2) {
                            cmdB5.cascadeOption = data[1];
                        }
                        break;
                    case 0x67:
                        cmdB5.hasJetCool = true;
                        cmdB5.isJetCoolEnable = data[0] == 1;
                        break;
                }
                break;
            // Group for data type 2; ids are written in decimal here with their hex form in the
            // comments.
            case 02:
                switch (d2) {
                    case 16:
                        //0x10:
                        cmdB5.hasNoWindSpeed = data[0] == 1;
                        // The same byte is kept raw as well, so callers can tell values other than
                        // 0 and 1 apart.
                        cmdB5.hasWindSpeed = data[0];
                        break;
                    case 34:
                        //0x22
                        cmdB5.unitChangeable = data[0] == 0;
                        L.d("rawData", "dealing unitChangeable = "
                                + cmdB5.unitChangeable);
                        break;
                    case 36:
                        //0x24:
                        cmdB5.lightType = data[0];
                        break;
                    case 37:
                        //0x25:
                        cmdB5.cool_adjust_down_temp = data[0] / 2;
                        cmdB5.cool_adjust_up_temp = data[1] / 2;
                        cmdB5.auto_adjust_down_temp = data[2] / 2;
                        cmdB5.auto_adjust_up_temp = data[3] / 2;
                        cmdB5.hot_adjust_down_temp = data[4] / 2;
                        cmdB5.hot_adjust_up_temp = data[5] / 2;
                        // With only six bytes there is no dedicated decimal flag, so decimals
                        // are reported as unsupported.
                        if (data.length > 6) {
                            cmdB5.isHavePoint = data[6] != 0;
                        } else {
                            cmdB5.isHavePoint = false;
                        }
                        break;
                    case 21:
                        //0x15:
                        switch (data[0]) {
                            case 0x00:
                                cmdB5.leftrightFan = false;
                                cmdB5.updownFan = true;
                                break;
                            case 0x01:
                                cmdB5.leftrightFan = true;
                                cmdB5.updownFan = true;
                                break;
                            case 0x02:
                                cmdB5.leftrightFan = false;
                                cmdB5.updownFan = false;
                                break;

                            case 0x03:
                                cmdB5.leftrightFan = true;
                                cmdB5.updownFan = false;
                                break;
                        }

                        L.d("rawData", "leftright = "
                                + cmdB5.leftrightFan);
                        break;
                    case 19:
                        //0x13:
                        cmdB5.eightHot = data[0] == 1;
                        L.d("rawData", "eightHot = " + cmdB5.eightHot);
                        break;
                    case 20:
                        //0x14:
                        int hotcold = data[0];
                        cmdB5.hotcold = hotcold;
                        if (hotcold == 0x01) {
                            cmdB5.cool = true;
                            cmdB5.hot = true;
                            cmdB5.dry = true;
                            cmdB5.auto = true;
                        } else if (hotcold == 0x02) {
                            cmdB5.cool = false;
                            cmdB5.dry = false;
                            cmdB5.hot = true;
                            cmdB5.auto = true;
                        } else if (hotcold == 0x03) {
                            cmdB5.cool = true;
                            cmdB5.dry = false;
                            cmdB5.hot = false;
                            cmdB5.auto = false;
                          } else if (hotcold == 0x04) {
                            cmdB5.cool = true;
                            cmdB5.dry = false;
                            cmdB5.hot = true;
                            cmdB5.auto = false;
                            cmdB5.wind = true;
                        } else if (hotcold == 0x05) {
                            cmdB5.cool = true;
                            cmdB5.dry = true;
                            cmdB5.hot = false;
                            cmdB5.auto = false;
                            cmdB5.wind = true;
                        } else {
                            cmdB5.hot = false;
                            cmdB5.cool = true;
                            cmdB5.dry = true;
                            cmdB5.auto = true;
                        }
                        L.d("rawData", "cool = " + cmdB5.cool
                                + " hot = " + cmdB5.hot + "  dry = " + cmdB5.dry);
                        // The same byte is read again as a water-system mode, so one entry sets
                        // both flag families. For example, 2 leaves hot and auto on and also sets
                        // atwCool. atwHeat is forced true for every value.
                        byte atwDeviceMode = data[0];
                        cmdB5.atwDeviceMode = atwDeviceMode;
                        cmdB5.atwHeat = true;
                        // Values outside 0..3 leave atwCool and atwDhw as they were.
                        switch (atwDeviceMode) {
                            case 0x00:
                                cmdB5.atwCool = false;
                                cmdB5.atwDhw = false;
                                break;

                            case 0x01:
                                cmdB5.atwCool = false;
                                cmdB5.atwDhw = true;
                                break;

                            case 0x02:
                                cmdB5.atwCool = true;
                                cmdB5.atwDhw = false;
                                break;

                            case 0x03:
                                cmdB5.atwCool = true;
                                cmdB5.atwDhw = true;
                                break;
                            default:
                                break;
                        }

                        Log.d("rawData", "atwDeviceMode = " + atwDeviceMode + " atwHeat = " + cmdB5.atwHeat +
                                "  atwDhw = " + cmdB5.atwDhw);


                        break;

                    case 23:
                        //0x17:
                        switch (data[0]) {
                            case 0x00:
                                cmdB5.nestCheck = false; // no nestNeedChange
                                cmdB5.nestNeedChange = false;
                                break;
                            case 0x01:
                                cmdB5.nestCheck = true;
                                cmdB5.nestNeedChange = false;
                                break;
                            case 0x02:
                                cmdB5.nestCheck = true;
                                cmdB5.nestNeedChange = false;
                                break;
                            case 0x03:
                                cmdB5.nestCheck = false;
                                cmdB5.nestNeedChange = true;
                                break;
                            case 0x04:
                                cmdB5.nestCheck = true;
                                cmdB5.nestNeedChange = true;
                                break;
                        }

                        L.d("rawData", "nest = " + cmdB5.nestCheck);
                        break;

                    case 18:
                        //0x12:
                        cmdB5.eco = data[0] == 1 ? true : false;
                        cmdB5.special_eco = data[0] == 2 ? true : false;
                        L.d("rawData", "eco = " + cmdB5.eco);
                        break;

                    case 22:
                        //0x16:
                        switch (data[0]) {
                            case 0:
                                cmdB5.powerCal = false;
                                cmdB5.powerCalSetting = false;
                                cmdB5.powerCalBCD = true;
                                break;
                            case 1:
                                cmdB5.powerCal = false;
                                cmdB5.powerCalSetting = false;
                                cmdB5.powerCalBCD = true;
                                break;
                            case 2:
                                cmdB5.powerCal = true;
                                cmdB5.powerCalSetting = false;
                                cmdB5.powerCalBCD = true;
                                break;
                            case 3:
                                cmdB5.powerCal = true;
                                cmdB5.powerCalSetting = true;
                                cmdB5.powerCalBCD = true;
                                break;
                            case 4:
                                cmdB5.powerCal = true;
                                cmdB5.powerCalSetting = false;
                                cmdB5.powerCalBCD = false;
                                break;
                            case 5:
                                cmdB5.powerCal = true;
                                cmdB5.powerCalSetting = true;
                                cmdB5.powerCalBCD = false;
                                break;
                        }

                        L.d("rawData", "powerCal = "
                                + cmdB5.powerCal + "powerCalSetting = "
                                + cmdB5.powerCalSetting + "powerCalBCD = "
                                + cmdB5.powerCalBCD);
                        break;

                    case 52:
                        // Inverted: the device sends 0 to report self-check support.
                        cmdB5.selfcheck = data[0] == 0 ? true : false;
                        break;
                    case 30:
                        cmdB5.hasION = data[0] == 1;
                        break;
                    case 31:
                        byte clearHumidityType = data[0];
                        // 1 gives automatic only, 2 gives both, 3 gives manual only, 0 gives
                        // neither; other values change nothing.
                        switch (clearHumidityType) {
                            case 0x00:
                                cmdB5.hasAutoClearHumidity = false;
                                cmdB5.hasHandClearHumidity = false;
                                break;
                            case 0x01:
                                cmdB5.hasAutoClearHumidity = true;
                                cmdB5.hasHandClearHumidity = false;
                                break;
                            case 0x02:
                                cmdB5.hasAutoClearHumidity = true;
                                cmdB5.hasHandClearHumidity = true;
                                break;
                            case 0x03:
                                cmdB5.hasAutoClearHumidity = false;
                                cmdB5.hasHandClearHumidity = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 25:
                        cmdB5.dianfure = data[0] == 1 ? true : false;
                        break;
                    case 26:
                        byte strongCoolMode = data[0];
                        // Bit 0 turns strongHot on and bit 1 turns strongCool off. So 0 gives
                        // strong cool only, 1 both, 2 neither and 3 strong heat only; values above
                        // 3 change nothing.
                        switch (strongCoolMode) {
                            case 0x00:
                                cmdB5.strongHot = false;
                                cmdB5.strongCool = true;
                                break;
                            case 0x01:
                                cmdB5.strongHot = true;
                                cmdB5.strongCool = true;
                                break;
                            case 0x02:
                                cmdB5.strongHot = false;
                                cmdB5.strongCool = false;
                                break;
                            case 0x03:
                                cmdB5.strongHot = true;
                                cmdB5.strongCool = false;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 44:
                        // Any nonzero byte means a buzzer switch is available.
                        cmdB5.hasBuzzer = data[0] != 0x00;
                        break;
                    case 50:
                        cmdB5.isTwins = data[0] == 1;
                        break;
                    case 51:
                        cmdB5.isFourDirection = data[0] == 1;
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public String toString() {
        // Some labels differ from field names: isNoWindFeelOn prints hasNoWindFeel,
        // isBlowingPeopleOn prints hasBlowingPeople and isAvoidPeopleOn prints hasAvoidPeople.
        return "CmdB5{" +
                "power=" + power +
                ", mode=" + mode +
                ", temperature=" + temperature +
                ", windSpeed=" + windSpeed +
                ", airCheck=" + airCheck +
                ", indoor_temperature=" + indoor_temperature +
                ", turbo=" + turbo +
                ", outdoor_temperature=" + outdoor_temperature +
                ", updownFan=" + updownFan +
                ", unitChangeable=" + unitChangeable +
                ", eco=" + eco +
                ", special_eco=" + special_eco +
                ", leftrightFan=" + leftrightFan +
                ", eightHot=" + eightHot +
                ", cool=" + cool +
                ", hot=" + hot +
                ", dry=" + dry +
                ", auto=" + auto +
                ", wind=" + wind +
                ", mutilTemp=" + mutilTemp +
                ", hotcold=" + hotcold +
                ", powerCal=" + powerCal +
                ", powerCalSetting=" + powerCalSetting +
                ", powerCalBCD=" + powerCalBCD +
                ", selfcheck=" + selfcheck +
                ", nestCheck=" + nestCheck +
                ", nestNeedChange=" + nestNeedChange +
                ", dishui=" + dishui +
                ", dianfure=" + dianfure +
                ", strongCool=" + strongCool +
                ", strongHot=" + strongHot +
                ", isNoWindFeelOn=" + hasNoWindFeel +
                ", hasNoWindSpeed=" + hasNoWindSpeed +
                ", hasAutoClearHumidity=" + hasAutoClearHumidity +
                ", hasHandClearHumidity=" + hasHandClearHumidity +
                ", hasIndoorHumidity=" + hasIndoorHumidity +
                ", cool_adjust_up_temp=" + cool_adjust_up_temp +
                ", cool_adjust_down_temp=" + cool_adjust_down_temp +
                ", auto_adjust_up_temp=" + auto_adjust_up_temp +
                ", auto_adjust_down_temp=" + auto_adjust_down_temp +
                ", hot_adjust_up_temp=" + hot_adjust_up_temp +
                ", hot_adjust_down_temp=" + hot_adjust_down_temp +
                ", isHavePoint=" + isHavePoint +
                ", zNum=" + zNum +
                ", leftNum=" + leftNum +
                ", isBlowingPeopleOn=" + hasBlowingPeople +
                ", isAvoidPeopleOn=" + hasAvoidPeople +
                ", lightType=" + lightType +
                ", hasWindSpeed=" + hasWindSpeed +
                ", hasBreezeOption=" + hasBreezeOption +
                ", breezeOption=" + breezeOption +
                ", hasCascadeMode=" + hasCascadeMode +
                ", cascadeEnable=" + cascadeEnable +
                ", cascadeOption=" + cascadeOption +
                ", hasJetCool=" + hasJetCool +
                ", isJetCoolEnable=" + isJetCoolEnable +
                ", hasION=" + hasION +
                '}';
    }

    /**
     * Returns the raw id 20 mode byte, comparable with the type constants at the top. A bean that
     * never saw that entry reports 0, the same number as COLD_AC.
     */
    public int getDeviceType() {
        return hotcold;
    }

    public String getB5HexStringRecord() {
        return mB5HexStringRecord;
    }

    /**
     * Also called by getB5DeviceBean on the bean it fills, which may be a different instance from
     * this.
     */
    public void setB5HexStringRecord(String mB5HexStringRecord) {
        this.mB5HexStringRecord = mB5HexStringRecord;
    }
}
