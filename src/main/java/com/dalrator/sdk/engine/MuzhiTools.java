/*
 * Opens the dialler from the engine's front activity with the number filled in. ACTION_DIAL does
 * not place the call, so it needs no call permission.
 */
package com.dalrator.sdk.engine;

import android.content.Intent;
import android.net.Uri;

public class MuzhiTools {

	/**
	 * Opens the dialler with the number.
	 */
	public static void call(String phone) {
		SpotLiveEngine.instance.getDalratorPhoneTabbarRoot()
				.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
