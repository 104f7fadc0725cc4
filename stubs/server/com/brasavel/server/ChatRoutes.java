// Stand-in of the app's backend: chat messages and chat files.
package com.brasavel.server;

final class ChatRoutes {

	private ChatRoutes() {
	}

	static void register(StandInServer s) {
	}
}
