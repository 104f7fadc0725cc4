// Stand-in for Google Play services' Place (Places SDK): a named place of the data file stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

	final String id;
	final String name;
	final String address;
	private final LatLng latLng;

	Place(String id, String name, String address, LatLng latLng) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.latLng = latLng;
	}

	public CharSequence getAddress() {
		return address;
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
