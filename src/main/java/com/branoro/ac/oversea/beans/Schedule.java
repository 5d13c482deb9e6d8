package com.branoro.ac.oversea.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A schedule of an appliance, as the cloud lists it and as it is sent back to open, close or
 * remove it (id names it there). type 0 air conditioner, 1 dehumidifier; status 2 on; switcher
 * as Appoint's (1..4); repeat 2 weekly on the week's days (1 = Monday .. 7 = Sunday); time is
 * "HH:mm" in UTC.
 */
public class Schedule implements Serializable {
    /**
     * 0 until set, as the long default.
     */
    private long id;
    private int type;
    private int mode;
    private int temperature;
    private int wind;
    private int status;
    private int switcher;
    private int repeat;
    private String label;
    private String time;
    /**
     * Starts empty rather than null. setWeek(null) is the only way to make it null.
     */
    private List<Integer> week = new ArrayList<>();

    public Schedule() {
    }

    /**
     * Takes the express run's temperature, mode and wind; a device whose express run has not
     * loaded yet hands in null and gets an empty schedule.
     */
    public Schedule(Express express) {
        if (express != null) {
            temperature = express.getTemperature();
            mode = express.getMode();
            wind = express.getWind();
        }
    }

    /**
     * The same three values as the Express constructor, for callers without an Express.
     */
    public Schedule(int temperature, int mode, int wind) {
        this.temperature = temperature;
        this.mode = mode;
        this.wind = wind;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getWind() {
        return wind;
    }

    public void setWind(int wind) {
        this.wind = wind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSwitcher() {
        return switcher;
    }

    public void setSwitcher(int switcher) {
        this.switcher = switcher;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the live list, and setWeek stores the list it is given, so changes through either
     * reach this schedule. The list must be serializable, or serializing the schedule fails.
     */
    public List<Integer> getWeek() {
        return week;
    }

    public void setWeek(List<Integer> week) {
        this.week = week;
    }
}
