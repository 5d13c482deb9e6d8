/*
 * Keeps process-wide sets of schedule labels, one for the AC list and one for the DH list, so a
 * new name can be checked for duplicates. ScheduleListActivity refreshes a set from each fetched
 * list, and the check methods read it. The sets stay null until their first refresh.
 */
package com.branoro.air.ui.timer;

import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.air.ui.R;
import com.branoro.util.ContextUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleHelper {
    public static Set<String> sACScheduleNameList;
    public static Set<String> sDHScheduleNameList;


    /**
     * Replaces the set rather than merging, so labels of removed schedules drop out; a null or
     * empty list leaves an empty set.
     */
    public static void refreshACScheduleNameList(List<Schedule> scheduleList) {
        sACScheduleNameList = new HashSet<>();

        if (scheduleList != null && scheduleList.size() > 0) {
            for (Schedule schedule : scheduleList) {
                sACScheduleNameList.add(schedule.getLabel());
            }
        }
    }

    /**
     * Returns false before any refresh, for an empty set, or when the name equals the unnamed
     * label, so any number of schedules may keep the default name.
     */
    public static boolean isACScheduleContainSameName(String addName) {
        if (sACScheduleNameList == null || sACScheduleNameList.isEmpty()) {
            return false;
        }

        if (ContextUtil.getApplicationContext().getString(R.string.unnamed).equals(addName)) {
            return false;
        }

        return sACScheduleNameList.contains(addName);
    }

    public static void refreshDHScheduleNameList(List<Schedule> scheduleList) {
        sDHScheduleNameList = new HashSet<>();

        if (scheduleList != null && scheduleList.size() > 0) {
            for (Schedule schedule : scheduleList) {
                sDHScheduleNameList.add(schedule.getLabel());
            }
        }
    }

    /**
     * Same rule as the AC check, against the DH set.
     */
    public static boolean isDHScheduleContainSameName(String addName) {
        if (sDHScheduleNameList == null || sDHScheduleNameList.isEmpty()) {
            return false;
        }

        if (ContextUtil.getApplicationContext().getString(R.string.unnamed).equals(addName)) {
            return false;
        }

        return sDHScheduleNameList.contains(addName);
    }
}
