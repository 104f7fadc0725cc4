/*
 * Turns system broadcasts into start commands for XMPPService, but only while XmppSetting reports
 * auto-connect on. Shutdown, boot or user-present, connectivity changes and a custom check action
 * each map to one service action, or to none. Connectivity broadcasts are compared with the last
 * connected network type, kept in a static field, to choose between disconnect, reconnect and
 * ping. initNetworkStatus seeds that field from the current active network; -1 stands for no
 * connection.
 */
package com.welvelix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvelix.util.FileLogger;

/**
 * 该类用户系统启动，网络状态改变时，对smack端进行管理
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * Type of the last network seen connected, or -1 for none. It is static, so it outlives each
	 * receiver instance within the process and is shared with initNetworkStatus.
	 */
	private static int networkType = -1;

	public Intent initServiceIntent(Context context) {
		return new Intent(context, XMPPService.class);
	}

	public static void initNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Reset first, so a network that is present but not connected also leaves -1.
		networkType = -1;
		if (activeNetwork != null) {
			FileLogger.d("Init: ACTIVE NetworkInfo: " + activeNetwork.toString());
			if (activeNetwork.isConnected())
				networkType = activeNetwork.getType();
		}
		FileLogger.d("initNetworkStatus -> " + networkType);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With auto-connect off, every broadcast is ignored, shutdown included, and networkType is
		// not updated either.
		if (!isStartUp(context)) {
			return;
		}
		FileLogger.i("onReceive " + intent.getAction());
		Intent svc = initServiceIntent(context);
		// The action must be non-null, since equals is called on it in each branch.
		if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
			FileLogger.d("System shutdown, stopping service.");
			svc.setAction("com.welvelix.service.shutdown");
			context.startService(svc);
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			context.startService(svc);
		}
		// connectivity change: compare with the last known networkType
		else if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean connected = activeNetwork != null && activeNetwork.isConnected();
			// This reflects only what this receiver last recorded, not the service's own
			// connection state.
			boolean hadConnection = networkType != -1;
			// we got disconnected
			if (hadConnection && !connected) {
				FileLogger.d("we got disconnected");
				networkType = -1;
				svc.setAction("com.welvelix.service.disconnect");
			}
			// we got connected (maybe non the less with another network type
			else if (connected && activeNetwork.getType() != networkType) {
				FileLogger.d("we got (re)connected: " + activeNetwork.toString());
				networkType = activeNetwork.getType();
				svc.setAction("com.welvelix.service.reconnect");
			}
			// still connected on the same network type
			else if (connected) {
				FileLogger.d("we stay connected, sending a ping");
				svc.setAction("com.welvelix.service.ping");
			} 
			// no active connection available
			else {
				// Reached only when networkType is already -1 and there is still no connection, so
				// nothing changes and no service is started.
				return;
			}
			// A single startService call carries whichever action the branch above set.
			context.startService(svc);
		} else if ("android.xmpp.service.check".equals(intent.getAction())) {
			svc.setAction("android.xmpp.service.check");
			context.startService(svc);
		}
	}

	/**
	 * Protected so that a subclass can replace the gate used by onReceive.
	 */
	protected boolean isStartUp(Context context) {
		return XmppSetting.isAutoConnect(context);
	}
}
