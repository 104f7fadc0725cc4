// Stand-in for Google Play services' PlaceLikelihoodBuffer (Places SDK): the places the device may be at.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlaceLikelihoodBuffer extends AbstractDataBuffer<PlaceLikelihood> {

	PlaceLikelihoodBuffer(Status status, List<PlaceLikelihood> likelihoods) {
		super(status, likelihoods);
	}
}
