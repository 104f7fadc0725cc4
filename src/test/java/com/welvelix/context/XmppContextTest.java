package com.welvelix.context;

import static com.welvelix.XmppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welvelix.XmppFixture;
import com.welvelix.sample.RosterProvider;
import com.welvelix.service.XmppSetting;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Log-in, account creation and the roster feed, against the loopback prosody. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XmppContextTest {
	private Application app;
	private XmppFixture.Receiver receiver = new XmppFixture.Receiver();
	private XmppContext xmpp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		xmpp = bindService(app, receiver);
	}

	@After
	public void tearDown() {
		xmpp.disconnect(true);
		idle();
		XmppContext.release();
	}

	@Test
	public void createsAccountAndLogsIn() {
		logIn(xmpp, receiver, setting(newUser("new")), true);
		assertEquals(2, xmpp.getConnectionState());
	}

	@Test
	public void logsInToExistingAccountAndRefusesWrongPassword() throws Exception {
		String user = newUser("old");
		peer(user, true).disconnect();
		XmppSetting wrong = setting(user);
		wrong.setPassword("wrong");
		xmpp.connect(wrong, false);
		await("refusal", () -> receiver.state == 4);
		logIn(xmpp, receiver, setting(user), false);
	}

	@Test
	public void addedContactIsArchivedOnceWithItsPresence() throws Exception {
		String user = newUser("ros"), friend = newUser("fri");
		XMPPTCPConnection peer = peer(friend, true);
		try {
			logIn(xmpp, receiver, setting(user), true);
			xmpp.addRosterItem(friend, "Friend", "family", "Hello");
			// the friend's client accepts the subscription, then its presence arrives (mode available)
			await("friend online in the archive", () -> count(app, RosterProvider.CONTENT_URI,
					"user = ? AND jid = ? AND alias = 'Friend' AND roster_group = 'family' AND status_mode = 1", user, friend) > 0);
			assertEquals(1, count(app, RosterProvider.CONTENT_URI, "user = ? AND jid = ?", user, friend));
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void changedPasswordEndsAutoConnectAsNotAuthorized() throws Exception {
		String user = newUser("chg");
		logIn(xmpp, receiver, setting(user), true);
		XMPPTCPConnection other = peer(user, false);
		AccountManager.getInstance(other).changePassword("changed");
		other.disconnect();
		reconnect();
		await("refusal", () -> receiver.state == 4);
		assertTrue(receiver.cause, receiver.cause.contains("not-authorized"));
		assertFalse(XmppSetting.isAutoConnect(app));
	}

	/** Logs the saved account out and in again on the library's connection. */
	private void reconnect() {
		xmpp.disconnect(false);
		await("log out", () -> xmpp.getConnectionState() != 2); // the socket closes on a thread of its own
		receiver.state = 0;
		xmpp.connect(null, false);
	}
}
