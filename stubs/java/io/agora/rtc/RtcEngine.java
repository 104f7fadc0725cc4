// Stand-in for Agora RTC's RtcEngine (a video service that can't be had here): the app's engine on the video
// service. Joining and leaving a channel are answered on the main thread as the service would, and the devices in
// the channel (io.agora.Device) reach its handler. No media flows: renderer views are plain SurfaceViews, and the
// capture, preview, profile and audio-routing calls are taken (0) and change nothing.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.Device;
import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {

	/** The app's uid in every channel. */
	private static final int UID = 1;

	private final IRtcEngineEventHandler handler;
	private String channel;

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
		return new RtcEngine(handler);
	}

	public static SurfaceView CreateRendererView(Context context) {
		return new SurfaceView(context);
	}

	/** 0, or -2 for a missing channel name. */
	public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
		if (channelName == null || channelName.isEmpty()) {
			return -2;
		}
		channel = channelName;
		Device.media(handler, channelName);
		Device.post(() -> handler.onJoinChannelSuccess(channelName, UID, 0));
		return 0;
	}

	public int leaveChannel() {
		if (channel != null) {
			channel = null;
			Device.media(handler, null);
			Device.post(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
		}
		return 0;
	}

	public int setLogFile(String filePath) {
		return 0;
	}

	public int enableVideo() {
		return 0;
	}

	public int disableVideo() {
		return 0;
	}

	public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
		return 0;
	}

	public int setChannelProfile(int profile) {
		return 0;
	}

	public int setupLocalVideo(VideoCanvas local) {
		return 0;
	}

	public int setupRemoteVideo(VideoCanvas remote) {
		return 0;
	}

	public int startPreview() {
		return 0;
	}

	public int stopPreview() {
		return 0;
	}

	public int setEnableSpeakerphone(boolean enabled) {
		return 0;
	}

	public int setSpeakerphoneVolume(int volume) {
		return 0;
	}

	public int muteLocalAudioStream(boolean muted) {
		return 0;
	}

	public int stopAudioRecording() {
		return 0;
	}

	public int stopPlayingStream() {
		return 0;
	}
}
