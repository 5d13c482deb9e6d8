package com.branoro.air.ui.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The times the schedule list shows, in the 12-hour form a user may choose.
 */
public class TimerUtilTest {

    @Test
    public void twelveHourTimesShowNoonAndMidnightAsTwelve() {
        assertEquals("12:00 PM", TimerUtil.getTimeStr(false, "12:00"));
        assertEquals("12:15 AM", TimerUtil.getTimeStr(false, "00:15"));
    }
}
