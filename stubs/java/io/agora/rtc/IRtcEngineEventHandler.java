// Stand-in for Agora RTC's IRtcEngineEventHandler: the events the app's MediaManager takes, empty by default.
// RtcEngine and io.agora.Device call them on the main thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

	/** A call's statistics (the stand-in keeps none). */
	public static class RtcStats {
	}

	/** A speaker's volume (the stand-in reports none). */
	public static class AudioVolumeInfo {
	}

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onLeaveChannel(RtcStats stats) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onUserMuteVideo(int uid, boolean muted) {
	}

	public void onUserMuteAudio(int uid, boolean muted) {
	}

	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
	}

	public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
	}

	public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
	}

	public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
	}

	public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
	}

	public void onCameraReady() {
	}

	public void onVideoStopped() {
	}

	public void onRtcStats(RtcStats stats) {
	}

	public void onAudioQuality(int uid, int quality, short delay, short lost) {
	}

	public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
	}

	public void onNetworkQuality(int quality, int txQuality, int rxQuality) {
	}

	public void onError(int err) {
	}

	public void onWarning(int warn) {
	}

	public void onApiCallExecuted(String api, int error) {
	}

	public void onConnectionLost() {
	}

	public void onConnectionInterrupted() {
	}
}
