package com.branoro.air.ui.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file: the app's default one, or a named one (e.g. per appliance).
 */
public class SpHelper {

    /**
     * This is a separate file from SharedPreferencesTool's, so values put through one are not seen
     * by the other.
     */
    private static final String DEFAULT_FILE = "sp_helper";

    private final SharedPreferences sp;

    private SpHelper(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SpHelper init(Context context) {
        return new SpHelper(context, DEFAULT_FILE);
    }

    /**
     * Each file name is its own store, and the same name reaches the same data.
     */
    public static SpHelper init(Context context, String fileName) {
        return new SpHelper(context, fileName);
    }

    public int getIntValue(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        // The setters use apply(): a value is readable at once and written to disk later.
        sp.edit().putInt(key, value).apply();
    }

    public long getLongValue(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public void setLongValue(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
