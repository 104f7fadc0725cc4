// Stand-in of the app's backend: alerts, push messages and SMS.
package com.brasavel.server;

final class MessageRoutes {

	private MessageRoutes() {
	}

	static void register(StandInServer s) {
	}
}
