/*
 * Keeps one XMPP client connection for the service over Smack: it logs in on a worker thread,
 * keeps the link checked with alarm-driven pings, and carries roster, presence and message
 * operations. connectAsync and disconnectAsync make their decisions under one shared mutex. A
 * login thread builds or reuses the connection, connects, can register the account, and logs in,
 * while a handler-posted timeout tears the attempt down if it runs too long. onXmppAuthenticated
 * sends presence from the stored setting and installs packet listeners and the ping alarm;
 * unregisterListeners removes them. Each state change is stored in mState and passed to the
 * service on the handler thread.
 */
package com.welvelix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.welvelix.util.FileLogger;
import com.welvelix.util.PRNGFixes;
import com.welvelix.util.SSLTrustManager;
import com.welvelix.util.XmppHelper;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class SmackConnection implements SSLTrustManager.OnTrustListener,
		ReceiptReceivedListener {
	/**
	 * Broadcast actions for the two alarms; registerReceivers listens for them and the pending
	 * intents built in registerListeners carry them.
	 */
	private static final String PING_ALARM = "android.xmpp.context.PING_ALARM";
	private static final String PONG_TIMEOUT_ALARM = "android.xmpp.context.PONG_TIMEOUT_ALARM";
	/**
	 * Static, so every instance shares it; it serializes the connect and disconnect decisions made
	 * on mConnectingThread.
	 */
	private static final Object mConnectingThreadMutex = new Object();

	/**
	 * Values set in this class: 1 while a login runs, 2 once authenticated, 4 after an error or
	 * timeout, and 0 after disconnectAsync.
	 */
	private int mState = 0;
	ExtXmppConnection mXMPPConnection;

	private XMPPService mService;

	private Handler mHandler;

	private Runnable mTimeoutCallback;

	private ConnectionListener mConnectionListener;

	private XmppSetting mSetting;

	/**
	 * Non-null only while a login attempt is in flight; endLogin and the timeout clear it, and
	 * connectAsync reads it to choose between starting, restarting and ignoring.
	 */
	private LoginThread mConnectingThread;

	private Intent mPingAlarmIntent = new Intent(PING_ALARM);
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();

	private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();

	private PendingIntent mPingAlarmPendIntent;

	private PendingIntent mPongTimeoutAlarmPendIntent;

	private RosterListener mRosterListener;

	private PacketListener mPresenceListener;

	private MessageListener mMessageListener;

	private PacketListener mPongListener;

	/**
	 * Id of the ping still waiting for its answer; while it is non-null, sendServerPing sends
	 * nothing new.
	 */
	private String mPingID;

	private long mPingTimestamp;

	private MucManager mMucManager;

	public SmackConnection(XMPPService service, Handler handler) {
		mService = service;
		mHandler = handler;
		mTimeoutCallback = new TimeoutCallback();
		mConnectionListener = new ConnectionListener(service, this);
		// A JVM-wide system property, so it applies to every Smack connection created afterwards,
		// not just this one.
		System.setProperty("smack.debugEnabled", "true");
		// The receivers are registered for the object's whole life, so unregisterReceivers must be
		// called to balance them.
		registerReceivers();
	}

	public void connectAsync(final XmppSetting setting,
			final boolean createAccount) {

		FileLogger.e("Connecting:" + (mConnectingThread != null)
				+ ",isConnected:" + isAuthenticated());
		synchronized (mConnectingThreadMutex) {
			// True when no setting is stored yet or when the new setting is for a different user;
			// only then is a fresh connection built.
			boolean needConfigure = mSetting == null
					|| !mSetting.isSameUser(setting);
			// With a login running for the same user, a second call falls through to the return
			// and no second thread is started.
			if (mConnectingThread == null) {
				connectInternal(setting, createAccount, needConfigure);
			} else if (needConfigure) {
				// A different user while a login runs: the old attempt is stopped first, and the
				// reconnect runs as the callback once the old connection has been shut down.
				disconnectInternal(new Runnable() {

					@Override
					public void run() {
						connectInternal(setting, createAccount, needConfigure);
					}
				});
			} else {
				return;
			}
		}
	}

	public void disconnectAsync() {
		synchronized (mConnectingThreadMutex) {
			disconnectInternal(null);
			FileLogger.e("DisconnectAfter isConnected:" + isAuthenticated());
			updateConnectionState(0, null);
		}
	}

	private void connectInternal(XmppSetting setting, boolean createAccount,
			boolean needConfigure) {
		// A null setting keeps the previous mSetting, so a reconnect can reuse the stored account.
		mState = 1;
		FileLogger.e("Setting:" + setting + "," + needConfigure);
		if (setting != null) {
			mSetting = setting;

		}
		// The timeout is armed before the thread starts, so even a login stuck in socket I/O gets
		// cut off.
		registerConnectTimeoutCallback();
		mConnectingThread = new LoginThread(needConfigure, createAccount);
		mConnectingThread.start();
	}

	private void disconnectInternal(final Runnable runnable) {

		// The connection listener is removed before shutdown, so the closing socket is not
		// reported through it as a connection event.
		unregisterConnectTimeoutCallback();
		if (mXMPPConnection != null && mConnectionListener != null) {
			mXMPPConnection.removeConnectionListener(mConnectionListener);
		}

		unregisterListeners();
		if (null != mConnectingThread) {
			mConnectingThread.isUse = false;
			try {
				mConnectingThread.interrupt();
				// join blocks the caller, which still holds the mutex, until the login thread has
				// left run().
				mConnectingThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (null != mXMPPConnection) {
			// Shutdown runs on its own thread. The full shutdown and the posted callback happen
			// only when a callback was passed, so a reconnect starts on the handler after the old
			// socket is closed.
			new Thread() {
				public void run() {
					if (mXMPPConnection != null) {
						mXMPPConnection.quickShutdown();
					}
					if (runnable != null) {
						if (mXMPPConnection != null) {
							mXMPPConnection.shutdown();
						}
						mHandler.post(runnable);
					}
				}
			}.start();
		} else if (runnable != null) {
			// With no connection there is nothing to close, so the callback runs at once, still
			// under the caller's mutex.
			runnable.run();
		}

	}

	/**
	 * Derives the state from the live connection: if mState is 2 but the socket has dropped, it
	 * becomes 4 and stays 4.
	 */
	public int getConnectionState() {
		if (isAuthenticated()) {
			mState = 2;
		} else if (mState == 2) {
			mState = 4;
		}
		return mState;
	}

	public void addRosterItem(String jid, String name, String group,
			String statusMessage) {
		// The jid is normalised with the connection's host before use; any failure is passed to
		// the service with code 101 and the original arguments.
		jid = XmppHelper.getUserAtHost(jid, mXMPPConnection);
		try {
			mXMPPConnection.createEntry(jid, name,
					new String[] { group }, statusMessage);

		} catch (Exception e) {
			mService.handleOperationFailed(101,
					e, jid, name, group, statusMessage);
		}
	}

	public void addRosterGroup(String group) {
		// Unlike the other roster methods here, this one checks for an authenticated connection
		// first and reports a NotConnectedException when there is none.
		if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated()) {

			mService.handleOperationFailed(
					102,
					new SmackException.NotConnectedException(), group);

		} else {

			mXMPPConnection.getRoster().createGroup(group);
		}
	}

	public void renameRosterGroup(String group, String newGroup) {
		RosterGroup rosterGroup = mXMPPConnection.getRoster().getGroup(group);
		try {
			rosterGroup.setName(newGroup);
		} catch (SmackException.NotConnectedException e) {
			mService.handleOperationFailed(
					103, e, group);
		}
	}

	public void removeRosterItem(String user) {
		user = XmppHelper.getUserAtHost(user, mXMPPConnection);
		Roster roster = mXMPPConnection.getRoster();

		RosterEntry rosterEntry = roster.getEntry(user);

		if (rosterEntry != null) {
			// The unsubscribed presence is sent first, so the contact stops getting our presence.
			// If sending throws, the entry is not removed and code 105 is reported.
			Presence response = new Presence(Presence.Type.unsubscribed);
			response.setTo(rosterEntry.getUser());
			try {
				mXMPPConnection.sendPacket(response);
				roster.removeEntry(rosterEntry);
			} catch (Exception e) {
				mService.handleOperationFailed(
						105, e, user);
			}
		}
	}

	public void renameRosterItem(String jid, String newName) {
		jid = XmppHelper.getUserAtHost(jid, mXMPPConnection);
		Roster roster = mXMPPConnection.getRoster();

		RosterEntry rosterEntry = roster.getEntry(jid);
		// An empty name or an unknown jid does nothing and reports no failure.
		if (newName.length() > 0 && rosterEntry != null) {

			try {
				rosterEntry.setName(newName);
				// Smack 4.0.2 renames the entry before the roster push, so the push brings no update.
				mRosterListener.entriesUpdated(Collections.singletonList(jid));
			} catch (SmackException.NotConnectedException e) {
				mService.handleOperationFailed(
						104, e, jid, newName);
			}
		}
	}

	public void moveRosterItemToGroup(String user, String group) {
		user = XmppHelper.getUserAtHost(user, mXMPPConnection);
		Roster roster = mXMPPConnection.getRoster();
		RosterEntry rosterEntry = roster.getEntry(user);
		try {
			// One roster set with the new group alone: in Smack 4.0.2 RosterGroup.addEntry sends the
			// groups of the last roster push, which may still hold the ones just removed.
			RosterPacket.Item item = new RosterPacket.Item(user, rosterEntry.getName());
			// An empty group sends the item with no groups at all, which leaves the entry
			// ungrouped.
			if (group.length() != 0) {
				item.addGroupName(group);
			}
			RosterPacket packet = new RosterPacket();
			packet.setType(IQ.Type.SET);
			packet.addRosterItem(item);
			// nextResultOrThrow waits for the server's reply and throws on an error reply or a
			// timeout, which is reported as code 106.
			mXMPPConnection.createPacketCollectorAndSend(packet).nextResultOrThrow();
		} catch (Exception e) {
			mService.handleOperationFailed(
					106, e, user, group);
		}
	}

	public void setStatus(int statusMode, String statusMessage, int priority) {

		if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated()) {
			return;
		}

		try {
			CarbonManager cm = CarbonManager.getInstanceFor(mXMPPConnection);
			// Message carbons are switched on or off from the setting each time presence is sent.
			cm.sendCarbonsEnabled(mSetting.isSyncMessage());

			Presence presence = new Presence(Presence.Type.available);
			// Mode 5 means unavailable. Other values index Presence.Mode.values(), and an index
			// past the enum falls back to available; a negative index throws and is reported as
			// code 107.
			if (statusMode == 5) {
				presence.setType(Presence.Type.unavailable);
			} else {
				if (statusMode < Presence.Mode.values().length) {
					presence.setMode(Presence.Mode.values()[statusMode]);
				} else {
					presence.setMode(Presence.Mode.available);
				}
			}
			presence.setStatus(statusMessage);
			presence.setPriority(priority);
			mXMPPConnection.sendPacket(presence);
		} catch (Exception e) {
			mService.handleOperationFailed(
					107, e);
		}

	}

	public void setStatusFromConfig() {
		if (mSetting != null) {
			setStatus(mSetting.getStatusMode(), mSetting.getStatusMessage(),
					mSetting.getPriorty());
		}

	}

	public void sendPacket(Packet packet) {
		if (packet.getTo() == null) {
			return;
		}
		// An address ending in "@conference." is completed by appending the connection's service
		// name, so a room name needs no host; every other address goes through getUserAtHost.
		if (packet.getTo().endsWith("@conference.")) {
			packet.setTo(packet.getTo() + mXMPPConnection.getServiceName());
		} else {
			packet.setTo(XmppHelper.getUserAtHost(packet.getTo(),
					mXMPPConnection));
		}

		// Each sent packet asks for a delivery receipt; the receipt's id comes back through
		// onReceiptReceived and is reported with handlePacketStatus.
		DeliveryReceiptRequest request = new DeliveryReceiptRequest();
		packet.addExtension(request);
		packet.setFrom(mXMPPConnection.getUser());
		try {
			// The packet is registered with the service before it goes out; a send failure is
			// reported with code 108 and the packet id.
			mService.registerPacketSending(packet);
			mXMPPConnection.sendPacket(packet);
			FileLogger.i("sendPacket:" + packet);
		} catch (SmackException.NotConnectedException e) {
			mService.handleOperationFailed(
					108, e,
					packet.getPacketID());
		}

	}

	/**
	 * Created lazily for the current connection; initXMPPConnection sets it back to null, so a new
	 * connection gets a new manager.
	 */
	public MucManager createMuc() {
		if (mMucManager == null) {
			mMucManager = new MucManager(mXMPPConnection, mService);
		}
		return mMucManager;
	}

	public boolean isAuthenticated() {
		return mXMPPConnection != null && mXMPPConnection.isConnected()
				&& mXMPPConnection.isAuthenticated();
	}

	public void registerReceivers() {

		mService.registerReceiver(this.mPingAlarmReceiver, new IntentFilter(
				PING_ALARM));
		mService.registerReceiver(this.mPongTimeoutAlarmReceiver,
				new IntentFilter(PONG_TIMEOUT_ALARM));
	}

	public void unregisterReceivers() {
		mService.unregisterReceiver(this.mPingAlarmReceiver);
		mService.unregisterReceiver(this.mPongTimeoutAlarmReceiver);
	}

	/**
	 * Liveness check. With stream management on, it sends an ack request and uses its number as
	 * the id, which comes back through the ack listener set in initXMPPConnection. Otherwise it
	 * sends a ping IQ whose reply reaches mPongListener. Both paths end in gotServerPong, which
	 * clears mPingID and cancels the timeout alarm.
	 */
	public void sendServerPing() {
		if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated()) {

			FileLogger
					.i("Ping: requested, but not connected to server.");
			if (isAuthenticated()) {
				connectAsync(mSetting, false);
			}

			return;
		}
		if (mPingID != null) {
			FileLogger
					.i("Ping: requested, but still waiting for "
							+ mPingID);
			return;
		}
		mPingTimestamp = System.currentTimeMillis();
		if (mXMPPConnection.isSmEnabled()) {
			FileLogger
					.i("Ping: sending SM request");
			mPingID = ""
					+ mXMPPConnection.requestAck();
		} else {
			Ping ping = new Ping();
			ping.setType(IQ.Type.GET);
			ping.setTo(mSetting.getHostAddress());
			mPingID = ping.getPacketID();
			FileLogger
					.i("Ping: sending ping " + mPingID);
			try {
				mXMPPConnection.sendPacket(ping);
			} catch (SmackException.NotConnectedException e) {
				FileLogger.e("SendServerPing failed because failed");
			}
		}

		// register ping timeout handler: PACKET_TIMEOUT(30s) + 3s
		final int PACKET_TIMEOUT = 30000;
		AlarmManager am = (AlarmManager) mService
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ PACKET_TIMEOUT + 3000, mPongTimeoutAlarmPendIntent);
	}

	@Override
	public SSLTrustManager.Decision onTrustDecision(String host, String type) {

		return null;
	}

	private class LoginThread extends Thread {
		/**
		 * Volatile because disconnectInternal and the timeout clear it from other threads; run()
		 * checks it between steps, since an interrupt alone may not stop blocking I/O.
		 */
		public volatile boolean isUse = true;
		private boolean isNeedInitCon;
		private boolean createAccount;

		private LoginThread(boolean isNeedInitCon, boolean newAccount) {
			this.isNeedInitCon = isNeedInitCon;
			this.createAccount = newAccount;
		}

		public void run() {

			updateConnectionState(1,
					null);
			FileLogger.i("startLoginThread");
			// When reconfiguring, the old connection is detached and closed quickly before a new
			// one is built; otherwise the existing one is reused.
			if (mXMPPConnection != null && isNeedInitCon) {
				mXMPPConnection
						.removeConnectionListener(mConnectionListener);
				mXMPPConnection.quickShutdown();
				FileLogger.i("close old connection");
			}
			if (mXMPPConnection == null || isNeedInitCon) {
				FileLogger.i("init new connection");
				initXMPPConnection();
				registerRosterListener();
			}

			if (isUse) {
				FileLogger.i("connect");
				mXMPPConnection.addConnectionListener(mConnectionListener);
				try {
					mXMPPConnection.connect();
				} catch (Exception e) {
					handleConnectException(e);
					// Each failure path reports the error and then calls endLogin, so the timeout
					// is disarmed and mConnectingThread is cleared on every exit.
					endLogin();
					return;
				}
			}

			if (isUse) {
				FileLogger.i("after connect:" + mXMPPConnection.isAuthenticated());
				// Account creation and login are skipped when the connection is already
				// authenticated after connect.
				if (!mXMPPConnection.isAuthenticated()) {
					if (createAccount) {
						FileLogger.i("creating new server account...");
						try {
							AccountManager.getInstance(mXMPPConnection)
									.createAccount(
											mService.getSetting().getJid(),
											mService.getSetting().getPassword());
						} catch (Exception e) {
							handleConnectException(e);
							endLogin();
							return;
						}
					}
					FileLogger.i("login account...");
					try {
						mXMPPConnection.login(mSetting.getJid(),
								mSetting.getPassword(), mSetting.getResource());
					} catch (Exception e) {
						handleConnectException(e);
						endLogin();
						return;
					}
				}
			}
			endLogin();
		}

		private void endLogin() {
			unregisterConnectTimeoutCallback();
			mConnectingThread = null;
			this.isUse = false;
		}

	}

	void onXmppAuthenticated() {
		// Sets auto-connect back on; initXMPPConnection turns it off while a new connection is
		// being set up.
		mSetting.setAutoConnect(true);
		unregisterConnectTimeoutCallback();
		updateConnectionState(2,
				null);
		setStatusFromConfig();
		registerListeners();
	}

	void updateConnectionState(final int connectionState, final String errorMessage) {
		// mState changes at once on the calling thread, while the service hears of it later on the
		// handler thread.
		mState = connectionState;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mService.handleConnectionState(connectionState, errorMessage);
			}
		});
	}

	void handleConnectException(Throwable e) {

		// Walks to the deepest cause for the message. For example, a wrapper whose cause is a
		// socket error with the text "Connection refused" yields "Connection refused". An empty
		// message falls back to the outermost exception's simple class name.
		Throwable exception = e;
		while (exception.getCause() != null) {
			exception = exception.getCause();
		}
		String errorMessage = exception.getLocalizedMessage();
		if (XmppHelper.isEmpty(errorMessage)) {
			errorMessage = e.getClass().getSimpleName();
		}
		// Smack 4.0.2 names a SASL failure after its last child: prosody's not-authorized comes
		// with a <text> after it.
		if (exception instanceof SASLErrorException
				&& "text".equals(((SASLErrorException) exception).getSASLFailure().getSASLErrorString())) {
			errorMessage = "not-authorized";
		}
		updateConnectionState(4,
				errorMessage);
	}

	private class TimeoutCallback implements Runnable {

		@Override
		public void run() {

			// The login thread may sit in socket I/O that ignores the interrupt: it is waited for on a
			// thread of its own, not the handler's.
			new Thread() {
				public void run() {
					FileLogger.i("Timeout shutdown!");

					mXMPPConnection.removeConnectionListener(mConnectionListener);
					// Reconnection is disabled before shutdown so Smack does not start a new
					// attempt on the connection being abandoned.
					mXMPPConnection.getConfig().setReconnectionAllowed(false);
					unregisterListeners();
					if (mConnectingThread != null) {
						mConnectingThread.isUse = false;

						try {
							mConnectingThread.interrupt();
							mConnectingThread.join();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mConnectingThread = null;
					}
					mXMPPConnection.shutdown();
					updateConnectionState(4,
							"timeout");
				}
			}.start();
		}

	}

	private synchronized void initXMPPConnection() {
		ConnectionConfiguration config;
		FileLogger.i("IP:" + mSetting.getHostAddress() + ",Port:"
				+ mSetting.getPort() + ",Name:" + mSetting.getHostName());
		// An explicit host address connects to that address and port under the host name as
		// service name; an empty one leaves the host name to the one-argument constructor.
		if (mSetting.getHostAddress().length() > 0) {
			config = new ConnectionConfiguration(mSetting.getHostAddress(),
					mSetting.getPort(), mSetting.getHostName());
		} else {
			config = new ConnectionConfiguration(mSetting.getHostName());
		}

		config.setReconnectionAllowed(false);
		// Presence is not sent at login because setStatusFromConfig sends it with the configured
		// mode and priority after authentication.
		config.setSendPresence(false);
		config.setCompressionEnabled(false);
		if (mService.getSetting().isSSL()) {
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		}
		try {

			// PRNGFixes runs before the SecureRandom is made. If building the SSL context fails,
			// the error is only logged and the connection is built without the custom context.
			PRNGFixes.apply();
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null,
					SSLTrustManager.getInstanceList(mService, this),
					new SecureRandom());
			config.setCustomSSLContext(sc);
		} catch (GeneralSecurityException e) {
			FileLogger.e("initialize MemorizingTrustManager: ", e);
		}
		mXMPPConnection = new ExtXmppConnection(config);
		mMucManager = null;
		mXMPPConnection
				.addAckReceivedListener(new ExtXmppConnection.AckReceivedListener() {

					@Override
					public void ackReceived(long value, long previousValue) {
						// The ack number is turned into a string so it can be compared with
						// mPingID, which holds requestAck's result as text.
						gotServerPong("" + value);
					}
				});
		mSetting.setAutoConnect(false);
		mXMPPConnection.initServiceDiscovery(mService, this);

	}

	private void registerConnectTimeoutCallback() {
		unregisterConnectTimeoutCallback();
		// The timeout comes in seconds, so a setting of 30 posts the callback 30000 ms later;
		// unregistering first keeps only one callback pending.
		mHandler.postDelayed(mTimeoutCallback,
				mSetting.getConnectTimeout() * 1000);
	}

	private void unregisterConnectTimeoutCallback() {
		mHandler.removeCallbacks(mTimeoutCallback);
	}

	private void registerRosterListener() {
		Roster roster = mXMPPConnection.getRoster();
		// Manual mode keeps subscription requests from being answered automatically; they arrive
		// in the presence listener and are passed on to the service.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		if (mRosterListener != null) {
			roster.removeRosterListener(mRosterListener);
			// One listener object is kept across connections and reset to the new connection
			// rather than being replaced.
			mRosterListener.reset(mXMPPConnection);
		} else {
			mRosterListener = new RosterListener(mService, mXMPPConnection);
		}
		roster.addRosterListener(mRosterListener);
	}

	private class PingAlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every ping alarm also sends presence again from the stored setting.
			sendServerPing();
			setStatusFromConfig();
		}

	}

	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileLogger.i("Ping: timeout for "
					+ mPingID);
			updateConnectionState(4,
					"timeout");
		}
	}

	private void gotServerPong(String pongId) {

		// Latency is measured from the last ping sent. A reply with a different id is still
		// accepted and logged as estimated, since every IQ packet reaches this method.
		long latency = System.currentTimeMillis() - mPingTimestamp;
		if (pongId != null && pongId.equals(mPingID)) {
			FileLogger.i(String.format(
					Locale.CHINESE, "Ping: server latency %1.3fs",
					(double) latency / 1000.));
		} else {
			FileLogger.i(String.format(
					Locale.CHINESE, "Ping: server latency %1.3fs (estimated)",
					(double) latency / 1000.));
		}
		mPingID = null;
		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
				.cancel(mPongTimeoutAlarmPendIntent);
	}

	private void registerListeners() {
		mXMPPConnection.getRoster().addRosterListener(mRosterListener);
		// Listeners are removed before being added again, so repeated authentications do not
		// install them twice.
		if (mMessageListener != null) {
			mXMPPConnection.removePacketListener(mMessageListener);
		} else {
			mMessageListener = new MessageListener(mService, this);
		}
		PacketTypeFilter filter = new PacketTypeFilter(Message.class);
		mXMPPConnection.addPacketListener(mMessageListener, filter);

		if (mPresenceListener != null) {
			mXMPPConnection.removePacketListener(mPresenceListener);
		} else {
			mPresenceListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					if (packet instanceof Presence) {
						Presence presence = (Presence) packet;
						Presence.Type type = presence.getType();
						// Only subscription-type presences get past this check; available and
						// unavailable ones are left to the roster listener.
						if (type != Presence.Type.available
								&& type != Presence.Type.unavailable) {
							XmppHelper.checkSystemJid(packet, mXMPPConnection);
							// An unsubscribe is also reported to the service as a roster change
							// for the sender, with the raw XML forwarded below.
							if (presence.getType() == Presence.Type.unsubscribe) {
								ArrayList<String> users = new ArrayList<String>();
								users.add(packet.getFrom());
								mService.handleRosterChanaged(users,
										2,
										false);
							}
							mService.handleReceivedPacket(
									2,
									packet.toXML().toString());

						}
					}
				}
			};
		}
		filter = new PacketTypeFilter(Presence.class);
		mXMPPConnection.addPacketListener(mPresenceListener, filter);
		// Clears any ping left pending from an earlier session, which would otherwise block
		// sendServerPing.
		mPingID = null;
		if (mPongListener != null) {
			mXMPPConnection.removePacketListener(mPongListener);
		}
		mPongListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				if (packet != null) {
					gotServerPong(packet.getPacketID());
				}

			}
		};
		filter = new PacketTypeFilter(IQ.class);
		mXMPPConnection.addPacketListener(mPongListener, filter);

		// register ping alarm (every 15 minutes)
		final int PING_INTERVAL = 15 * 60 * 1000;
		// FLAG_UPDATE_CURRENT with the same request code returns the same pending intents, so the
		// cancel calls in gotServerPong and unregisterListeners match the alarms set here.
		mPingAlarmPendIntent = PendingIntent.getBroadcast(
				mService.getApplicationContext(), 0, mPingAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(
				mService.getApplicationContext(), 0, mPongTimeoutAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
				.setInexactRepeating(
						AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + PING_INTERVAL,
						PING_INTERVAL, mPingAlarmPendIntent);
	}

	private void unregisterListeners() {
		if (mXMPPConnection != null) {
			// Failures while removing the roster, message or presence listeners are only printed,
			// so the pong listener and the alarms are still cleared.
			try {
				if (mRosterListener != null) {
					mXMPPConnection.getRoster().removeRosterListener(
							mRosterListener);
				}
				if (mMessageListener != null) {
					mXMPPConnection.removePacketListener(mMessageListener);
				}
				if (mPresenceListener != null) {
					mXMPPConnection.removePacketListener(mPresenceListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mXMPPConnection != null) {
			if (mPongListener != null) {
				mXMPPConnection.removePacketListener(mPongListener);
			}
		}

		AlarmManager alarmMgr = (AlarmManager) mService
				.getSystemService(Context.ALARM_SERVICE);
		// The pending intents exist only after registerListeners has run once, so before the first
		// login there is no alarm to cancel.
		if (mPingAlarmPendIntent != null) {
			alarmMgr.cancel(mPingAlarmPendIntent);
		}
		if (mPongTimeoutAlarmPendIntent != null) {
			alarmMgr.cancel(mPongTimeoutAlarmPendIntent);
		}

	}

	@Override
	public void onReceiptReceived(String fromUser, String toUser,
			String receiptId) {
		FileLogger.i("got delivery receipt for " + receiptId);
		// The receipt id is the packet id of the message sent from sendPacket, and the service
		// marks it as delivered.
		mService.handlePacketStatus(receiptId, true);

	}
}
