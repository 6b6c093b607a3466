package com.milelix.shared;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Static helpers over the default SharedPreferences of the application context; all need
 * BaseApplication already constructed.
 */
public class Preferences {
	private static final String TAG = "Preferences";

	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager
				.getDefaultSharedPreferences(BaseApplication.getAppContext());
	}

	/**
	 * sets a quick, simple preference with a certain key and value
	 */
	public static void setSimplePref(String pref_name, float value) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(pref_name, value);
		// apply() updates memory at once and writes to disk in the background without reporting
		// write errors.
		editor.apply();
	}

	/**
	 * sets a quick, simple preference with a certain key and value
	 */
	public static void setSimplePref(String pref_name, long value) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(pref_name, value);
		editor.apply();
	}

	/**
	 * sets a quick, simple preference with a certain key and value
	 */
	public static void setSimplePref(String pref_name, String value) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(pref_name, value);
		editor.apply();
	}

	/**
	 * sets a quick, simple preference with a certain key and value
	 */
	public static void setSimplePref(String pref_name, boolean value) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(pref_name, value);
		editor.apply();
	}

	/**
	 * sets a quick, simple preference with a certain key and value
	 */
	public static void setSimplePref(String pref_name, int value) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(pref_name, value);
		editor.apply();
	}

	/**
	 * gets a simple preference by name
	 */
	public static float getSimplePref(String pref_name, float default_val) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		// Unlike the long getter, a value stored under another type throws ClassCastException to
		// the caller here.
		return prefs.getFloat(pref_name, default_val);
	}

	/**
	 * gets a simple preference by name
	 */
	public static String getSimplePref(String pref_name, String default_val) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		return prefs.getString(pref_name, default_val);
	}

	/**
	 * gets a simple preference by name
	 */
	public static boolean getSimplePref(String pref_name,
			boolean default_val) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		return prefs.getBoolean(pref_name, default_val);
	}

	/**
	 * gets a simple preference by name; returns 0 if reading fails
	 */
	public static long getSimplePref(String pref_name, long default_val) {
		// Starts at 0 rather than default_val: default_val is used only for an absent key, while a
		// read that throws, such as a stored value of another type, yields 0.
		long ret = 0;

		try {
			SharedPreferences prefs = Preferences.getSharedPreferences();
			ret = prefs.getLong(pref_name, default_val);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return ret;
	}

	/**
	 * gets a simple preference by name
	 */
	public static int getSimplePref(String pref_name, int default_val) {
		SharedPreferences prefs = Preferences.getSharedPreferences();
		return prefs.getInt(pref_name, default_val);
	}
}
