/*
 * Stores values through SharedPreferencesTool's typed and string/boolean setters, then reads them
 * back with their types kept. Keys that were never written return the default given by the caller,
 * or an empty string when no default is given. A second test writes through SpHelper to the
 * default file and to a named file, and shows that fresh instances of the same file see the values
 * while the other file does not.
 */
package com.branoro.air.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesToolTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsKeepTheirTypeAndFallBackToTheDefault() {
        SharedPreferencesTool.putObj(context, "GUIDE_READ_RECORD", "1.0");
        SharedPreferencesTool.putObj(context, "IS_SHOW_WEATHER_WINDOW_VIEW", false);
        SharedPreferencesTool.saveStringBySharedPreferences(context, "userLogin", "demo@example.com");

        assertEquals("1.0", SharedPreferencesTool.getObj(context, "GUIDE_READ_RECORD", ""));
        assertEquals(false, SharedPreferencesTool.getObj(context, "IS_SHOW_WEATHER_WINDOW_VIEW", true));
        // This key is never written in the test, so the default true comes back.
        assertEquals(true, SharedPreferencesTool.getObj(context, "IS_SHOW_PRIVACY_POLICY_DIALOG", true));
        assertEquals("demo@example.com", SharedPreferencesTool.get(context, "userLogin"));
        // An unwritten key read through get gives an empty string.
        assertEquals("", SharedPreferencesTool.get(context, "userLoginpass"));
        // The value is false until it has been saved, then true after the save.
        assertFalse(SharedPreferencesTool.getBooleanBySharedPreferences(context, "isRemindered", "0"));
        SharedPreferencesTool.saveBooleanBySharedPreferences(context, "isRemindered", true);
        assertTrue(SharedPreferencesTool.getBooleanBySharedPreferences(context, "isRemindered", "0"));
    }

    @Test
    public void spHelperKeepsAValueForTheNextInstanceOfTheSameFile() {
        SpHelper.init(context).setIntValue("time_system_type", 1);
        // A named file is separate from the default one used on the line above.
        SpHelper.init(context, "appliance-17").setStringValue("17_1", "0,0");

        assertEquals(1, SpHelper.init(context).getIntValue("time_system_type", 2));
        assertEquals("0,0", SpHelper.init(context, "appliance-17").getStringValue("17_1", ""));
        // A key written only to the named file is missing from the default file, so the default
        // empty string comes back.
        assertEquals("", SpHelper.init(context).getStringValue("17_1", ""));
    }
}
