/*
 * Wraps one Agora RtcEngine for the whole process: the object owns the engine, receives the
 * engine's events and passes some of them to a single MediaCallback as an integer code plus a
 * varargs payload. The first getInstance call builds the instance, and its constructor runs init,
 * which creates the engine, points its log file at external storage and turns video on. After
 * that, joinChannel and leaveChannel drive the engine and track the current channel ID. Every
 * handled event is written to logcat. Events reach a listener only after addMediaListener has set
 * one.
 */
package com.brasavel.capsule.ui.video;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class MediaManager extends IRtcEngineEventHandler {
    private String TAG = MediaManager.class.getSimpleName();

    private Context context;
    private static MediaManager instance;

    /**
     * Assigned only in init; every wrapper method calls into it with no null check.
     */
    private RtcEngine rtcEngine;
    /**
     * Holds the argument of the last joinChannel until leaveChannel resets it to null.
     */
    private String channelID = null;
    /**
     * Only one listener is kept; while it is null, events are logged and not forwarded.
     */
    private MediaCallback callback;
    private int mType = 0;

    private MediaManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * A type of 0 turns video on and any other value turns it off, so enableVideo(1) and
     * enableVideo(-1) both call disableVideo.
     */
    public void enableVideo(int type) {
        if (type == 0) {
            rtcEngine.enableVideo();
        } else {
            rtcEngine.disableVideo();
        }

    }

    /**
     * Uses double-checked locking on the class so only one instance is built; the context from the
     * first call stays for the engine's lifetime and later contexts are ignored.
     */
    public static MediaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Exceptions thrown by RtcEngine.create are printed here and do not reach getInstance or the
     * constructor.
     */
    public void init() {

        try {
            rtcEngine = RtcEngine.create(context, "YOUR_AGORA_APP_ID", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rtcEngine.setLogFile(Environment.getExternalStorageDirectory() + "/AgoraLog.txt");

        // Video is on from creation, so callers need enableVideo only to switch it off or back on.
        rtcEngine.enableVideo();


    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void addMediaListener(MediaCallback callback) {
        this.callback = callback;
    }

    public void joinChannel(String channelID) {
        // The join uses a null token, null optional info and uid 0, which in this SDK lets the
        // engine assign the uid; the real uid arrives later in onJoinChannelSuccess.
        int code = rtcEngine.joinChannel(null, channelID, null, 0);
        // The return code is only logged; any value not listed here, such as a negative one, logs
        // nothing.
        switch (code) {
            case 0:
                log("joinChannel成功");
                break;
            case 2:
                log("joinChannel失败,传递的参数无效");
                break;
            case 3:
                log("joinChannel失败,没有成功初始化");
                break;
            case 5:
                log("joinChannel失败,SDK不能发起通话，可能是因为处于另一个通话中，或者创建频道失败。");
                break;
        }
        // Recorded whatever code the join returned, so it can hold a channel that was never
        // joined.
        this.channelID = channelID;
    }

    public void leaveChannel() {
        rtcEngine.leaveChannel();
        channelID = null;
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        log("onFirstRemoteVideoDecoded：uid = " + uid + ", width = " + width + ", height = " + height + ", elapsed = " + elapsed);
        if (callback != null) {
            callback.onMediaEvent(2, uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        log("onUserJoined：uid = " + uid + ", elapsed = " + elapsed);
        if (callback != null) {
            callback.onMediaEvent(4, uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        log("onUserOffline：uid = " + uid + ", reason = " + reason);
        if (callback != null) {
            callback.onMediaEvent(6, uid, reason);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {//当频道内的用户暂停/重启发送影音流的回调。True/False，暂停/重启
        log("onUserMuteVideo：uid = " + uid + ", muted = " + muted);
        if (callback != null) {
            callback.onMediaEvent(7, uid, muted);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {//当前通话的统计数据
        log("onRtcStats：stats = " + stats);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        log("onLeaveChannel：stats = " + stats);
    }

    @Override
    public void onError(int err) {
        log("onError：err = " + err);
        if (callback != null) {
            callback.onMediaEvent(5, err);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {//当客户端成功加入指定的频道时会触发的事件
        log("onJoinChannelSuccess：channel = " + channel + ", uid = " + uid + ", elapsed = " + elapsed);
        if (callback != null) {
            callback.onMediaEvent(1, true, channel, uid, elapsed);
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        log("onRejoinChannelSuccess：channel = " + channel + ", uid = " + uid + ", elapsed = " + elapsed);
    }

    @Override
    public void onWarning(int warn) {//频道的警告
        log("onWarning：warn = " + warn);
    }

    @Override
    public void onApiCallExecuted(String api, int error) {
        log("onApiCallExecuted：api = " + api + ", error = " + error);
    }

    @Override
    public void onCameraReady() {//摄像头被打开的回调
        log("onCameraReady");
    }

    @Override
    public void onVideoStopped() {//摄像头被关闭的回调
        log("onVideoStopped");
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        //统计音频流质量
        log("onAudioQuality：uid = " + uid + ", quality = " + quality + ", delay = " + delay + ", lost = " + lost);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        log("onAudioVolumeIndication：speakers = " + speakers + ", totalVolume = " + totalVolume);
    }

    @Override
    public void onNetworkQuality(int quality, int txQuality, int rxQuality) {
        //上下行网络质量报告
        log("onNetworkQuality：quality = " + quality + ", txQuality=" + txQuality + ", rxQuality="+rxQuality);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        log("onUserMuteAudio：uid = " + uid + ", muted = " + muted);

    }

    @Override
    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
        log("onRemoteVideoStat：uid = " + uid + ", delay = " + delay + ", receivedBitrate = " + receivedBitrate + ", receivedFrameRate = " + receivedFrameRate);
    }

    @Override
    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
        log("onLocalVideoStat：sentBitrate = " + sentBitrate + ", sentFrameRate = " + sentFrameRate);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        log("onFirstRemoteVideoFrame：uid = " + uid + ", width = " + width + ", height = " + height + ", elapsed = " + elapsed);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        log("onFirstLocalVideoFrame：width = " + width + ", height = " + height + ", elapsed = " + elapsed);
    }

    @Override
    public void onConnectionLost() {//网络连接中断
        log("onConnectionLost");
    }

    @Override
    public void onConnectionInterrupted() {
        log("onConnectionInterrupted");
    }

    /**
     * Logs at error level, so routine events also appear as errors in logcat.
     */
    private void log(String s) {
        Log.e(TAG, s);
    }

    /**
     * Gives callers the raw engine for calls that this class does not wrap.
     */
    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * The payload's shape depends on the code (1, 2, 4, 5, 6 or 7 as above), so the listener must
     * cast by position for each code.
     */
    public interface MediaCallback {
        void onMediaEvent(int code, Object... obs);
    }
}
