/*
 * Static helpers that read and write single values in the SharedPreferences store held by
 * DataBase. Every method goes through getSettings, so DataBase.setSettings must run before any
 * call, or the null store throws.
 */
package com.branoro.ac.meisdk.common;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DataManager {
	private static final String SHARED_TAG = "air_sharedpreferences_tag";

	public static void putInt(String key, int value) {
		Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putInt(key, value);
		// commit writes synchronously on the calling thread, and each put opens its own editor, so
		// every value is stored by its own commit.
		sharedPreferencesEditor.commit();
	}

	public static void putLong(String key, long value) {
		Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putLong(key, value);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Missing keys give -1 for getLong and getInt, an empty string for getString, and false for
	 * getBoolean unless a default is passed.
	 */
	public static Long getLong(String key) {
		return getSharedPreferences().getLong(key, -1);
	}

	public static void putString(String key, String value) {
		Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putString(key, value);
		sharedPreferencesEditor.commit();
	}

	public static String getString(String key) {
		return getSharedPreferences().getString(key, "");
	}

	public static int getInt(String key) {
		return getSharedPreferences().getInt(key, -1);
	}

	public static boolean getBoolean(String key) {
		return getSharedPreferences().getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getSharedPreferences().getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean values) {
		Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putBoolean(key, values);
		sharedPreferencesEditor.commit();
	}

	public static Editor getSharedPreferencesEditor() {
		return getSharedPreferences().edit();
	}

	public static SharedPreferences getSharedPreferences() {
		return DataBase.getInstance().getSettings();
	}
	
	/**
	 * sharedpreferce中是否包含该key
	 */
	public static boolean contains(String key) {
		return getSharedPreferences().contains(key);
	}

}
