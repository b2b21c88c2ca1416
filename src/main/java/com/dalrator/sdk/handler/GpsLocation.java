/*
 * Keeps a position as two texts made with String.valueOf, so 31.2 and 121.5 become "31.2" and
 * "121.5". The texts never change after construction.
 */
package com.dalrator.sdk.handler;

/**
 * A position as decimal degree texts.
 */
public class GpsLocation {
	private final String latitude;
	private final String longitude;

	public GpsLocation(double latitude, double longitude) {
		this.latitude = String.valueOf(latitude);
		this.longitude = String.valueOf(longitude);
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
