package com.branoro.air.ui.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class SharedPreferencesTool {

    private static final String FILE_NAME = "air_ui_preferences";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type; anything else as its text.
     */
    public static void putObj(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Everything else, Double and null included, becomes text: null is stored as "null",
            // 1.5d as "1.5".
            editor.putString(key, String.valueOf(value));
        }
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Reads the value under key as the type of the default, which is returned when the key is absent.
     */
    public static Object getObj(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // Reading a key stored under another type throws ClassCastException, e.g. an Integer
        // default for a key put as a String.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default reads the key as a String with null as the fallback.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void put(Context context, String key, String value) {
        saveStringBySharedPreferences(context, key, value);
    }

    /** The String under key, or "" when there is none. */
    public static String get(Context context, String key) {
        // Uses the same file as putObj and put.
        return getStringBySharedPreferences(context, key, "");
    }

    public static void saveStringBySharedPreferences(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getStringBySharedPreferences(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void saveBooleanBySharedPreferences(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The boolean under key; when there is none, the default given as text: "1" or "true" is true, anything else
     * false.
     */
    public static boolean getBooleanBySharedPreferences(Context context, String key, String defaultValue) {
        // A default of "1", "true" or "TRUE" gives true, while null, "0" or "yes" gives false. It
        // only applies when the key is absent.
        return sp(context).getBoolean(key, "1".equals(defaultValue) || Boolean.parseBoolean(defaultValue));
    }
}
