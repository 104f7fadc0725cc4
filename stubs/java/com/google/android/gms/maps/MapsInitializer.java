// Stand-in for Google Play services' MapsInitializer (maps SDK): the stand-in maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Returns 0 (ConnectionResult.SUCCESS): the maps are ready to use. */
	public static int initialize(Context context) {
		return 0;
	}
}
