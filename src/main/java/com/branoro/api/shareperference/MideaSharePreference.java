/*
 * Process-wide key-value store over one SharedPreferences file, created lazily by getInstance.
 * Strings are stored as they are and read back with an empty-string default. Objects go through
 * Java serialization and are kept as Base64 text under the same keys, so a key written with
 * updateObject must be read with getObject.
 */
package com.branoro.api.shareperference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.branoro.api.interfaces.SharePreferenceInterface;
import com.branoro.util.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @Comments : 持久化管理类
 *
 */

public class MideaSharePreference implements SharePreferenceInterface {

	private Context context;
	private static final String Midea_PREFERENCSE = "Midea_Preference";
	private SharedPreferences sharedPreferences;
	private static MideaSharePreference instance;

	private MideaSharePreference(Context context) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = context.getSharedPreferences(Midea_PREFERENCSE, 0);
	}

	/**
	 * Only the Context of the first call is used; later calls return the same instance whatever
	 * context they pass.
	 */
	public static MideaSharePreference getInstance(Context context) {
		if (instance == null) {
			instance = new MideaSharePreference(context);
		}
		return instance;
	}

	@Override
	public String get(String _key) {
		return sharedPreferences.getString(_key, "");
	}

	@Override
	public void update(String _key, String _value) {
		// apply writes to disk in the background; the new value is visible to reads at once.
		sharedPreferences.edit().putString(_key, _value).apply();
		L.d("share_db", "key = " + _key + "   value = " + _value);
	}

	@Override
	public void delete(String _key) {
		sharedPreferences.edit().remove(_key).apply();
	}

	@Override
	public Object getObject(String _key) {
		Object object = null;
		try {
			String rawReadBytes = sharedPreferences.getString(_key, "");
			// A missing key or an empty stored string returns null.
			if (TextUtils.isEmpty(rawReadBytes)) {
				return object;
			}
			byte[] raw = Base64.decode(rawReadBytes.getBytes(), Base64.DEFAULT);

			ByteArrayInputStream bis = new ByteArrayInputStream(raw);

			ObjectInputStream ois = new ObjectInputStream(bis);

			object = ois.readObject();
		} catch (Exception localException) {
			// A decode or deserialization failure overwrites the key with a serialized empty
			// String and returns null, so the next read returns "" rather than null.
			updateObject(_key, "");
		}
		return object;
	}

	@Override
	public void updateObject(String _key, Object _value) {

		String base64 = "";
		try {
			ByteArrayOutputStream bois = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bois);

			oos.writeObject(_value);

			byte[] bytes = bois.toByteArray();
			base64 = Base64.encodeToString(bytes, Base64.DEFAULT);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// If serialization fails, base64 stays empty and the key is stored as an empty string,
		// which getObject reads back as null.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(_key, base64);
		editor.apply();
	}

}
