/*
 * Tests the call centre, CallCenterActivity, opened with the extras the home menu passes. An admin
 * dials the watch's SIM at once; a follower has no monitor button and must confirm a dialog first;
 * monitoring an offline watch ends with an offline message. A video call less than two minutes
 * after the last call asks for a shown code before starting.
 */
package com.brasavel.capsule.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.clock.ClockListActivityTest;
import com.brasavel.capsule.ui.video.AgoraVideoActivity;
import com.brasavel.server.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallCenterActivityTest {

	/** The call centre as the home screen's call menu opens it for the holder. */
	public static CallCenterActivity open(long holderId, boolean admin) {
		User user = App.getUser(App.appContext);
		HolderBean holder = DBAdapter.getHolderById(App.appContext, holderId);
		// The extra keys are read exactly as written, including the literal "user.getTel".
		return Robolectric.buildActivity(CallCenterActivity.class, new Intent().putExtra("sim", holder.getSim())
				.putExtra("user.getTel", user.getTel()).putExtra("HolderId", holder.getHolderId())
				.putExtra("UserId", user.getId()).putExtra("isAdmin", admin)).setup().get();
	}

	private static void assertDialed(CallCenterActivity centre) {
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The watch set up by ClockListActivityTest.watch has SIM 5550199.
		assertEquals("tel:5550199", dial.getDataString());
	}

	@Test
	public void dialsTheSimAndAsksTheWatchToCallBack() {
		long holderId = ClockListActivityTest.watch();
		CallCenterActivity admin = open(holderId, true);
		admin.findViewById(R.id.call_by_speaker).performClick();
		assertDialed(admin);

		CallCenterActivity follower = open(holderId, false);
		assertEquals(View.GONE, follower.findViewById(R.id.call_by_monitor).getVisibility());
		follower.findViewById(R.id.call_by_speaker).performClick();
		// A follower's tap starts nothing until the dialog's right button confirms it.
		assertNull(shadowOf(follower).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		assertDialed(follower);

		// Marks the watch offline, then asks it to call back.
		Watch.offline(DBAdapter.getHolderById(App.appContext, holderId).getImei(), true);
		admin.findViewById(R.id.call_by_monitor).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// Waits for the wait dialog to close; the latest dialog then holds the offline message.
		Session.await(() -> !wait.isShowing());
		assertEquals(admin.getString(R.string.locationDeviceOffline),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogHud_Msg)).getText().toString());
	}

	@Test
	public void videoWithinTwoMinutesOfTheLastCallAsksForTheShownCode() {
		long holderId = ClockListActivityTest.watch();
		CallCenterActivity centre = open(holderId, true);
		// 121 s since the last call is past the two-minute window, so the video screen starts
		// directly.
		App.AddLastCallTime(holderId, System.currentTimeMillis() - 121 * 1000);
		centre.findViewById(R.id.call_by_video).performClick();
		Intent video = shadowOf(centre).getNextStartedActivity();
		assertEquals(AgoraVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(holderId, video.getLongExtra("holderId", 0));

		// 100 s is inside the window, so a code dialog appears instead; typing the shown code into
		// it closes the dialog and starts the video.
		App.AddLastCallTime(holderId, System.currentTimeMillis() - 100 * 1000);
		centre.findViewById(R.id.call_by_video).performClick();
		assertNull(shadowOf(centre).getNextStartedActivity());
		Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.random_code_et))
				.setText(((TextView) code.findViewById(R.id.random_code_tv)).getText());
		assertFalse(code.isShowing());
		assertEquals(AgoraVideoActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}
}
