package com.branoro.ai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void datesAreFormattedWithAndroidPatterns() {
        assertEquals("2026-03-05", TimeUtils.date2StrForRequest(TimeUtils.str2Date("2026-03-05")));
        // "AA" is Android's AM/PM letter
        String amPm = TimeUtils.getAmOrPm(RuntimeEnvironment.getApplication(), false);
        assertTrue(amPm, amPm.equals("AM") || amPm.equals("PM"));
    }
}
