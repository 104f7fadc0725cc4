/*
 * Robolectric tests of the user screen, each starting from a signed-in session and reading back,
 * from the activity's shadow, the intents its rows start. The first test checks the header name,
 * where each row leads and that the enlarged avatar closes on a tap. The second confirms sign-out
 * through its dialog and checks that both the app's user and the stored access token are gone. The
 * third swaps in a bearer token the server refuses and checks that a failed save sends the user
 * back to sign-in with a toast.
 */
package com.brasavel.capsule.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.ui.setting.FeedBackActivity;
import com.brasavel.capsule.ui.launch.LoginActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserTest {

	/**
	 * Clicks the view with this id and pops the next intent the activity started; each call
	 * consumes one intent, so consecutive clicks each see their own start.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rowsOpenProfileAvatarFeedbackAndAbout() {
		Session.signIn();
		// Holder id 7 goes in as an extra so that the about row can be checked to forward the same
		// id.
		ActivityUser user = Robolectric.buildActivity(ActivityUser.class, new Intent().putExtra("holderId", 7L)).setup().get();
		assertEquals("Parent", ((TextView) user.findViewById(R.id.user_main_name)).getText().toString());
		assertEquals(ActivityUserInfo.class.getName(), click(user, R.id.user_main_info).getComponent().getClassName());
		Intent feedback = click(user, R.id.tv_feedback);
		assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
		// The default of 0 makes a missing holderId extra fail the assertion instead of matching.
		assertEquals(7L, click(user, R.id.tv_about_watch).getLongExtra("holderId", 0));

		// The image screen is built from the very intent the avatar row started, so it receives
		// the same extras the row sets.
		Activity image = Robolectric.buildActivity(ActivityUserImage.class, click(user, R.id.user_main_head_image)).setup().get();
		assertFalse(image.isFinishing());
		image.findViewById(R.id.user_head_image_big).performClick();
		assertTrue(image.isFinishing());
	}

	@Test
	public void signOutReturnsToSignIn() {
		Session.signIn();
		ActivityUser user = Robolectric.buildActivity(ActivityUser.class).setup().get();
		user.findViewById(R.id.user_about_logout).performClick();
		// Sign-out asks for confirmation first; the dialog's right-hand button, from another
		// package's resources, confirms it.
		ShadowDialog.getLatestDialog().findViewById(com.wherecom.ika.R.id.btn_alert_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		assertTrue(user.isFinishing());
		assertNull(App.getUser(user));
		assertNull(Hawk.get("access_token"));
	}

	@Test
	public void anExpiredTokenReturnsToSignIn() {
		Session.signIn();
		// Replaces the HTTP header data with a token the server refuses, so the next request made
		// by the info screen fails as unauthorised.
		App.setHttpData("android-1.0", "Bearer expired", "en-US", "GMT");
		ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
		info.findViewById(R.id.user_info_save).performClick();
		// The save request completes off the main thread, so the test polls; peek leaves the
		// intent in place for the get on the next line.
		Session.await(() -> shadowOf(info).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals(info.getString(R.string.invalidToken), ShadowToast.getTextOfLatestToast());
		assertNull(App.getUser(info));
	}
}
