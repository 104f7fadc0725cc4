package com.brasavel.capsule.push;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;

public class NotificationCenter {

	public static final String ACTION_NEW_CHAT_MESSAGE = "new_chat_message";
	public static final String ACTION_NEW_SHORT_MESSAGE = "new_short_message";

	public static final int TYPE_MAIN = 0;
	public static final int TYPE_MSG = 1;
	public static final int TYPE_CHAT = 2;
	public static final int TYPE_SETTING = 3;
	public static final int TYPE_DISCOVER = 4;
	public static final int TYPE_SHORT_MESSAGE = 5;

	/**
	 * Flags are stored in Hawk and read as false until set.
	 */
	public static boolean isTabNew(Context context, int type) {
		return Hawk.get("tab" + type, false);
	}

	public static void setTabNew(Context context, int type, boolean isNewFlag) {
		Hawk.put("tab" + type, isNewFlag);
		Intent intent = new Intent(ACTION_NEW_CHAT_MESSAGE);
		context.sendBroadcast(intent);
	}

	public static boolean isTabNew(Context context, int type, long holderId) {
		// Keys join the prefix, holderId and type with no separator, so holderId 12 with TYPE_CHAT
		// gives "tab122". This stays unambiguous only while types are single digits.
		return Hawk.get("tab" + holderId + type, false);
	}

	public static void setTabNew(Context context, int type, boolean isNewFlag, long holderId) {
		// Listeners get a broadcast on every write, whether or not the flag changed.
		Hawk.put("tab" + holderId + type, isNewFlag);
		Intent intent = new Intent(ACTION_NEW_CHAT_MESSAGE);
		context.sendBroadcast(intent);
		LogUtils.e("发送了语聊红点提示的广播");
	}

	public static void setUnreadSMS(Context context, int type, boolean isNewFlag, long holderId) {
		Hawk.put("sms" + holderId + type, isNewFlag);
		context.sendBroadcast(new Intent(ACTION_NEW_SHORT_MESSAGE));
	}

	public static boolean getUnreadSMS(Context context, int type, long holderId) {
		return Hawk.get("sms" + holderId + type, false);
	}

	public static void setUnreadNotificationFlag(Context context, int type, boolean isNewFlag,
			long holderId) {
		Hawk.put("notify" + holderId + type, isNewFlag);
		context.sendBroadcast(new Intent(ACTION_NEW_CHAT_MESSAGE));
	}

	public static boolean getUnreadNotificationFlag(int type, long holderId) {
		return Hawk.get("notify" + holderId + type, false);
	}

}
