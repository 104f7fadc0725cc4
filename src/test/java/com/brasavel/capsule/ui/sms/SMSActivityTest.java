/*
 * Exercises the SMS screen of a watch. Messages the watch reports show newest first, a long press
 * deletes one, a pull refreshes, a new intent switches watches, and an expired token sends the
 * user back to sign-in. The public helpers can be called from other tests. holder saves the
 * server's holder list into the local database before any SMS screen opens. rows and texts read
 * only the RecyclerView's laid-out children that contain a given view id.
 */
package com.brasavel.capsule.ui.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.server.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

	/** The signed-in user's watches stored as the home screen stores them; returns the one asked for. */
	@SuppressWarnings("unchecked")
	public static HolderBean holder(long holderId) {
		// The server list, fetched with the signed-in user's id, is saved before the lookup
		// because the screen finds its holder in the database by the id in its "holderId" extra.
		DBAdapter.saveHolders(App.appContext, (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb,
				App.getUser(App.appContext).getId(), "")).getObject());
		return DBAdapter.getHolderById(App.appContext, holderId);
	}

	/** A finger pulling the list by dy pixels (down > 0) and letting go; then the answers are awaited. */
	public static void pull(RecyclerView list, float dy) {
		// Every event shares the down time t, and event times step 1 ms apart.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// Four moves each add a quarter of dy. With dy 300 the finger goes from 300 through 375,
		// 450 and 525 to 600, then lifts at 600.
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/** The rows on screen that hold the given view, top down (the header and footer rows left out). */
	public static List<View> rows(Activity screen, int viewId) {
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.refresh_load_recyclerView);
		List<View> rows = new ArrayList<>();
		// Only laid-out children are scanned, so rows scrolled off screen are missed. Rows without
		// viewId, such as the header and footer, drop out through the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(viewId) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** The texts of the rows' given view, top down. */
	public static List<String> texts(Activity screen, int viewId) {
		List<String> texts = new ArrayList<>();
		for (View row : rows(screen, viewId)) {
			texts.add(((TextView) row.findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	private static SMSActivity open(long holderId) {
		SMSActivity screen = Robolectric.buildActivity(SMSActivity.class,
				new Intent().putExtra("holderId", holderId)).setup().get();
		// Returns once at least one message row is shown.
		Session.await(() -> texts(screen, R.id.item_sms_msg).size() > 0);
		return screen;
	}

	@Test
	public void smsOfTheWatchListNewestFirstAndTheAdminDeletesOne() {
		Session.signIn();
		long holderId = Session.bindWatch("Ana");
		String imei = holder(holderId).getImei();
		// Reported as first, second, third; the screen lists them reversed.
		for (String msg : new String[] {"first", "second", "third"}) {
			Watch.report("sms", "imei", imei, "msg", msg);
		}
		SMSActivity screen = open(holderId);
		assertEquals(Arrays.asList("third", "second", "first"), texts(screen, R.id.item_sms_msg));

		RecyclerView list = (RecyclerView) screen.findViewById(R.id.refresh_load_recyclerView);
		// Row 1 holds "second". The dialog's right button confirms the delete.
		rows(screen, R.id.item_sms_msg).get(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		Session.await(() -> texts(screen, R.id.item_sms_msg).size() == 2);
		assertEquals(Arrays.asList("third", "first"), texts(screen, R.id.item_sms_msg));

		Watch.report("sms", "imei", imei, "msg", "fourth");
		// A 300 px downward pull refreshes and brings "fourth" to the top. Opening the screen
		// again checks the same order comes from the server.
		pull(list, 300);
		Session.await(() -> texts(screen, R.id.item_sms_msg).size() == 3);
		assertEquals(Arrays.asList("fourth", "third", "first"), texts(open(holderId), R.id.item_sms_msg));
	}

	@Test
	public void aPushForAnotherWatchShowsThatWatchsSms() {
		Session.signIn();
		long ana = Session.bindWatch("Ana");
		long ben = Session.bindWatch("Ben");
		Watch.report("sms", "imei", holder(ben).getImei(), "msg", "to Ben");
		Watch.report("sms", "imei", holder(ana).getImei(), "msg", "to Ana");
		ActivityController<SMSActivity> screen = Robolectric.buildActivity(SMSActivity.class,
				new Intent().putExtra("holderId", ana)).setup();
		Session.await(() -> texts(screen.get(), R.id.item_sms_msg).equals(Arrays.asList("to Ana")));
		// The new intent reuses the live activity. Its list ends equal to just "to Ben", so Ana's
		// message is replaced, not kept.
		screen.newIntent(new Intent().putExtra("holderId", ben));
		Session.await(() -> texts(screen.get(), R.id.item_sms_msg).equals(Arrays.asList("to Ben")));
	}

	@Test
	public void anExpiredTokenGoesBackToSignIn() {
		Session.signIn();
		long holderId = Session.bindWatch("Ben");
		// Stores the holder while the token still works, so the screen below can find it.
		holder(holderId);
		// Resets the HTTP data with "Bearer expired", so the screen's first request is refused.
		App.setHttpData("android-1.0", "Bearer expired", "en-US", "GMT");
		SMSActivity screen = Robolectric.buildActivity(SMSActivity.class,
				new Intent().putExtra("holderId", holderId)).setup().get();
		Session.await(screen::isFinishing);
		assertEquals(screen.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
		assertEquals("com.brasavel.capsule.ui.launch.LoginActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The refusal finishes the screen, shows the invalid_token toast, starts LoginActivity and
		// clears the stored user.
		assertNull(App.getUser(screen));
	}
}
