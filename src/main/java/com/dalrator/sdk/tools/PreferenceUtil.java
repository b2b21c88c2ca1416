/*
 * Stores and reads strings and ints in the app's private shared preferences file "dalrator". init
 * must run before any other method, because each one uses the static preferences that init sets.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("dalrator", Context.MODE_PRIVATE);
	}

	public static void commitString(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is not checked
		// here.
		preferences.edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void commitInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
}
