// Stand-in of the app's backend: alarm clocks, steps and sport goals.
package com.brasavel.server;

final class ClockSportRoutes {

	private ClockSportRoutes() {
	}

	static void register(StandInServer s) {
	}
}
