/*
 * Wraps the private SharedPreferences file "parentcenter" behind a single shared instance.
 * getInstance binds the preferences field and rebinds it to the same file on every call. The typed
 * getters fall back to "", 0 or false, or to a caller-supplied default. Each put opens an editor
 * and commits synchronously. Arbitrary objects are stored as Java-serialized bytes in Base64 text
 * and read back by getObject.
 */
package com.jalnoren.plugin.parentcenter.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.jalnoren.app.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 偏好设置类
 */
public class PcPreferences {

	private static PcPreferences instance = new PcPreferences();
	private SharedPreferences preferences = null;

	private PcPreferences() {
	}

	public static PcPreferences getInstance() {
		if (instance == null) {
			instance = new PcPreferences();
		}
		// Runs on every getInstance call, so App.get() must already be available whenever
		// getInstance is used.
		instance.preferences = App.get().getSharedPreferences("parentcenter", Context.MODE_PRIVATE);
		return instance;
	}

	public String getString(String key) {
		// As with every getter here, a key stored under a different type makes SharedPreferences
		// throw ClassCastException.
		return preferences.getString(key, "");
	}

	public String getStringWithDefault(String key, String defaultVal) {
		return preferences.getString(key, defaultVal);
	}

	public float getFloat(String key) {
		return preferences.getFloat(key, 0F);
	}

	public float getFloatWithDefault(String key, float defaultVal) {
		return preferences.getFloat(key, defaultVal);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public int getIntWithDefault(String key, int defaultVal) {
		return preferences.getInt(key, defaultVal);
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0L);
	}

	public long getLongWithDefault(String key, long defaultVal) {
		return preferences.getLong(key, defaultVal);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public boolean getBooleanWithDefault(String key, boolean defaultVal) {
		return preferences.getBoolean(key, defaultVal);
	}

	public void putString(String key, String val) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, val);
		// commit writes to disk before returning. Its boolean result is not checked here or in the
		// other put methods.
		editor.commit();
	}

	public void putInt(String key, int val) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public void putFloat(String key, float val) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, val);
		editor.commit();
	}

	public void putLong(String key, long val) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, val);
		editor.commit();
	}

	public void putBoolean(String key, boolean val) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	public Object getObject(String key) {
		Object val = null;
		String result = preferences.getString(key, null);
		if (result != null) {
			// Decoding happens outside the try, so text that is not valid Base64 throws
			// IllegalArgumentException to the caller. A failure while reading the object is
			// swallowed and returns null instead.
			byte[] base64data = Base64.decode(result, Base64.DEFAULT);
			ByteArrayInputStream byteBuffer = new ByteArrayInputStream(base64data);
			ObjectInputStream objectIn;
			try {
				objectIn = new ObjectInputStream(byteBuffer);
				// Returns the object as stored, and the caller casts it. A class that is missing
				// or has changed since the write makes readObject fail, which gives null.
				val = objectIn.readObject();
			} catch (Exception e) {
			}
		}
		return val;
	}

	/**
	 * Counterpart of getObject. val is serialized, Base64-encoded and stored as a string under
	 * key. A value that cannot be serialized throws, and nothing is stored.
	 */
	public void putObject(String key, Object val) {
		SharedPreferences.Editor editor = preferences.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(val);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		// Base64.DEFAULT here matches the flag getObject decodes with.
		String result = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		editor.putString(key, result);
		editor.commit();
	}

	/**
	 * Removes every key in the "parentcenter" file, including entries written by putObject.
	 */
	public void clearAll() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
}
