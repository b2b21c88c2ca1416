/*
 * Forwards each debug message unchanged to Android's Log.d under the given tag.
 */
package com.dalrator.sdk.tools;

import android.util.Log;

public class AyLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
