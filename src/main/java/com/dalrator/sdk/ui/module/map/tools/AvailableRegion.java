package com.dalrator.sdk.ui.module.map.tools;

import com.amap.api.maps.model.LatLng;

/**
 * A place found by MapLocationManager: its point, its name (the city, or the province when no
 * city is known) and its father's name (the province). Either name is null when the geocoder
 * found no address.
 */
public class AvailableRegion {

	private final String name;
	private final String fatherName;
	private final LatLng location;

	public AvailableRegion(String name, String fatherName, LatLng location) {
		this.name = name;
		this.fatherName = fatherName;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getFatherName() {
		return fatherName;
	}

	public LatLng getLocation() {
		return location;
	}
}
