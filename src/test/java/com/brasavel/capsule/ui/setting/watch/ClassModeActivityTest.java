/*
 * Tests how ClassModeActivity turns the class mode the server stores into the times it shows, and
 * how it writes them back. The afternoon and evening are stored in 12-hour form and shown in
 * 24-hour form. Each test first stores a mode through open and waits for the screen to apply it.
 * It then reads the screen, or saves and reads the server again.
 */
package com.brasavel.capsule.ui.setting.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.TimeRangeSetting;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.Holders;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassModeActivityTest {

	private HolderBean holder;

	@Before
	public void setUp() {
		Session.signIn();
		holder = Holders.load(Session.bindWatch("Kid"));
	}

	/** Stores a class mode on the server (afternoon and evening in its 12-hour form) and opens the screen on it. */
	private ClassModeActivity open(String pm, String night, String days) {
		// The morning range is fixed and the mode is stored as switched on; only the afternoon,
		// evening and days vary.
		Session.call(cb -> SWHttpApi.setHolderDisbaleInClass(cb, App.getUser(App.appContext).getId(), holder.getHolderId(),
				"08:00-11:30", pm, days, true, night));
		ClassModeActivity a = Robolectric.buildActivity(ClassModeActivity.class,
				new Intent().putExtra("holderBean", holder)).setup().get();
		// The switch is ticked only once the server's mode is applied, so the waits for it.
		Session.await(() -> ((CheckBox) a.findViewById(R.id.cb_class_mode_open)).isChecked());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static CheckBox day(Activity a, int i) {
		// Resolves checkbox cb_week<i> by name. Index i matches character i of the repeat
		// expression, so "0100010" ticks days 1 and 5.
		return (CheckBox) a.findViewById(a.getResources().getIdentifier("cb_week" + i, "id", a.getPackageName()));
	}

	private TimeRangeSetting stored() {
		// Reads the mode back from the server, with 0 as the first argument.
		return (TimeRangeSetting) Session.call(cb -> SWHttpApi.getHodlerDisableInClass(cb, 0, holder.getHolderId())).getObject();
	}

	@Test
	public void showsTheServersHalfDayTimesAsDayTimesAndSavesThemBack() {
		ClassModeActivity a = open("02:00-05:00", "07:00-09:00", "0100010");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_class_open_content).getVisibility());
		// "02:00-05:00" is shown plus twelve hours, as "14:00-17:00", and the evening
		// "07:00-09:00" as "19:00-21:00".
		assertEquals("14:00-17:00", text(a, R.id.tv_class_pm_time_choose));
		assertEquals("19:00-21:00", text(a, R.id.tv_class_night_time_choose));
		assertTrue(day(a, 1).isChecked() && day(a, 5).isChecked() && !day(a, 0).isChecked());

		a.findViewById(R.id.tv_class_pm_time_choose).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.wv_time_start)).setCurrentItem(2);
		((WheelView) dialog.findViewById(R.id.wv_time_end)).setCurrentItem(12);
		dialog.findViewById(R.id.time_range_ok).performClick();
		assertEquals("13:00-18:00", text(a, R.id.tv_class_pm_time_choose));
		// Ticking day 0 and clearing day 5 leaves days 0 and 1, so the server stores "1100000".
		day(a, 0).setChecked(true);
		day(a, 5).setChecked(false);
		a.findViewById(R.id.act_abs_btn_right).performClick();
		Session.await(a::isFinishing);

		TimeRangeSetting saved = stored();
		assertEquals("01:00-06:00", saved.getPmSec());
		assertEquals("07:00-09:00", saved.getNightSec());
		assertEquals("1100000", saved.getRepeatExpression());
	}

	@Test
	public void anAfternoonPastSixEndsAtSixAndPushesTheEveningBack() {
		// Afternoon "01:00-08:00" would run to 20:00, so it is shown ending at 18:00, and evening
		// "07:00-09:30" then starts at 18:00: "18:00-21:30". An empty evening stays empty.
		ClassModeActivity a = open("01:00-08:00", "07:00-09:30", "1111111");
		assertEquals("13:00-18:00", text(a, R.id.tv_class_pm_time_choose));
		assertEquals("18:00-21:30", text(a, R.id.tv_class_night_time_choose));
		assertEquals("", text(open("01:00-08:00", "", "1111111"), R.id.tv_class_night_time_choose));
	}

	@Test
	public void switchedOnItNeedsADay() {
		// With no day ticked, saving only shows the setRepeatDay toast: the screen stays open and
		// the server keeps "0000001".
		ClassModeActivity a = open("02:00-05:00", "07:00-09:00", "0000001");
		day(a, 6).setChecked(false);
		a.findViewById(R.id.act_abs_btn_right).performClick();
		assertEquals(a.getString(R.string.setRepeatDay), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("0000001", stored().getRepeatExpression());
	}
}
