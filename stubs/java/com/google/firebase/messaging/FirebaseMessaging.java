// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a push service that can't be had here): a topic
// subscription has no service to go to, so it is accepted and nothing more.
package com.google.firebase.messaging;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public void subscribeToTopic(String topic) {
	}
}
