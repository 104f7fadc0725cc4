// Stand-in for Google Play services' PlaceBuffer (Places SDK): the places a look-up by id found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlaceBuffer extends AbstractDataBuffer<Place> {

	PlaceBuffer(Status status, List<Place> places) {
		super(status, places);
	}
}
