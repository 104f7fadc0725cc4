// Stand-in for Google Play services' MapView (maps SDK; the Play services app that draws the maps is not on this
// host): a view holding one GoogleMap that keeps what the app puts on it, so a run reads what the screen shows.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context) {
		super(context);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** The map is ready once this view is shown in a window: the callback runs on the main thread then. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	/** The map this view shows (for a run to read). */
	public GoogleMap getMap() {
		return map;
	}
}
