// Stand-in for Google Play services' PlaceLikelihood (Places SDK): a place the device may be at, and how likely.
package com.google.android.gms.location.places;

public final class PlaceLikelihood {

	private final Place place;
	private final float likelihood;

	PlaceLikelihood(Place place, float likelihood) {
		this.place = place;
		this.likelihood = likelihood;
	}

	public Place getPlace() {
		return place;
	}

	/** 0 to 1. */
	public float getLikelihood() {
		return likelihood;
	}
}
