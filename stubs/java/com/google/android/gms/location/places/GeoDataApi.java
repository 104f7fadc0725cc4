// Stand-in for Google Play services' GeoDataApi (Places SDK): places by id, and suggestions for typed text, from
// the named places of the data file stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class GeoDataApi {

	GeoDataApi() {
	}

	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
		return new PendingResult<>(new Callable<PlaceBuffer>() {
			@Override
			public PlaceBuffer call() {
				List<Place> found = new ArrayList<>();
				for (Place place : Places.all()) {
					if (Arrays.asList(placeIds).contains(place.id)) {
						found.add(place);
					}
				}
				return new PlaceBuffer(Status.SUCCESS, found);
			}
		});
	}

	/**
	 * The places whose name or address holds every word of query (case aside), those inside bounds first;
	 * filter (a place-type filter) is not used.
	 */
	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
			final String query, final LatLngBounds bounds, Object filter) {
		return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
			@Override
			public AutocompletePredictionBuffer call() {
				List<AutocompletePrediction> inside = new ArrayList<>();
				List<AutocompletePrediction> outside = new ArrayList<>();
				for (Place place : Places.all()) {
					String text = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
					boolean matches = true;
					for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
						matches &= text.contains(word);
					}
					if (matches) {
						(bounds == null || bounds.contains(place.getLatLng()) ? inside : outside)
								.add(new AutocompletePrediction(place));
					}
				}
				inside.addAll(outside);
				return new AutocompletePredictionBuffer(Status.SUCCESS, inside);
			}
		});
	}
}
