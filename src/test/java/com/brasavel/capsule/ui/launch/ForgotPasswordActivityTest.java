/*
 * Covers the password reset path. A registered account requests a code and types the one the
 * server issued. It then sets a new password and signs in with it through LoginActivity. The
 * second test checks the local refusals: a bad email, a wrong code, and empty, short or mismatched
 * passwords. Each one shows its alert text and opens no screen and no dialog. Each screen is built
 * from the previous screen's started intent, so the extras passed between them are tested too.
 */
package com.brasavel.capsule.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.server.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

	/**
	 * Ten characters; "short12" with seven is refused, so the minimum accepted length is between
	 * eight and ten.
	 */
	private static final String NEW_PASSWORD = "changed456";

	@Before
	public void setUp() {
		// Robolectric gives each test a new application, so the HTTP header values are set again
		// before every test.
		App.setHttpData("android-1.0", "Bearer <DEFAULT_ACCESS_TOKEN>", "en-US", "GMT");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The extras supply an account and code directly, so only the reset screen's own checks run.
	 */
	private static ResetPasswordActivity reset(String password, String again) {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtra("username", "parent@example.com").putExtra("checkcode", "12345")).setup().get();
		type(reset, R.id.et_reset_password, password);
		type(reset, R.id.et_reset_repassword, again);
		reset.findViewById(R.id.act_abs_btn_right).performClick();
		return reset;
	}

	@Test
	public void resetThenSignInWithTheNewPassword() {
		String email = Session.register();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
				new Intent().putExtra("username", email)).setup().get();
		forgot.findViewById(R.id.tv_get_yzm).performClick();
		// Once the code is sent, the button label becomes a countdown such as "59S"; matching
		// "\d+S" waits for that.
		Session.await(() -> text(forgot, R.id.tv_get_yzm).matches("\\d+S"));
		// Watch.lastCode returns the code issued for this email.
		type(forgot, R.id.et_input_yzm, Watch.lastCode(email));
		forgot.findViewById(R.id.act_abs_btn_right).performClick();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				shadowOf(forgot).getNextStartedActivity()).setup().get();
		assertEquals(email, text(reset, R.id.tv_send_yzm_email));
		type(reset, R.id.et_reset_password, NEW_PASSWORD);
		type(reset, R.id.et_reset_repassword, NEW_PASSWORD);
		reset.findViewById(R.id.act_abs_btn_right).performClick();
		// The reset is answered asynchronously; a queued next activity shows it completed.
		Session.await(() -> shadowOf(reset).peekNextStartedActivity() != null);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(reset).getNextStartedActivity()).setup().get();
		assertEquals(email, text(login, R.id.login_account));
		type(login, R.id.login_password, NEW_PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// The new account has no watch, so sign-in leads to the add screen.
		assertEquals("com.brasavel.capsule.ui.friend.AddCapsuleActivity", LoginActivityTest.next(login));
		// The old password must now be refused with code "20003"; the account name is the email
		// with '@' replaced by '$'.
		assertEquals("20003", Session.call(cb -> SWHttpApi.oauth2TokenLogin(cb, "wherecom_ika", "",
				email.replace('@', '$'), Session.PASSWORD, "android-1.0", "en-US", "GMT", 0)).getCode());
	}

	@Test
	public void badAccountCodeOrPasswordsAreRefused() {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
				new Intent().putExtra("username", "parent.example.com")).setup().get();
		forgot.findViewById(R.id.tv_get_yzm).performClick();
		assertEquals(forgot.getString(R.string.loginWrongEmail), text(forgot, R.id.tv_alert));
		// A four-character code is refused at once with forgetWrongCode, and no next screen
		// starts.
		type(forgot, R.id.et_input_yzm, "1234");
		forgot.findViewById(R.id.act_abs_btn_right).performClick();
		assertEquals(forgot.getString(R.string.forgetWrongCode), text(forgot, R.id.tv_alert));
		assertNull(shadowOf(forgot).getNextStartedActivity());

		assertEquals(forgot.getString(R.string.forgetInputPw), text(reset("", ""), R.id.tv_password_alert));
		assertEquals(forgot.getString(R.string.forgetTooShort), text(reset("short12", "short12"), R.id.tv_password_alert));
		assertEquals(forgot.getString(R.string.forgetNotMatch), text(reset("changed456", "changed457"), R.id.tv_password_alert));
		// None of these refusals opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
