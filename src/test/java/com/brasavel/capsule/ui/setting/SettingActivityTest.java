/*
 * Tests the settings hub against the server that Session talks to. Each test signs in, binds a
 * watch named "Kid", loads the holders the way the home screen does, and opens SettingActivity on
 * that holder's id. The tests then click rows and confirm dialogs, and check the started intents,
 * toasts, the progress HUD, and the state left in the local DB and on the server. Every check
 * needs the signed-in account, the bound watch and the loaded holder row to be in place first, in
 * that order.
 */
package com.brasavel.capsule.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.clock.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.ClassModeActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyManageActivity;
import com.brasavel.capsule.ui.setting.watch.HistoryLocActivity;
import com.brasavel.capsule.ui.setting.watch.HolderBaseInfoActivity;
import com.brasavel.capsule.ui.setting.watch.LocationTimeActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.setting.watch.WatchFriendActivity;
import com.brasavel.capsule.ui.sms.SMSActivity;
import com.brasavel.server.Watch;
import com.brasavel.widget.ProgressHUD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Reassigned after switching accounts, because Holders.load clears the holder table and
	 * refills it from the new user's list.
	 */
	private HolderBean holder;

	@Before
	public void setUp() {
		// Signing in must come first, because both bindWatch and Holders.load read the signed-in
		// user.
		Session.signIn();
		holder = Holders.load(Session.bindWatch("Kid"));
	}

	/** The hub as the home screen's menu opens it, once the server's parameters are shown. */
	private SettingActivity open() {
		// The hub reads its holder from the "holderId" extra, which must match a row that
		// Holders.load saved.
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class,
				new Intent().putExtra("holderId", holder.getHolderId())).setup().get();
		// The class-mode text stays empty until the server's parameters arrive, so waiting for it
		// keeps the assertions from racing that request.
		Session.await(() -> ((TextView) a.findViewById(R.id.tv_class_mode)).length() > 0);
		return a;
	}

	/** Confirms the dialog that the row opens. */
	private static void confirm(SettingActivity a, int row) {
		// Each row used here opens a confirmation dialog. The latest dialog is the one the click
		// just opened, and btn_add is its confirm button.
		a.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Button) dialog.findViewById(R.id.btn_add)).performClick();
	}

	@Test
	public void showsTheWatchsParametersAndOpensEverySettingsScreen() {
		// The care range and class mode are stored before the hub opens, so its one parameters
		// request shows them.
		long memberId = App.getUser(App.appContext).getId();
		Session.call(cb -> SWHttpApi.setHolderCareTimeRange(cb, memberId, holder.getHolderId(), "08:00-20:00", "", "1111111", 3, true));
		Session.call(cb -> SWHttpApi.setHolderDisbaleInClass(cb, memberId, holder.getHolderId(), "08:00-11:30", "02:00-05:00", "0111110", true, "07:00-09:00"));
		SettingActivity a = open();
		assertEquals("Kid", ((TextView) a.findViewById(R.id.tv_set_holder_name)).getText().toString());
		// The stored frequency code 3 appears in the row as "every 10 min" after the range.
		assertEquals("08:00-20:00 every 10 min", ((TextView) a.findViewById(R.id.tv_location_time_content)).getText().toString());
		assertEquals(a.getString(R.string.settingActivated), ((TextView) a.findViewById(R.id.tv_class_mode)).getText().toString());

		// rows and screens are index-aligned: the row at index i must start the screen at index i,
		// so an added row needs its class at the same index.
		int[] rows = { R.id.setting_layout_base_info, R.id.setting_layout_qr_code, R.id.setting_layout_history,
				R.id.setting_layout_family_member, R.id.setting_layout_friend, R.id.setting_layout_alert_area,
				R.id.setting_layout_class_mode, R.id.setting_layout_track_mode, R.id.setting_layout_clock_settting,
				R.id.setting_layout_sms_record, R.id.setting_layout_change_management };
		Class<?>[] screens = { HolderBaseInfoActivity.class, HolderQRCodeActivity.class, HistoryLocActivity.class,
				FamilyManageActivity.class, WatchFriendActivity.class, SecurityZoneListActivity.class,
				ClassModeActivity.class, LocationTimeActivity.class, ClockListActivity.class, SMSActivity.class,
				ChangeManagementActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each click is checked
			// against its own start only.
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the track-mode row forwards the stored frequency and range, which
			// LocationTimeActivity opens with.
			if (screens[i] == LocationTimeActivity.class) {
				assertEquals(3, next.getIntExtra("frequency", 0));
				assertEquals("08:00-20:00", next.getStringExtra("amSec"));
			}
		}
	}

	@Test
	public void findWatchAnswersWhileOnlineAndShowsTheServersMessageWhileOffline() {
		SettingActivity a = open();
		confirm(a, R.id.setting_relativeLayout_tv_look_watch);
		// While the watch is online, the request only closes the HUD and shows no toast.
		Session.await(() -> !ProgressHUD.isShowing(a));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Flags the test watch as offline, so the same request now fails with the server's
		// message.
		Watch.offline(holder.getImei(), true);
		confirm(a, R.id.setting_relativeLayout_tv_look_watch);
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The watch is offline", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shutdownTakesTheWatchOffTheNetwork() {
		SettingActivity a = open();
		// Shutting down is checked indirectly: the open-watch request that follows gets the
		// offline answer.
		confirm(a, R.id.setting_layout_shutdown);
		Session.await(() -> !ProgressHUD.isShowing(a));
		confirm(a, R.id.setting_layout_open_watch);
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The watch is offline", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAdminUnbindsAndAFollowerUnfollows() {
		// A second account is invited to the holder, which makes it a follower rather than the
		// admin.
		String follower = Session.register();
		Session.call(cb -> SWHttpApi.invitation(cb, follower, String.valueOf(holder.getHolderId()), ""));
		// The admin's account is kept so the test can sign back in as the admin after the
		// follower's part.
		String admin = App.getUser(App.appContext).getMobile();

		Holders.signInAs(follower);
		// The DB holds the previous user's holders, so it is reloaded for the follower.
		holder = Holders.load(holder.getHolderId());
		SettingActivity asFollower = open();
		// A follower gets no track-mode row, and the remove button reads as cancel-follow.
		assertEquals(View.GONE, asFollower.findViewById(R.id.setting_layout_track_mode).getVisibility());
		assertEquals(asFollower.getString(R.string.settingCancelFollow), ((Button) asFollower.findViewById(R.id.btn_remove_bind)).getText().toString());
		confirm(asFollower, R.id.btn_remove_bind);
		// Unfollowing finishes the hub, starts MainActivity and drops the holder from the local
		// DB.
		Session.await(asFollower::isFinishing);
		assertEquals("com.brasavel.capsule.ui.MainActivity", shadowOf(asFollower).getNextStartedActivity().getComponent().getClassName());
		assertNull(DBAdapter.getHolderById(asFollower, holder.getHolderId()));

		Holders.signInAs(admin);
		holder = Holders.load(holder.getHolderId());
		SettingActivity asAdmin = open();
		// The admin's remove unbinds the watch, which leaves both the local DB and the server's
		// holder list empty.
		confirm(asAdmin, R.id.btn_remove_bind);
		Session.await(asAdmin::isFinishing);
		assertTrue(DBAdapter.getHolders(asAdmin).isEmpty());
		assertTrue(((List<?>) Session.call(cb -> SWHttpApi.getHolderList(cb, 0, "")).getObject()).isEmpty());
	}
}
