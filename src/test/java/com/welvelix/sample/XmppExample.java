package com.welvelix.sample;

import static com.welvelix.XmppFixture.*;

import android.app.Application;
import android.content.Context;

import com.welvelix.XmppFixture;
import com.welvelix.context.XmppContext;
import com.welvelix.util.XmppHelper;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Example of the XMPP library against the loopback prosody (tools/prosody.sh): Alice and Bob log in
 * through XmppContext, write to each other and meet in a room, and each prints what it receives.
 * The library keeps one account per app, so the two take turns on the same XmppContext; the server
 * keeps what arrives while one is away (offline messages, the room's history). Run as in the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XmppExample {
	private final Printer printer = new Printer();
	private XmppContext xmpp;

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		xmpp = bindService(app, printer);
		String alice = newUser("alice"), bob = newUser("bob"), room = newUser("lobby");
		String roomJid = room + "@conference." + DOMAIN;

		turn(bob, true, roomJid, 0);
		turn(alice, true, roomJid, 0);
		SampleArchive.sendMessage(xmpp, alice, bob, 0, "Hello Bob, this is Alice");
		SampleArchive.sendMessage(xmpp, alice, room, 1, "Hello room");
		turn(bob, false, roomJid, 2);
		SampleArchive.sendMessage(xmpp, bob, alice, 0, "Hi Alice, Bob here");
		SampleArchive.sendMessage(xmpp, bob, room, 1, "Hi room");
		turn(alice, false, roomJid, 2);
		xmpp.disconnect(true);
		idle();
	}

	/**
	 * The previous user logs out; this one logs in (creating the account the first time), joins
	 * the room and waits for the messages that are due.
	 */
	private void turn(String user, boolean create, String roomJid, int expected) {
		xmpp.disconnect(false);
		System.out.println("== " + user + " logs in");
		logIn(xmpp, printer, setting(user), create);
		xmpp.getRoomContext().joinRoom(roomJid);
		await(expected + " messages for " + user, () -> printer.count(user) >= expected);
	}

	/** Prints each message that reaches the app, before the archive stores it. */
	static class Printer extends XmppFixture.Receiver {
		private final Map<String, Integer> counts = new HashMap<String, Integer>();

		synchronized int count(String user) {
			Integer n = counts.get(user);
			return n == null ? 0 : n;
		}

		@Override
		protected void handleReceivedPacket(Context context, String user, Packet packet) {
			if (packet instanceof Message && ((Message) packet).getBody() != null) {
				Message message = (Message) packet;
				String from = message.getFrom();
				if (message.getType() != Message.Type.groupchat) {
					print(user, "received from " + XmppHelper.getUser(from) + ": " + message.getBody());
				} else if (!from.endsWith("/" + user)) {
					print(user, "received in room " + XmppHelper.getUser(from) + " from "
							+ from.substring(from.indexOf('/') + 1) + ": " + message.getBody());
				}
			}
			super.handleReceivedPacket(context, user, packet);
		}

		private synchronized void print(String user, String text) {
			System.out.println(user + " " + text);
			counts.put(user, count(user) + 1);
		}
	}
}
