package com.welvelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.StringReader;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * JID, packet and network helpers shared by the service and the client side.
 */
public final class XmppHelper {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	/** "user@host/resource" gives "user@host". */
	public static String bareJID(String jid) {
		if (jid == null)
			return null;
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	/** "user@host/resource" gives "user"; a JID without '@' is returned as it is. */
	public static String getUser(String jid) {
		if (jid == null)
			return null;
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	/** A short name gets the connection's domain: "bob" gives "bob@localhost". */
	public static String getUserAtHost(String user, XMPPConnection connection) {
		if (user == null || user.indexOf('@') >= 0)
			return user;
		return user + "@" + connection.getServiceName();
	}

	/** Room JIDs live on the "conference." service. */
	public static boolean isRoomJid(String jid) {
		return jid != null && jid.contains("@conference.");
	}

	/**
	 * A packet without a sender comes from the server itself for this account; it gets the
	 * server's name as sender, so that the archive files it under the server.
	 */
	public static void checkSystemJid(Packet packet, XMPPConnection connection) {
		if (packet.getFrom() == null && connection != null)
			packet.setFrom(connection.getServiceName());
	}

	/** 1 message, 2 presence, 3 anything else (IQ). */
	public static int getPacketClassType(Packet packet) {
		if (packet instanceof Message)
			return 1;
		return packet instanceof Presence ? 2 : 3;
	}

	/** The status code of a presence: the Mode ordinal (chat 0 .. dnd 4), or 5 when unavailable. */
	public static int getStatusInt(Presence presence) {
		if (presence.getType() == Presence.Type.unavailable)
			return 5;
		Presence.Mode mode = presence.getMode();
		return (mode == null ? Presence.Mode.available : mode).ordinal();
	}

	/** The roster name of the entry, or the local part of its JID when it has none. */
	public static String getEntryName(RosterEntry entry) {
		return isEmpty(entry.getName()) ? getUser(entry.getUser()) : entry.getName();
	}

	/** The message of the innermost cause, or the exception's class name when it has none. */
	public static String getErrorCause(Exception e) {
		Throwable cause = e;
		while (cause.getCause() != null)
			cause = cause.getCause();
		return isEmpty(cause.getMessage()) ? cause.getClass().getSimpleName() : cause.getMessage();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Parses the XML of one message; null when it is not a message. */
	public static Message praseMessage(String xml) {
		try {
			XmlPullParser parser = parserAt(xml, "message");
			return parser == null ? null : PacketParserUtils.parseMessage(parser);
		} catch (Exception e) {
			FileLogger.e("praseMessage", e);
			return null;
		}
	}

	/** Parses the XML of one presence; null when it is not a presence. */
	public static Presence prasePresence(String xml) {
		try {
			XmlPullParser parser = parserAt(xml, "presence");
			return parser == null ? null : PacketParserUtils.parsePresence(parser);
		} catch (Exception e) {
			FileLogger.e("prasePresence", e);
			return null;
		}
	}

	private static XmlPullParser parserAt(String xml, String element) throws Exception {
		if (xml == null)
			return null;
		XmlPullParser parser = PacketParserUtils.newXmppParser();
		parser.setInput(new StringReader(xml));
		parser.next();
		return element.equals(parser.getName()) ? parser : null;
	}
}
