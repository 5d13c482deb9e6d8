/*
 * Holds a flat snapshot of one device's state as signed byte, int, float, double and boolean
 * fields, with a readable dump in toString. The copy constructor and setDeviceStatus copy the same
 * core subset of fields from another instance; every other field is left as it was. toBytes and
 * getDeviceBean return null, so this type neither encodes nor decodes bytes. Callers read and
 * write the public fields directly.
 */
package com.branoro.api.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, including the inherited state of DeviceBean
 * if that class is serializable. No serialVersionUID is declared, so the runtime derives one from
 * the class shape, and adding or removing a field changes it.
 */
public class DeviceStatus extends DeviceBean implements Serializable {

    /**
     * Protected fields are reachable only from this package and from subclasses. Outside code sees
     * them only through toString, and catchCold is the only protected field that either copy path
     * carries over.
     */
    protected byte T1_dot;
    protected byte T4_dot;
    protected byte addupCmd;
    protected byte alarmSleep;
    /**
     * The atw fields are set by neither copy path. A copy made with the copy constructor keeps
     * them at false or 0, and setDeviceStatus leaves the target's current values untouched.
     */
    public double atwDhwIndoor_temp;
    public int atwDhwSetTemperature;
    public boolean atwDhwSetTemperature_dot;
    public boolean atwDhwTurbo;
    public boolean atwSilent;
    public boolean atwSterilize;
    protected byte changeCosySleep;
    protected byte childSleepMode;
    public byte cleanUp;
    protected byte clearCmd;
    protected byte controlSrc;
    protected byte coolFan;
    protected byte cosySleep;
    protected byte double_temp;
    protected byte dryClean;
    public byte errInfo;
    protected byte errMark;
    protected byte exchangeAir;
    protected int expand_temp;
    protected byte feelOwn;
    protected byte imodeResume;
    protected byte keyBtn;
    protected byte keyStatus;
    public byte light;
    protected byte lowFerqFan;
    protected byte naturalFan;
    protected byte nightLight;
    protected byte peakElec;
    protected byte pmvFunc_H;
    protected byte pmvFunc_L;
    protected byte powerSaver;
    protected byte powerValue1;
    protected byte powerValue2;
    protected byte powerValue3;
    public byte protocol;
    public byte ptcAssis;
    protected byte ptcButton;
    protected byte pwmMode;
    protected byte resetCmd;
    protected byte runmodeCmd;
    public byte save;
    protected byte selfFeelOwn;
    protected byte setCmd;
    protected byte setExpand;
    protected byte setExpand_dot;
    protected byte setallusageCmd;
    protected byte superFan;
    protected byte test2;
    protected byte time1;
    protected byte time3;
    protected byte timeLimit;
    protected byte timerEffe;
    protected byte timerMode;
    protected byte wiseEye;
    /**
     * The four power fields have initializers, so every new instance starts with powerOriginValue
     * 0, powerCal false, powerCalBCD true and powerCalSetting false. Neither copy path changes
     * them afterwards.
     */
    public int powerOriginValue = 0; // 历史累计电量
    public boolean powerCal = false; // 电量(需要app计算)
    public boolean powerCalBCD = true;  // powerCal使用BCD计算
    public boolean powerCalSetting = false; // 是否可以设置电量数据
    public byte powerStatus;
    /**
     * setTemperature is a float, while setNewTemperature is a separate int. The copy paths carry
     * both of them, along with setTemperature_dot, so changing one of them never updates the
     * others.
     */
    public float setTemperature;
    public byte setTemperature_dot;
    public byte mode;
    public byte fanSpeed;
    public byte timer_on_hour;
    public byte timer_on;
    public byte timer_off_hour;
    public byte timer_off;
    public byte timer_off_min;
    public byte timer_on_min;
    public byte updownFan;
    public byte leftRightFan;
    public byte eco;
    public byte tempUnit;
    public byte turbo;
    public byte cleanFanTime;
    public byte dusFull;
    public byte Eight_Hot;
    /**
     * indoor_temp and outdoor_temp are doubles, so toString prints them with a decimal point (for
     * example 26.0). Both copy paths carry them over.
     */
    public double indoor_temp;
    public double outdoor_temp;
    public byte sleepFunc;
    protected byte catchCold;
    public byte humidity;
    public int setNewTemperature;
    public byte hasNoWindFeel;
    public byte selfClean;
    public byte noWindOnMe;
    public byte blowingPeople; // 吹人
    public byte avoidPeople;// 避人

    /**
     * Byte fields print as signed decimals, so a stored 0xFF shows as -1. Booleans print as true
     * or false. The order of the listed fields differs from the order of the declarations, so a
     * maintainer adding a field must place it in this list by hand.
     */
    @Override
    public String toString() {
        return "DeviceStatus{" +
            "protocol=" + this.protocol +
            ", powerStatus=" + this.powerStatus +
            ", controlSrc=" + this.controlSrc +
            ", imodeResume=" + this.imodeResume +
            ", childSleepMode=" + this.childSleepMode +
            ", timerMode=" + this.timerMode +
            ", test2=" + this.test2 +
            ", keyStatus=" + this.keyStatus +
            ", setTemperature=" + this.setTemperature +
            ", setTemperature_dot=" + this.setTemperature_dot +
            ", mode=" + this.mode +
            ", fanSpeed=" + this.fanSpeed +
            ", timerEffe=" + this.timerEffe +
            ", timer_on_hour=" + this.timer_on_hour +
            ", timer_on=" + this.timer_on +
            ", timer_off_hour=" + this.timer_off_hour +
            ", timer_off=" + this.timer_off +
            ", timer_off_min=" + this.timer_off_min +
            ", timer_on_min=" + this.timer_on_min +
            ", keyBtn=" + this.keyBtn +
            ", updownFan=" + this.updownFan +
            ", leftRightFan=" + this.leftRightFan +
            ", cosySleep=" + this.cosySleep +
            ", alarmSleep=" + this.alarmSleep +
            ", save=" + this.save +
            ", lowFerqFan=" + this.lowFerqFan +
            ", superFan=" + this.superFan +
            ", powerSaver=" + this.powerSaver +
            ", feelOwn=" + this.feelOwn +
            ", wiseEye=" + this.wiseEye +
            ", exchangeAir=" + this.exchangeAir +
            ", dryClean=" + this.dryClean +
            ", ptcAssis=" + this.ptcAssis +
            ", ptcButton=" + this.ptcButton +
            ", cleanUp=" + this.cleanUp +
            ", changeCosySleep=" + this.changeCosySleep +
            ", eco=" + this.eco +
            ", sleepFunc=" + this.sleepFunc +
            ", turbo=" + this.turbo +
            ", tempUnit=" + this.tempUnit +
            ", catchCold=" + this.catchCold +
            ", nightLight=" + this.nightLight +
            ", peakElec=" + this.peakElec +
            ", dusFull=" + this.dusFull +
            ", errInfo=" + this.errInfo +
            ", cleanFanTime=" + this.cleanFanTime +
            ", naturalFan=" + this.naturalFan +
            ", pmvFunc_H=" + this.pmvFunc_H +
            ", pmvFunc_L=" + this.pmvFunc_L +
            ", setExpand_dot=" + this.setExpand_dot +
            ", setExpand=" + this.setExpand +
            ", double_temp=" + this.double_temp +
            ", Eight_Hot=" + this.Eight_Hot +
            ", humidity=" + this.humidity +
            ", setNewTemperature=" + this.setNewTemperature +
            ", errMark=" + this.errMark +
            ", selfFeelOwn=" + this.selfFeelOwn +
            ", coolFan=" + this.coolFan +
            ", indoor_temp=" + this.indoor_temp +
            ", outdoor_temp=" + this.outdoor_temp +
            ", expand_temp=" + this.expand_temp +
            ", pwmMode=" + this.pwmMode +
            ", light=" + this.light +
            ", T1_dot=" + this.T1_dot +
            ", T4_dot=" + this.T4_dot +
            ", setCmd=" + this.setCmd +
            ", clearCmd=" + this.clearCmd +
            ", resetCmd=" + this.resetCmd +
            ", addupCmd=" + this.addupCmd +
            ", runmodeCmd=" + this.runmodeCmd +
            ", setallusageCmd=" + this.setallusageCmd +
            ", powerValue1=" + this.powerValue1 +
            ", powerValue2=" + this.powerValue2 +
            ", powerValue3=" + this.powerValue3 +
            ", time1=" + this.time1 +
            ", timeLimit=" + this.timeLimit +
            ", time3=" + this.time3 +
            ", hasNoWindFeel=" + this.hasNoWindFeel +
            ", selfClean=" + this.selfClean +
            ", noWindOnMe=" + this.noWindOnMe +
            ", powerOriginValue=" + this.powerOriginValue +
            ", powerCal=" + this.powerCal +
            ", powerCalBCD=" + this.powerCalBCD +
            ", powerCalSetting=" + this.powerCalSetting +
            ", atwDhwSetTemperature=" + this.atwDhwSetTemperature +
            ", atwDhwSetTemperature_dot=" + this.atwDhwSetTemperature_dot +
            ", atwDhwIndoor_temp=" + this.atwDhwIndoor_temp +
            ", atwDhwTurbo=" + this.atwDhwTurbo +
            ", atwSterilize=" + this.atwSterilize +
            ", atwSilent=" + this.atwSilent +
            ", blowingPeople=" + this.blowingPeople +
            ", avoidPeople=" +  this.avoidPeople +
            '}';
    }

    /**
     * Leaves every field at its Java default (0, 0.0 or false), apart from the four power fields
     * that have initializers.
     */
    public DeviceStatus() {
    }

    /**
     * A null bean produces the same result as the no-arg constructor. Otherwise 30 fields are
     * copied, from powerStatus through avoidPeople, and catchCold is among them. protocol,
     * errInfo, light, save, cleanUp, ptcAssis, the atw fields and most of the protected fields
     * stay at their defaults.
     */
    public DeviceStatus(DeviceStatus bean) {
        if (bean != null) {
            this.powerStatus = bean.powerStatus;
            this.setTemperature = bean.setTemperature;
            this.setTemperature_dot = bean.setTemperature_dot;
            this.mode = bean.mode;
            this.fanSpeed = bean.fanSpeed;
            this.timer_on_hour = bean.timer_on_hour;
            this.timer_on = bean.timer_on;
            this.timer_off_hour = bean.timer_off_hour;
            this.timer_off = bean.timer_off;
            this.timer_off_min = bean.timer_off_min;
            this.timer_on_min = bean.timer_on_min;
            this.updownFan = bean.updownFan;
            this.leftRightFan = bean.leftRightFan;
            this.eco = bean.eco;
            this.tempUnit = bean.tempUnit;
            this.turbo = bean.turbo;
            this.cleanFanTime = bean.cleanFanTime;
            this.dusFull = bean.dusFull;
            this.Eight_Hot = bean.Eight_Hot;
            this.indoor_temp = bean.indoor_temp;
            this.outdoor_temp = bean.outdoor_temp;
            this.sleepFunc = bean.sleepFunc;
            this.catchCold = bean.catchCold;
            this.humidity = bean.humidity;
            this.setNewTemperature = bean.setNewTemperature;
            this.hasNoWindFeel = bean.hasNoWindFeel;
            this.selfClean = bean.selfClean;
            this.noWindOnMe = bean.noWindOnMe;
            this.blowingPeople = bean.blowingPeople;
            this.avoidPeople = bean.avoidPeople;
            // The log runs after the copy, so it reports the value just taken from bean.
            L.d("sleepFunc", "设置 sleepFunc = " + sleepFunc);
        }
    }

    /**
     * Unlike the constructor, this method has no null check, so a null bean throws a
     * NullPointerException at the first assignment. It copies the same subset except catchCold,
     * which keeps the target's own value. Every field outside the subset also keeps its current
     * value, so the result mixes state from both instances.
     */
    public void setDeviceStatus(DeviceStatus bean) {
        this.powerStatus = bean.powerStatus;
        this.setTemperature = bean.setTemperature;
        this.setTemperature_dot = bean.setTemperature_dot;
        this.mode = bean.mode;
        this.fanSpeed = bean.fanSpeed;
        this.timer_on_hour = bean.timer_on_hour;
        this.timer_on = bean.timer_on;
        this.timer_off_hour = bean.timer_off_hour;
        this.timer_off = bean.timer_off;
        this.timer_off_min = bean.timer_off_min;
        this.timer_on_min = bean.timer_on_min;
        this.updownFan = bean.updownFan;
        this.leftRightFan = bean.leftRightFan;
        this.eco = bean.eco;
        this.tempUnit = bean.tempUnit;
        this.turbo = bean.turbo;
        this.cleanFanTime = bean.cleanFanTime;
        this.dusFull = bean.dusFull;
        this.Eight_Hot = bean.Eight_Hot;
        this.indoor_temp = bean.indoor_temp;
        this.outdoor_temp = bean.outdoor_temp;
        this.sleepFunc = bean.sleepFunc;
        this.humidity = bean.humidity;
        this.setNewTemperature = bean.setNewTemperature;
        this.hasNoWindFeel = bean.hasNoWindFeel;
        this.selfClean = bean.selfClean;
        this.noWindOnMe = bean.noWindOnMe;
        this.blowingPeople = bean.blowingPeople;
        this.avoidPeople = bean.avoidPeople;
        L.d("sleepFunc", "设置 sleepFunc = " + sleepFunc);
    }

    /**
     * Always returns null, and callers must handle that themselves.
     */
    @Override
    public byte[] toBytes() {
        return null;
    }

    /**
     * Ignores bytes and always returns null; it does not build a DeviceBean.
     */
    @Override
    public DeviceBean getDeviceBean(byte[] bytes) {
        return null;
    }
}
