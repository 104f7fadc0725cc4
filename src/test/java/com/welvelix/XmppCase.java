package com.welvelix;

import static com.welvelix.XmppFixture.bindService;
import static com.welvelix.XmppFixture.idle;

import android.app.Application;

import com.welvelix.context.XmppContext;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The XMPP tests' common frame: the service bound before each test, and its peers and the service let go after it. */
public abstract class XmppCase {
	protected Application app;
	protected XmppFixture.Receiver receiver = new XmppFixture.Receiver();
	protected XmppContext xmpp;
	private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		xmpp = bindService(app, receiver);
	}

	@After
	public void tearDown() throws Exception {
		for (XMPPTCPConnection peer : peers)
			peer.disconnect();
		xmpp.disconnect(true);
		idle();
		XmppContext.release();
	}

	/** Another client on the loopback prosody, disconnected after the test. */
	protected XMPPTCPConnection peer(String user, boolean create) throws Exception {
		XMPPTCPConnection peer = XmppFixture.peer(user, create);
		peers.add(peer);
		return peer;
	}
}
