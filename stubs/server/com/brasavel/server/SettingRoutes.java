// Stand-in of the app's backend: watch settings, family numbers and watch friends.
package com.brasavel.server;

final class SettingRoutes {

	private SettingRoutes() {
	}

	static void register(StandInServer s) {
	}
}
