/*
 * Drives the launch screen under Robolectric and checks which activity it starts next. The main
 * looper is paused, so each test moves its clock forward until the delayed splash has run out. The
 * tests cover three cases: the guide pager on a first run and its absence on a later run, a
 * signed-in user going straight to the main screen, and a back press during the splash that leaves
 * nothing started. The helpers share the main looper, so a test must idle it past the splash delay
 * before it reads the next started activity.
 */
package com.brasavel.capsule.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Builds the activity through create, start and resume, then moves the main looper's clock
	 * forward by millis so delayed posts due in that time run. The guide test waits 3000 ms and
	 * the signed-in test 1500 ms.
	 */
	private static WelcomeActivity splash(long millis) {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return activity;
	}

	private static String next(WelcomeActivity activity) {
		// Throws a NullPointerException when no activity has been started yet, so callers idle the
		// looper before asking.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The page of the pager (built or not) whose view id shows the text, or null. */
	private static View page(ViewPager pager, int id, String text) {
		// Only pages the pager currently holds as children are scanned. A page past the offscreen
		// limit is not found, and a child without the id view would fail on getText.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (text.contentEquals(((TextView) page.findViewById(id)).getText())) {
				return page;
			}
		}
		return null;
	}

	@Test
	public void guideShowsOnFirstRunOnly() {
		WelcomeActivity first = splash(3000);
		ViewPager pager = (ViewPager) first.findViewById(R.id.welcom_guide_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The pager has five pages but only four dots, and the dot row is hidden while the last
		// page is current.
		assertEquals(5, pager.getAdapter().getCount());
		assertNotNull(page(pager, R.id.tv_wel_page_title, "Where is your child?"));
		ViewGroup dots = (ViewGroup) first.findViewById(R.id.welcom_indecator);
		assertEquals(4, dots.getChildCount());
		pager.setCurrentItem(4);
		assertEquals(View.GONE, dots.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, dots.getVisibility());
		pager.setCurrentItem(4);
		// Lets the page change settle so the last page exists as a child before its start button
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		page(pager, R.id.tv_wel_page_title, "Alarms and steps").findViewById(R.id.btn_start).performClick();
		assertEquals(LoginActivity.class.getName(), next(first));

		// A second launch in the same test sees the first run as already done, so the guide stays
		// gone and the splash goes straight to login.
		WelcomeActivity second = splash(3000);
		assertEquals(View.GONE, second.findViewById(R.id.welcom_guide_pager).getVisibility());
		assertEquals(LoginActivity.class.getName(), next(second));
	}

	@Test
	public void aStoredUserGoesHome() {
		Session.signIn();
		assertEquals("com.brasavel.capsule.ui.MainActivity", next(splash(1500)));
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		Session.signIn();
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		// The activity is torn down after the back press and before the delay ends. Even after
		// 3000 ms pass, nothing may be started.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
