/*
 * Sets a step goal through SportSetGoalActivity, opened from the sport screen, and feeds its
 * result back by hand. The test checks that 7500 shows on the same screen and on a newly opened
 * one, so the goal outlives the screen that set it.
 */
package com.brasavel.capsule.ui.sport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.ui.clock.ClockListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportSetGoalActivityTest {

	@Test
	public void goalSavedAndShown() {
		long holderId = ClockListActivityTest.watch();
		SportActivity sport = SportActivityTest.open(holderId);
		sport.findViewById(R.id.bt_set_goal).performClick();
		Intent request = shadowOf(sport).getNextStartedActivity();
		SportSetGoalActivity goal = Robolectric.buildActivity(SportSetGoalActivity.class, request).setup().get();
		goal.<EditText>findViewById(R.id.et_goal_sport).setText("7500");
		goal.findViewById(R.id.sport_goal_ok).performClick();
		Session.await(goal::isFinishing);
		// Robolectric does not route the result between these activities, so it is delivered here.
		shadowOf(sport).receiveResult(request, shadowOf(goal).getResultCode(), shadowOf(goal).getResultIntent());
		Session.await(() -> SportActivityTest.text(sport, R.id.tvTargetSteps).equals("7500"));

		// A fresh screen loads 7500 too, so the goal was stored, not just shown.
		SportActivity again = SportActivityTest.open(holderId);
		Session.await(() -> SportActivityTest.text(again, R.id.tvTargetSteps).equals("7500"));
	}
}
