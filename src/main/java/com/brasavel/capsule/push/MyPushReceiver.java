package com.brasavel.capsule.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.PushMessageBean;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.ui.MainActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.chat.ChatActivity;
import com.brasavel.capsule.ui.map.MapActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.Utility;

import java.util.Calendar;

import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "test";
	private NotificationManager nm;
	private Intent broadcastIntent;
	public static int notifyId = 10;
	public static final String CURRENT_LOC = "current_position";

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		Object object = bundle != null ? bundle.get(JPushInterface.EXTRA_EXTRA) : null;
		// Any intent carrying custom extras is handled here first, except the tap on a notification:
		// its message was already handled when it arrived. The action checks below only log.
		if (object != null && !JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { // 处理聊天信息（极光推送中的自定义消息）
			handleChatMsg(context, bundle);
		}
		if (JPushInterface.ACTION_REGISTRATION_ID
				.equals(intent.getAction())) { // 注册Jpush成功

			Log.i(TAG, "JPush用户注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) { // 接受到推送下来的自定义消息

			Log.i(TAG, "接受到推送下来的自定义消息");

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) { // 接受到推送下来的通知

			Log.i(TAG, "接受到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) { // 用户点击打开了通知

			Log.i(TAG, "用户点击打开了通知");
		} else {
			Log.i(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 接收通知
	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.i(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.i(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.i(TAG, "extras : " + extras);
	}

	// 打开通知栏
	private void openNotification(Context context, Bundle bundle) {
		try {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject extrasJson = new JSONObject(extras);
			extrasJson.optString("myKey");
		} catch (Exception e) {
			Log.i(TAG, "Unexpected: extras is not a valid json", e);
			return;
		}
	}

	private void handleChatMsg(Context context, Bundle bundle) {
		try {
			for (String key : bundle.keySet()) {
				Log.e(TAG, "Key=" + key + ", content=" + bundle.getString(key));
			}
		} catch (Exception e) {

		}

		PushMessageBean pushMsg = PushMessageBean.fromBundle(bundle);
		int cmd = StringUtil.toInt(pushMsg.getMapContent("cmd"), 0);
		// holderId defaults to -2. When it is missing or not positive, the "from" field is used
		// instead. A missing cmd reads as 0 and falls through to the chat branch.
		long holderId = StringUtil.toLong(pushMsg.getMapContent("holderId"), -2);
		if (holderId <= 0) {
			holderId = StringUtil.toLong(pushMsg.getMapContent("from"), -2);
		}
		switch (cmd) {
		case 19: // 接受绑定信息（关注人有变化）
		case 29: // 接受解绑信息(用户被解绑)
			// Binding changes drop the stored chat for this user and holder pair before the device
			// list is refreshed.
			int cUserId = App.getUser(context).getId();
			AmrManager.getManager(context);
			AmrManager.deleteTable(String.valueOf(cUserId), String.valueOf(holderId));
			refreshList(context);
			break;
		case 12: // 当前位置
			context.sendBroadcast(new Intent(CURRENT_LOC));
			if (holderId > 0) {
				startMapActivity(context, holderId);
			}
			break;
		case 14: // SOS信息推送
			Log.e("收到了SOS信息", "这里是极光推送 ");
			// The SOS sound is played here directly, without the quiet-hours or mute checks, and
			// only for a positive holderId.
			if (holderId > 0) {
				playSOS(context);
				Intent intent = new Intent(context, SOSDialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("holderId", holderId);
				context.startActivity(intent);
			}
			break;
		default: // 下发聊天信息
			if (holderId > 0) {
				Log.e("收到了语聊信息", "MyPushReceiver================================= ");
				final String holderIdStr = String.valueOf(holderId);
				AmrManager.getManager(context).getChatMsgList(holderIdStr);
				// Chat history is fetched for every positive holderId. The red dot and the
				// notification appear only when it differs from App.getChatHolderId().
				if (holderId != App.getChatHolderId()) {
					NotificationCenter.setTabNew(context, NotificationCenter.TYPE_CHAT, true, holderId);
					startMainChat(context, pushMsg.getNoticeTitle(), pushMsg.getNoticeContent(), holderId);
				}
			}
			break;
		}
	}

	/**
	 * 刷新绑定列表
	 * 
	 * @param context
	 */
	private void refreshList(Context context) {
		// The refresh broadcast is sent either way. When MainActivity is not the running activity,
		// it is brought to the front first.
		if (MainActivity.class.getName().equals(Utility.getRunningActivityName(context))) {
			Intent actionIntent = new Intent("REFRESH_DEVICE_LIST");
			context.sendBroadcast(actionIntent);
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
			Intent actionIntent = new Intent("REFRESH_DEVICE_LIST");
			context.sendBroadcast(actionIntent);
		}

	}

	private void startMapActivity(Context context, long holderId) {
		String title = context.getResources().getString(R.string.msgCurrentLocationTitle);
		String content = context.getResources().getString(R.string.msgCurrentLocationContent);
		Intent intent = new Intent(context, MapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("holderId", holderId);
		showNotification(context, title, content, 0, intent);
	}

	/**
	 * 通知栏显示消息，点击打开地图页
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param holderId
	 */
	private void startMainAct(Context context, String title, String content, long holderId) {

		Intent intent = new Intent(context, MapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("holderId", holderId);
		showNotification(context, title, content, 0, intent);
		Log.i(TAG, "接收到语聊消息,在通知栏里显示");
	}

	/**
	 * 通知栏显示语聊消息，点击打开聊天页
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param holderId
	 */
	private void startMainChat(Context context, String title, String content, long holderId) {

		Intent intent = new Intent(context, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("holderId", holderId);
		showNotification(context, title, content, 0, intent);
	}

	private int createNotifyId(int id) {
		return notifyId + id;
	}

	private static void playVoice(final Context context) {
		if (!isNotPlayVoice(context)) {
			if (isVoice(context)) {
				// 当前为静音模式
				LogUtils.d("静音播放SOS通知音");
				setVoice(context);
				playSOS(context);
			} else {
				LogUtils.d("播放SOS通知音");
				if (!CommonUtils.isPhoneMute(context)) {
					playSOS(context);
				}
			}
		}
	}

	private static void showNotification(Context context, String title, String content, int notifyId, Intent intent) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so
		// a tap delivers the newest holderId extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification.Builder builder = new Notification.Builder(context).setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.drawable.logo_notification)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setLights(Color.RED, 1, 1)
				.setDefaults(Notification.DEFAULT_ALL);
		Notification notification = builder.build();
		// Id 0 is used for every notification, so each new one replaces the one already shown.
		nm.notify(0, notification);
	}

	/**
	 * @Title: isNotPlayVoice
	 * @Description: 判断当前时间段提醒是否开启
	 * @param @param context
	 * @return boolean
	 */
	private static boolean isNotPlayVoice(Context context) {
		// Returns true inside the quiet-hours window stored as "HH:mm-HH:mm". If quiet hours are
		// off or the setting is malformed, it returns false.
		boolean isNotPlayVoice = false;
		boolean disturb = AppSetDB.isAppDisturb(context);
		if (disturb) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			// startTime := 13：14
			// endTime := 02：45
			String[] time = AppSetDB.getDisturbTime(context).split("-");
			if (time.length != 2) {
				return false;
			}
			int[] startTime = createTimeArray(time[0]);
			int[] endTime = createTimeArray(time[1]);
			if (startTime == null || endTime == null) {
				return false;
			}
			// Equal start and end mean the whole day is quiet.
			if (intEquals(startTime, endTime)) {
				return true;
			}
			int[] cTime = new int[] { calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE) };
			// A start later than the end means the window wraps past midnight. For 22:00-07:00,
			// both 23:30 and 06:00 are quiet but 12:00 is not. Otherwise both ends bound the
			// window inclusively, so 13:00-15:00 includes 15:00.
			if (compareTimeArray(startTime, endTime)) {
				isNotPlayVoice = compareTimeArray(cTime, startTime) || compareTimeArray(endTime, cTime);
			} else {
				isNotPlayVoice = compareTimeArray(cTime, startTime) && compareTimeArray(endTime, cTime);
			}
		}
		return isNotPlayVoice;
	}

	/**
	 * 判断两个int[]是否值相同
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean intEquals(int[] first, int[] second) {
		// Both arrays must be non-null unless they are the same reference.
		if (first == second) {
			return true;
		}
		if (first.length != second.length) {
			return false;
		}
		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 将时间转换为int[]
	 * 
	 * @param time
	 * @return
	 */
	public static int[] createTimeArray(String time) {
		// Needs exactly one colon, otherwise it returns null. "08:05" gives {8, 5}, while
		// "08:05:00" gives null. One leading zero is dropped from each part before parsing.
		String[] tAll = time.split(":");
		if (tAll.length != 2) {
			return null;
		}
		int[] tmp = new int[2];
		if (tAll[0].startsWith("0")) {
			tmp[0] = StringUtil.toInt(
					tAll[0].substring(1, tAll[0].length()), 0);
		} else {
			tmp[0] = StringUtil.toInt(tAll[0], 0);
		}
		if (tAll[1].startsWith("0")) {
			tmp[1] = StringUtil.toInt(
					tAll[1].substring(1, tAll[1].length()), 0);
		} else {
			tmp[1] = StringUtil.toInt(tAll[1], 0);
		}
		return tmp;
	}

	/**
	 * 判断时间time是否不早于compare（任一为null时返回false）
	 * 
	 * @param time
	 * @param compare
	 * @return
	 */
	public static boolean compareTimeArray(int[] time, int[] compare) {
		if (time == null || compare == null) {
			return false;
		}
		// Compares the hour first, then the minute. Equal times count as not earlier.
		if (time[0] > compare[0] || (time[0] == compare[0] && time[1] >= compare[1])) {
			return true;
		}
		return false;
	}

	/**
	 * @Title: isVoice
	 * @Description: 是否为静音状态
	 * @param @param context
	 * @param @return
	 * @return boolean
	 */
	private static boolean isVoice(Context context) {
		return AppSetDB.isForeRing(context);
	}

	/**
	 * @Title: setVoice
	 * @Description: 设置最大声音
	 * @param @param context
	 * @return void
	 */
	private static void setVoice(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		LogUtils.d("当前声音：" + currVolume + "最大声音：" + maxVolume);
		if (currVolume == 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		}
	}

	/**
	 * @Title: playSOS
	 * @Description: 此线程播放SOS提示音
	 * @param @param context
	 * @return void
	 */
	public static void playSOS(final Context context) {
		new Thread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void run() {
				// load is asynchronous, so the sample is played once it has loaded. A loop value of
				// 2 plays it three times in all.
				SoundPool sp = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 5);
				sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						soundPool.play(sampleId, 1, 1, 1, 2, 1);
						Log.i("test", "播放sos");
					}
				});
				sp.load(context, R.raw.cs_alarm, 1);
			}
		}).start();
	}

	public static boolean between(String now, String sTime, String eTime) {
		// Strips dashes, whitespace and colons, then compares the remaining digits as numbers with
		// both ends inclusive; "08:30" becomes 830. All three strings need the same layout, and
		// any other character throws NumberFormatException.
		long nowValue = Long.parseLong(now.replaceAll("[-\\s:]", ""));
		long s = Long.parseLong(sTime.replaceAll("[-\\s:]", ""));
		long e = Long.parseLong(eTime.replaceAll("[-\\s:]", ""));
		return nowValue >= s && e >= nowValue;
	}

}
