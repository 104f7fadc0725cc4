package com.welvelix.service;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * Smack's TCP connection with what the service needs on top. Smack 4.0.2 negotiates no stream
 * management (XEP-0198): isSmEnabled() and isResumePossible() are false, so pings go out as
 * XEP-0199 IQs and every login is an initial one.
 */
public class ExtXmppConnection extends XMPPTCPConnection {

	public interface AckReceivedListener {
		void ackReceived(long value, long previousValue);
	}

	public ExtXmppConnection(ConnectionConfiguration config) {
		super(config);
	}

	/**
	 * Loading SmackConfiguration runs Smack's initializers, which register the packet extension
	 * providers of smack-extensions and smack-experimental (carbons, forwarded, delay, receipts,
	 * Jive properties, MUC, ping), so packet XML parses in a process that has no connection.
	 */
	public static void registerSmackProviders() {
		SmackConfiguration.getVersion();
	}

	/** Acks come only with stream management, which is never on; the listener is not kept. */
	public void addAckReceivedListener(AckReceivedListener listener) {
	}

	public boolean isSmEnabled() {
		return false;
	}

	public boolean isResumePossible() {
		return false;
	}

	/** Asks the server for a stream management ack; callers check isSmEnabled() first. */
	public long requestAck() {
		throw new IllegalStateException("Stream management is not enabled");
	}

	/** After an initial login there is no earlier session state (unacked stanzas) to drop. */
	public void notifyInitialLogin() {
	}

	/**
	 * Closes the socket at once, without the unavailable presence that disconnect() sends. There
	 * is no session kept for resumption, so this is the plain shutdown.
	 */
	public void quickShutdown() {
		shutdown();
	}

	@Override
	public void shutdown() {
		super.shutdown();
	}

	public ConnectionConfiguration getConfig() {
		return getConfiguration();
	}

	/**
	 * Adds the contact to the roster in the given groups and asks for its presence, with the
	 * status message as the text of the subscription request.
	 */
	public void createEntry(String user, String name, String[] groups, String statusMessage)
			throws Exception {
		RosterPacket rosterPacket = new RosterPacket();
		rosterPacket.setType(IQ.Type.SET);
		RosterPacket.Item item = new RosterPacket.Item(user, name);
		for (String group : groups) {
			if (group != null && group.trim().length() > 0)
				item.addGroupName(group);
		}
		rosterPacket.addRosterItem(item);
		createPacketCollectorAndSend(rosterPacket).nextResultOrThrow();
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(user);
		subscribe.setStatus(statusMessage);
		sendPacket(subscribe);
	}

	/**
	 * Names this client after the app in service discovery, answers delivery receipt requests and
	 * hands received receipts to the connection.
	 */
	public void initServiceDiscovery(XMPPService service, SmackConnection connection) {
		ServiceDiscoveryManager.getInstanceFor(this).setIdentityName(
				String.valueOf(service.getApplicationInfo().loadLabel(service.getPackageManager())));
		DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(this);
		receipts.enableAutoReceipts();
		receipts.addReceiptReceivedListener(connection);
	}
}
