/*
 * Tests the sport screen's daily steps. report makes the watch send one day's steps, distance and
 * calories, and open builds the screen for a holder and runs the main looper's pending work. show
 * waits for a given step count with the HUD closed. pickToday taps today in the calendar popup by
 * computing the cell's position. The tests move between days with the arrows and the calendar, and
 * check that the arrows stop at today and that a failed request still closes the spinner. open and
 * text are also used by SportSetGoalActivityTest.
 */
package com.brasavel.capsule.ui.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.clock.ClockListActivityTest;
import com.brasavel.server.Watch;
import com.brasavel.utils.CommonUtils;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.calendar.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {

	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms. The L makes the last factor long, so the product is
	 * computed in long.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	/** The watch of the holder reports a day's steps, distance and calories. */
	static void report(long holderId, long time, int steps, int distance, int calory) {
		// The day is sent as a yyyy-MM-dd date derived from time, and the numbers are sent as
		// strings.
		Watch.report("steps", "imei", DBAdapter.getHolderById(App.appContext, holderId).getImei(),
				"date", CommonUtils.time2Date(time, "yyyy-MM-dd"), "steps", "" + steps,
				"distance", "" + distance, "calory", "" + calory);
	}

	static SportActivity open(long holderId) {
		SportActivity sport = Robolectric.buildActivity(SportActivity.class,
				new Intent().putExtra("holderId", holderId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return sport;
	}

	static String text(SportActivity sport, int id) {
		return ((TextView) sport.findViewById(id)).getText().toString();
	}

	private static void show(SportActivity sport, String steps) {
		// Waiting for the HUD to close as well keeps the next tap from landing while a request is
		// still loading.
		Session.await(() -> text(sport, R.id.tvTodaySteps).equals(steps) && !ProgressHUD.isShowing(sport));
	}

	/** Taps today's cell in the calendar popup. */
	private static void pickToday(SportActivity sport) {
		sport.findViewById(R.id.tvCalendar).performClick();
		View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup content is measured at an exact 700 px width and laid out, so touches can be
		// hit-tested; each of the seven columns is 100 px wide.
		calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
		// The height is split into eight rows. The tap's y adds 2 to the week row, so the grid
		// begins two rows down.
		float row = calendar.getMeasuredHeight() / 8f;
		// The cell index is the weekday of the 1st plus today's day minus 1. For example, if the
		// 1st gives 3 and today is the 10th, the cell is 12: column 5 and week row 1, so the tap
		// lands at x 550 and y 3.5 rows.
		int cell = DateUtil.getWeekDayOfDay(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth(), 1)
				+ DateUtil.getCurrentDay() - 1;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (cell % 7 + 0.5f) * 100,
					(2 + cell / 7 + 0.5f) * row, 0));
		}
	}

	@Test
	public void stepsOfTwoDaysAgainstTheGoal() {
		long holderId = ClockListActivityTest.watch();
		long now = System.currentTimeMillis();
		report(holderId, now - DAY, 3000, 2100, 120);
		report(holderId, now, 6000, 4200, 240);
		// The goal is set on the server before the screen opens, so the first load shows 8000.
		Session.call(cb -> SWHttpApi.updateSportGoal(cb, holderId, 8000));
		SportActivity sport = open(holderId);
		show(sport, "6000");
		Session.await(() -> text(sport, R.id.tvTargetSteps).equals("8000"));
		// 9000 is 3000 plus 6000, the two reported days together; after moving back a day the same
		// field shows 3000.
		assertEquals("9000", text(sport, R.id.tvStepCount));
		assertEquals("4200", text(sport, R.id.tvDistance));
		assertEquals("240", text(sport, R.id.tvCalorie));

		sport.findViewById(R.id.tvLastDay).performClick();
		show(sport, "3000");
		assertEquals(CommonUtils.time2Date(now - DAY, "MM-dd"), text(sport, R.id.tvCalendar));
		assertEquals("3000", text(sport, R.id.tvStepCount));
		assertEquals("120", text(sport, R.id.tvCalorie));

		pickToday(sport);
		show(sport, "6000");
		assertEquals("Today", text(sport, R.id.tvCalendar));
	}

	@Test
	public void dayArrowsStopAtToday() {
		long holderId = ClockListActivityTest.watch();
		report(holderId, System.currentTimeMillis(), 500, 300, 20);
		SportActivity sport = open(holderId);
		show(sport, "500");
		sport.findViewById(R.id.tvNextDay).performClick();
		// A tap on the next-day arrow while today is shown starts no request, so no HUD appears.
		assertFalse(ProgressHUD.isShowing(sport));
		// The two days before today have no report, so both show 0. Two steps forward then end at
		// today's 500, and a further step does nothing.
		for (String steps : new String[] { "0", "0" }) {
			sport.findViewById(R.id.tvLastDay).performClick();
			show(sport, steps);
		}
		for (String steps : new String[] { "0", "500" }) {
			sport.findViewById(R.id.tvNextDay).performClick();
			show(sport, steps);
		}
		sport.findViewById(R.id.tvNextDay).performClick();
		assertFalse(ProgressHUD.isShowing(sport));
		assertEquals("Today", text(sport, R.id.tvCalendar));
	}

	@Test
	public void failedStepsRequestClosesTheSpinner() {
		long holderId = ClockListActivityTest.watch();
		// After signing in again following watch(), the steps request for this holder fails with
		// "Unknown watch".
		Session.signIn();
		SportActivity sport = open(holderId);
		sport.findViewById(R.id.tvLastDay).performClick();
		assertTrue(ProgressHUD.isShowing(sport));
		Session.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressHUD
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogHud_Msg)).getText().toString()
						.equals("Unknown watch"));
		// Three seconds of looper time let the HUD close after the error message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ProgressHUD.isShowing(sport));
	}
}
