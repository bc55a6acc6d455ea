/*
 * Wraps one private SharedPreferences file, named at construction and opened through the
 * application context from CommApp. Each write method opens a fresh editor, applies one change and
 * commits it synchronously, so every put, remove or clear is persisted before it returns. For a
 * missing key the getters return fixed defaults: false, null, 0 or 0f.
 */
package com.torlaren.common.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlaren.common.CommApp;

public class SPrefHelper {

	private SharedPreferences mSPref;
	private SharedPreferences.Editor mEditor;

	public SPrefHelper(String cacheName) {
		mSPref = CommApp.getApplication().getSharedPreferences(cacheName, Context.MODE_PRIVATE);
		// Each write method replaces this editor with a fresh one.
		mEditor = mSPref.edit();
	}

	public void put(String key, boolean value) {
		mEditor = mSPref.edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public void put(String key, String value) {
		mEditor = mSPref.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public void put(String key, int value) {
		mEditor = mSPref.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public void put(String key, long value) {
		mEditor = mSPref.edit();
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public void put(String key, float value) {
		mEditor = mSPref.edit();
		mEditor.putFloat(key, value);
		mEditor.commit();
	}

	/**
	 * If the key holds a value of another type, SharedPreferences throws ClassCastException
	 * instead of returning the default.
	 */
	public boolean getBoolean(String key) {
		return mSPref.getBoolean(key, false);
	}

	public String getString(String key) {
		// Null means the key is absent, unlike the numeric getters, which cannot tell a missing
		// key from a stored 0.
		return mSPref.getString(key, null);
	}

	public int getInt(String key) {
		return mSPref.getInt(key, 0);
	}

	public long getLong(String key) {
		return mSPref.getLong(key, 0);
	}

	public float getFloat(String key) {
		return mSPref.getFloat(key, 0);
	}
	
	public boolean contains(String key){
		return mSPref.contains(key);
	}

	public void remove(String key){
		mEditor = mSPref.edit();
		mEditor.remove(key);
		mEditor.commit();
	}
	
	public void clear() {
		mEditor = mSPref.edit();
		// Removes every key in this preferences file, including keys not written through this
		// helper.
		mEditor.clear();
		mEditor.commit();
	}

}
