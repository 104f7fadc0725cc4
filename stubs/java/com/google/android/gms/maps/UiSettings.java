// Stand-in for Google Play services' UiSettings (maps SDK): the stand-in map draws no controls and takes no
// gestures, so the settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControls = true;
	private boolean myLocationButton = true;
	private boolean scrollGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}
}
