// Stand-in of the app's backend: the user screens (feedback, about).
package com.brasavel.server;

final class UserRoutes {

	private UserRoutes() {
	}

	static void register(StandInServer s) {
	}
}
