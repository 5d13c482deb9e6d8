/*
 * Holds quick-run settings for an appliance (temperature, wind and mode) and turns them into
 * command values. Several getters and to* methods clamp out-of-range fields and write the fixed
 * value back, so reading an instance can change it. update copies the three settings from a
 * Schedule.
 */
package com.branoro.ac.oversea.beans;

import com.branoro.util.TemUtil;

import java.io.Serializable;

public class Express implements Serializable {

    private long expressRunId;

    private int temperature = 17;// 默认17
    private int wind = 3;
    private int mode = 2;// 默认2
    private String applianceId = null;

    public Express() {
    }

    public long getExpressRunId() {
        if (expressRunId < 0) {
            expressRunId = 0;
        }
        return expressRunId;
    }

    public void setExpressRunId(long expressRunId) {
        this.expressRunId = expressRunId;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getWind() {
        // Any value outside 1 to 4 becomes 4 and is stored, e.g. 0 or 7 both read back as 4.
        if (wind != 1 && wind != 2 && wind != 3 && wind != 4) {
            wind = 4;
        }
        return wind;
    }

    /**
     * Unlike toFanSpeed, it skips getWind's repair, so 1, 2 and 3 map to 40, 60 and 80, and any
     * other value returns 0x66 with the field unchanged.
     */
    public int getWindGeo() {
        if (wind == 1) {
            return 40;
        } else if (wind == 2) {
            return 60;
        } else if (wind == 3) {
            return 80;
        }
        return 0x66;
    }

    public void setWind(int wind) {
        this.wind = wind;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    /**
     * Clamps into the two bands 17-30 and 62-86: below 17 gives 17, 31 to 61 gives 30, and above
     * 86 gives 86. For example, 45 becomes 30 and 90 becomes 86, while 25 and 70 stay as they are.
     */
    public int toTemperature() {
        if (getTemperature() < 17) {
            setTemperature(17);
        } else if (getTemperature() > 30 && getTemperature() < 62) {
            setTemperature(30);
        } else if (getTemperature() > 86) {
            setTemperature(86);
        }
        return getTemperature();
    }

    /**
     * Clamps first, then converts with TemUtil only if the value lies in the other scale's band:
     * type true turns a value below 31 into Fahrenheit, type false turns one above 61 into
     * Celsius, and the result is stored.
     */
    public int toTemperature(boolean type) {
        // C范围17-30 F范围62-86
        toTemperature();
        if (type && getTemperature() < 31) {//转化为兄弟范围
            setTemperature(Integer.valueOf(TemUtil.centigrade2Fahrenheit(String.valueOf(getTemperature()))));
        } else if (!type && getTemperature() > 61) {
            setTemperature(Integer.valueOf(TemUtil.fahrenheit2CentigradeInt(String.valueOf(getTemperature()))));
        }
        return getTemperature();
    }

    public byte toMode() {
        byte ret;
        switch (getMode()) {
            case 1:
                ret = 0x01;
                break;
            case 2:
                ret = 0x02;
                break;
            case 3:
                ret = 0x03;
                break;
            case 4:
                ret = 0x04;
                break;
            case 5:
                ret = 0x05;
                break;
            // Any mode outside 1 to 5 falls back to 2 and is written back.
            default:
                ret = 0x02;
                setMode(2);
                break;
        }
        return ret;
    }


    public byte toFanSpeed() {
        // getWind() normalizes an invalid wind value to 4
        int wind = getWind();
        if (wind == 1) {
            return 40;
        } else if (wind == 2) {
            return 60;
        } else if (wind == 3) {
            return 80;
        }
        return 0x66;
    }

    @Override
    public String toString() {
        return "Express{" +
                "expressRunId='" + expressRunId + '\'' +
                ", temperature=" + temperature +
                ", wind=" + wind +
                ", mode=" + mode +
                '}';
    }


    public void update(Schedule schedule) {
        if (schedule == null) {
            return;
        }
        setTemperature(schedule.getTemperature());
        setMode(schedule.getMode());
        setWind(schedule.getWind());
    }

}
