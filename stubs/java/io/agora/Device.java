// Stand-in for the far side of Agora's signalling and video service (no class of the SDK): the devices on it, which a
// run plays. A device (the watch, its imei as account) logs in with online(); an invitation to it then arrives (else
// the inviter hears that it failed), and the run makes it answer, refuse, send its first video frame or hang up.
// Its events reach the app's clients (AgoraAPIOnlySignal, RtcEngine) on the main thread, as the service's would.
package io.agora;

import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class Device {

	private static final Set<String> ONLINE = new HashSet<>();
	/** The channel a device is invited to, and the one it is in once it answered. */
	private static final Map<String, String> INVITED = new HashMap<>();
	private static final Map<String, String> IN_CALL = new HashMap<>();
	/** Invitations made to each account, delivered or not. */
	private static final Map<String, Integer> INVITES = new HashMap<>();
	private static final Map<String, Integer> UIDS = new HashMap<>();
	/** The app's media engine handler and the video channel it is in (null when none). */
	private static IRtcEngineEventHandler media;
	private static String mediaChannel;

	private Device() {
	}

	/** The device logs in to the signalling service. */
	public static void online(String account) {
		ONLINE.add(account);
	}

	/** How many invitations were made to the account. */
	public static int invites(String account) {
		return INVITES.getOrDefault(account, 0);
	}

	/** The device accepts its invitation and joins the signalling and video channels. */
	public static void answer(String account) {
		String channel = take(INVITED, account);
		IN_CALL.put(account, channel);
		int uid = uid(account);
		IAgoraAPI.ICallBack app = AgoraAPIOnlySignal.app();
		post(() -> app.onInviteAcceptedByPeer(channel, account, uid, ""));
		post(() -> app.onChannelUserJoined(account, uid));
		toMedia(channel, h -> h.onUserJoined(uid, 0));
	}

	public static void refuse(String account) {
		String channel = take(INVITED, account);
		IAgoraAPI.ICallBack app = AgoraAPIOnlySignal.app();
		post(() -> app.onInviteRefusedByPeer(channel, account, uid(account), ""));
	}

	/** The app receives and decodes the device's first video frame. */
	public static void firstFrame(String account) {
		int uid = uid(account);
		toMedia(IN_CALL.get(account), h -> h.onFirstRemoteVideoDecoded(uid, 640, 480, 0));
	}

	/** The device leaves the signalling channel, then the video channel. */
	public static void hangUp(String account) {
		String channel = take(IN_CALL, account);
		int uid = uid(account);
		IAgoraAPI.ICallBack app = AgoraAPIOnlySignal.app();
		post(() -> app.onChannelUserLeaved(account, uid));
		toMedia(channel, h -> h.onUserOffline(uid, 0));
	}

	/** RtcEngine: the app's engine joined the channel (null: left). */
	public static void media(IRtcEngineEventHandler handler, String channel) {
		media = handler;
		mediaChannel = channel;
	}

	/** The service's delivery: on the main thread, after the current work. */
	public static void post(Runnable event) {
		new Handler(Looper.getMainLooper()).post(event);
	}

	static int uid(String account) {
		return UIDS.computeIfAbsent(account, a -> 1000 + UIDS.size());
	}

	/** An invitation to the account: true when it reached it. */
	static boolean invite(String channel, String account) {
		INVITES.merge(account, 1, Integer::sum);
		if (!ONLINE.contains(account)) {
			return false;
		}
		INVITED.put(account, channel);
		return true;
	}

	/** The inviter ends the invitation (and the call): true when there was one. */
	static boolean end(String channel, String account) {
		boolean invited = INVITED.remove(account, channel);
		return IN_CALL.remove(account, channel) || invited;
	}

	static int inChannel(String channel) {
		int n = 0;
		for (String c : IN_CALL.values()) {
			n += c.equals(channel) ? 1 : 0;
		}
		return n;
	}

	private static String take(Map<String, String> calls, String account) {
		String channel = calls.remove(account);
		if (channel == null) {
			throw new IllegalStateException("No call to " + account);
		}
		return channel;
	}

	/** The event reaches the app's engine when it is in that video channel. */
	private static void toMedia(String channel, Consumer<IRtcEngineEventHandler> event) {
		IRtcEngineEventHandler handler = media;
		if (channel != null && channel.equals(mediaChannel)) {
			post(() -> event.accept(handler));
		}
	}
}
