/*
 * Decodes the property records of a B0 or B1 reply frame into a new B1Status and answers derived
 * questions about the decoded state. getB1Status walks the records and hands each one to
 * setFuncEnable, which matches the property type and identifier and sets the matching field;
 * unmatched records are ignored. Fields not reported in a reply keep their initial defaults, and
 * the has* flags are set only when their record is present.
 */
package com.branoro.api.command;

import android.util.Log;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;
import com.branoro.util.Utils;

import java.util.Arrays;

/**
 * b1指令状态信息
 */
public class B1Status extends DeviceBean {
    public static final byte Breeze_0 = 0;
    public static final byte Breeze_1 = 1;
    public static final byte Breeze_2 = 2;
    public static final byte Breeze_3 = 3;
    public static final byte Breeze_4 = 4;

    // 蜂鸣器
    public boolean isBuzzerOn = true;
    // 无风感
    public boolean isNoWindFeelOn = false;
    // 声光设置
    public boolean isSoundOn = false;
    // 吹风感
    public boolean isBlowingPeopleOn = false;
    // 防直吹
    public boolean isAvoidPeopleOn = false;
    // 伴你而风
    public boolean isOneKeyNoWindOnMeOn = false;
    // 微风
    public boolean isCombineBreezeOn = false;
    // 微风序数
    public byte breezeType = 1;
    // 智能眼
    public boolean isSmartEyeOn = false;
    // 左右出风
    public byte hWindDirection;
    // 上下出风
    public byte vWindDirection;
    // 室内实时湿度
    public byte indoorHumidity;
    // 四向出风
    public byte[] mMasterValues;
    public byte[] mSlaveValues;

    //灯光是否打开
    public boolean DehumLight = false;

    /**
     * Marker byte checked by isFourDirectionOn; any byte of the master or slave arrays equal to it
     * counts as that side being open.
     */
    public static final byte OPEN = 0x66;
    public static final byte CLOSE = 0x00;
    public boolean hasBreezeOption = false;
    public boolean isSelfCleanOn;
    public boolean hasCascadeMode = false;
    public boolean cascadeEnable = false;
    public int cascadeOption;
    public boolean hasJetCool = false;
    public boolean isJetCoolEnable = false;
    public boolean hasGear = false;
    public int gearOption;
    //微风模式
    public int breezeOption;

    /**
     * Works on a copy that drops the first ten bytes and the last byte of result. Records start at
     * temp[2], each laid out as identifier, property type, result code, length, then the body
     * bytes; i always points at the length byte. Example: with temp[2..6] = 0x18, 0x00, 0x00,
     * 0x01, 0x01, i = 5 gives the one-byte body [0x01], the no-wind flag is set, and i moves to
     * 10. Always returns a fresh object, never this.
     */
    public B1Status getB1Status(byte[] result) {
        L.d("chenks", "b1 result = " + Arrays.toString(Utils.parseBytes2HexStr(result)));
        B1Status b1 = new B1Status();
        try {
            // A result of ten bytes or fewer makes copyOfRange throw, and one of eleven bytes
            // leaves temp empty so temp[0] throws; both are caught below and the defaults are
            // returned.
            byte[] temp = Arrays.copyOfRange(result, 10, result.length - 1);
            int index = 0;
            if (temp[0] == (byte) 0xB1 || temp[0] == (byte) 0xB0) {
                for (int i = 5; i < temp.length; ) {
                    // 标识码
                    byte d2 = temp[i - 3];
                    // 属性类型
                    byte d1 = temp[i - 2];
                    byte d0 = temp[i - 1];//   ：00代表查询成功；01代表查询失败
                    byte len1 = temp[i];

                    // A body that runs past the end of temp is padded with zeros instead of
                    // failing; a length byte of zero or above 0x7F (negative as a Java byte)
                    // yields no body and no field update.
                    if (len1 > 0) {
                        byte[] body = new byte[len1];
                        for (int j = 0; j < len1; j++) {
                            index = i + j + 1;
                            if (index < temp.length) {
                                body[j] = temp[index];
                            } else {
                                body[j] = 0x00;
                            }
                        }
                        setFuncEnable(d0, d1, d2, body, b1);
                    }
                    // Skips the body plus the next record's identifier, type and result bytes so i
                    // lands on the next length byte; Math.max keeps a negative length from moving
                    // i backwards.
                    i = i + Math.max(len1, 0) + 1 + 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b1;
    }

    /**
     * Ignores records with no body or a nonzero result code. Most flags compare only data[0] with
     * 1; 0x42 needs 2 and 0x43 accepts 2, 3 or 4, so other values read as off. Under type 0x02 the
     * same identifier 0x30 fills the master array rather than the smart eye, and the body array is
     * kept as is.
     */
    private void setFuncEnable(byte d0, byte d1, byte d2, byte[] data, B1Status b1) {
        if (data == null || data.length == 0)
            return;
        //执行结果
        if (d0 != 0x00)
            return;

        String t = FactoryDataBody.printHexString(d2);
        Log.d("lqi", "执行结果 = " + d0 + "  d1 = " + d1 + "  d2 = " + t + "  data = " + data[0]);
        switch (d1) {
            case 0x00:
                switch (d2) {
                    case 0x30://智能眼
                        b1.isSmartEyeOn = (data[0] == 1);
                        break;
                    case 0x09://上下出风         
                        b1.vWindDirection = data[0];
                        break;
                    case 0x0a://左右出风         
                        b1.hWindDirection = data[0];
                        break;
                    case 0x15://室内实时湿度
                        b1.indoorHumidity = data[0];
                        break;
                    case 0x18://无风感
                        b1.isNoWindFeelOn = (data[0] == 1);
                        break;
                    case 0x1a://声光设置
                        b1.isSoundOn = (data[0] == 1);
                        break;
                    case 0x33://防直吹
                        b1.isAvoidPeopleOn = (data[0] == 1);
                        break;
                    case 0x32://吹风感
                        b1.isBlowingPeopleOn = (data[0] == 1);
                        break;
                    case 0x5b://除湿灯
                        b1.DehumLight = (data[0] == 1);
                        break;
                    case 0x39://除湿自清洁
                        b1.isSelfCleanOn = (data[0] == 1);
                        break;
                    case 0x48://档位设置
                        b1.hasGear = true;
                        b1.gearOption = data[0];
                        break;
                    case 0x42://伴你而风
                        b1.isOneKeyNoWindOnMeOn = (data[0] == 2);
                        break;
                    case 0x43://微风
                        b1.isCombineBreezeOn = (data[0] == 2 || data[0] == 3 || data[0] == 4);
                        b1.breezeType = (byte) data[0];
                        break;
                    case 0x58://微风模式
                        b1.hasBreezeOption = true;
                        b1.breezeOption = data[0];
                        break;
                    case 0x59://级联模式
                        b1.hasCascadeMode = true;
                        b1.cascadeEnable = data[0] == 1;
                        // The cascade option is read only when a second byte exists; otherwise it
                        // stays 0.
                        if (data.length >= 2) {
                            b1.cascadeOption = data[1];
                        }
                        break;
                    case 0x67://射流制冷
                        b1.hasJetCool = true;
                        b1.isJetCoolEnable = (data[0] == 1);
                        break;
                }
                break;
            case 0x02:
                if (d2 == 0x2C) {
                    b1.isBuzzerOn = data[0] == 0x01;
                } else if (d2 == 0x30) {
                    b1.mMasterValues = data;
                } else if (d2 == 49) {
                    b1.mSlaveValues = data;
                }
                break;
        }
    }

    /**
     * Bytes are signed, so direction values 0x80 and above are negative and count as off.
     */
    public boolean isWindDirectionOn() {
        return hWindDirection > 0 || vWindDirection > 0;
    }

    /**
     * Null arrays count as closed; an OPEN byte on either side is enough.
     */
    public boolean isFourDirectionOn() {
        boolean masterOn = false;
        boolean slaveOn = false;
        boolean fourDirectionOn = false;
        if (mMasterValues != null) {
            for (byte m : mMasterValues) {
                if (m == OPEN) {
                    masterOn = true;
                    break;
                }
            }
        }
        if (mSlaveValues != null) {
            for (byte s : mSlaveValues) {
                if (s == OPEN) {
                    slaveOn = true;
                    break;
                }
            }
        }
        fourDirectionOn = masterOn || slaveOn;
        return fourDirectionOn;
    }

    @Override
    public byte[] toBytes() {
        return null;
    }

    @Override
    public DeviceBean getDeviceBean(byte[] result) {
        return null;
    }

}
