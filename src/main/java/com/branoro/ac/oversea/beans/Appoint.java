/*
 * Holds one scheduled switch action for an appliance: a time string, a weekday list, an on/off
 * switcher code, an enable status and a repeat flag, with int constants naming the allowed codes.
 * It is Serializable, so an instance can be stored whole in an Intent or Bundle. The copy
 * constructor rebuilds an instance from another through its getters, and the two getters at the
 * end read the id and applianceid fields.
 */
package com.branoro.ac.oversea.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Appoint implements Serializable {
    public static final String INTENT_KEY = "Appoint";
    public static final int SWITCHER_OFF = 1;
    public static final int SWITCHER_ON = 2;
    public static final int SWITCHER_DEHU_OFF = 3;
    public static final int SWITCHER_DEHU_ON = 4;

    public static final int STATUS_OFF = 1;
    public static final int STATUS_ON = 2;

    public static final int REPEATE_FALSE = 1;
    public static final int REPEATE_TRUE = 2;

    /**
     * Stays -1 until an id is set; getApplianceAppointId returns this field.
     */
    private long id = -1;
    private long applianceid;
    private long applianceAppointId;
    private long applianceId;
    private int switcher;
    private String time;
    private List<Integer> week = new ArrayList<>();
    private int status = STATUS_ON;
    /**
     * Stays 0 until set, which matches neither REPEATE_FALSE nor REPEATE_TRUE.
     */
    private int repeat;
    private boolean isStart = true;

    public Appoint() {
    }

    public Appoint(long applianceId) {
        this();
        setApplianceid(applianceId);
        setIsStart(true);
    }

    /**
     * A null source leaves the defaults: id -1, status STATUS_ON, isStart true and an empty week.
     * The week list is assigned by reference, so the copy and the source share and mutate the same
     * list.
     */
    public Appoint(Appoint appoint) {
        this();
        if (null == appoint) return;
        setApplianceid(appoint.getApplianceId());
        setId(appoint.getApplianceAppointId());
        setSwitcher(appoint.getSwitcher());
        setTime(appoint.getTime());
        setWeek(appoint.getWeek());
        setStatus(appoint.getStatus());
        setRepeat(appoint.getRepeat());
        setIsStart(appoint.getIsStart());
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setApplianceid(long applianceid) {
        this.applianceid = applianceid;
    }

    public int getSwitcher() {
        return switcher;
    }

    public void setSwitcher(int switcher) {
        this.switcher = switcher;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Integer> getWeek() {
        return this.week;
    }

    public void setWeek(List<Integer> week) {
        this.week = week;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean getIsStart() {
        return isStart;
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    public long getApplianceAppointId() {
        return id;
    }

    public long getApplianceId() {
        return applianceid;
    }
}
