package com.dalrator.myapp;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class a_2 {

	/**
	 * Closes the screen in front.
	 */
	public static void c() {
		SpotLiveEngine.instance.getDalratorPhoneTabbarRoot().finish();
	}
}
