// Stand-in for Agora signalling's AgoraAPIOnlySignal (a cloud service that can't be had here): the app's client of
// the signalling service, whose other side is kept in this JVM by Device. It answers login, channel join and leave,
// invitations and queries as the service would, each on the main thread after the call. The app id is the caller's
// setting; any non-empty id is taken.
package io.agora;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AgoraAPIOnlySignal {

	/** The stand-in service's error codes: a missing argument, not logged in, the invited account is offline. */
	static final int ERROR_ARGUMENT = 1;
	static final int ERROR_NOT_LOGGED_IN = 2;
	static final int ERROR_PEER_OFFLINE = 3;

	private static AgoraAPIOnlySignal instance;

	IAgoraAPI.ICallBack callback;
	/** The logged-in account, null when logged out. */
	private String account;
	private final Set<String> channels = new HashSet<>();

	public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new AgoraAPIOnlySignal();
		}
		return instance;
	}

	static IAgoraAPI.ICallBack app() {
		return instance.callback;
	}

	public void callbackSet(IAgoraAPI.ICallBack callback) {
		this.callback = callback;
	}

	public void login(String appId, String account, String token, int uid, String deviceId) {
		if (appId == null || appId.isEmpty() || account == null || account.isEmpty()) {
			Device.post(() -> callback.onLoginFailed(ERROR_ARGUMENT));
			return;
		}
		this.account = account;
		Device.post(() -> callback.onLoginSuccess(Device.uid(account), 0));
	}

	public void logout() {
		if (account != null) {
			account = null;
			channels.clear();
			Device.post(() -> callback.onLogout(0));
		}
	}

	/** 1 when logged in, else 0. */
	public int isOnline() {
		return account != null ? 1 : 0;
	}

	public void channelJoin(String channelID) {
		if (account == null || channelID == null || channelID.isEmpty()) {
			int ecode = account == null ? ERROR_NOT_LOGGED_IN : ERROR_ARGUMENT;
			Device.post(() -> callback.onChannelJoinFailed(channelID, ecode));
			return;
		}
		channels.add(channelID);
		Device.post(() -> callback.onChannelJoined(channelID));
	}

	public void channelLeave(String channelID) {
		if (channels.remove(channelID)) {
			Device.post(() -> callback.onChannelLeaved(channelID, 0));
		}
	}

	/** Reaches the account when it is logged in (onInviteReceivedByPeer), else fails (onInviteFailed). */
	public void channelInviteUser(String channelID, String peer, int uid) {
		if (account != null && Device.invite(channelID, peer)) {
			Device.post(() -> callback.onInviteReceivedByPeer(channelID, peer, Device.uid(peer)));
		} else {
			Device.post(() -> callback.onInviteFailed(channelID, peer, uid, ERROR_PEER_OFFLINE, ""));
		}
	}

	public void channelInviteEnd(String channelID, String peer, int uid) {
		if (Device.end(channelID, peer)) {
			Device.post(() -> callback.onInviteEndByMyself(channelID, peer, uid));
		}
	}

	public void channelQueryUserNum(String channelID) {
		int num = (channels.contains(channelID) ? 1 : 0) + Device.inChannel(channelID);
		Device.post(() -> callback.onChannelQueryUserNumResult(channelID, 0, num));
	}

	/** The account's attributes: the stand-in keeps none. */
	public void getUserAttrAll(String peer) {
		Device.post(() -> callback.onUserAttrAllResult(peer, "{}"));
	}
}
