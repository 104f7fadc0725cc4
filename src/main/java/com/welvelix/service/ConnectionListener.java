/*
 * Forwards Smack connection events to SmackConnection and XMPPService. A drop on error and a
 * failed reconnect both go to handleConnectException, and a clean close sets connection state 5.
 * Apart from authenticated, the remaining callbacks only log. On authentication it signals an
 * initial login unless the stream can be resumed. On the first login with auto-connect off, it
 * turns auto-connect on, stores the service name as host and saves the setting, then starts the
 * service and tells SmackConnection.
 */
package com.welvelix.service;

import com.welvelix.util.FileLogger;

import org.jivesoftware.smack.XMPPConnection;

public class ConnectionListener implements org.jivesoftware.smack.ConnectionListener {
	private XMPPService mService;
	private SmackConnection mSmackConnection;

	public ConnectionListener(XMPPService xmppService, SmackConnection smackConnection) {
		mService = xmppService;
		this.mSmackConnection = smackConnection;
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		mSmackConnection.handleConnectException(e);
	}

	@Override
	public void connectionClosed() {
		FileLogger.e("ConnectionClose");
		mSmackConnection.updateConnectionState(5, null);
	}

	@Override
	public void reconnectingIn(int seconds) {
		FileLogger.e("reconnectingIn:" + seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		mSmackConnection.handleConnectException(e);
	}

	@Override
	public void reconnectionSuccessful() {
		FileLogger.e("reconnectionSuccessful");
	}

	@Override
	public void connected(XMPPConnection connection) {
		FileLogger.e("connected");
	}

	@Override
	public void authenticated(XMPPConnection connection) {
		FileLogger.e("authenticated");
		// The cast requires the connection this listener is attached to to be an
		// ExtXmppConnection; any other type throws ClassCastException.
		ExtXmppConnection xmppConnection = ((ExtXmppConnection) connection);
		if (!xmppConnection.isResumePossible()) {
			xmppConnection.notifyInitialLogin();
		}

		XmppSetting setting = mService.getSetting();
		// A null setting skips the save, but the service is still started and SmackConnection
		// still notified.
		if ((setting != null) && !setting.isAutoConnect()) {
			// first successful login: enable auto-connect and remember the host
			setting.setAutoConnect(true);
			setting.setHostName(connection.getServiceName());
			XmppSetting.saveSetting(mService, setting);
		}

		// Runs after the setting is saved, so auto-connect is already stored when the service
		// starts.
		mService.startSelf();
		
		mSmackConnection.onXmppAuthenticated();
	}
}
