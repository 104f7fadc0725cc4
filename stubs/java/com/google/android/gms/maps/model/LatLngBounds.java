// Stand-in for Google Play services' LatLngBounds (maps SDK): the box from southwest to northeast, going east
// (across the 180th meridian when the northeast longitude is the smaller).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2);
	}

	public boolean contains(LatLng point) {
		double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
		double lng = point.longitude < southwest.longitude ? point.longitude + 360 : point.longitude;
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && lng <= east;
	}

	/** The smallest box (without crossing the 180th meridian) holding every point included. */
	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
