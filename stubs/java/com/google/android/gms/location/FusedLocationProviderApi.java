// Stand-in for Google Play services' FusedLocationProviderApi (fused location): the device's fixes come from the
// platform's location manager (GPS for high accuracy, else the network provider), so the position a run gives the
// device is the one the app hears of.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		removeLocationUpdates(client, listener);
		listeners.put(listener, forward);
		manager(client).requestLocationUpdates(request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
				request.getFastestInterval(), 0, forward, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager(client).removeUpdates(forward);
		}
	}

	/** The device's last fix (GPS, else network), or null. */
	public Location getLastLocation(GoogleApiClient client) {
		Location gps = manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null ? gps : manager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
