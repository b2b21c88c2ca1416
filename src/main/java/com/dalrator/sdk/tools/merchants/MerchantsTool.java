package com.dalrator.sdk.tools.merchants;

import android.location.Location;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.GpsLocation;

public class MerchantsTool {

	/**
	 * The distance from the last known position to the address, e.g. "1.5km"; "" when either is
	 * unknown.
	 */
	public static String getDistanceToSaleAddress(MerchantsAddress address) {
		GpsLocation here = SpotLiveEngine.instance.readLastKnownLocation();
		if (here == null) {
			return "";
		}
		try {
			float[] meters = new float[1];
			Location.distanceBetween(Double.parseDouble(here.getLatitude()), Double.parseDouble(here.getLongitude()),
					Double.parseDouble(address.latitude), Double.parseDouble(address.longitude), meters);
			return String.format("%.1fkm", meters[0] / 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
