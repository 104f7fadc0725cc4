/*
 * Exercises the alarm setting screen on its own. open() builds it from the extras the list sends:
 * name, time, position and repeat mask. The tests change the wheels, name, repeat days and ring,
 * then read the result intent. The repeat mask is seven characters, one flag per day with index 0
 * as Sunday. The screen shows it as short day names, as "Every day", or, for an all-zero mask, as
 * today's name. tapDays() opens WeekDialog, toggles the given rows and confirms, so each call
 * flips those days in the current selection.
 */
package com.brasavel.capsule.ui.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.widget.WeekDialog;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingActivityTest {

	/**
	 * Position 1 goes in here and must come back unchanged in the result intent.
	 */
	private static ClockSettingActivity open(String time, String days) {
		return Robolectric.buildActivity(ClockSettingActivity.class, new Intent().putExtra("alarmName", "School")
				.putExtra("alarmTime", time).putExtra("position", 1).putExtra("repeatExpression", days)).setup().get();
	}

	private static String text(ClockSettingActivity setting, int id) {
		return ((TextView) setting.findViewById(id)).getText().toString();
	}

	/** Opens the repeat dialog, taps the rows and presses OK. */
	private static void tapDays(ClockSettingActivity setting, int... rows) {
		// Each call opens a new dialog, so getLatestDialog returns the one just shown.
		setting.findViewById(R.id.clock_setting_repeat_rl).performClick();
		WeekDialog dialog = (WeekDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int row : rows) {
			// A null view is passed; only the position and id select the day row.
			list.performItemClick(null, row, row);
		}
		dialog.findViewById(R.id.dialog_week_btn_right).performClick();
	}

	@Test
	public void wheelsNameDaysAndRingGoBackToTheList() {
		// "07:30" puts the wheels at items 7 and 30, so wheel items equal hours and minutes. Mask
		// "0100000" is Monday only.
		ClockSettingActivity setting = open("07:30", "0100000");
		WheelView hour = setting.findViewById(R.id.clock_set_wheel_hour);
		WheelView minute = setting.findViewById(R.id.clock_set_wheel_minute);
		assertEquals(7, hour.getCurrentItem());
		assertEquals(30, minute.getCurrentItem());
		assertEquals("Mon", text(setting, R.id.clock_setting_repeat_tv));
		hour.setCurrentItem(6);
		// The minute change is animated; idling the main looper for two seconds lets the scroll
		// settle, so the saved time reads 06:45.
		minute.setCurrentItem(45, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		setting.findViewById(R.id.clock_setting_name_rl).performClick();
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.dialog_modify_name_et).setText("Wake up");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modify_btn_right).performClick();
		// Row 3 is Wednesday; together with Monday it gives mask "0101000" and the label "Mon
		// Wed".
		tapDays(setting, 3);
		assertEquals("Mon Wed", text(setting, R.id.clock_setting_repeat_tv));

		setting.findViewById(R.id.clock_setting_ring_rl).performClick();
		Intent request = shadowOf(setting).getNextStartedActivity();
		ClockRingActivity ring = Robolectric.buildActivity(ClockRingActivity.class, request).setup().get();
		ListView rings = ring.findViewById(R.id.clock_ring_list);
		rings.performItemClick(rings.getChildAt(2), 2, 2);
		SoundPool pool = ReflectionHelpers.getField(ring, "soundPool");
		// The sound is played only once the pool reports the resource loaded; before
		// notifyResourceLoaded nothing has played.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.alarm_2));
		shadowOf(pool).notifyResourceLoaded(R.raw.alarm_2, true);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm_2));
		ring.findViewById(R.id.act_abs_btn_right).performClick();
		// The ring screen's result comes back through the request intent and sets the ring label
		// to "Ring 2".
		shadowOf(setting).receiveResult(request, shadowOf(ring).getResultCode(), shadowOf(ring).getResultIntent());
		assertEquals("Ring 2", text(setting, R.id.clock_setting_ring_tv));

		// Saving returns ClockListActivity.RESULT_CODE with every edited value; ringType 2 matches
		// the row picked above.
		setting.findViewById(R.id.act_abs_btn_right).performClick();
		Intent back = shadowOf(setting).getResultIntent();
		assertEquals(ClockListActivity.RESULT_CODE, shadowOf(setting).getResultCode());
		assertEquals("06:45", back.getStringExtra("alarmTime"));
		assertEquals("Wake up", back.getStringExtra("alarmName"));
		assertEquals("0101000", back.getStringExtra("repeatExpression"));
		assertEquals(2, back.getIntExtra("ringType", 0));
		assertEquals(1, back.getIntExtra("position", 0));
	}

	@Test
	public void repeatMasks() {
		ClockSettingActivity setting = open("08:00", "0000000");
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the 0-based
		// mask and array index; Wednesday gives 4, then index 3.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals(setting.getResources().getStringArray(R.array.week_days_short)[today],
				text(setting, R.id.clock_setting_repeat_tv));
		// The six days other than today; with today already counted as set, tapping them selects
		// all seven days.
		int[] others = new int[6];
		for (int i = 0, n = 0; i < 7; i++) {
			if (i != today) {
				others[n++] = i;
			}
		}
		tapDays(setting, others);
		assertEquals("Every day", text(setting, R.id.clock_setting_repeat_tv));
		// Tapping all seven rows again clears every day; saving then shows a toast and keeps the
		// screen open.
		tapDays(setting, 0, 1, 2, 3, 4, 5, 6);
		setting.findViewById(R.id.act_abs_btn_right).performClick();
		assertEquals("Choose at least one day", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.isFinishing());
	}
}
