/*
 * Started service that listens to every location provider enabled at start and rebroadcasts each
 * fix inside the app's own package. The first onStartCommand hooks the listener to each provider
 * and replays that provider's last known fix at once, so a receiver gets a position without
 * waiting for movement. Later starts find locationManager set and register nothing more. onDestroy
 * unhooks the listener from all providers together.
 */
package com.dalvenix.ships;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Takes the device's positions from LocationManager and sends each as the broadcast LOCATION,
 * with SHIPS_LAST_LAT and SHIPS_LAST_LNG as strings, which LocationReceiver stores.
 */
public class ShopLocationService extends Service implements LocationListener {
	/**
	 * Passed to requestLocationUpdates as the minimum time and distance between updates: 10
	 * seconds and 10 metres.
	 */
	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_M = 10;
	private LocationManager locationManager;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated starts reuse the existing registration, so updates are never requested twice.
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only providers enabled now. A provider enabled later is not
			// added, since onProviderEnabled does nothing.
			for (String provider : locationManager.getProviders(true)) {
				try {
					locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
					// The cached fix may be old, but it is broadcast right away so listeners have
					// a position before the first fresh update.
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						onLocationChanged(last);
					}
				} catch (SecurityException e) {
					// location permission not granted: no positions from this provider
				}
			}
		}
		// START_STICKY lets the system recreate the service after killing it. onStartCommand then
		// runs on a fresh instance and registers again.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		Intent intent = new Intent("LOCATION");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		// Latitude and longitude travel as decimal strings, so the receiver has to parse them
		// back.
		intent.putExtra("SHIPS_LAST_LAT", String.valueOf(location.getLatitude()));
		intent.putExtra("SHIPS_LAST_LNG", String.valueOf(location.getLongitude()));
		sendBroadcast(intent);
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

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			// One removeUpdates call drops this listener from every provider it was registered
			// with.
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}
}
