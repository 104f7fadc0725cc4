/*
 * Handles incoming message stanzas for the service. Each Message is first passed to
 * XmppHelper.checkSystemJid, then unwrapped if it is a carbon copy. For a received carbon that
 * asks for a delivery receipt, an XEP-0184 receipt goes to the bare JID of the original sender.
 * sendReceipt builds that ack and sends it over SmackConnection's connection, logging a
 * not-connected failure instead of throwing.
 */
package com.welvelix.service;

import com.welvelix.util.FileLogger;
import com.welvelix.util.XmppHelper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class MessageListener implements PacketListener {

	private XMPPService mService;
	private SmackConnection mConnection;

	public MessageListener(XMPPService xmppService, SmackConnection smackConnection) {
		this.mService = xmppService;
		mConnection = smackConnection;
	}

	@Override
	public void processPacket(Packet packet) throws SmackException.NotConnectedException {
		if (packet instanceof Message) {
			XmppHelper.checkSystemJid(packet, mConnection.mXMPPConnection);
			Message message = (Message) packet;
			{
				CarbonExtension cc = CarbonManager.getCarbon(message);// 获取消息抄送
				if ((cc != null)) {
					Packet forwardedPacket = cc.getForwarded().getForwardedPacket();// 转发的信息
					// getExtension returns null when the forwarded stanza carries no request
					// element in that namespace. The cast requires any match to be a
					// DeliveryReceiptRequest.
					DeliveryReceiptRequest drr = (DeliveryReceiptRequest) forwardedPacket.getExtension(
							"request", "urn:xmpp:receipts");
					// The forwarded stanza is required to be a Message; any other stanza type
					// throws here.
					Message m = (Message) forwardedPacket;
					// Sent carbons, which are copies of this account's own outgoing messages,
					// never trigger a receipt; only received ones with a request do.
					if ((cc.getDirection() == CarbonExtension.Direction.received) && (drr != null))
						sendReceipt(XmppHelper.bareJID(m.getFrom()), m.getPacketID());
					// message is reassigned but packet is not, so the outer carbon wrapper is what
					// the service receives.
					message = m;
				}
				// Only messages with a body (for a carbon, the forwarded message's) reach the
				// service. It gets code 1 and the packet's full XML string.
				if (message.getBody() != null)
					mService.handleReceivedPacket(1, packet.toString());

			}

		}
	}

	public void sendReceipt(String sendTo, String pid) {
		FileLogger.i("sending XEP-0184 ack to " + sendTo + " id=" + pid);
		// The receipt carries the original message id, which lets the sender match it to the
		// message it sent.
		Message ack = new Message(sendTo, Message.Type.normal);
		ack.addExtension(new DeliveryReceipt(pid));

		try {
			// A null connection drops the ack without logging anything.
			if (mConnection.mXMPPConnection != null)
			mConnection.mXMPPConnection.sendPacket(ack);
		} catch (SmackException.NotConnectedException e) {
			FileLogger.e("SendReceipt", e);
		}
	}
}
