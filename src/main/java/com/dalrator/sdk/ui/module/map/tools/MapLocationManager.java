package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.tools.AyLog;

import java.io.IOException;
import java.util.List;

/**
 * Takes one location fix with Android's LocationManager and names it with Geocoder. It does not
 * use AMap's location client, which asks AMap's servers. Each start answers at most once: at
 * once from a last known location, otherwise with the first update from any enabled provider.
 */
public class MapLocationManager {

	public interface PositioningListener {
		void onPositionSuccess(AMapLocation location);

		void onPositionFailed();
	}

	/**
	 * Without a fix neither method is called; regeorderGot only when an address was found.
	 */
	public interface MapLocationListener {
		void locationGot(AvailableRegion region);

		void regeorderGot(Address address);
	}

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private PositioningListener positioningListener;
	private MapLocationListener mapLocationListener;
	/** Set while an update is awaited; stop() removes it. */
	private LocationListener updateListener;

	public MapLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void startAndRunOneTime(PositioningListener listener) {
		stop();
		positioningListener = listener;
		mapLocationListener = null;
		locate();
	}

	public void startAndRunOneTime(MapLocationListener listener) {
		stop();
		mapLocationListener = listener;
		positioningListener = null;
		locate();
	}

	public void stop() {
		if (updateListener != null) {
			locationManager.removeUpdates(updateListener);
		}
		updateListener = null;
	}

	private void locate() {
		try {
			List<String> enabled = locationManager.getProviders(true);
			for (String provider : enabled) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					deliver(last);
					return;
				}
			}
			if (enabled.isEmpty()) {
				failed("no location provider enabled");
				return;
			}
			updateListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					stop();
					deliver(location);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			for (String provider : enabled) {
				locationManager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			stop();
			failed("no location permission");
		}
	}

	private void failed(String reason) {
		AyLog.d("MapLocationManager", reason);
		if (positioningListener != null) {
			positioningListener.onPositionFailed();
		}
	}

	private void deliver(Location location) {
		Address address = geocode(location.getLatitude(), location.getLongitude());
		if (positioningListener != null) {
			AMapLocation aMapLocation = new AMapLocation(location);
			// AMapLocation keeps its own coordinates, which start at 0.
			aMapLocation.setLatitude(location.getLatitude());
			aMapLocation.setLongitude(location.getLongitude());
			// Unknown parts keep AMapLocation's "" rather than null.
			if (address != null) {
				aMapLocation.setProvince(orEmpty(address.getAdminArea()));
				aMapLocation.setCity(orEmpty(address.getLocality() != null ? address.getLocality() : address.getAdminArea()));
				aMapLocation.setDistrict(orEmpty(address.getSubLocality()));
			}
			positioningListener.onPositionSuccess(aMapLocation);
		}
		if (mapLocationListener != null) {
			String province = address == null ? null : address.getAdminArea();
			String city = address == null || address.getLocality() == null ? province : address.getLocality();
			mapLocationListener.locationGot(new AvailableRegion(city, province,
					new LatLng(location.getLatitude(), location.getLongitude())));
			if (address != null) {
				mapLocationListener.regeorderGot(address);
			}
		}
		positioningListener = null;
		mapLocationListener = null;
	}

	private static String orEmpty(String text) {
		return text == null ? "" : text;
	}

	/**
	 * The first address for the point, or null when there is none or the geocoder fails.
	 */
	private Address geocode(double lat, double lon) {
		try {
			List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (IOException e) {
			AyLog.d("MapLocationManager", "geocoder failed: " + e);
			return null;
		}
	}
}
