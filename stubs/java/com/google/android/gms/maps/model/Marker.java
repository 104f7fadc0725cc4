// Stand-in for Google Play services' Marker (maps SDK): a marker on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Only stores the icon and info-window state, where the Maps SDK's Marker redraws them.
 */
public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public void remove() {
		map.remove(this);
	}
}
