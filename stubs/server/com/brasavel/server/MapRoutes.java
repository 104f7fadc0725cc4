// Stand-in of the app's backend: positions, history and safe zones.
package com.brasavel.server;

final class MapRoutes {

	private MapRoutes() {
	}

	static void register(StandInServer s) {
	}
}
