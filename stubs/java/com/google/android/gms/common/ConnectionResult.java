// Stand-in for Google Play services' ConnectionResult: why a client could not connect (the stand-in clients
// always connect, so none is ever made).
package com.google.android.gms.common;

public final class ConnectionResult {

	private ConnectionResult() {
	}
}
