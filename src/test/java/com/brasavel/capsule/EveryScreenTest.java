/*
 * Signs up an account, binds one watch and feeds it a position and a friend, so that screens
 * showing the watch's data have some; then builds one intent per screen and opens every activity
 * of the installed manifest in turn. The intents are built only after this data exists, because
 * some extras are fetched with live requests. A manifest activity with no intent in the map fails
 * the test, and any throwable raised while a screen opens is rethrown as an AssertionError that
 * names that screen.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.MapScreens;
import com.brasavel.capsule.ui.setting.Holders;
import com.brasavel.server.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Opens every activity of the manifest with the extras its caller gives, signed in with a watch, and lets its first requests answer. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		// Must come first: bindWatch reads the signed-in user that signIn stores.
		User user = Session.signIn();
		long id = Session.bindWatch("Kid");
		// Reports a position for the first holder that MapScreens.loadHolders() returns, with
		// coordinates, an address and a last number, so location screens open with a known place.
		Watch.position(MapScreens.loadHolders().get(0).getImei(), 22.54, 114.05, "Main Street 1", 80);
		HolderBean holder = Holders.load(id);
		// The friend report makes the watch's friend list non-empty; callers() takes element 0 of
		// that list for HolderAddFriendActivity, and an empty list would throw there.
		Watch.report("friend", "imei", holder.getImei(), "friend", "w1", "nick", "Tom", "gender", "male");
		Map<String, Intent> callers = callers(user, holder);
		for (ActivityInfo screen : App.appContext.getPackageManager()
				.getPackageInfo(App.appContext.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// Keys are class names with "com.brasavel.capsule.ui." cut out, e.g.
			// "com.brasavel.capsule.ui.map.MapActivity" looks up "map.MapActivity"; an activity
			// outside that package keeps its full name and finds no key.
			Intent intent = callers.get(screen.name.replace("com.brasavel.capsule.ui.", ""));
			assertNotNull("no caller's extras for " + screen.name, intent);
			try {
				// setup() drives the activity through create, start and resume, so crashes in any
				// of those callbacks surface here.
				Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup();
				// Keeps idling the main looper for 300 ms so the screen's first HTTP answers are
				// delivered and handled before the next screen opens; the condition turns true
				// long before await's 10 s limit.
				long end = System.currentTimeMillis() + 300;
				Session.await(() -> System.currentTimeMillis() > end);
			} catch (Exception | Error e) {
				// Catching Error as well wraps failed assertions and class-loading errors, so the
				// report still names the screen.
				throw new AssertionError(screen.name, e);
			}
		}
	}

	/** The extras each screen's caller sets (caller file:line), by class name under com.brasavel.capsule.ui. */
	private static Map<String, Intent> callers(User user, HolderBean holder) {
		long id = holder.getHolderId();
		String email = user.getMobile().replace('$', '@');
		Map<String, Intent> t = new HashMap<>();
		t.put("launch.WelcomeActivity", new Intent()); // the launcher
		t.put("launch.LoginActivity", new Intent()); // WelcomeActivity:150
		t.put("launch.ForgotPasswordActivity", new Intent().putExtra("username", email)); // LoginActivity:58
		t.put("launch.ResetPasswordActivity", new Intent().putExtra("username", email).putExtra("checkcode", "12345")); // ForgotPasswordActivity:117
		t.put("MainActivity", new Intent()); // CodeScanActivity:118
		t.put("SOSDialogActivity", new Intent().putExtra("holderId", id)); // MainActivity:268
		t.put("WebViewActivity", new Intent().putExtra("web_url", App.appContext.getString(R.string.user_agreement_url))
				.putExtra("web_title", App.appContext.getString(R.string.myAgreement))); // ActivityAbout:186
		t.put("SelectPictureActivity", new Intent().putExtra("need_crop", true)); // PictureActivity:108
		t.put("InviteFamilyActivity", new Intent()); // FamilyManageActivity:100
		t.put("friend.AddCapsuleActivity", new Intent().putExtra("canGoBack", false)); // LoginActivity:94
		t.put("friend.AddNextActivity", new Intent().putExtra("imei", holder.getImei())); // CodeScanActivity:73
		t.put("friend.CodeScanActivity", new Intent()); // AddCapsuleActivity:94
		t.put("user.ActivityUser", new Intent().putExtra("holderId", id)); // MainActivity:443
		t.put("user.ActivityUserImage", new Intent()); // ActivityUser:81
		t.put("user.ActivityUserInfo", new Intent()); // ActivityUser:78
		t.put("user.ActivityAbout", new Intent().putExtra("holderId", id)); // ActivityUser:87
		t.put("map.MapActivity", new Intent().putExtra("holderId", id)); // MainActivity:616
		t.put("chat.ChatActivity", new Intent().putExtra("holderId", id)); // MainActivity:621
		// The keys are written exactly as the caller writes them, including the literal key
		// "user.getTel".
		t.put("call.CallCenterActivity", new Intent().putExtra("sim", holder.getSim()).putExtra("user.getTel", user.getTel())
				.putExtra("HolderId", id).putExtra("UserId", user.getId()).putExtra("isAdmin", holder.isAdmin())); // MainActivity:605
		t.put("call.CallActivity", new Intent().putExtra("holderId", id)); // CallCenterActivity:55
		t.put("video.AgoraVideoActivity", new Intent().putExtra("holderId", id).putExtra("TYPE", 0)); // CallCenterActivity:212
		t.put("sport.SportActivity", new Intent().putExtra("holderId", id)); // MainActivity:621
		t.put("sport.SportSetGoalActivity", new Intent().putExtra("holderId", id)); // SportActivity:138
		t.put("message.MessageActivity", new Intent().putExtra("holderId", id)); // MainActivity:621
		t.put("sms.SMSActivity", new Intent().putExtra("holderId", id)); // SettingActivity:267
		t.put("clock.ClockListActivity", new Intent().putExtra("holderId", id)); // SettingActivity:251
		t.put("clock.ClockSettingActivity", new Intent().putExtra("alarmName", "").putExtra("alarmTime", "07:30")
				.putExtra("position", 0).putExtra("repeatExpression", "0000000")); // ClockListActivity:172
		t.put("clock.ClockRingActivity", new Intent().putExtra("ringType", 0)); // ClockSettingActivity:314
		t.put("setting.SettingActivity", new Intent().putExtra("holderId", id)); // MainActivity:621
		t.put("setting.ChangeManagementActivity", new Intent().putExtra("holderBean", holder)); // SettingActivity:272
		t.put("setting.FeedBackActivity", new Intent()); // ActivityUser:84
		t.put("setting.HolderQRCodeActivity", new Intent()); // SettingActivity:208
		// Runs a request while the map is built and passes the first member it returns; the call
		// blocks on the main looper until answered.
		t.put("setting.watch.AddAndSetMemberActivity", new Intent().putExtra("holderId", id).putExtra("mHolderMember",
				first(Session.call(cb -> SWHttpApi.getFollowMemberForBaby2(cb, id)).getObject()))); // FamilyManageActivity:265
		t.put("setting.watch.AddressSearchActivity", new Intent().putExtra("address", holder.getAddress())
				.putExtra("latitude", holder.getLatitude()).putExtra("longitude", holder.getLongitude())); // SecurityZoneSetActivity:272
		// The answer's object is cast to Serializable for putExtra; an object that is not
		// Serializable throws ClassCastException here.
		t.put("setting.watch.ClassModeActivity", new Intent().putExtra("holderBean", holder).putExtra("isGetClass", true).putExtra("classBean",
				(Serializable) Session.call(cb -> SWHttpApi.getHodlerDisableInClass(cb, user.getId(), id)).getObject())); // SettingActivity:231
		t.put("setting.watch.FamilyManageActivity", new Intent().putExtra("holderBean", holder)); // SettingActivity:216
		t.put("setting.watch.HistoryLocActivity", new Intent().putExtra("holderBean", holder)); // SettingActivity:211
		t.put("setting.watch.HolderAddFriendActivity", new Intent().putExtra("mWatchFriend",
				first(Session.call(cb -> SWHttpApi.getWatchFriendList(cb, id, user.getId(), 1)).getObject()))); // WatchFriendActivity:169
		t.put("setting.watch.HolderBaseInfoActivity", new Intent().putExtra("holderBean", holder)); // SettingActivity:203
		t.put("setting.watch.LocationTimeActivity", new Intent().putExtra("holderBean", holder)); // SettingActivity:240
		t.put("setting.watch.SecurityZoneListActivity", new Intent().putExtra("holderBean", holder)); // SettingActivity:226
		// This screen reads the holder under "holder", not "holderBean" as its siblings do.
		t.put("setting.watch.SecurityZoneSetActivity", new Intent().putExtra("holder", holder)); // SecurityZoneListActivity:88
		t.put("setting.watch.SecurityZoneTimeSettingActivity", new Intent().putExtra("startHours", "08:00")
				.putExtra("endHours", "18:00").putExtra("weekTime", "1111111")); // SecurityZoneSetActivity:262
		t.put("setting.watch.WatchFriendActivity", new Intent().putExtra("holderBean", holder)); // SettingActivity:221
		return t;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list and ClassCastException when the element is
	 * not Serializable, so missing data fails while the map is built.
	 */
	private static Serializable first(Object list) {
		return (Serializable) ((List<?>) list).get(0);
	}
}
