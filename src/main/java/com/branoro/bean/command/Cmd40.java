/*
 * Models the 25-byte 0x40 command as a fixed list of field beans, one per byte position. toBytes
 * writes the command byte, asks each bean in order for its byte for positions 1 to 23, then
 * appends a checksum from Utils.getCRC. getDeviceBean walks the same positions in reverse
 * direction, handing bytes 1 to 23 to the same bean objects instead of creating new ones. The
 * beans are created with the instance, so an object filled from received bytes can be edited and
 * encoded again. getByteLength reports the same 25 that toBytes allocates.
 */
package com.branoro.bean.command;

import com.branoro.bean.CRCBean;
import com.branoro.bean.CleanerSpeedBean;
import com.branoro.bean.ComfortSleepTempBean11;
import com.branoro.bean.ComfortSleepTempBean12;
import com.branoro.bean.ComfortSleepTempBean13;
import com.branoro.bean.ComfortSleepTempBean14;
import com.branoro.bean.ComfortSleepTempBean15;
import com.branoro.bean.ComfortSleepTempBean16;
import com.branoro.bean.FrameBean;
import com.branoro.bean.HumBean;
import com.branoro.bean.ModeBean;
import com.branoro.bean.OnOffMinuteBean;
import com.branoro.bean.PMVBean;
import com.branoro.bean.SleepTimeBean;
import com.branoro.bean.SpecBean08;
import com.branoro.bean.SpecBean09;
import com.branoro.bean.SpecBean10;
import com.branoro.bean.SpecBean22;
import com.branoro.bean.SwingBean;
import com.branoro.bean.SwitchBean;
import com.branoro.bean.TempBean;
import com.branoro.bean.TimerOffBean;
import com.branoro.bean.TimerOnBean;
import com.branoro.bean.WindSpeedBean;
import com.branoro.bean.base.DeviceBean;
import com.branoro.util.Utils;

/**
 * 0x40 命令，共 25 字节，最后一字节为校验
 */
public class Cmd40 extends DeviceBean {
    /*开关机状态*/
    public SwitchBean switchBean = new SwitchBean();
    /*模式选择*/
    public ModeBean modeBean = new ModeBean();
    /*风速选择*/
    public WindSpeedBean windSpeedBean = new WindSpeedBean();
    /*定时开设置*/
    public TimerOnBean timerOnBean = new TimerOnBean();
    /*定时关设置*/
    public TimerOffBean timerOffBean = new TimerOffBean();
    /*定时开分钟，定时关分钟*/
    public OnOffMinuteBean onOffMinuteBean = new OnOffMinuteBean();
    /*扫风控制*/
    public SwingBean swingBean = new SwingBean();
    /*特殊数据1*/
    public SpecBean08 specBean08 = new SpecBean08();
    /*特殊数据2*/
    public SpecBean09 specBean09 = new SpecBean09();
    /*特殊数据3*/
    public SpecBean10 specBean10 = new SpecBean10();
    /*舒眠温度设定第一运行状态第一时段*/
    public ComfortSleepTempBean11 comfortSleepTempBean11 = new ComfortSleepTempBean11();
    /*舒眠温度设定第一运行状态第二时段*/
    public ComfortSleepTempBean12 comfortSleepTempBean12 = new ComfortSleepTempBean12();
    /*舒眠温度设定第一运行状态第三时段*/
    public ComfortSleepTempBean13 comfortSleepTempBean13 = new ComfortSleepTempBean13();
    /*舒眠温度设定第二运行状态第一时段*/
    public ComfortSleepTempBean14 comfortSleepTempBean14 = new ComfortSleepTempBean14();
    /*舒眠温度设定第二运行状态第二时段*/
    public ComfortSleepTempBean15 comfortSleepTempBean15 = new ComfortSleepTempBean15();
    /*舒眠温度设定第二运行状态第三时段*/
    public ComfortSleepTempBean16 comfortSleepTempBean16 = new ComfortSleepTempBean16();
    /*设定舒睡模式周期、时间，预约睡眠设置*/
    public SleepTimeBean sleepTimeBean = new SleepTimeBean();
    /*PMV*/
    public PMVBean pmvBean = null;
    /*湿度*/
    public HumBean humBean = null;
    /*清洁器风速*/
    public CleanerSpeedBean clearnerSpeedBean = null;
    /*温度*/
    public TempBean tempBean = null;
    /*特殊数据4*/
    public SpecBean22 specBean22 = null;
    /*框号、版本*/
    public FrameBean frameBean = null;
    /*校验*/
    public CRCBean crcBean = null;

    {
        pmvBean = new PMVBean();
        // Field initializers and this block run in textual order, so sleepTimeBean already exists
        // here. pmvBean gets a reference to that same object, not a copy, so any state later held
        // by sleepTimeBean is also seen through pmvBean.
        pmvBean.sleepTimeBean = sleepTimeBean;
        humBean = new HumBean();
        clearnerSpeedBean = new CleanerSpeedBean();
        tempBean = new TempBean();
        specBean22 = new SpecBean22();
        frameBean = new FrameBean();
        crcBean = new CRCBean();
    }

    @Override
    public byte[] toBytes() {
        // Byte 0 is the command id, bytes 1 to 23 come from the beans in field order, and byte 24
        // is the checksum. Each index here must stay in step with the index read for the same bean
        // in getDeviceBean.
        byte[] bytes = new byte[25];
        bytes[0] = 0x40;
        bytes[1] = this.switchBean.toByte();
        bytes[2] = this.modeBean.toByte();
        bytes[3] = this.windSpeedBean.toByte();
        bytes[4] = this.timerOnBean.toByte();
        bytes[5] = this.timerOffBean.toByte();
        bytes[6] = this.onOffMinuteBean.toByte();
        bytes[7] = this.swingBean.toByte();
        bytes[8] = this.specBean08.toByte();
        bytes[9] = this.specBean09.toByte();
        bytes[10] = this.specBean10.toByte();
        bytes[11] = this.comfortSleepTempBean11.toByte();
        bytes[12] = this.comfortSleepTempBean12.toByte();
        bytes[13] = this.comfortSleepTempBean13.toByte();
        bytes[14] = this.comfortSleepTempBean14.toByte();
        bytes[15] = this.comfortSleepTempBean15.toByte();
        bytes[16] = this.comfortSleepTempBean16.toByte();
        bytes[17] = this.sleepTimeBean.toByte();
        // Byte 18 comes from pmvBean, which holds the shared sleepTimeBean set up in the
        // initializer block.
        bytes[18] = this.pmvBean.toByte();
        bytes[19] = this.humBean.toByte();
        bytes[20] = this.clearnerSpeedBean.toByte();
        bytes[21] = this.tempBean.toByte();
        bytes[22] = this.specBean22.toByte();
        bytes[23] = this.frameBean.toByte();
        // The checksum is computed last, so the copy passed in already holds bytes 0 to 23. The
        // count 24 is the number of bytes ahead of the checksum slot. The cast keeps only the low
        // eight bits of the returned value.
        bytes[24] = (byte) Utils.getCRC(bytes.clone(),24);
        return bytes;
    }

    @Override
    public Cmd40 getDeviceBean(byte[] bytes) {
        // Decodes into this instance rather than a new one. Indexes up to 23 are read, so the
        // array needs at least 24 elements or an ArrayIndexOutOfBoundsException is thrown; a
        // 25-byte array from toBytes fits. Byte 0 and the checksum at index 24 are not read here.
        this.switchBean.getBean(bytes[1]);
        this.modeBean.getBean(bytes[2]);
        this.windSpeedBean.getBean(bytes[3]);
        this.timerOnBean.getBean(bytes[4]);
        this.timerOffBean.getBean(bytes[5]);
        this.onOffMinuteBean.getBean(bytes[6]);
        this.swingBean.getBean(bytes[7]);
        this.specBean08.getBean(bytes[8]);
        this.specBean09.getBean(bytes[9]);
        this.specBean10.getBean(bytes[10]);
        this.comfortSleepTempBean11.getBean(bytes[11]);
        this.comfortSleepTempBean12.getBean(bytes[12]);
        this.comfortSleepTempBean13.getBean(bytes[13]);
        this.comfortSleepTempBean14.getBean(bytes[14]);
        this.comfortSleepTempBean15.getBean(bytes[15]);
        this.comfortSleepTempBean16.getBean(bytes[16]);
        this.sleepTimeBean.getBean(bytes[17]);
        this.pmvBean.getBean(bytes[18]);
        this.humBean.getBean(bytes[19]);
        this.clearnerSpeedBean.getBean(bytes[20]);
        this.tempBean.getBean(bytes[21]);
        this.specBean22.getBean(bytes[22]);
        this.frameBean.getBean(bytes[23]);
        // Returns the receiver itself, not a copy, so any other code holding this reference sees
        // the same object.
        return this;
    }

    @Override
    public String toString() {
        // Each bean's text comes from that bean's own toString.
        return "Cmd40 [switchBean=" + switchBean + ", modeBean=" + modeBean + ", windSpeedBean=" + windSpeedBean
                + ", timerOnBean=" + timerOnBean + ", timerOffBean=" + timerOffBean + ", onOffMinuteBean="
                + onOffMinuteBean + ", swingBean=" + swingBean + ", specBean08=" + specBean08 + ", specBean09="
                + specBean09 + ", specBean10=" + specBean10 + ", comfortSleepTempBean11=" + comfortSleepTempBean11
                + ", comfortSleepTempBean12=" + comfortSleepTempBean12 + ", comfortSleepTempBean13="
                + comfortSleepTempBean13 + ", comfortSleepTempBean14=" + comfortSleepTempBean14
                + ", comfortSleepTempBean15=" + comfortSleepTempBean15 + ", comfortSleepTempBean16="
                + comfortSleepTempBean16 + ", sleepTimeBean=" + sleepTimeBean + ", pmvBean=" + pmvBean + ", humBean="
                + humBean + ", clearnerSpeedBean=" + clearnerSpeedBean + ", tempBean=" + tempBean + ", specBean22="
                + specBean22 + ", frameBean=" + frameBean + ", crcBean=" + crcBean + "]";
    }

    @Override
    public int getByteLength() {
        // Matches the 25-byte array built in toBytes, so the two must change together.
        return 25;
    }
}
