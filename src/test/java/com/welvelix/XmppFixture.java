package com.welvelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.welvelix.context.RoomContext;
import com.welvelix.context.XmppContext;
import com.welvelix.sample.SampleArchive;
import com.welvelix.sample.SampleReceiver;
import com.welvelix.service.XMPPService;
import com.welvelix.service.XmppSetting;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * Helpers of the XMPP library's tests and example: the service bound the way Android binds it,
 * the archiving receiver, and accounts on the loopback prosody (tools/prosody.sh).
 */
public final class XmppFixture {
	public static final String PERMISSION = "com.wherecom.ika.permission.XMPP";
	public static final String HOST = "127.0.0.1", DOMAIN = "localhost";
	public static final int PORT = 5222;

	/**
	 * Starts XMPPService and answers the binds of XmppContext and RoomContext with its binders, as
	 * seen from another process (the manifest runs the service in ":xmpp").
	 */
	public static XmppContext bindService(Application app, Receiver receiver) {
		XMPPService service = Robolectric.setupService(XMPPService.class);
		ShadowApplication shadow = shadowOf(app);
		ComponentName name = new ComponentName(app, XMPPService.class);
		Intent plain = new Intent(app, XMPPService.class);
		shadow.setComponentNameAndServiceForBindServiceForIntent(plain, name, new Remote(service.onBind(plain)));
		Intent room = new Intent(app, XMPPService.class).setAction(RoomContext.ACTION_BIND_ROOM);
		shadow.setComponentNameAndServiceForBindServiceForIntent(room, name, new Remote(service.onBind(room)));
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "connection", "operation", "packet", "roster" })
			filter.addAction("com.welvelix.broadcast." + action);
		app.registerReceiver(receiver, filter, PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
		XmppContext xmpp = XmppContext.initService(app);
		idle();
		return xmpp;
	}

	/** A fresh account name, so runs against the same server never collide. */
	public static String newUser(String prefix) {
		return prefix + "-" + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	public static XmppSetting setting(String user) {
		XmppSetting setting = new XmppSetting();
		setting.setHostAddress(HOST);
		setting.setHostName(DOMAIN);
		setting.setPort(PORT);
		setting.setJid(user);
		setting.setPassword("secret");
		setting.setPermission(PERMISSION);
		return setting;
	}

	/** Connects through the library and waits for the user's authenticated state. */
	public static void logIn(XmppContext xmpp, Receiver receiver, XmppSetting setting, boolean createAccount) {
		receiver.state = 0;
		xmpp.connect(setting, createAccount);
		await("log in of " + setting.getJid(), () -> receiver.state == 2 && setting.getJid().equals(receiver.jid));
	}

	/** Another client on plain Smack, logged in as the user (created when asked). */
	public static XMPPTCPConnection peer(String user, boolean create) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, DOMAIN);
		XMPPTCPConnection peer = new XMPPTCPConnection(config);
		peer.getRoster(); // its roster accepts subscription requests
		peer.connect();
		if (create)
			AccountManager.getInstance(peer).createAccount(user, "secret");
		peer.login(user, "secret", "peer");
		return peer;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void await(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				idle();
				if (condition.call())
					return;
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int count(Context context, android.net.Uri uri, String selection, String... args) {
		Cursor c = context.getContentResolver().query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * A binder with no local interface, so asInterface gives the client its Proxy and every call
	 * reaches the service's Stub as parcels, as across processes.
	 */
	static class Remote extends Binder {
		private final IBinder service;

		Remote(IBinder service) {
			this.service = service;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return service.transact(code, data, reply, flags);
		}
	}

	/** The library's receiver as an app would declare it: archives into the providers. */
	public static class Receiver extends SampleReceiver {
		public volatile int state;
		public volatile String jid, cause;

		@Override
		protected void receivedConnectionStateInfo(Context ctx, String shortJid, int state, String msg, long timestamp) {
			this.jid = shortJid;
			this.state = state;
			this.cause = msg;
		}

		@Override
		protected void receivedPushPacket(Context context, String user, Packet packet) {
		}

		@Override
		protected void receivedPresenceRequest(Context context, String user, Presence packet) {
		}

		@Override
		protected Archive getArchive() {
			return SampleArchive.getInstance();
		}
	}
}
