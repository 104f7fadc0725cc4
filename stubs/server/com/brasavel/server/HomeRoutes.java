// Stand-in of the app's backend: watches on the home screen, binding and following.
package com.brasavel.server;

final class HomeRoutes {

	private HomeRoutes() {
	}

	static void register(StandInServer s) {
	}
}
