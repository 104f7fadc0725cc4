// Stand-in for Google Play services' PlaceDetectionApi (Places SDK): the places of stubs/places.json within
// RANGE metres of the device's last fix (fused location), the nearest the likeliest.
package com.google.android.gms.location.places;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PlaceDetectionApi {

	/** Metres. */
	private static final float RANGE = 1000;

	PlaceDetectionApi() {
	}

	/** filter (a place-type filter) is not used. Without a device fix the status is not a success. */
	public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(final GoogleApiClient client, Object filter) {
		return new PendingResult<>(new Callable<PlaceLikelihoodBuffer>() {
			@Override
			public PlaceLikelihoodBuffer call() {
				Location here = LocationServices.FusedLocationApi.getLastLocation(client);
				List<PlaceLikelihood> likely = new ArrayList<>();
				if (here == null) {
					return new PlaceLikelihoodBuffer(Status.ERROR, likely);
				}
				for (Place place : Places.all()) {
					float[] metres = new float[1];
					Location.distanceBetween(here.getLatitude(), here.getLongitude(), place.getLatLng().latitude,
							place.getLatLng().longitude, metres);
					if (metres[0] < RANGE) {
						likely.add(new PlaceLikelihood(place, 1 - metres[0] / RANGE));
					}
				}
				return new PlaceLikelihoodBuffer(Status.SUCCESS, likely);
			}
		});
	}
}
