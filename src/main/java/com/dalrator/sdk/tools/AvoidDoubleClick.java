package com.dalrator.sdk.tools;

import android.os.SystemClock;

/**
 * Lets a click through only when the last one let through is at least half a second ago.
 */
public class AvoidDoubleClick {
	private static long lastClick = -500;

	public static boolean clickAble() {
		long now = SystemClock.uptimeMillis();
		if (lastClick <= now && now < lastClick + 500) {
			return false;
		}
		lastClick = now;
		return true;
	}
}
