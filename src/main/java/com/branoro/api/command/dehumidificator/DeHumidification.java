/*
 * Holds one dehumidifier's state: the response parser fills a new instance from a decoded frame,
 * and the request's setDataBodyStatus reads it to build a control frame. The copy constructor
 * copies most public state but skips the timing fields, upAndDownSwing, filterClean and the
 * private counters, which keep their initial values in the copy. isBucketFull combines the error
 * code and tank level. getDeviceBean returns null and toBytes an empty array.
 */
package com.branoro.api.command.dehumidificator;

import com.branoro.bean.base.DeviceBean;

/**
 * 除湿机实体类
 */

public class DeHumidification extends DeviceBean {
    /**
     * isBucketFull compares errCode with BUCKET_FULL; the response parser checks the same two
     * values when it sets tankShow and tankFail.
     */
    public static final int BUCKET_FULL = 0x26;
    public static final int BUCKET_REMOVE = 0x25;

    /**
     * The request sends this as filterShow, but the response parser never sets it, so parsed beans
     * hold 0.
     */
    public int filterClean;

    public int powerMode = 1;

    public int setMode = 0;
    /**
     * Set by the parser when the decoded filterShow value is non-zero.
     */
    public boolean filterShow;
    public boolean tankShow = false;
    public boolean tankFail = false;
    public int humidity_dot;
    public int windSpeed = 0;
    public int humidity_set = 0;
    public int humidity_dot_set = 0;
    /**
     * The copy constructor fills this from the source's filterShow, not from its FilterStutas.
     */
    public boolean FilterStutas = false;//过滤网
    public int ionSetSwitch = 0;
    public int dryClothesSetSwitch = 0;
    /** 加水 */
    public int pumpSwitch_flag;
    public int pumpSwitch;
    public int upAndDownSwing;

    /**
     * These private counters are never assigned in this class, so they keep 0 and appear only in
     * toString.
     */
    private int modeRecovery;
    private int timingMode;
    private int quackCheckStatus;
    private int faultMark;
    private int sharpTurning;
    protected int mobileTiming;
    public int pumb_flag; //自动加水
    public int pumbMode; //自动加水 是否开启
    public int lightMode; //屏显
    //存储上次提取的时钟
    protected byte timingOpenMinute;
    protected byte timingOpenHour;
    protected int timingOpenMark;
    /**
     * Every new bean, copies included, starts with these values 3 and 124 because the copy
     * constructor skips the timing fields; the response parser overwrites them.
     */
    protected byte timingCloseMinute = 3;
    protected byte timingCloseHour = 124;
    protected int timingCloseMark;

    public int tankWaringLevel;
    public int tankLevel;
    public int errCode;
    public int humidity;
    /**
     * Protected, but the request in the same package reads it directly.
     */
    protected boolean isDisplay;

    /**
     * A null bean makes the first field read throw NullPointerException.
     */
    public DeHumidification(DeHumidification bean) {
        this.powerMode = bean.powerMode;
        this.setMode = bean.setMode;
        this.filterShow = bean.filterShow;
        this.tankShow = bean.tankShow;
        this.tankFail = bean.tankFail;
        this.ionSetSwitch = bean.ionSetSwitch;
        this.humidity = bean.humidity;
        this.humidity_dot = bean.humidity_dot;
        this.humidity_dot_set = bean.humidity_dot_set;
        this.humidity_set = bean.humidity_set;
        this.isDisplay = bean.isDisplay;
        this.windSpeed = bean.windSpeed;
        this.dryClothesSetSwitch = bean.dryClothesSetSwitch;
        this.pumbMode = bean.pumbMode;
        this.pumb_flag = bean.pumb_flag;
        this.pumpSwitch_flag = bean.pumpSwitch_flag;
        this.pumpSwitch = bean.pumpSwitch;
        this.errCode = bean.errCode;
        this.tankWaringLevel = bean.tankWaringLevel;
        this.tankLevel = bean.tankLevel;
        this.lightMode = bean.lightMode;
        this.FilterStutas = bean.filterShow;
    }

    public DeHumidification() {

    }

    @Override
    public DeviceBean getDeviceBean(byte[] data) {
        return null;
    }

    @Override
    public byte[] toBytes() {
        return new byte[0];
    }

    /**
     * tankFail and filterClean are not printed.
     */
    @Override
    public String toString() {

        return "DeHumidification{" +
                "powerMode=" + powerMode +
                ", setMode=" + setMode +
                ", filterShow=" + filterShow +
                ", tankShow=" + tankShow +
                ", humidity="+humidity+
                ", errCode=" +errCode+
                ", humidity_dot=" + humidity_dot +
                ", windSpeed=" + windSpeed +
                ", humidity_set=" + humidity_set +
                ", humidity_dot_set=" + humidity_dot_set +
                ", isDisplay=" + isDisplay +
                ", ionSetSwitch=" + ionSetSwitch +
                ", dryClothesSetSwitch=" + dryClothesSetSwitch +
                ", modeRecovery=" + modeRecovery +
                ", timingMode=" + timingMode +
                ", quackCheckStatus=" + quackCheckStatus +
                ", faultMark=" + faultMark +
                ", sharpTurning=" + sharpTurning +
                ", mobileTiming=" + mobileTiming +
                ", timingOpenMinute=" + timingOpenMinute +
                ", timingOpenHour=" + timingOpenHour +
                ", timingOpenMark=" + timingOpenMark +
                ", timingCloseMinute=" + timingCloseMinute +
                ", timingCloseHour=" + timingCloseHour +
                ", timingCloseMark=" + timingCloseMark +
                ", upanddownSwing=" + upAndDownSwing +
                ", pumb_flag=" + pumb_flag +
                ", pumbMode=" + pumbMode +
                ", light=" + lightMode +
                ", FilterStutas=" + FilterStutas +
                ", tankWaringLevel=" + tankWaringLevel +
                ", tankLevel=" + tankLevel +
                '}';
    }

    /**
     * True when errCode is BUCKET_FULL (0x26) or tankLevel is exactly 100. For example, errCode 0
     * with tankLevel 100 returns true, but tankLevel 99 with errCode 0x25 returns false.
     */
    public boolean isBucketFull() {
        return errCode == BUCKET_FULL || tankLevel == 100;
    }


}
