/*
 * Tests the call history, CallActivity. open() reaches it the way a user does, through the call
 * centre's title bar button, and waits for the expected number of rows plus the footer; length()
 * reads a row's duration text. The tests page through eleven recorded video calls and check the
 * dial button, both with a watch and with none.
 */
package com.brasavel.capsule.ui.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.clock.ClockListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

	/** The call history, opened from the call centre's title bar; waits for the list of rows (and the footer). */
	public static CallActivity open(long holderId, int rows) {
		CallCenterActivity centre = CallCenterActivityTest.open(holderId, true);
		centre.findViewById(R.id.act_abs_btn_right).performClick();
		CallActivity history = Robolectric.buildActivity(CallActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView list = history.findViewById(R.id.lv_call_history);
		// The adapter counts the footer too, hence rows + 1.
		Session.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return history;
	}

	/** Row i of the history: its length text. */
	public static String length(CallActivity history, int i) {
		ListView list = history.findViewById(R.id.lv_call_history);
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.call_record_length)).getText().toString();
	}

	@Test
	public void viewMoreShowsTheSecondPage() {
		long holderId = ClockListActivityTest.watch();
		int userId = App.getUser(App.appContext).getId();
		long start = System.currentTimeMillis() - 3600 * 1000;
		for (int i = 0; i < 11; i++) {
			long s = start + i * 60000;
			// Call i lasts 65 s plus i hours: call 10 lasts 10:01:05 and call 0 lasts 01:05. The
			// newest is listed first, so call 10 is row 0 and call 0 is row 10.
			long e = s + 65000 + i * 3600000L;
			Session.call(cb -> SWHttpApi.sendVideoCallTime(cb, holderId, userId, s, e, 2));
		}
		// The first page shows ten of the eleven calls.
		CallActivity history = open(holderId, 10);
		View more = history.findViewById(R.id.call_record_list_view_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("10:01:05", length(history, 0));
		ListView list = history.findViewById(R.id.lv_call_history);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Parent", ((TextView) row.findViewById(R.id.call_record_caller_name)).getText().toString());
		// The record mark uses the outgoing icon.
		assertEquals(R.drawable.icon_call_record_out,
				shadowOf(row.findViewById(R.id.call_record_mark).getBackground()).getCreatedFromResId());

		more.performClick();
		Session.await(() -> list.getAdapter().getCount() == 12);
		// After "view more" all 11 rows plus the footer are listed, and the button is hidden.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("01:05", length(history, 10));

		history.findViewById(R.id.iv_call).performClick();
		Intent dial = shadowOf(history).getNextStartedActivity();
		// The call button dials the watch's SIM.
		assertEquals("tel:5550199", dial.getDataString());
	}

	@Test
	public void withNoWatchTheCallButtonSaysThereIsNoNumber() {
		// Built with no extras, so no watch and no number are known.
		CallActivity history = Robolectric.buildActivity(CallActivity.class).setup().get();
		history.findViewById(R.id.iv_call).performClick();
		assertEquals(history.getString(R.string.locationNoPhone), ShadowToast.getTextOfLatestToast());
	}
}
