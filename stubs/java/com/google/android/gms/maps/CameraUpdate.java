// Stand-in for Google Play services' CameraUpdate (maps SDK): a camera move, applied by GoogleMap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this move on a map shown in view: bounds are centred at the largest zoom (Web Mercator,
	 * 256 dp tiles) that shows them whole within the padding; the zoom stays while the view has no size yet.
	 */
	CameraPosition apply(CameraPosition current, View view) {
		if (position != null) {
			return position;
		}
		float zoom = current.zoom;
		float density = view.getResources().getDisplayMetrics().density;
		double width = (view.getWidth() - 2 * padding) / density;
		double height = (view.getHeight() - 2 * padding) / density;
		if (width > 0 && height > 0) {
			double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360 / 360;
			double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
			zoom = (float) Math.min(21, Math.log(Math.min(width / (256 * Math.max(lngSpan, 1e-9)),
					height / (256 * Math.max(latSpan, 1e-9)))) / Math.log(2));
		}
		return new CameraPosition(bounds.getCenter(), Math.max(0, zoom));
	}

	private static double mercator(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return Math.log((1 + sin) / (1 - sin)) / 2;
	}
}
