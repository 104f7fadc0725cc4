/*
 * Robolectric tests of SampleArchive and ChatProvider, with plain Smack peers on the loopback
 * server on the other side of each conversation. Messages are sent through the bound library or
 * written directly into the provider. The read column tracks each message: queued rows hold 3,
 * sending sets 1, a receipt or positive ack sets 2, a failure or negative ack sets 3, and received
 * messages hold 0. The tests check one-to-one and room messages, carbons from another session of
 * the same user, and the offline queue draining once with a distinct packet id per message.
 */
package com.welvelix.sample;

import static com.welvelix.XmppFixture.*;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.welvelix.XmppCase;
import com.welvelix.service.XmppSetting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Messages through the archive: receipts, the stored conversation, rooms, the offline queue. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SampleArchiveTest extends XmppCase {

	/** Bodies of the messages the connection receives. */
	private static List<String> inbox(XMPPTCPConnection connection) {
		// The listener adds bodies on Smack's thread while the test reads on its own, so a
		// copy-on-write list is used.
		List<String> bodies = new CopyOnWriteArrayList<String>();
		// The packet type filter passes only messages, which keeps the cast safe.
		connection.addPacketListener(p -> bodies.add(((Message) p).getBody()), new PacketTypeFilter(Message.class));
		return bodies;
	}

	private int chats(String selection, String... args) {
		return count(app, ChatProvider.CONTENT_URI, selection, args);
	}

	@Test
	public void sentMessageIsMarkedDeliveredByItsReceipt() throws Exception {
		String user = newUser("snd"), friend = newUser("rcv");
		XMPPTCPConnection peer = peer(friend, true);
		// The peer answers each message with a receipt, and that receipt is what moves the stored
		// row to read 2.
		DeliveryReceiptManager.getInstanceFor(peer).enableAutoReceipts();
		List<String> received = inbox(peer);
		logIn(xmpp, receiver, setting(user), true);
		SampleArchive.sendMessage(xmpp, user, friend, 0, "Hello");
		await("receipt", () -> chats("user = ? AND jid = ? AND from_me = 1 AND read = 2", user, friend) == 1);
		assertEquals("[Hello]", received.toString());
	}

	@Test
	public void conversationKeepsReceivedMessagesAndCarbonsOfOtherSessions() throws Exception {
		String user = newUser("car"), friend = newUser("pal");
		XMPPTCPConnection friendClient = peer(friend, true);
		XmppSetting setting = setting(user);
		// Message sync makes messages sent by the user's other sessions reach this client as
		// carbons.
		setting.setSyncMessage(true);
		logIn(xmpp, receiver, setting, true);
		XMPPTCPConnection otherSession = peer(user, false);
		// Addressed to the library's full JID, including its resource, so it reaches that session.
		Message in = new Message(user + "@" + DOMAIN + "/" + setting.getResource(), Message.Type.chat);
		in.setBody("Hi");
		friendClient.sendPacket(in);
		Message out = new Message(friend + "@" + DOMAIN, Message.Type.chat);
		out.setBody("Hi from my phone");
		// A message the user sends from another session must be stored as from_me 1 and read 2,
		// like one sent from here.
		otherSession.sendPacket(out);
		await("conversation", () -> chats("user = ? AND jid = ?", user, friend) == 2);
		assertEquals(1, chats("jid = ? AND from_me = 0 AND read = 0 AND message = 'Hi'", friend));
		assertEquals(1, chats("jid = ? AND from_me = 1 AND read = 2 AND message = 'Hi from my phone'", friend));
	}

	@Test
	public void roomMessagesAreSentAndStored() throws Exception {
		String user = newUser("occ"), friend = newUser("gst"), room = newUser("room");
		String roomJid = room + "@conference." + DOMAIN;
		XMPPTCPConnection peer = peer(friend, true);
		logIn(xmpp, receiver, setting(user), true);
		// Joins through the library, and idle lets the call go through before the peer joins.
		xmpp.getRoomContext().joinRoom(roomJid);
		idle();
		MultiUserChat muc = new MultiUserChat(peer, roomJid);
		muc.join(friend);
		List<String> received = inbox(peer);
		SampleArchive.sendMessage(xmpp, user, room, 1, "Hello room");
		muc.sendMessage("Hello " + user);
		await("room messages", () -> received.contains("Hello room")
				&& chats("user = ? AND jid = ? AND jid_type = 1 AND from_me = 0 AND extra = ?", user, room, friend) == 1);
		// The room sends the user's own message back, yet only one from_me row may exist, so the
		// echo is not stored as a second sent message.
		assertEquals(1, chats("user = ? AND jid = ? AND from_me = 1", user, room));
	}

	@Test
	public void createdRoomIsJoinedAndWrittenTo() throws Exception {
		String user = newUser("own"), friend = newUser("gst"), room = newUser("room");
		XMPPTCPConnection peer = peer(friend, true);
		logIn(xmpp, receiver, setting(user), true);
		// Given only the room name and the nickname owner; the peer joins the same room under the
		// conference domain.
		xmpp.getRoomContext().createRoom(room, "owner");
		idle();
		MultiUserChat muc = new MultiUserChat(peer, room + "@conference." + DOMAIN);
		muc.join(friend);
		List<String> received = inbox(peer);
		SampleArchive.sendMessage(xmpp, user, room, 1, "Hello from the owner");
		await("room message", () -> received.contains("Hello from the owner"));
	}

	@Test
	public void queuedMessagesGoOutOnceEachWithTheirOwnPacketId() {
		// No log-in has happened, so this message is queued at read 3, which is why three rows are
		// counted below.
		SampleArchive.sendMessage(xmpp, "ann", "bob", 0, "first");
		SampleArchive.addChatMessageToDB(app, "ann", 1, "bob", 0, "second", 3, 1L, null, 1, 0, null, null);
		SampleArchive.addChatMessageToDB(app, "ann", 1, "bob", 0, "third", 3, 2L, null, 1, 0, null, null);
		// the user's own room message as the room sent it back: received, not queued
		SampleArchive.addChatMessageToDB(app, "ann", 1, "lobby", 1, "echo", 0, 3L, "echo-1", 2, 0, "ann", null);
		assertEquals(3, chats("read = 3"));
		// Sending sets each queued row to read 1 with its own pid; three distinct pids show that
		// no message was given another's id.
		SampleArchive.autoSendMessages(xmpp, "ann");
		List<String> pids = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { "pid" }, "read = 1", null, null);
		while (c.moveToNext())
			pids.add(c.getString(0));
		c.close();
		assertEquals(3, new HashSet<String>(pids).size());
		// A positive ack sets read 2 and a negative ack sets read 3; the third row stays at 1, and
		// the echo stays at 0.
		SampleArchive.getInstance().handleAckedMessage(app, "ann", pids.get(0), true);
		SampleArchive.getInstance().handleAckedMessage(app, "ann", pids.get(1), false);
		assertEquals(1, chats("read = 2"));
		assertEquals(1, chats("read = 3"));
		assertEquals(1, chats("read = 0 AND message = 'echo'"));
	}

	@Test
	public void messageSentWhileTheServiceIsOfflineIsMarkedFailed() {
		String user = newUser("off");
		logIn(xmpp, receiver, setting(user), true);
		xmpp.disconnect(false);
		await("log out", () -> xmpp.getConnectionState() != 2);
		SampleArchive.addChatMessageToDB(app, user, 1, "bob", 0, "queued", 3, 1L, null, 1, 0, null, null);
		SampleArchive.autoSendMessages(xmpp, user);
		// Even with the service logged out, sending marks the row read 1 at once; the failure that
		// sets read 3 comes later, so it is polled for.
		assertEquals(1, chats("read = 1"));
		await("failure", () -> chats("read = 3") == 1);
	}
}
