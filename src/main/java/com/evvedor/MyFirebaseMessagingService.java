/*
 * Turns incoming Firebase data messages into app actions. onMessageReceived passes the data map to
 * handleChatMsg, which reads cmd, a holder id and a notification JSON, then switches on cmd.
 * Depending on the case it shows a notification, refreshes the device list, plays an alarm, opens
 * the SOS dialog or broadcasts a location request. The notification helpers each build an Intent
 * for one activity and hand it to showNotification, which posts under id 0. Commands that
 * PushMessageData.isSaveMsg accepts are stored through savePushPacket, except chat (2) and SMS
 * (57), which return early.
 */
package com.evvedor;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.chat.ChatActivity;
import com.brasavel.capsule.ui.map.MapActivity;
import com.brasavel.capsule.ui.message.MessageActivity;
import com.brasavel.capsule.ui.sms.SMSActivity;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.Utility;
import com.wherecom.ika.R;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "com.evvedor.MyFirebaseMessagingService";
    /**
     * Runs at construction, so this is the service itself; handleChatMsg receives it as a
     * parameter that shadows this field.
     */
    Context context = this;
    public static final String CURRENT_LOC = "current_position";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtils.e("From: " + remoteMessage.getFrom());
        // Only data payloads are handled; a message whose data map is empty is logged and
        // otherwise ignored.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.e(remoteMessage.getData().toString());
            Map<String, String> data = remoteMessage.getData();
            handleChatMsg(context, data);
        }
    }

    @Override
    public void onNewToken(String s) {
        Hawk.put("refreshedToken", s);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    private void handleChatMsg(Context context, Map<String, String> data) {
        // A missing or unparsable cmd becomes 0, which matches no case and only reaches the save
        // check below.
        int cmd = StringUtil.toInt(data.get("cmd"), 0);
        long from_key = StringUtil.toLong(data.get("holderId"), -2);
        // A holderId that yields zero or less falls back to from_key, and -2 marks both as
        // unusable, so every from_key > 0 test below then fails. Example: holderId yielding 0 and
        // from_key yielding 15 gives 15.
        if (from_key <= 0) {
            from_key = StringUtil.toLong(data.get("from_key"), -2);
        }

        String msg = data.get("notification");
        String title = "";
        if (msg != null) {
            String temp = "";
            // body is read before title: if body is missing, getString throws first and both stay
            // empty; if only title is missing, msg keeps the body and title stays empty.
            try {
                JSONObject object = new JSONObject(msg);
                temp = object.getString("body");
                title = object.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg = temp;
        } else {
            msg = "";
        }

        LogUtils.e(cmd+"");
        switch (cmd) {
            case 2:
                // The chat list is fetched for any valid holder, but the notification is skipped
                // only when the chat screen is open, loaded and showing this same holder.
                if (from_key > 0) {
                    AmrManager.getManager(context).getChatMsgList(String.valueOf(from_key));
                    ChatActivity chat = (ChatActivity) App.getActivity(ChatActivity.class);
                    if (chat == null || from_key != App.getChatHolderId()
                            || !chat.chtActivityIsLoaded()) {
                        NotificationCenter.setTabNew(context, NotificationCenter.TYPE_CHAT, true, from_key);
                        startMainChat(context, title, msg, from_key);
                    }
                }
                // Chat messages are not stored as push messages
                return;
            case 57:
                // No SMS notification is shown when the sender is the holder currently open in
                // chat.
                if (from_key > 0 && from_key != App.getChatHolderId()) {
                    LogUtils.e("SMS--------------->");
                    NotificationCenter.setUnreadSMS(context, NotificationCenter.TYPE_SHORT_MESSAGE, true, from_key);
                    startSMSActivity(context, title, msg, from_key);
                }
                // SMS messages are not stored as push messages
                return;
            case 4:
            case 5:
            case 13:
            case 17:
            case 26:
            case 30:
                notifyToMessageActivity(context, cmd, title, msg, from_key);
                break;
            case 19:
            case 29:
                // Passes the logged-in user id and the holder id to AmrManager.deleteTable, then
                // refreshes the device list.
                int id = App.getUser(context).getId();
                AmrManager.getManager(context).deleteTable(String.valueOf(id), String.valueOf(from_key));
                refreshList(context);
                break;
            case 15:
                playSOS(context);
                notifyToMessageActivity(context, cmd, title, msg, from_key);
                break;
            case 28:
                refreshList(context);
                notifyToMessageActivity(context, cmd, title, msg, from_key);
                break;
            case 14:
                // This broadcast goes out even when from_key is not positive; only the alarm and
                // the dialog need a valid holder.
                Intent intent = new Intent();
                intent.setAction("showDialogActivity");
                intent.putExtra("SOSHolderId", from_key);
                context.sendBroadcast(intent);
                if (from_key > 0) {
                    playSOS(context);
                    Intent dialogIntent = new Intent(context, SOSDialogActivity.class);
                    // Starting an activity from a service, a non-activity context, requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    dialogIntent.putExtra("holderId", from_key);
                    context.startActivity(dialogIntent);
                }
                break;
            case 12:
                context.sendBroadcast(new Intent(CURRENT_LOC));
                if (from_key > 0) {
                    startMapActivity(context, from_key, title, msg);
                }
                break;
            default:
                break;
        }

        // Reached by every cmd except 2 and 57, including unknown ones; isSaveMsg alone decides
        // what is stored and marked unread.
        if (PushMessageData.isSaveMsg(cmd)) {
            savePushPacket(context, cmd, data, msg);
            NotificationCenter.setUnreadNotificationFlag(context, NotificationCenter.TYPE_MSG, true, from_key);
        }
    }

    private void notifyToMessageActivity(Context context, int type, String title, String msg, long from_key) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // setFlags overwrites the flag set, so the intent reaches showNotification with only
        // SINGLE_TOP, and showNotification then adds CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("holderId", from_key);
        showNotification(context, title, msg, 0, intent);
    }

    private void startMainChat(Context context, String title, String msg, long from_key) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("holderId", from_key);
        showNotification(context, title, msg, 0, intent);
    }

    private void startSMSActivity(Context context, String title, String msg, long from_key) {
        Intent intent = new Intent(context, SMSActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("holderId", from_key);
        showNotification(context, title, msg, 0, intent);
    }

    private void startMapActivity(Context context, long id, String title, String msg) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // As in notifyToMessageActivity, setFlags leaves SINGLE_TOP as the only flag before
        // showNotification adds CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("holderId", id);
        showNotification(context, title, msg, 0, intent);
    }

    private static void showNotification(Context con, String title,
                                         String msg, int type, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are not part of PendingIntent matching, so FLAG_CANCEL_CURRENT cancels an
        // existing equal PendingIntent and lets the new holderId take effect; FLAG_ONE_SHOT lets
        // it fire once.
        PendingIntent pIntent = PendingIntent.getActivity(con, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        String channelId = con.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(con, channelId)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setLights(Color.RED, 1, 1)
                .setOnlyAlertOnce(false)
                .setSound(defaultSoundUri)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pIntent);
        NotificationManager notificationManager
                = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private static void playSOS(final Context con){
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                // The arguments are up to 10 streams, the notification stream and a sample-rate
                // quality value.
                SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 5);
                soundPool.load(con, R.raw.cs_alarm, 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // A loop value of 2 repeats the sound twice, so it plays three times in
                        // all.
                        soundPool.play(1, 1f, 1f, 1, 2, 1);
                        Log.i("test", "");
                    }
                });
            }
        }).start();
    }

    public static boolean between(String from, String minDate, String maxDate) {
        // Dashes, whitespace and colons are stripped and the remaining digits are compared as
        // numbers, inclusive at both ends. Example: "1-2 3" becomes 123; any other non-digit makes
        // Long.parseLong throw NumberFormatException, and a null argument throws
        // NullPointerException.
        from = from.replaceAll("[-\\s:]", "");
        minDate = minDate.replaceAll("[-\\s:]", "");
        maxDate = maxDate.replaceAll("[-\\s:]", "");
        long a = Long.parseLong(from);
        long b = Long.parseLong(minDate);
        long c = Long.parseLong(maxDate);
        return (a >= b && c >= a);
    }

    private void refreshList(Context context) {
        String name = MainActivity.class.getName();
        // When Utility.getRunningActivityName matches MainActivity's class name, a broadcast is
        // enough; otherwise MainActivity is started first and the broadcast is sent right after.
        if (name.equals(Utility.getRunningActivityName(context))) {
            Intent intent = new Intent("REFRESH_DEVICE_LIST");
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            Intent refreshIntent = new Intent("REFRESH_DEVICE_LIST");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            context.sendBroadcast(refreshIntent);
        }
    }

    private static void savePushPacket(Context context, int cmd, Map<String, String> data, String msg) {
        PushMessageData pushMessageData = new PushMessageData();
        pushMessageData.setAddress(data.get("address"));
        String date = data.get("datatime");
        // A missing or empty datatime falls back to the current time, formatted as yyyy-MM-dd
        // HH:mm:ss.
        if(TextUtils.isEmpty(date)){
            pushMessageData.setDate(StringUtil.getFormatDate(System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss"));
        }else {
            pushMessageData.setDate(date);
        }
        pushMessageData.setLatitude(data.get("latitude"));
        pushMessageData.setLongitude(data.get("longitude"));
        pushMessageData.setName(data.get("name"));
        pushMessageData.setSim(data.get("sim"));
        pushMessageData.setAdminMobile(data.get("frmobile"));
        pushMessageData.setMemberMobile(data.get("tomobile"));
        // Only holderId is read here, without the from_key fallback used in handleChatMsg, so a
        // message carrying only from_key is stored with 0.
        pushMessageData.setHolderId(StringUtil.toLong(data.get("holderId"), 0));
        pushMessageData.setMessageId(StringUtil.toLong(data.get("logMessageId"), 0));
        pushMessageData.setTapeurl(data.get("tapeurl"));
        pushMessageData.setFullTapUrl(data.get("fullTtapUrl"));
        // Every stored record is marked as pushed and unread.
        pushMessageData.setIspush(1);
        pushMessageData.setIsRead(0);
        pushMessageData.setType(cmd);
        pushMessageData.setMsg(msg);
        // The record is saved only when DBAdapter.isHasPushMessage returns false for it.
        if (!DBAdapter.isHasPushMessage(context, pushMessageData)) {
            DBAdapter.savePushData(context, pushMessageData);
        }
    }
}
