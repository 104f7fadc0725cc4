/*
 * Runs one outgoing video or voice call to a watch holder as a chain of asynchronous steps. If the
 * app is not logged in to the signal service, it logs in first. It then asks the server over HTTP
 * to notify the watch, joins the signal channel three seconds after the server accepts, joins the
 * media channel of the same name, and invites the watch's account. SignalManager, MediaManager and
 * the HTTP layer report back through onSignalEvent, onMediaEvent and onApiResult; each success
 * starts the next step, and each failure either retries a bounded number of times or exits. The
 * shared isAnswer flag decides whether a hang-up reports the call duration before leaving, and
 * exitActivity is the common teardown path.
 */
package com.brasavel.capsule.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.PxUtil;
import com.brasavel.widget.ProgressHUD;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Arrays;
import java.util.Locale;

/**
 * Implements the click listener and both manager callback interfaces. onCreate registers this
 * instance with SignalManager and MediaManager, and exitVideo passes null to the same registration
 * calls when the call ends.
 */
public class AgoraVideoActivity extends BaseActivity implements View.OnClickListener, MediaManager.MediaCallback, SignalManager.SignalCallback {

    private String TAG = AgoraVideoActivity.class.getSimpleName();

    @ViewInject(R.id.local_view)
    private FrameLayout localLayout;

    @ViewInject(R.id.remote_view)
    private FrameLayout remoteLayout;

    private SurfaceView localView;// 本地画面
    private SurfaceView remoteView;// 远端画面
    /**
     * Stays -1 until media event 2, the first decoded remote frame, supplies the uid in obj[0].
     * The zero-delay retry of setupRemoteVideo reads this field again.
     */
    private int peerUid = -1;// 对方视频流的UID

    @ViewInject(R.id.video_end_call)
    private ImageView endBtn;

    @ViewInject(R.id.log_text)
    private TextView logText;

    // 账号相关
    private String account;// 本地账号
    /**
     * Built once in initVideoData from the watch IMEI, an underscore and the current time in
     * milliseconds, so each dial gets a new name. isSameChannel compares the channel of most
     * incoming events against it. It stays null when no holder was loaded.
     */
    private String channel;// 频道名称
    /**
     * The watch IMEI, used as the watch's signal account for inviting it, reading its attributes
     * and leaving the channel.
     */
    private String peer;// 对方账号id

    private SignalManager signalManager;
    /**
     * This is the engine that mediaManager owns, so the mute, speaker, preview and renderer calls
     * here act on the same engine that the media channel uses.
     */
    private RtcEngine rtcEngine;
    private MediaManager mediaManager;

    /**
     * sTimeStamp is set when the peer answers (media event 4), and eTimeStamp when the duration is
     * reported. Both are epoch milliseconds sent to the server as the start and end of the call.
     */
    private long sTimeStamp = 0, eTimeStamp = 0;
    private boolean isAnswer = false; // 手表是否接听。因为取消和接听功能都是挂断按钮，所以需要记录接听状态
    private boolean isInvite = false; // 手表是否收到通信频道的邀请信息;
    /**
     * Set by a SEND_VIDEO_RECORD result while isTimeEnd is false. When isTimeEnd is true, the same
     * result exits instead.
     */
    private boolean isFinish = false; // 是否收到上传视频成功(或者失败)的状态码
    private boolean isTimeEnd = false; // 是否已到最大时间
    private boolean isLogOn = false; // 显示日志？

    private Context mContext;

    @ViewInject(R.id.video_time)
    private TextView time;// 时间

    @ViewInject(R.id.video_dial_dot)
    private TextView dot;


    /**
     * Counts the 120-second talk limit. It is started only when the peer answers, not while
     * dialing, and onDestroy cancels it.
     */
    private CountDownTimer mTimer;

    /**
     * Read from the TYPE extra. It chooses the HTTP request to send, the duration type code, and
     * whether the self preview or the mute and speaker toggles are shown.
     */
    private int mConversationType = 0; // 会话类型：0 为视频，其他为语音

    /**
     * EXIT_DELAY keeps a failure message on screen for 2 s before leaving. JOIN_DELAY spaces the
     * server acceptance and the signal join by 3 s, and also spaces login retries. ANIM_DELAY is
     * the step time of the dialing dots.
     */
    private final static int EXIT_DELAY = 2000;
    private final static int JOIN_DELAY = 3000;
    private static final int ANIM_DELAY = 500;

    /**
     * Result codes compared with ReturnBean.getCode() when the call request fails. Each code picks
     * its own toast and exit timing in onApiResult.
     */
    private final static String CLASS_MODE = "40405";
    private final static String OFFLINE = "40406";
    private final static String ALERT = "40107";

    @ViewInject(R.id.voice_mute)
    private ImageView voice_mute;

    @ViewInject(R.id.voice_speaker)
    private ImageView voice_speaker;
    /**
     * The logged-in user. Its id goes into every HTTP request, and its mobile number is the
     * account used to log in to the signal service.
     */
    private User user;
    private HeadSetReceiver receiver;

    /**
     * Registered for ACTION_SHUTDOWN at the end of onCreate. On device shutdown it runs the normal
     * teardown, leaving the channels and resetting the App call flags.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            exitActivity();
        }
    };
    /**
     * The watch being called, loaded by the holderId extra. When it is null, onCreate exits right
     * away.
     */
    private HolderBean holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_call_outgoing);
        // Keeps the screen on for the whole call; onDestroy clears the flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fills every @ViewInject field and binds the @OnClick ids. This must happen before any
        // view is used below, including babyName, which is declared at the end of the class.
        ViewUtils.inject(this);

        mContext = AgoraVideoActivity.this;
        // Marks a call as being set up. It is set back to false once the media channel is joined,
        // and again in exitVideo.
        App.setIsVideoing(true);

        user = App.getUser(AgoraVideoActivity.this);

        // A missing extra falls back to id 0. A null result ends the activity further down, after
        // the managers are set up.
        holder = DBAdapter.getHolderById(this, getIntent().getLongExtra("holderId", 0));

        mConversationType = getIntent().getIntExtra("TYPE", 0); // 会话类型

        if (holder != null) {
            babyName.setText(holder.getName());
            ImageUtils.displayImage(this, remoteLayout, holder.getAvatar());
        } else {
            babyName.setText("");
        }

        // The debug text view starts hidden, so setLogText writes only to logcat unless
        // setLog(true) is called.
        setLog(false);

        // Ticks once a second over 120 s. For millisUntilFinished = 95000, seconds = 95, and the
        // text reads 01:35 because 95 % 3600 / 60 = 1 and 95 % 60 = 35. The two warning toasts
        // fire on the ticks where seconds equals 30 and 10.
        mTimer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                time.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds % 3600 / 60, (seconds % 60)));
                if (seconds == 30) {
                    showToast("30");
                } else if (seconds == 10) {
                    showToast("10");
                }
            }

            @Override
            public void onFinish() {
                // When the limit is reached, an answered call reports its duration and exits
                // through uploadVideoCallTime; otherwise the activity only exits.
                if (isAnswer) {
                    uploadVideoCallTime();
                } else {
                    exitActivity();
                }
            }
        };

        // The dots keep animating until the peer answers or onDestroy removes the runnable.
        startDialAnimation();

        // Must run before any channel work, because the login, join, invite and leave steps all
        // read account, channel and peer.
        initVideoData();

        registerReceiver();

        // Gives the watch 60 s to answer. hungUpRunnable exits if isAnswer is still false by then.
        hungUpHandler.postDelayed(hungUpRunnable, 60 * 1000);

        // 初始化业务逻辑
        signalManager = SignalManager.getInstance(App.appContext);
        mediaManager = MediaManager.getInstance(App.appContext);

        rtcEngine = mediaManager.getRtcEngine();
        mediaManager.enableVideo(mConversationType);

        // The listeners are registered before any login or request is sent, so callbacks for this
        // dial reach the handlers below.
        signalManager.addSignalListener(this);
        mediaManager.addMediaListener(this);
        // A video call shows the self preview at once. A voice call shows the mute and speaker
        // toggles instead.
        if (mConversationType == 0) {
            Log.e(TAG, "onCreate");
            showSelf();
        } else {
            voice_mute.setVisibility(View.VISIBLE);
            voice_speaker.setVisibility(View.VISIBLE);
        }
        // Without a holder there is no one to call. When offline, the request to the watch is sent
        // from the login-success branch of onSignalEvent instead of here.
        if (holder == null) {
            exitActivity();
        } else if (!signalManager.isOnline()) {
            setLogText("APP\u6b63\u5728\u767b\u5f55\u58f0\u7f51...");
            signalManager.login(account);
        } else {
            setLogText("APP\u5df2\u767b\u5f55\u58f0\u7f51\uff0c\u8df3\u8fc7\u767b\u9646\uff0c\u76f4\u63a5\u5411\u624b\u8868\u53d1\u9001\u89c6\u9891\u901a\u77e5");
            sendCallRequest();
        }
        // The shutdown receiver is registered even when holder is null and the activity is already
        // finishing, so that onDestroy can unregister it along with the headset receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(mReceiver, intentFilter);


    }

    /**
     * Asks the watch for the call of this screen's type: video or voice.
     */
    private void sendCallRequest() {
        // Called from onCreate when already logged in, after a successful login, when a channel
        // reports zero users, and on each invite retry. The server's answer arrives in
        // onApiResult, where acceptance leads to the signal channel join.
        if (mConversationType == 0) {
            SWHttpApi.sendVideoRequest(this, holder.getHolderId(), user.getId(), 3);//发送请求视频通话
        } else {
            SWHttpApi.SendVoiceChannleInvite(this, holder.getHolderId(), user.getId());// 语音
        }
    }

    private void startDialAnimation() {
        // Shows the dialing text in the time view; the timer later overwrites it with mm:ss once
        // the call is answered.
        String callDialing = getResources().getString(R.string.callDialing);
        time.setText(callDialing);
        dialAnimHandler.post(dialAnimRunnable);
    }


    private void initVideoData() {
        // A null user leaves account null. A null holder leaves channel and peer null, and
        // onCreate then exits.
        if (user != null) {
            account = user.getMobile();
        }
        if (holder != null) {
            channel = holder.getImei() + "_" + System.currentTimeMillis();
            peer = holder.getImei();
        }
    }

    private void registerReceiver() {
        // Listens for wired headset plug changes for the life of the activity, so the speaker
        // routing set on joining is updated later; onDestroy unregisters it.
        receiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(receiver, filter);
    }

    private void setLog(boolean is) {
        // Switches the on-screen debug text; setLogText checks isLogOn on every message.
        this.isLogOn = is;
        if (isLogOn) {
            logText.setVisibility(View.VISIBLE);
        } else {
            logText.setVisibility(View.GONE);
        }
    }

    private void uploadVideoCallTime() {
        // Runs on every hang-up path once isAnswer is true. eTimeStamp is taken before the null
        // check, and when holder or user is null the method returns without calling exitActivity.
        // type is 2 for video and 3 for voice.
        eTimeStamp = System.currentTimeMillis();
        if (holder == null || user == null) {
            return;
        }
        int type = mConversationType == 0 ? 2 : 3; // 视频 -- 2 ，语音 -- 3
        SWHttpApi.sendVideoCallTime(this, holder.getHolderId(), user.getId(), sTimeStamp, eTimeStamp, type);

        // Exits straight after sending instead of waiting for the SEND_VIDEO_RECORD result.
        exitActivity();
    }

    @Override
    @OnClick({R.id.video_end_call, R.id.voice_mute, R.id.voice_speaker})
    public void onClick(View v) {
        // One button serves as both cancel and hang-up. Before the peer answers, it only exits;
        // after the answer, it first reports the duration.
        switch (v.getId()) {
            case R.id.voice_mute:
                onLocalAudioMuteClicked(v);
                break;

            case R.id.voice_speaker:
                onSwitchSpeakerphoneClicked(v);

                break;

            case R.id.video_end_call:
                if (isAnswer) {
                    uploadVideoCallTime();
                } else {
                    exitActivity();
                }
                break;
        }
    }


    private void showSelf() {
        // Stops any running preview before rebinding. It is called at onCreate for video and again
        // on the first remote frame, and each call restarts the preview on the current layout.
        rtcEngine.stopPreview();// 停止后再打开
        // The communication profile and the renderer view are set only on the first call; later
        // calls reuse localView.
        if (localView == null) {
            Log.e(TAG, "localView == null ");
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
            localView = RtcEngine.CreateRendererView(getApplicationContext());
        }
        // Before the answer, the preview fills remoteLayout as the dialing backdrop; after the
        // answer, it goes into localLayout. Removing it from the same layout first keeps addView
        // from rejecting a view that already has that parent.
        if (isAnswer) {
            Log.e(TAG, "isAnswer");
            localLayout.removeView(localView);
            localLayout.addView(localView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            Log.e(TAG, " !!!!!isAnswer");
            remoteLayout.removeView(localView);
            remoteLayout.addView(localView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Binds the engine's local stream to the view, then starts the preview.
        rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        rtcEngine.startPreview();
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
        // Handles replies for the call request (video or voice) and for the duration report. Any
        // other api value falls through both switches with no effect.
        if (success) {
            switch (api) {
                case SEND_VIDEO_REQUEST://发送视频请求
                case INVITE_JOIN_VOICECHANNLE://发送语音请求
                    setLogText("Wherecom\u670d\u52a1\u5668\u5df2\u54cd\u5e94\uff0c3\u79d2\u540e\u52a0\u5165\u4fe1\u4ee4\u9891\u9053");
                    // The signal channel is joined JOIN_DELAY (3 s) after the server accepts, unless
                    // the call ended meanwhile. The profile result is only logged, and the join goes
                    // ahead either way.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            if (rtcEngine.setVideoProfile(22, false) == 0) {
                                log("\u8bbe\u7f6eVideoProfile\u6210\u529f");
                            } else {
                                log("\u8bbe\u7f6eVideoProfile\u5931\u8d25");
                            }
                            setLogText("APP\u5f00\u59cb\u52a0\u5165\u4fe1\u4ee4\u9891\u9053...");
                            signalManager.joinChannelAsCreator(channel);
                        }
                    }, JOIN_DELAY);
                    break;

                // The duration report's reply. It exits only when isTimeEnd is set; otherwise it
                // just records that the reply came.
                case SEND_VIDEO_RECORD:
                    //结束视频通话
                    if (isTimeEnd) {
                        exitActivity();
                    } else {
                        isFinish = true;
                    }
                    break;
            }


        } else {
            switch (api) {
                case SEND_VIDEO_REQUEST://失败发送视频请求
                case INVITE_JOIN_VOICECHANNLE://发送语音请求的回调
                    // ALERT shows the server's own message as a long toast and exits after 2 s.
                    // Class mode exits at once, and offline exits after 2 s. Any other code, or a
                    // null result, shows the generic failure toast and exits at once.
                    if (result != null) {
                        String code = result.getCode();
                        switch (code) {
                            case ALERT:
                                Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                                break;
                            case CLASS_MODE://上课模式
                                Toast.makeText(AgoraVideoActivity.this, R.string.callInClassMode, Toast.LENGTH_SHORT).show();
                                exitActivity();
                                break;
                            case OFFLINE://手表不在线
                                Toast.makeText(AgoraVideoActivity.this, R.string.callDeviceOffline, Toast.LENGTH_SHORT).show();
                                setLogText("\u5bf9\u65b9\u4e0d\u5728\u7ebf\uff0c\u5373\u5c06\u9000\u51fa");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                                break;
                            default:
                                Toast.makeText(AgoraVideoActivity.this, R.string.callSendRequestFail, Toast.LENGTH_SHORT).show();
                                exitActivity();
                                break;
                        }
                    } else {
                        Toast.makeText(AgoraVideoActivity.this, R.string.callSendRequestFail, Toast.LENGTH_SHORT).show();
                        exitActivity();
                    }
                    break;

                // The failure branch also closes the progress dialog before exiting; otherwise it
                // matches the success branch.
                case SEND_VIDEO_RECORD:
                    //结束视频通话
                    if (isTimeEnd) {
                        ProgressHUD.dismissProgress(this);
                        exitActivity();
                    } else {
                        isFinish = true;
                    }
                    break;
            }
        }
    }

    @Override
    public void onMediaEvent(int event, Object... obj) {
        log("onMediaEvent\uff1aevent = " + event + ", data = " + Arrays.toString(obj));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {

                    case 1://加入媒体频道
                        // For this event, obj holds the success flag, the channel name and the uid
                        // at indexes 0, 1 and 2. A join reported for another channel is ignored.
                        String channelname = (String) obj[1];
                        if (isSameChannel(channelname)) {
                            boolean isSucceed = (boolean) obj[0];
                            if (isSucceed) {

                                String channel = (String) obj[1];
                                int uid = (int) obj[2];
                                setLogText("\u52a0\u5165\u5a92\u4f53\u9891\u9053\u6210\u529f\uff0c\u5f00\u59cb\u9080\u8bf7\u624b\u8868[" + peer + "]\u52a0\u5165\u9891\u9053[" + channel + "]");

                                // Requests the watch's attributes, then sends the invitation for
                                // this channel. The invitation's outcome comes back as signal
                                // event 9 or 10.
                                signalManager.getSignal().getUserAttrAll(peer);
                                signalManager.inviteUser(channel, peer);

                                // Routes sound to the speaker at volume 255 unless a wired headset
                                // is plugged in. HeadSetReceiver applies the same rule on later
                                // plug changes.
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                if (audioManager.isWiredHeadsetOn()) {
                                    rtcEngine.setEnableSpeakerphone(false);
                                } else {
                                    rtcEngine.setEnableSpeakerphone(true);
                                    rtcEngine.setSpeakerphoneVolume(255);
                                }
                                // Here the setup flag is swapped for the in-call flag; exitVideo
                                // clears both.
                                App.setIsVideoing(false);
                                App.inVideoCalls(true);// 标记视频通话

                            } else {
                                // joinMediaCount starts at 1, so a failure with count 1 waits 1 s,
                                // raises it to 2 and joins again. A failure reported at count 5
                                // exits, which means five join attempts in all.
                                if (joinMediaCount >= 5) {
                                    log("\u5df2\u5c1d\u8bd5\u52a0\u5165\u5a92\u4f53\u9891\u90535\u6b21\uff0c\u5747\u5931\u8d25\u3002");
                                    setLogText("\u5df2\u5c1d\u8bd5\u52a0\u5165\u5a92\u4f53\u9891\u90535\u6b21\uff0c\u5747\u5931\u8d25\u3002\u5373\u5c06\u9000\u51fa\u3002");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinMediaCount++;
                                            setLogText("\u52a0\u5165\u5a92\u4f53\u9891\u9053\u5931\u8d25\uff0c\u5c1d\u8bd5\u7b2c" + joinMediaCount + "\u6b21\u52a0\u5165\u5a92\u4f53\u9891\u9053");
                                            mediaManager.joinChannel(channelname);
                                        }
                                    }, 1000);

                                }

                            }
                        }
                        break;
                    // Starts the 120 s limit, records the start time and stops the dots. From here
                    // on, every hang-up path reports the duration.
                    case 4://对方接听
                        mTimer.start();

                        isAnswer = true;

                        sTimeStamp = System.currentTimeMillis();
                        dialAnimHandler.removeCallbacks(dialAnimRunnable);
                        dot.setVisibility(View.GONE);

                        break;
                    case 5://有一帧视频数据需要解码
                        int uid = (int) obj[0];
                        break;
                    case 2://接收到第一帧远端的视频解码后显示
                        // The preview is taken out of remoteLayout and a remote renderer view is
                        // created only once. On Android O and later the remote view is added
                        // before showSelf reattaches the preview; below O the order is reversed.
                        remoteLayout.removeView(localView);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (remoteView == null) {
                                SurfaceView view = RtcEngine.CreateRendererView(getApplicationContext());
                                remoteLayout.addView(view, new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                                remoteView = view;
                            }
                            showSelf();

                        } else {
                            showSelf();
                            if (remoteView == null) {
                                SurfaceView view = RtcEngine.CreateRendererView(getApplicationContext());
                                remoteLayout.addView(view, new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                                remoteView = view;

                            }
                        }

                        Log.e(TAG, "FIRST_FRAME_DECODED");

                        // obj[0] carries the uid whose stream is bound to remoteView in hidden
                        // render mode.
                        peerUid = (int) obj[0];
                        int result = rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView,
                                VideoCanvas.RENDER_MODE_HIDDEN, peerUid));
                        // A negative result is retried once. The retry is posted with zero delay,
                        // so it runs after the current message finishes, and the view is then
                        // redrawn.
                        if (result < 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView,
                                            VideoCanvas.RENDER_MODE_HIDDEN, peerUid));
                                    remoteView.invalidate();
                                }
                            }, 0);
                        }
                        log("onFirstRemoteVideoDecoded " + Arrays.toString(obj));
                        break;
                    // The peer dropped from the media channel. The activity exits without
                    // reporting a duration, even after an answer.
                    case 6://对方离线
                        LogUtils.e("  MediaCode.MediaManager.OFF_LINE:");
                        Toast.makeText(AgoraVideoActivity.this, R.string.userHangUp, Toast.LENGTH_SHORT).show();
                        exitActivity();
                        break;

                }
            }
        });
    }

    @Override
    public void onSignalEvent(int event, Object... obj) {
        log("onSignalEvent\uff1aevent = " + event + ", data = " + Arrays.toString(obj));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 1://登录声网
                        // obj[0] is the login success flag. On success the HTTP call request
                        // follows, which is the path onCreate defers when the app is offline.
                        if ((boolean) obj[0]) {
                            setLogText("\u767b\u5f55\u58f0\u7f51\u6210\u529f\uff0c\u5411\u624b\u8868\u53d1\u9001\u89c6\u9891\u901a\u77e5");

                            sendCallRequest();
                        } else {
                            log("\u767b\u9646\u5931\u8d25");
                            // Retries every 3 s. With loginCount starting at 1, a failure reported
                            // at count 5 exits after 2 s and resets the count to 1, so there are
                            // five logins in all.
                            if (loginCount >= 5) {
                                loginCount = 1;
                                log("\u5df2\u5c1d\u8bd5\u767b\u5f555\u6b21\uff0c\u5747\u5931\u8d25\u3002");
                                setLogText("\u5df2\u5c1d\u8bd5\u767b\u5f555\u6b21\uff0c\u5747\u5931\u8d25\u3002\u5373\u5c06\u9000\u51fa\u3002");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                            } else {
                                loginCount++;
                                setLogText("\u767b\u5f55\u58f0\u7f51\u5931\u8d25\uff0c\u5c1d\u8bd5\u7b2c" + loginCount + "\u6b21\u767b\u5f55\u58f0\u7f51");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        signalManager.login(account);
                                    }
                                }, JOIN_DELAY);

                            }
                        }
                        break;
                    case 2://加入信令频道
                        // obj[0] is the success flag, obj[1] the channel name, and obj[2] the
                        // error code on failure.
                        String channelname = (String) obj[1];
                        if (isSameChannel(channelname)) {
                            boolean isSucceed = (boolean) obj[0];
                            if (isSucceed) {
                                String channel = (String) obj[1];
                                if (channel != null) {
                                    LogUtils.e("peer = " + peer);
                                    setLogText("\u52a0\u5165\u4fe1\u4ee4\u9891\u9053\u6210\u529f\uff0c\u5f00\u59cb\u52a0\u5165\u5a92\u4f53\u9891\u9053...");

                                    // With the signal channel joined, the media channel of the
                                    // same name is joined next; media event 1 reports the outcome.
                                    mediaManager.joinChannel(channel);
                                } else {
                                    setLogText("\u52a0\u5165\u4fe1\u4ee4\u9891\u9053\u6210\u529f\uff0c\u4f46\u9891\u9053ID\u4e3a\u7a7a\uff0c\u5373\u5c06\u9000\u51fa");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                }
                            } else {
                                int code = (int) obj[2];
                                log("\u52a0\u5165\u4fe1\u4ee4\u9891\u9053\u5931\u8d25\uff0cecode = " + code);
                                // Same pattern as the media retries: wait 1 s, raise the count,
                                // and rejoin as creator. A failure reported at count 5 exits after
                                // 2 s.
                                if (joinSignalCount >= 5) {
                                    log("\u5df2\u5c1d\u8bd5\u52a0\u5165\u4fe1\u4ee4\u9891\u90535\u6b21\uff0c\u5747\u5931\u8d25\u3002");
                                    setLogText("\u5df2\u5c1d\u8bd5\u52a0\u5165\u4fe1\u4ee4\u9891\u90535\u6b21\uff0c\u5747\u5931\u8d25\u3002\u5373\u5c06\u9000\u51fa\u3002");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinSignalCount++;
                                            setLogText("\u52a0\u5165\u4fe1\u4ee4\u9891\u9053\u5931\u8d25\uff0c\u5c1d\u8bd5\u7b2c" + joinSignalCount + "\u6b21\u52a0\u5165\u4fe1\u4ee4\u9891\u9053");
                                            signalManager.joinChannelAsCreator(channel);
                                        }
                                    }, 1000);

                                }
                            }
                        }
                        break;
                    case 6://对方离开
                        // A peer leaving ends the call regardless of channel; after an answer, the
                        // duration is reported first.
                        LogUtils.e(" MediaCode.SignalManager.PEER_LEAVE");
                        Toast.makeText(AgoraVideoActivity.this, R.string.userHangUp, Toast.LENGTH_SHORT).show();
                        if (isAnswer) {
                            uploadVideoCallTime();
                        } else {
                            exitActivity();
                        }
                        break;
                    case 11://离开频道
                        // Leaving this call's channel ends the activity in the same way as a peer
                        // leaving; a leave for any other channel is only logged.
                        String channelid = (String) obj[0];
                        if (isSameChannel(channelid)) {
                            if (isAnswer) {
                                uploadVideoCallTime();
                            } else {
                                exitActivity();
                            }
                        } else {
                            setLogText("CHANNEL_LEAVE\uff1a\u5ffd\u7565\u72b6\u6001\uff0c\u7ee7\u7eed\u8fdb\u884c\u4e0b\u4e00\u6b65");
                        }

                        break;
                    case 3://接听
                        // Acceptance here only writes a log line; the answered state comes from
                        // media event 4.
                        String acceptChannel = (String) obj[0];
                        if (isSameChannel(acceptChannel)) {
                            setLogText("\u5bf9\u65b9\u5df2\u63a5\u542c\uff01");
                        } else {
                            setLogText("PEER_ACCEPT\uff1a\u5ffd\u7565\u72b6\u6001\uff0c\u7ee7\u7eed\u8fdb\u884c\u4e0b\u4e00\u6b65");
                        }
                        break;
                    case 4://拒绝
                        String refuseChannel = (String) obj[0];
                        // A refusal shows the busy toast and exits after 2 s, so the toast stays
                        // on screen.
                        if (isSameChannel(refuseChannel)) {
                            setLogText("\u5bf9\u65b9\u62d2\u7edd\u63a5\u542c\uff0c\u5373\u5c06\u9000\u51fa\u3002");
                            Toast.makeText(AgoraVideoActivity.this, R.string.callBusy, Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exitActivity();
                                }
                            }, EXIT_DELAY);
                        } else {
                            setLogText("PEER_REJECT\uff1a\u5ffd\u7565\u72b6\u6001\uff0c\u7ee7\u7eed\u8fdb\u884c\u4e0b\u4e00\u6b65");
                        }
                        break;
                    case 7://邀请结束
                        String cname = (String) obj[0];
                        if (isSameChannel(cname)) {
                            exitActivity();
                        } else {
                            setLogText("INVITE_END\uff1a\u5ffd\u7565\u72b6\u6001\uff0c\u7ee7\u7eed\u8fdb\u884c\u4e0b\u4e00\u6b65");
                        }
                        break;
                    // Confirms the watch received the invitation, and sets isInvite.
                    case 9://信令发送成功的回调信息
                        LogUtils.e(" MediaCode.SignalManager.PEER_RECEIVED:");
                        String channel = (String) obj[0];
                        if (isSameChannel(channel)) {
                            isInvite = true;
                            setLogText("\u89c6\u9891\u7535\u8bdd\u5df2\u62e8\u901a\uff01\u7b49\u5f85\u5bf9\u65b9\u63a5\u542c...");
                        } else {
                            setLogText("PEER_RECEIVED\uff1a\u5ffd\u7565\u72b6\u6001\uff0c\u7ee7\u7eed\u8fdb\u884c\u4e0b\u4e00\u6b65");
                        }
                        break;
                    case 10://邀请失败
                        String failChannel = (String) obj[0];
                        if (isSameChannel(failChannel)) {
                            // sendCount starts at 1, so the first two failures raise it to 2 and
                            // then 3. Each failure leaves the media channel and sends the HTTP
                            // request again, which restarts the signal and media joins. A failure
                            // reported at count 3 exits, so there are three invitations in all.
                            if (sendCount < 3) {
                                sendCount++;
                                setLogText("\u9080\u8bf7\u5931\u8d25\uff0c\u5c1d\u8bd5\u7b2c" + sendCount + "\u6b21\u5411\u624b\u8868\u53d1\u9001\u89c6\u9891\u901a\u77e5");

                                mediaManager.leaveChannel();
                                sendCallRequest();
                            } else {
                                log("\u5df2\u5c1d\u8bd5\u9080\u8bf73\u6b21\uff0c\u5747\u5931\u8d25\u3002");
                                setLogText("\u5df2\u5c1d\u8bd5\u9080\u8bf73\u6b21\uff0c\u5747\u5931\u8d25\u3002\u5373\u5c06\u9000\u51fa\u3002");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                            }
                        } else {
                            setLogText("INVITE_FAIL\uff1a\u5ffd\u7565\u72b6\u6001\uff0c\u7ee7\u7eed\u8fdb\u884c\u4e0b\u4e00\u6b65");
                        }
                        break;
                    case 8://频道状态变化
                        String roomChannel = (String) obj[0];
                        if (isSameChannel(roomChannel)) {
                            // obj[2] is the number of users in the channel. Zero sends the call
                            // request again; any other count is treated as busy and exits at once.
                            int userCount = (int) obj[2];
                            log("\u9891\u9053\u5185\u4eba\u6570\u4e3a\uff1a" + userCount);
                            if (userCount == 0) {
                                sendCallRequest();
                            } else {
                                Toast.makeText(AgoraVideoActivity.this, R.string.callBusy, Toast.LENGTH_SHORT).show();
                                exitActivity();
                            }
                        }
                        break;

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 判断应该的channel和实际的channel是否一致
    private boolean isSameChannel(String ch) {
        log("\u5e94\u8be5\u7684channel\u4e3a\uff1a" + channel);
        log("\u5b9e\u9645\u7684channel\u4e3a\uff1a" + ch);
        return ch != null && ch.equals(channel);
    }


    private void exitVideo() {
        // Stops the engine's recording, stream and preview before leaving the signal channel and
        // then the media channel.
        rtcEngine.stopAudioRecording();
        rtcEngine.stopPlayingStream();
        rtcEngine.stopPreview();

        // 断开频道
        signalManager.leaveChannel(channel, peer);
        // Null is passed to both listener registrations so later callbacks are dropped; onCreate
        // passes this, and no other method re-registers.
        signalManager.addSignalListener(null);
        mediaManager.leaveChannel();

        mediaManager.addMediaListener(null);
        App.setIsVideoing(false);
        App.inVideoCalls(false);//标记视频通话
        // The last call time is recorded only when a holder exists, keyed by its id.
        if (holder != null) {
            App.AddLastCallTime(holder.getHolderId(), System.currentTimeMillis());// 记录最近通话时间
        }

    }


    /**
     * Reached from many callbacks and delayed runnables. exitVideo runs on every call, while the
     * isFinishing check calls finish only once.
     */
    private void exitActivity() {

        exitVideo();

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers from onCreate and cancels the talk timer. It also removes the
        // hang-up and dot runnables, which are posted on long-lived Handler fields.
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unregisterReceiver(receiver);
        unregisterReceiver(mReceiver);
        App.inVoiceCalls(false);//标记语音通话
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        hungUpHandler.removeCallbacks(hungUpRunnable);
        dialAnimHandler.removeCallbacks(dialAnimRunnable);
    }

    private void log(String message) {
        // Every step logs at error level, so the whole call flow shows under one tag.
        Log.e(TAG, message);
    }

    private void setLogText(String message) {
        // Always logs, and mirrors the message to the screen only while the debug view is on.
        log(message);
        if (isLogOn) {
            logText.setText(message);
        }
    }

    /**
     * Retry counters start at 1 and count attempts; the traces in the event handlers give the
     * limits. Only loginCount is reset after giving up.
     */
    private int joinMediaCount = 1;
    private int loginCount = 1;
    private int joinSignalCount = 1;
    private int sendCount = 1;


    /**
     * Selected means muted: the icon is tinted red and the local audio stream is muted. A second
     * tap clears the tint and unmutes.
     */
    public void onLocalAudioMuteClicked(View v) {
        ImageView iv = (ImageView) v;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
        }
        rtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    /**
     * Selected means speakerphone on. v and iv are the same view, so v.isSelected() reads the
     * state just set.
     */
    public void onSwitchSpeakerphoneClicked(View v) {
        ImageView iv = (ImageView) v;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
        }
        rtcEngine.setEnableSpeakerphone(v.isSelected());
    }


    /**
     * Toast提示框
     */
    public void showToast(String tipType) {
        View view = LayoutInflater.from(this).inflate(R.layout.toast_clear_layout, null);
        LinearLayout linear_lay = (LinearLayout) view.findViewById(R.id.toast_linear);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) PxUtil.dpToPx(this, 200), (int) PxUtil.dpToPx(this, 50));
        linear_lay.setLayoutParams(params);
        linear_lay.setGravity(Gravity.CENTER);
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_toast_clear);
        // 按最大时间的tip
        if ("30".equals(tipType)) {
            tv_hint.setText(R.string.Arrive_Max_callTime);
        } else {// 倒计时的tip
            tv_hint.setText(R.string.hint_10_second);
        }

        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0,
                400);
        toast.setView(view);
        toast.show();
    }


    /**
     * The state extra defaults to 0 when absent. An unplug (0) or any unknown value turns the
     * speaker on at volume 255; a plug (1) turns it off.
     */
    private class HeadSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    case 0: // headset is unplugged
                        rtcEngine.setEnableSpeakerphone(true);
                        rtcEngine.setSpeakerphoneVolume(255);

                        break;
                    case 1: // headset is plugged
                        rtcEngine.setEnableSpeakerphone(false);
                        break;
                    default:
                        rtcEngine.setEnableSpeakerphone(true);
                        rtcEngine.setSpeakerphoneVolume(255);
                }
            }
        }
    }

    /**
     * Cycles index through 0, 1, 2, 3, 0 every 500 ms, so the dots go empty, one, two, three and
     * repeat every 2 s. The runnable reposts itself until it is removed on answer or in onDestroy.
     */
    private int index = 0;
    Handler dialAnimHandler = new Handler();
    Runnable dialAnimRunnable = new Runnable() {
        @Override
        public void run() {

            switch (index) {

                case 0:
                    dot.setText("");
                    break;
                case 1:
                    dot.setText(".");
                    break;
                case 2:
                    dot.setText("..");
                    break;
                case 3:
                    dot.setText("...");
                    break;
            }

            index++;
            if (index > 3) {
                index = 0;
            }
            dialAnimHandler.postDelayed(dialAnimRunnable, ANIM_DELAY);
        }
    };
    Handler hungUpHandler = new Handler();
    /**
     * Posted once, 60 s after onCreate. It exits only while the call is unanswered, and it removes
     * any copy of itself still queued.
     */
    Runnable hungUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnswer) {
                exitActivity();
            }
            hungUpHandler.removeCallbacks(hungUpRunnable);
        }
    };
    @ViewInject(R.id.video_user_name)
    private TextView babyName;

    /**
     * The empty override ignores back presses. The call ends only through the end button, a timer,
     * a peer, server or channel event, or shutdown.
     */
    @Override
    public void onBackPressed() {

    }
}
