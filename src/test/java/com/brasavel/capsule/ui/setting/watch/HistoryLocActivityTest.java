package com.brasavel.capsule.ui.setting.watch;

import static com.brasavel.capsule.ui.map.MapScreens.map;
import static com.brasavel.capsule.ui.map.MapScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.ui.map.MapScreens;
import com.brasavel.server.Watch;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryLocActivityTest {

	@Test
	public void dayPositionsDrawTheirLineAndTheSimplifiedOne() {
		HolderBean holder = watchWithThreePositions();

		// the positions arrive while the map is not shown (so not ready) yet
		ActivityController<HistoryLocActivity> screen = Robolectric.buildActivity(HistoryLocActivity.class,
				new Intent(App.appContext, HistoryLocActivity.class).putExtra("holderBean", holder)).create().start().resume();
		HistoryLocActivity activity = screen.get();
		Session.await(() -> "End Street".equals(text(activity, R.id.tv_address)));
		screen.visible();
		shadowOf(Looper.getMainLooper()).idle();

		List<Polyline> lines = map(activity).getPolylines();
		assertEquals(1, lines.size());
		assertEquals(3, lines.get(0).getPoints().size());
		assertEquals(3, map(activity).getMarkers().size());
		// the first day shown is fitted to its points: centred between the first and the last
		assertEquals(-33.865, map(activity).getCameraPosition().target.latitude, 1e-3);

		activity.findViewById(R.id.act_abs_btn_right).performClick();
		assertEquals(2, map(activity).getPolylines().get(0).getPoints().size());

		// back to the whole track, whose fit is still to run when the day is answered empty
		activity.onBackPressed();
		activity.onApiResult(true, null, ApiEnum.GET_HOLDER_POSITION,
				new Gson().fromJson("{\"object\":[]}", ReturnBean.class), holder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, map(activity).getMarkers().size());
	}

	@Test
	public void arabicDigitLocaleLoadsTheDayAndTheWholeTrackPlaysAfterSimplified() {
		// first in this class by JUnit's order, so the screen's query format is made under this locale
		Locale.setDefault(Locale.forLanguageTag("ar"));
		HolderBean holder = watchWithThreePositions();
		ActivityController<HistoryLocActivity> screen = Robolectric.buildActivity(HistoryLocActivity.class,
				new Intent(App.appContext, HistoryLocActivity.class).putExtra("holderBean", holder)).setup();
		HistoryLocActivity activity = screen.get();
		Session.await(() -> "End Street".equals(text(activity, R.id.tv_address)));

		// the day reloads while simplified, then back and play: the second point is the middle one
		activity.findViewById(R.id.act_abs_btn_right).performClick();
		screen.pause().resume();
		Session.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.onBackPressed();
		activity.findViewById(R.id.act_his_iv_play).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Middle Street", text(activity, R.id.tv_address));

		// the day before stays in the title after leaving the screen and coming back
		activity.findViewById(R.id.calendarLeft).performClick();
		String title = text(activity, R.id.calendarTitle);
		screen.pause().resume();
		assertEquals(title, text(activity, R.id.calendarTitle));
		Session.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A bound watch that reported three positions today; the middle one lies within 20 m of the
	 * line from the first to the last, so simplifying drops it. */
	private static HolderBean watchWithThreePositions() {
		Session.signIn();
		Session.bindWatch("Amy");
		HolderBean holder = MapScreens.loadHolders().get(0);
		Watch.position(holder.getImei(), -33.8600, 151.2000, "Start Street", 90);
		// within 20 m of the line from the first to the last position: simplified away
		Watch.position(holder.getImei(), -33.86502, 151.2050, "Middle Street", 85);
		Watch.position(holder.getImei(), -33.8700, 151.2100, "End Street", 80);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return holder;
	}
}
