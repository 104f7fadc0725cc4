/*
 * Drives the alarm list screen for one watch and checks that its rows survive a fresh start.
 * watch() signs in, binds a watch and stores its holders with that one as current. open() builds
 * the list for the holderId and waits until the progress HUD is gone. edit() goes from the list to
 * the setting screen and hands the result back to the list. Each test then reopens the list with
 * open(), so the assertions check what was stored and not only the first instance's rows. idle()
 * follows every action that may show the HUD, because the row checks read child views filled only
 * after loading.
 */
package com.brasavel.capsule.ui.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockListActivityTest {

	/** A signed-in user with a new watch, the holders stored as the home screen stores them; returns its holderId. */
	public static long watch() {
		// Signing in comes first, because the holder query below reads the signed-in user's id
		// from App.getUser.
		Session.signIn();
		long holderId = Session.bindWatch("Kid");
		@SuppressWarnings("unchecked")
		List<HolderBean> holders = (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb,
				App.getUser(App.appContext).getId(), "2024-01-01 00:00:00")).getObject();
		// Deleting every stored holder before saving leaves only this user's holders in the local
		// table when the current one is picked.
		DBAdapter.deleteAllHolder(App.appContext);
		DBAdapter.saveHolders(App.appContext, holders);
		// The holder is marked current before any list activity is built; open() later passes the
		// same holderId.
		DBAdapter.setCurrentHolder(App.appContext, DBAdapter.getHolderById(App.appContext, holderId));
		return holderId;
	}

	private static ClockListActivity open(long holderId) {
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class,
				new Intent().putExtra("holderId", holderId)).setup().get();
		// setup() runs create, start and resume, after which the list may load; waiting stops
		// later row reads from seeing an empty list.
		idle(list);
		return list;
	}

	private static void idle(ClockListActivity list) {
		// Waits, through Session.await, until no progress HUD shows on this activity.
		Session.await(() -> !ProgressHUD.isShowing(list));
	}

	/** Opens the editor from the list (add row, or row i), sets the hour and saves back to the list. */
	private static void edit(ClockListActivity list, int row, int hour) {
		// A negative row means the add button: edit(list, -1, 7) adds an alarm at 07:xx, while
		// edit(list, 0, 23) reopens the first row.
		if (row < 0) {
			list.findViewById(R.id.add_clock_linnerlayout).performClick();
		} else {
			ListView rows = list.findViewById(R.id.clock_list);
			// performItemClick takes the row's child view, and getChildAt counts only rows that
			// are currently laid out.
			rows.performItemClick(rows.getChildAt(row), row, row);
		}
		// The same started intent builds the setting screen and routes its result back, so the
		// list gets the request it sent.
		Intent request = shadowOf(list).getNextStartedActivity();
		ClockSettingActivity setting = Robolectric.buildActivity(ClockSettingActivity.class, request).setup().get();
		((WheelView) setting.findViewById(R.id.clock_set_wheel_hour)).setCurrentItem(hour);
		setting.findViewById(R.id.act_abs_btn_right).performClick();
		// receiveResult delivers the setting screen's result code and intent to the list's
		// onActivityResult for this request.
		shadowOf(list).receiveResult(request, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		idle(list);
	}

	private static String row(ClockListActivity list, int row, int id) {
		ListView rows = list.findViewById(R.id.clock_list);
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static CheckBox onOff(ClockListActivity list, int row) {
		ListView rows = list.findViewById(R.id.clock_list);
		return rows.getChildAt(row).findViewById(R.id.clock_list_item_switch);
	}

	@Test
	public void twoAlarmsListedByTimeOneSwitchedOff() {
		long holderId = watch();
		ClockListActivity list = open(holderId);
		edit(list, -1, 20);
		edit(list, -1, 7);
		assertTrue(row(list, 0, R.id.clock_list_tv_time).startsWith("07:"));
		assertEquals("Alarm", row(list, 0, R.id.clock_list_tv_detail));
		// After sorting, row 1 is the 20:xx alarm; clicking its CheckBox flips it, and idle waits
		// for the change to finish.
		onOff(list, 1).performClick();
		idle(list);

		list = open(holderId);
		assertEquals(2, ((ListView) list.findViewById(R.id.clock_list)).getCount());
		assertTrue(row(list, 0, R.id.clock_list_tv_time).startsWith("07:"));
		assertTrue(row(list, 1, R.id.clock_list_tv_time).startsWith("20:"));
		assertTrue(onOff(list, 0).isChecked());
		assertFalse(onOff(list, 1).isChecked());
	}

	@Test
	public void editedAndDeletedAlarmsStayAfterReopening() {
		long holderId = watch();
		ClockListActivity list = open(holderId);
		edit(list, -1, 6);
		edit(list, -1, 9);
		edit(list, 0, 23);
		assertTrue(row(list, 1, R.id.clock_list_tv_time).startsWith("23:"));
		ListView rows = list.findViewById(R.id.clock_list);
		// The long-click listener is called directly with row 0's view and position.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		idle(list);

		list = open(holderId);
		assertEquals(1, ((ListView) list.findViewById(R.id.clock_list)).getCount());
		assertTrue(row(list, 0, R.id.clock_list_tv_time).startsWith("23:"));
	}

	@Test
	public void anAlarmOpenedWhileTheListIsRecreatedIsUpdated() {
		long holderId = watch();
		ActivityController<ClockListActivity> controller = Robolectric.buildActivity(ClockListActivity.class,
				new Intent().putExtra("holderId", holderId)).setup();
		idle(controller.get());
		edit(controller.get(), -1, 6);
		ListView rows = controller.get().findViewById(R.id.clock_list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ClockSettingActivity setting = Robolectric.buildActivity(ClockSettingActivity.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		((WheelView) setting.findViewById(R.id.clock_set_wheel_hour)).setCurrentItem(8);
		setting.findViewById(R.id.act_abs_btn_right).performClick();
		// recreate() destroys the activity and builds a new one; the result is handed to the new
		// instance with ClockListActivity.REQUEST_CODE, as the platform delivers results after
		// recreation.
		ClockListActivity list = controller.recreate().get();
		shadowOf(list).callOnActivityResult(ClockListActivity.REQUEST_CODE, shadowOf(setting).getResultCode(),
				shadowOf(setting).getResultIntent());
		idle(list);
		assertTrue(row(list, 0, R.id.clock_list_tv_time).startsWith("08:"));
		list = open(holderId);
		// A count of 1 shows that the edit replaced the alarm rather than adding a second one.
		assertEquals(1, ((ListView) list.findViewById(R.id.clock_list)).getCount());
		assertTrue(row(list, 0, R.id.clock_list_tv_time).startsWith("08:"));
	}
}
