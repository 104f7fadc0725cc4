/*
 * Tests the home screen, MainActivity: it builds the watch pager from the holder list, opens each
 * menu item for the selected watch, shows the update dialog and a toast when there is no watch,
 * and shows the cached list when offline. It also checks that SOS pushes start the alarm and that
 * a stored push token survives opening with no user. The holders and text helpers fetch the
 * account's holder list and read a TextView's text.
 */
package com.brasavel.capsule.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.call.CallCenterActivity;
import com.brasavel.capsule.ui.chat.ChatActivity;
import com.brasavel.capsule.ui.map.MapActivity;
import com.brasavel.capsule.ui.message.MessageActivity;
import com.brasavel.capsule.ui.setting.SettingActivity;
import com.brasavel.capsule.ui.sport.SportActivity;
import com.brasavel.server.Watch;
import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Two watches on the stand-in: pages with name, reported battery and photo (drawn as the start draws), switching,
	 * each menu item for the selected one.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheWatchesAndOpensTheMenuForTheSelectedOne() throws IOException {
		Session.signIn();
		Session.bindWatch("Amy");
		long ben = Session.bindWatch("Ben");
		// The last argument is what Ben's page later shows as its battery level: "Ben 64".
		Watch.position(holders().get(1).getImei(), 22.54, 114.05, null, 64);
		File photo = new File(App.appContext.getCacheDir(), "ben.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 3x2 PNG, so the face can later be recognised by its width of 3.
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		HolderDetailBean detail = new HolderDetailBean();
		detail.setHolderId(ben);
		detail.setName("Ben");
		detail.setBirthday("2018-05-01");
		detail.setHeight("120");
		detail.setWeight("25");
		detail.setSim(holders().get(1).getSim());
		detail.setAvatar(photo.getPath());
		// Uploading the detail with the photo's path as avatar makes the server hold Ben's
		// picture.
		Session.call(cb -> SWHttpApi.updateHolderDetail(cb, detail, holders().get(1).getMonitorId()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.vp_holderlist);
		// The pager fills asynchronously; waits until both watches have pages.
		Session.await(() -> pager.getAdapter().getCount() == 2);
		// The right arrow selects the second watch; its page is taken as the pager's last child.
		main.findViewById(R.id.iv_right_holder).performClick();
		View page = pager.getChildAt(pager.getChildCount() - 1);
		assertEquals("Ben 64", text(page, R.id.tv_holder_name) + " " + text(page, R.id.tv_power_num));
		ImageView face = page.findViewById(R.id.iv_holder_face);
		// Waits until the face shows the uploaded bitmap, not a placeholder drawable.
		Session.await(() -> face.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 3);
		Class<?>[] screens = { MapActivity.class, ChatActivity.class, CallCenterActivity.class, SportActivity.class,
				MessageActivity.class, SettingActivity.class };
		ViewGroup menu = main.findViewById(R.id.gv_main_icon);
		for (int i = 0; i < screens.length; i++) {
			// Even items are clicked on their icon and odd ones on the whole cell, so both click
			// targets are tried.
			menu.getChildAt(i).findViewById(i % 2 == 0 ? R.id.iv_main_item : R.id.grid_item).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The call centre at index 2 reads the id under "HolderId"; the other screens read
			// "holderId".
			assertEquals(ben, opened.getLongExtra(i == 2 ? "HolderId" : "holderId", 0));
		}
	}

	/** With no watch the menu asks for one; a newer version on the server shows the update dialog. */
	@Test
	public void noWatchAndAnUpdate() {
		Session.signIn();
		// These properties set the version and update status the server reports; the finally block
		// clears them so later tests do not see them.
		System.setProperty("server.latestVersion", "99");
		System.setProperty("server.updateStatus", "1");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Session.await(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals("Version 99 is available.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.update_title));
			((ViewGroup) main.findViewById(R.id.gv_main_icon)).getChildAt(0).findViewById(R.id.iv_main_item).performClick();
			// With no watch bound, the first menu item only shows the homeNoDevice toast.
			assertEquals(main.getString(R.string.homeNoDevice), ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("server.latestVersion");
			System.clearProperty("server.updateStatus");
		}
	}

	/** Offline, the watches kept from the last list show at once. */
	@Test
	public void offlineShowsTheCachedWatches() {
		Session.signIn();
		Session.bindWatch("Amy");
		// The list is stored before the host is made unreachable (port 1), so only the cache can
		// supply it.
		DBAdapter.saveHolders(App.appContext, holders());
		App.REAL_API_HOST = "http://127.0.0.1:1/";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.vp_holderlist);
		// Checked with no waiting: the cached watches are there as soon as setup returns.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Amy", text(pager.getChildAt(0), R.id.tv_holder_name));
	}

	/** An SOS push (cmd 14) opens the alarm of the watch it names, from the push service and from home's receiver. */
	@Test
	public void sosPushOpensTheAlarmOfThatWatch() {
		Session.signIn();
		long amy = Session.bindWatch("Amy");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Map<String, String> data = new HashMap<>();
		data.put("cmd", "14");
		data.put("holderId", String.valueOf(amy));
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sos", data));
		// Lets home's receiver run the work it queued on the main looper.
		shadowOf(main.getMainLooper()).idle();
		// Two starts are expected: one from the push service and one from home's receiver, both
		// for amy.
		for (int i = 0; i < 2; i++) {
			Intent sos = shadowOf(main).getNextStartedActivity();
			assertEquals(SOSDialogActivity.class.getName(), sos.getComponent().getClassName());
			assertEquals(amy, sos.getLongExtra("holderId", 0));
		}
	}

	/** A push token kept from before sign-in does not stop home opening with no user; it stays to be sent. */
	@Test
	public void aStoredPushTokenWithNoUser() {
		// The token is stored with no user signed in, and it must still be there after home opens.
		Hawk.put("refreshedToken", "token-1");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("token-1", Hawk.get("refreshedToken"));
	}

	@SuppressWarnings("unchecked")
	private static List<HolderBean> holders() {
		// An empty time string asks for the full list.
		return (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb, App.getUser(App.appContext).getId(), "")).getObject();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
