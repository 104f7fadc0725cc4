/*
 * Tests sign-in. signIn() builds LoginActivity with the account and password in the welcome
 * screen's extras and taps the button. next() waits for the screen it starts and returns that
 * screen's class name. A new account goes to add-watch with no way back, and its session is stored
 * in Hawk and App. An account with a watch goes home. A wrong password shows the server's message
 * and stores no user. Bad input is refused by a toast, with no dialog.
 */
package com.brasavel.capsule.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.server.StandInServer;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		// The server is started before each test, ahead of any Session register or sign-in call.
		StandInServer.start();
		// as the welcome screen leaves them
		App.setHttpData("android-1.0", "Bearer <DEFAULT_ACCESS_TOKEN>", "en-US", "GMT");
	}

	/** The sign-in screen with the account and password typed in, the button tapped. */
	static LoginActivity signIn(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()
				.putExtra(WelcomeActivity.EXTRA_USERNAME, account).putExtra(WelcomeActivity.EXTRA_PASSWORD, password))
				.setup().get();
		activity.findViewById(R.id.login_btn).performClick();
		return activity;
	}

	/** The class of the next screen the activity opens, once the server has answered. */
	static String next(LoginActivity activity) {
		// peekNextStartedActivity leaves the intent queued, so callers can still take it with
		// getNextStartedActivity, as the first test does.
		Session.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signInStoresTheSessionAndOpensAddWatch() {
		String email = Session.register();
		LoginActivity activity = signIn(email, Session.PASSWORD);
		assertEquals("com.brasavel.capsule.ui.friend.AddCapsuleActivity", next(activity));
		// The default here is true, so the check passes only if canGoBack is explicitly set to
		// false.
		assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("canGoBack", true));
		User user = App.getUser(activity);
		// The user's mobile field holds the email with '@' turned into '$'.
		assertEquals(email.replace('@', '$'), user.getMobile());
		assertEquals(email, Hawk.get("username"));
		assertEquals(App.FILE_HOST, Hawk.get("fileurl"));
		assertTrue(Hawk.get("access_token", "").startsWith("Bearer "));
		// The stored token is the one App returns as the authorization for later requests.
		assertEquals(Hawk.get("access_token"), App.getAuthorization());
		// A server call made with the stored session must succeed.
		assertTrue(BaseApi.isSuccessResult(Session.call(cb -> SWHttpApi.getUserInfo(cb, user.getId()))));
	}

	@Test
	public void anAccountWithAWatchGoesHome() {
		User user = Session.signIn();
		Session.bindWatch("Tom");
		// '$' is turned back into '@' to type the account in as an email.
		assertEquals("com.brasavel.capsule.ui.MainActivity", next(signIn(user.getMobile().replace('$', '@'), Session.PASSWORD)));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		LoginActivity activity = signIn(Session.register(), "not-the-password");
		// The HUD message appears only after the server replies, so the test waits for it.
		Session.await(() -> "Wrong password".equals(hudText()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(App.getUser(activity));
	}

	@Test
	public void badOrEmptyFieldsAreRefused() {
		// An empty account and one with no '@' get the same loginWrongEmail toast.
		LoginActivity activity = signIn("", Session.PASSWORD);
		assertEquals(activity.getString(R.string.loginWrongEmail), ShadowToast.getTextOfLatestToast());
		signIn("parent.example.com", Session.PASSWORD);
		assertEquals(activity.getString(R.string.loginWrongEmail), ShadowToast.getTextOfLatestToast());
		signIn("parent@example.com", "");
		assertEquals(activity.getString(R.string.loginInputPw), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static String hudText() {
		Dialog hud = ShadowDialog.getLatestDialog();
		// The message view id comes from the com.wherecom.ika R class, not the app's own.
		return hud == null ? null : ((TextView) hud.findViewById(com.wherecom.ika.R.id.DialogHud_Msg)).getText().toString();
	}
}
