/*
 * Tests push handling: Firebase messages are passed straight to
 * MyFirebaseMessagingService.onMessageReceived, and JPush messages are sent as broadcasts to the
 * app. Each message carries a cmd and a holderId. The helpers read back the effect: notified()
 * gives the target of the notification posted under id 0, broadcast() the last broadcast action,
 * and started() the next started activity, each reduced by name() to "ClassName holderId". For
 * each cmd the tests check the screen opened, the broadcast sent and the unread flags kept per
 * watch by NotificationCenter and DBAdapter, and that opening a watch's screens clears only that
 * watch's flags.
 */
package com.brasavel.capsule.push;

import static com.brasavel.capsule.ui.sms.SMSActivityTest.holder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.message.MessageActivity;
import com.brasavel.capsule.ui.sms.SMSActivity;
import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Gives each Firebase message a new logMessageId: 1, 2, 3 and so on.
	 */
	private static long pushes;
	private final Application app = RuntimeEnvironment.getApplication();

	/** What a tap on the notification shown last opens: class name and holderId. */
	private String notified() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 0; each check after a push reads this id, so it
		// sees the latest notification.
		Notification n = shadowOf(nm).getNotification(0);
		// getSavedIntent unwraps the Intent that the notification's PendingIntent would start when
		// tapped.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		return name(opens);
	}

	private String broadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Takes the most recent broadcast; an empty list would throw here.
		return sent.get(sent.size() - 1).getAction();
	}

	private String started() {
		// getNextStartedActivity removes the intent from the queue, so each call sees the next
		// start; with none queued it returns null.
		Intent next = shadowOf(app).getNextStartedActivity();
		return name(next);
	}

	private static String name(Intent intent) {
		String name = intent.getComponent().getClassName();
		// "com.x.ChatActivity" with holderId 7 becomes "ChatActivity 7"; a missing extra gives 0,
		// as in "MainActivity 0".
		return name.substring(name.lastIndexOf('.') + 1) + " " + intent.getLongExtra("holderId", 0);
	}

	private static RemoteMessage fcm(String cmd, long holderId) {
		Map<String, String> data = new HashMap<>();
		data.put("cmd", cmd);
		data.put("holderId", String.valueOf(holderId));
		data.put("logMessageId", String.valueOf(++pushes));
		// The notification field is itself a JSON string holding the title and body.
		data.put("notification", "{\"title\":\"Ana\",\"body\":\"news " + cmd + "\"}");
		return new RemoteMessage("server", data);
	}

	private void jpush(String cmd, long holderId) {
		// The extras use JPush's title, message and extra keys, and the extra carries cmd and
		// holderId as JSON.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra("cn.jpush.android.TITLE", "Ana")
				.putExtra("cn.jpush.android.MESSAGE", "news").putExtra(JPushInterface.EXTRA_EXTRA,
						"{\"cmd\":\"" + cmd + "\",\"holderId\":\"" + holderId + "\"}"));
		// Runs the work that the broadcast queued on the main looper, so the receiver has acted
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachFirebasePushGivesItsNotificationFlagsAndBroadcast() {
		Session.signIn();
		long ana = Session.bindWatch("Ana");
		long ben = Session.bindWatch("Ben");
		holder(ana);
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

		// Firebase cmd "2" is chat: the notification opens ChatActivity and the chat flag is set
		// for ana only.
		service.onMessageReceived(fcm("2", ana));
		assertEquals("ChatActivity " + ana, notified());
		assertEquals(NotificationCenter.ACTION_NEW_CHAT_MESSAGE, broadcast());
		assertTrue(NotificationCenter.isTabNew(app, NotificationCenter.TYPE_CHAT, ana));
		assertFalse(NotificationCenter.isTabNew(app, NotificationCenter.TYPE_CHAT, ben));

		// cmd "57" is a short message: it opens SMSActivity and marks an unread SMS.
		service.onMessageReceived(fcm("57", ana));
		assertEquals("SMSActivity " + ana, notified());
		assertEquals(NotificationCenter.ACTION_NEW_SHORT_MESSAGE, broadcast());
		assertTrue(NotificationCenter.getUnreadSMS(app, NotificationCenter.TYPE_SHORT_MESSAGE, ana));

		// Two cmd "17" pushes: the notification shows the later one (ben), while ana keeps her own
		// flag and exactly one stored push.
		service.onMessageReceived(fcm("17", ana));
		service.onMessageReceived(fcm("17", ben));
		assertEquals("MessageActivity " + ben, notified());
		assertTrue(NotificationCenter.getUnreadNotificationFlag(NotificationCenter.TYPE_MSG, ana));
		assertEquals(1, DBAdapter.countAllPushData(app, ana));

		// cmd "12" opens the map and broadcasts "current_position".
		service.onMessageReceived(fcm("12", ana));
		assertEquals("MapActivity " + ana, notified());
		assertEquals("current_position", broadcast());

		// An SOS (cmd "14") starts SOSDialogActivity at once instead of waiting for a tap.
		service.onMessageReceived(fcm("14", ana));
		assertEquals("SOSDialogActivity " + ana, started());

		// cmd "19" opens home with no holderId and asks for the device list to be refreshed.
		service.onMessageReceived(fcm("19", ana));
		assertEquals("MainActivity 0", started());
		assertEquals("REFRESH_DEVICE_LIST", broadcast());
	}

	@Test
	public void eachJPushCommandGivesItsNotificationAndBroadcast() {
		Session.signIn();
		long ana = Session.bindWatch("Ana");

		// JPush uses other numbers for some commands: "1" for chat where Firebase uses "2", and
		// "29" for the device list where Firebase uses "19".
		jpush("1", ana);
		assertEquals("ChatActivity " + ana, notified());
		assertTrue(NotificationCenter.isTabNew(app, NotificationCenter.TYPE_CHAT, ana));

		jpush("12", ana);
		assertEquals("MapActivity " + ana, notified());
		assertEquals("current_position", broadcast());

		jpush("14", ana);
		assertEquals("SOSDialogActivity " + ana, started());

		jpush("29", ana);
		assertEquals("MainActivity 0", started());
		assertEquals("REFRESH_DEVICE_LIST", broadcast());

		// A tap on the notification of an SOS already handled raises no second alarm.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"cmd\":\"14\",\"holderId\":\"" + ana + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// A null means nothing was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void readFlagsAreKeptPerWatchAndClearedByItsScreens() {
		Session.signIn();
		long ana = Session.bindWatch("Ana");
		long ben = Session.bindWatch("Ben");
		holder(ana);
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// Each watch gets one notification push and one short message push.
		for (long watch : new long[] {ana, ben}) {
			service.onMessageReceived(fcm("17", watch));
			service.onMessageReceived(fcm("57", watch));
		}

		// Opening the message and SMS screens for ana clears her flags and stored pushes; ben's
		// stay set.
		Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("holderId", ana)).setup();
		Robolectric.buildActivity(SMSActivity.class, new Intent().putExtra("holderId", ana)).setup();
		assertFalse(NotificationCenter.getUnreadNotificationFlag(NotificationCenter.TYPE_MSG, ana));
		assertEquals(0, DBAdapter.countAllPushData(app, ana));
		assertFalse(NotificationCenter.getUnreadSMS(app, NotificationCenter.TYPE_SHORT_MESSAGE, ana));

		assertTrue(NotificationCenter.getUnreadNotificationFlag(NotificationCenter.TYPE_MSG, ben));
		assertEquals(1, DBAdapter.countAllPushData(app, ben));
		assertTrue(NotificationCenter.getUnreadSMS(app, NotificationCenter.TYPE_SHORT_MESSAGE, ben));
	}
}
