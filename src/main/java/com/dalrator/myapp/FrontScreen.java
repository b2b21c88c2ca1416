package com.dalrator.myapp;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class FrontScreen {

	/**
	 * Closes the screen in front.
	 */
	public static void close() {
		SpotLiveEngine.instance.getDalratorPhoneTabbarRoot().finish();
	}
}
