// Stand-in for Google Play services' AutocompletePrediction (Places SDK): a place suggested for typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

	private final Place place;

	AutocompletePrediction(Place place) {
		this.place = place;
	}

	public String getPlaceId() {
		return place.id;
	}

	/** "name, address"; the stand-in marks no matched text, so style is not used. */
	public CharSequence getFullText(CharacterStyle matchStyle) {
		return place.name + ", " + place.address;
	}
}
