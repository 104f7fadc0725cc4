/*
 * Robolectric tests of XmppContext against a loopback XMPP server, with a service that XmppCase
 * binds before each test. They cover log-in, account creation, refusal of a wrong or changed
 * password, and a connect that hangs. Roster tests add, rename or move a contact through the
 * library, then check the change both in the RosterProvider archive and in the roster of a second
 * plain Smack session of the same user. Other tests drive the bind lifecycle: binds released while
 * still pending, and a binder that has died being dropped and bound again. The helpers reconnect
 * and addFriend hold the log-in and archive steps the tests share.
 */
package com.welvelix.context;

import static com.welvelix.XmppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;

import com.welvelix.XmppCase;
import com.welvelix.sample.RosterProvider;
import com.welvelix.service.XMPPService;
import com.welvelix.service.XmppSetting;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log-in, account creation and the roster feed, against the loopback prosody. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XmppContextTest extends XmppCase {

	@Test
	public void createsAccountAndLogsIn() {
		// true creates the account; after log-in, the context's own connection state must agree
		// with the receiver's 2.
		logIn(xmpp, receiver, setting(newUser("new")), true);
		assertEquals(2, xmpp.getConnectionState());
	}

	@Test
	public void logsInToExistingAccountAndRefusesWrongPassword() throws Exception {
		String user = newUser("old");
		// A plain Smack client creates the account and disconnects, so the library's log-in below
		// is the only session.
		peer(user, true).disconnect();
		XmppSetting wrong = setting(user);
		wrong.setPassword("wrong");
		xmpp.connect(wrong, false);
		// The wrong password must produce state 4; the same bound context then logs in with the
		// right password, without being set up again.
		await("refusal", () -> receiver.state == 4);
		logIn(xmpp, receiver, setting(user), false);
	}

	@Test
	public void addedContactIsArchivedOnceWithItsPresence() throws Exception {
		String user = newUser("ros"), friend = newUser("fri");
		peer(friend, true);
		logIn(xmpp, receiver, setting(user), true);
		xmpp.addRosterItem(friend, "Friend", "family", "Hello");
		// the friend's client accepts the subscription, then its presence arrives (mode available)
		await("friend online in the archive", () -> count(app, RosterProvider.CONTENT_URI,
				"user = ? AND jid = ? AND alias = 'Friend' AND roster_group = 'family' AND status_mode = 1", user, friend) > 0);
		// Presence updates must update the contact's single row, not add rows: exactly one row for
		// the pair.
		assertEquals(1, count(app, RosterProvider.CONTENT_URI, "user = ? AND jid = ?", user, friend));
	}

	@Test
	public void changedPasswordEndsAutoConnectAsNotAuthorized() throws Exception {
		String user = newUser("chg");
		logIn(xmpp, receiver, setting(user), true);
		XMPPTCPConnection other = peer(user, false);
		// Another session changes the password, so the password the library saved is now stale.
		AccountManager.getInstance(other).changePassword("changed");
		other.disconnect();
		// reconnect sends the saved setting, whose password the server now refuses.
		reconnect();
		await("refusal", () -> receiver.state == 4);
		// The refusal cause must name not-authorized, and auto-connect must be switched off so
		// that the stale password is not retried.
		assertTrue(receiver.cause, receiver.cause.contains("not-authorized"));
		assertFalse(XmppSetting.isAutoConnect(app));
	}

	@Test
	public void renamedContactReadsBackFromArchiveAndServer() throws Exception {
		String user = newUser("ren"), friend = newUser("fri");
		Roster server = addFriend(user, friend);
		xmpp.renameRosterItem(friend, "Buddy");
		// The archive and the server roster are updated by separate paths, so both are polled in
		// one condition; the entry text is the alias followed by the groups.
		await("new alias in the archive and on the server", () -> count(app, RosterProvider.CONTENT_URI,
				"user = ? AND jid = ? AND alias = 'Buddy'", user, friend) == 1 && entry(server, friend).equals("Buddy family"));
	}

	@Test
	public void movedContactReadsBackFromArchiveAndServer() throws Exception {
		String user = newUser("mov"), friend = newUser("fri");
		Roster server = addFriend(user, friend);
		xmpp.moveRosterItemToGroup(friend, "friends");
		// Moving changes only the group, so the alias Friend remains and family is replaced by
		// friends.
		await("new group in the archive and on the server", () -> count(app, RosterProvider.CONTENT_URI,
				"user = ? AND jid = ? AND roster_group = 'friends'", user, friend) == 1 && entry(server, friend).equals("Friend friends"));
	}

	@Test
	public void rosterChangeAfterReconnectReachesTheArchive() throws Exception {
		String user = newUser("rec"), friend = newUser("fri");
		peer(friend, true);
		logIn(xmpp, receiver, setting(user), true);
		// The roster feed has to survive a log-out and log-in, and the contact added afterwards
		// must still reach the archive.
		reconnect();
		await("log in again", () -> receiver.state == 2);
		xmpp.addRosterItem(friend, "Friend", "family", "Hello");
		await("friend in the archive", () -> count(app, RosterProvider.CONTENT_URI, "user = ? AND jid = ?", user, friend) == 1);
	}

	@Test
	public void unboundContextsBindAgainAndPendingBindsAreLetGo() {
		// Asking for the room context binds it; idle answers that bind.
		RoomContext room = xmpp.getRoomContext();
		idle();
		room.unbindService();
		// After an unbind and a fresh bind, two connections must remain, the plain one and the
		// room one, so the old room binding was removed and not left in place.
		room.bindService();
		idle();
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
		XmppContext.release();
		xmpp = XmppContext.initService(app);
		xmpp.getRoomContext();
		// Released before idle, so both binds are still unanswered; release must drop them and
		// leave no bound connection.
		XmppContext.release(); // before the binds are answered
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		// Sets up a new context so that tearDown has one to disconnect.
		xmpp = XmppContext.initService(app);
	}

	@Test
	public void deadServiceIsLetGoAndBoundAgain() {
		XmppContext.release();
		// Answers the plain bind with a binder that throws DeadObjectException on every
		// transaction, as a service whose process has died.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, XMPPService.class),
				new ComponentName(app, XMPPService.class), new Binder() {
					@Override
					protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
						throw new DeadObjectException();
					}
				});
		xmpp = XmppContext.initService(app);
		idle();
		// The first call hits the dead binder, and the context must then count itself
		// disconnected.
		xmpp.getConnectionState();
		assertFalse(xmpp.isServiceConnected());
		// The next call starts a new bind, and idle answers it, so the context is connected again.
		xmpp.getConnectionState();
		idle();
		assertTrue(xmpp.isServiceConnected());
	}

	@Test
	public void connectTimeoutLeavesTheMainThreadFreeWhileTheSocketHangs() throws Exception {
		// Backlog of 1 and never accepts, so once its queue is full, new connects stall.
		ServerSocket server = new ServerSocket(0, 1);
		InetSocketAddress address = new InetSocketAddress(HOST, server.getLocalPort());
		try {
			// Connects until one times out after 300 ms, which shows the queue is full and the
			// library's connect will hang.
			while (true) // fills the accept queue: the server's answers stop
				new Socket().connect(address, 300);
		} catch (java.net.SocketTimeoutException full) {
		}
		XmppSetting setting = setting(newUser("hang"));
		setting.setPort(server.getLocalPort());
		xmpp.connect(setting, false);
		idle();
		// Real time lets the library's log-in thread reach the stalled connect before the looper
		// runs.
		Thread.sleep(300); // the log-in thread is in the socket's connect
		long start = System.currentTimeMillis();
		// 60 s of looper clock passing in under 1 s of real time shows that the main thread does
		// not wait on the socket.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(System.currentTimeMillis() - start < 1000);
		server.close();
		// Closing the server ends the stalled connect, and the receiver must then report timeout
		// as the cause.
		await("timeout", () -> "timeout".equals(receiver.cause));
	}

	/** Logs the saved account out and in again on the library's connection. */
	private void reconnect() {
		xmpp.disconnect(false);
		await("log out", () -> xmpp.getConnectionState() != 2); // the socket closes on a thread of its own
		receiver.state = 0;
		// A null setting makes the library reuse the account it saved.
		xmpp.connect(null, false);
	}

	/**
	 * Logs in as the user and adds the friend to the family group (the friend's client accepts);
	 * returns the roster of another session of the user, which follows the server's.
	 */
	private Roster addFriend(String user, String friend) throws Exception {
		peer(friend, true);
		logIn(xmpp, receiver, setting(user), true);
		xmpp.addRosterItem(friend, "Friend", "family", "Hello");
		await("friend in the archive", () -> count(app, RosterProvider.CONTENT_URI,
				"user = ? AND jid = ? AND alias = 'Friend' AND roster_group = 'family'", user, friend) == 1);
		// A second session of the user, whose roster follows the server's and serves to read the
		// server side back.
		return peer(user, false).getRoster();
	}

	/** The friend's alias and groups in the roster. */
	private static String entry(Roster roster, String friend) {
		// Entries are keyed by bare JID, so the domain is appended to the user name.
		RosterEntry entry = roster.getEntry(friend + "@" + DOMAIN);
		StringBuilder text = new StringBuilder(entry.getName());
		// For example, alias Friend in group family gives "Friend family".
		for (RosterGroup group : entry.getGroups())
			text.append(' ').append(group.getName());
		return text.toString();
	}
}
