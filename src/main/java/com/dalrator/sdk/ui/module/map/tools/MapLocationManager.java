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
 * once from a last known location, otherwise on the main looper with the first update from any
 * enabled provider.
 */
public class MapLocationManager {

	public interface PositioningListener {
		void onPositionSuccess(AMapLocation location);

		void onPositionFailed();
	}

	/**
	 * Has no failure call: without a fix neither method is called.
	 */
	public interface MapLocationListener {
		void locationGot(AvailableRegion region);

		/**
		 * Called after locationGot, and only when the geocoder found an address.
		 */
		void regeorderGot(Address address);
	}

	private static final String TAG = "MapLocationManager";
	/**
	 * Order of preference for the last known location.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	LocationManager locationManager;
	/**
	 * One geocoder for every fix; package-private so a test in this package can give its shadow
	 * addresses.
	 */
	Geocoder geocoder;
	PositioningListener positioningListener;
	MapLocationListener mapLocationListener;
	/**
	 * Set while an update is awaited; stop() removes it.
	 */
	LocationListener updateListener;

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

	/**
	 * Drops a pending update, so the listener of the last start is never called.
	 */
	public void stop() {
		if (updateListener != null && locationManager != null) {
			locationManager.removeUpdates(updateListener);
		}
		updateListener = null;
	}

	private void locate() {
		if (locationManager == null) {
			failed("no location service");
			return;
		}
		try {
			List<String> enabled = locationManager.getProviders(true);
			for (String provider : PROVIDERS) {
				if (enabled.contains(provider)) {
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						deliver(last);
						return;
					}
				}
			}
			updateListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					// An update queued before stop() or a newer start is ignored.
					if (updateListener == this) {
						stop();
						deliver(location);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			boolean requested = false;
			for (String provider : PROVIDERS) {
				if (enabled.contains(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, updateListener,
							Looper.getMainLooper());
					requested = true;
				}
			}
			if (!requested) {
				updateListener = null;
				failed("no location provider enabled");
			}
		} catch (SecurityException e) {
			stop();
			failed("no location permission");
		}
	}

	private void failed(String reason) {
		AyLog.d(TAG, reason);
		PositioningListener listener = positioningListener;
		positioningListener = null;
		mapLocationListener = null;
		if (listener != null) {
			listener.onPositionFailed();
		}
	}

	/**
	 * The listeners are cleared first, so each start answers once even if a listener starts
	 * again.
	 */
	private void deliver(Location location) {
		PositioningListener positioning = positioningListener;
		MapLocationListener mapLocation = mapLocationListener;
		positioningListener = null;
		mapLocationListener = null;
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		Address address = geocode(lat, lon);

		if (positioning != null) {
			AMapLocation aMapLocation = new AMapLocation(location);
			// AMapLocation keeps its own coordinates, which start at 0.
			aMapLocation.setLatitude(lat);
			aMapLocation.setLongitude(lon);
			// Unknown parts keep AMapLocation's "" rather than null.
			if (address != null) {
				if (address.getCountryName() != null) {
					aMapLocation.setCountry(address.getCountryName());
				}
				if (address.getAdminArea() != null) {
					aMapLocation.setProvince(address.getAdminArea());
				}
				String city = address.getLocality() != null ? address.getLocality()
						: address.getAdminArea();
				if (city != null) {
					aMapLocation.setCity(city);
				}
				if (address.getSubLocality() != null) {
					aMapLocation.setDistrict(address.getSubLocality());
				}
				if (address.getAddressLine(0) != null) {
					aMapLocation.setAddress(address.getAddressLine(0));
				}
			}
			positioning.onPositionSuccess(aMapLocation);
		}

		if (mapLocation != null) {
			String name = null;
			String fatherName = null;
			if (address != null) {
				fatherName = address.getAdminArea();
				name = address.getLocality() != null ? address.getLocality() : fatherName;
			}
			mapLocation.locationGot(new AvailableRegion(name, fatherName, new LatLng(lat, lon)));
			if (address != null) {
				mapLocation.regeorderGot(address);
			}
		}
	}

	/**
	 * The first address for the point, or null when there is none or the geocoder fails.
	 */
	private Address geocode(double lat, double lon) {
		try {
			List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			AyLog.d(TAG, "geocoder failed: " + e);
		} catch (IllegalArgumentException e) {
			AyLog.d(TAG, "geocoder refused the point: " + e);
		}
		return null;
	}
}
