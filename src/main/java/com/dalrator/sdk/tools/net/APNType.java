/*
 * Reports the active network as one of three constants: NoNet, WIFI or MOBILE.
 */
package com.dalrator.sdk.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APNType {
	public static final int NoNet = -1;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as NoNet.
		if (info == null || !info.isConnected()) {
			return NoNet;
		}
		// Any connected type other than Wi-Fi, such as Ethernet, counts as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
