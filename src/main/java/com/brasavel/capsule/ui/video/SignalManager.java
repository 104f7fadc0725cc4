/*
 * Wraps Agora's signaling-only API for the process: it logs an account in, joins and leaves
 * signaling channels, sends and ends call invitations, and relays the SDK's results. The first
 * getInstance call builds the single instance, and its constructor fetches the AgoraAPIOnlySignal
 * object and registers this class as its ICallBack. Request methods return nothing; results come
 * back later through the callback methods. Callbacks that matter are passed to one SignalCallback
 * as an integer code plus a varargs payload, while the rest are only logged or ignored.
 */
package com.brasavel.capsule.ui.video;

import android.content.Context;
import android.util.Log;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

public class SignalManager implements IAgoraAPI.ICallBack {
    private String TAG = SignalManager.class.getSimpleName();
    private static SignalManager instance;

    /**
     * Set in init; only logout checks it for null before use.
     */
    private AgoraAPIOnlySignal signal;
    private Context context;
    private SignalCallback callback;

    private SignalManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Double-checked locking keeps a single instance; only the first caller's context is used.
     */
    public static SignalManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SignalManager.class) {
                if (instance == null) {
                    instance = new SignalManager(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        signal = AgoraAPIOnlySignal.getInstance(context, "YOUR_AGORA_APP_ID");
        // Registering this object is what makes the ICallBack methods below fire for this signal
        // instance.
        signal.callbackSet(this);
    }

    public AgoraAPIOnlySignal getSignal() {
        return signal;
    }

    public void addSignalListener(SignalCallback callback) {
        this.callback = callback;
    }

    /**
     * The outcome arrives later as code 1 through onLoginSuccess or onLoginFailed.
     */
    public void login(String account) {
        signal.login("YOUR_AGORA_APP_ID", account, null, 0, null);
    }

    public void logout() {
        if (signal != null) {
            signal.logout();
        }
    }

    /**
     * The SDK reports status as an int; only 1 maps to true and every other value to false.
     */
    public boolean isOnline() {
        return signal.isOnline() == 1;
    }

    @Override
    public void onLoginSuccess(int uid, int fd) {
        log("登陆成功：uid = " + uid + ", fd = " + fd);
        if (callback != null) {
            callback.onSignalEvent(1, true, uid, fd);
        }
    }

    @Override
    public void onLoginFailed(int ecode) {
        log("登录失败：ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(1, false, ecode);
        }
    }

    @Override
    public void onLogout(int ecode) {
        log("登出：ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(12);
        }
    }

    /**
     * Behaves the same as joinChannelAsInvitee; the result comes back as code 2.
     */
    public void joinChannelAsCreator(String channelID) {
        signal.channelJoin(channelID);
    }

    public void joinChannelAsInvitee(String channelID) {
        signal.channelJoin(channelID);
    }

    @Override
    public void onChannelJoined(String channelID) {
        log("加入频道成功：房间号 = " + channelID);
        if (callback != null) {
            callback.onSignalEvent(2, true, channelID);
        }
    }

    @Override
    public void onChannelJoinFailed(String channelID, int ecode) {
        log("加入channel失败：channelID = " + channelID + ", ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(2, false, channelID, ecode);
        }
    }

    /**
     * Leaves the channel, then ends the invitation to the given account in that channel; the leave
     * result arrives as code 11.
     */
    public void leaveChannel(String channelID, String account) {
        signal.channelLeave(channelID);
        signal.channelInviteEnd(channelID, account, 0);
    }

    /**
     * The outcome comes back through codes 9 (received), 3 (accepted), 4 (refused), 10 (failed) or
     * 7 (ended).
     */
    public void inviteUser(String channelID, String account) {
        signal.channelInviteUser(channelID, account, 0);
    }

    @Override
    public void onChannelUserJoined(String account, int uid) {
        log("频道内有用户加入：account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(5, account, uid);
        }
    }

    @Override
    public void onChannelUserLeaved(String account, int uid) {
        log("频道内有用户离开：account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(6, account, uid);
        }

    }

    /**
     * The count comes back as code 8 through onChannelQueryUserNumResult.
     */
    public void queryUserNum(String channelID) {
        signal.channelQueryUserNum(channelID);
    }

    @Override
    public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        log("onInviteReceivedByPeer：Invitation received by " + account + "：" + uid);
        if (callback != null) {
            callback.onSignalEvent(9, channelID, account, uid);
        }
    }

    @Override
    public void onInviteReceived(String channelID, String account, int uid, String extra) {
        //有client发起邀请的回调
    }

    @Override
    public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        log("onInviteAcceptedByPeer：channelID = " + channelID + ", account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(3, channelID, account, uid);
        }
    }

    @Override
    public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        log("onInviteRefusedByPeer：channelID = " + channelID + ", account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(4, channelID, account, uid);
        }
    }

    @Override
    public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        log("onInviteEndByPeer：channelID = " + channelID + ", account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(7, channelID, account, uid);
        }
    }

    @Override
    public void onInviteEndByMyself(String channelID, String account, int uid) {
        log("onInviteEndByMyself：channelID = " + channelID + ", account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(7, channelID, account, uid);
        }
    }

    @Override
    public void onMessageSendError(String messageID, int ecode) {
        //messageInstantSend和messageChannelSend发送失败时与之相对应的一条回调
        log("onMessageSendError：messageID = " + messageID + ", ecode = " + ecode);
    }

    @Override
    public void onMessageSendSuccess(String messageID) {
        //messageInstantSend和messageChannelSend发送成功时与之相对应的一条回调
        log("onMessageSendSuccess：messageID = " + messageID);
    }

    @Override
    public void onMessageAppReceived(String msg) {
        //接收到一条APP自定义的消息
        log("onMessageAppReceived：msg = " + msg);
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        //收到点到点的消息回调
        log("onMessageInstantReceive：account = " + account + ", uid = " + uid + ", msg = " + msg);
    }

    @Override
    public void onLog(String txt) {
        //收到sdk日志内容
    }

    @Override
    public void onInvokeRet(String name, int ofu, String reason, String resp) {
        //收到底层invoke执行失败的回调
        log("onInvokeRet：name = " + name + ", ofu = " + ofu + ", reason = " + reason + ", resp = " + resp);
    }

    @Override
    public void onError(String name, int ecode, String desc) {
        //SDK内部的API调用发生错误
    }

    @Override
    public void onQueryUserStatusResult(String name, String status) {
        log("onQueryUserStatusResult：name = " + name + ", status = " + status);
    }

    @Override
    public void onDbg(String name, String value) {
        log("onDbg：name = " + name + ", value = " + value);
    }

    @Override
    public void onBCCall_result(String reason, String json, String callID) {
        //业务服务器的调用结果回调
    }

    @Override
    public void onMsg(String from, String t, String msg) {
        //业务服务器发来的msg
        log("onMsg：from = " + from + ", t = " + t + ", msg = " + msg);
    }

    @Override
    public void onChannelLeaved(String channelID, int ecode) {
        log("onChannelLeaved：channelID = " + channelID + ", ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(11, channelID, ecode);
        }
    }

    @Override
    public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
        //频道内用户属性变更回调
    }

    @Override
    public void onUserAttrResult(String account, String name, String value) {
        //查询单用户属性回调
        log("获取用户属性成功：account = " + account + ", name = " + name + ", value = " + value);
    }

    @Override
    public void onUserAttrAllResult(String account, String value) {
        //查询指定用户所有属性回调
        log("获取用户信息成功：account = " + account + ", value = " + value);
    }

    @Override
    public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        log("onChannelQueryUserNumResult：channelID = " + channelID + ", ecode = " + ecode + ", num = " + num);
        if (callback != null) {
            callback.onSignalEvent(8, channelID, ecode, num);
        }
    }

    @Override
    public void onChannelUserList(String[] accounts, int[] uids) {
        //查询频道内所有用户回调，accounts为用户列表，uids为用户id，两个数组一一对应
        log("Channel user list：");
        // Walks accounts by index and reads uids at the same index, relying on the two arrays
        // being paired one to one.
        for (int i = 0; i < accounts.length; ++i) {
            log(accounts[i] + "：" + uids[i]);
        }
    }

    @Override
    public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        //收到该channel的消息回调
        log("onMessageChannelReceive：channelID = " + channelID + ", account = " + account + ", uid = " + uid + ", msg = " + msg);
    }

    @Override
    public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        //邀请失败回调
        log("邀请失败：channelID = " + channelID + ", account = " + account + ", uid = " + uid + ", ecode = " + ecode + ", s(未知参数) = " + extra);
        if (callback != null) {
            callback.onSignalEvent(10, channelID, account, uid, ecode);
        }
    }

    @Override
    public void onReconnecting(int nretry) {
        //开始重新连接回调
    }

    @Override
    public void onReconnected(int fd) {
        //重连成功回调
    }

    @Override
    public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra) {
        //邀请事件回调
    }

    @Override
    public void onMessageSendProgress(String messageID, String account, String type, String msg) {
    }

    /**
     * Logs at error level, so routine events also appear as errors.
     */
    private void log(String s) {
        Log.e(TAG, s);
    }

    /**
     * Package-private, so only classes in this package can implement it; payloads for codes 1 to
     * 12 are as noted on each callback above.
     */
    interface SignalCallback {
        void onSignalEvent(int code, Object... obs);
    }
}
