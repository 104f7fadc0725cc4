// Stand-in for Google Play services' LocationListener (fused location): hears the device's position fixes.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
