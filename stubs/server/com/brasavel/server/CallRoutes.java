// Stand-in of the app's backend: call-back, video and voice calls, call records.
package com.brasavel.server;

final class CallRoutes {

	private CallRoutes() {
	}

	static void register(StandInServer s) {
	}
}
