/*
 * Tests the feedback form. A plain send finishes the screen, even for an account without a watch.
 * Text over 250 characters is refused by toast before any request, while exactly 250 goes through.
 * When the server cannot be reached, the progress spinner closes and the screen stays open.
 */
package com.brasavel.capsule.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RadioButton;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Test
	public void sendsUpTo250Characters() {
		Session.signIn();
		// An account with no watch yet sends too.
		FeedBackActivity first = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) first.findViewById(R.id.et_content)).setText("hello");
		first.findViewById(R.id.btn_submit).performClick();
		// The screen finishing is taken as the sign that the send succeeded.
		Holders.awaitFinish(first);
		Holders.load(Session.bindWatch("Kid"));
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText text = (EditText) a.findViewById(R.id.et_content);
		// 251 characters is one over the limit. The first 250 of the same buffer are reused below
		// to hit the limit exactly.
		char[] chars = new char[251];
		Arrays.fill(chars, 'x');
		text.setText(new String(chars));
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(a.getString(R.string.inputTooMuch), ShadowToast.getTextOfLatestToast());
		assertFalse(ProgressHUD.isShowing(a));

		// Clears the earlier toast so the null check below only sees toasts from the second send.
		ShadowToast.reset();
		text.setText(new String(chars, 0, 250));
		((RadioButton) a.findViewById(R.id.feedback_about_chat)).setChecked(true);
		a.findViewById(R.id.btn_submit).performClick();
		Holders.awaitFinish(a);
		assertNull(ShadowToast.getTextOfLatestToast());

		// Nothing answers: the spinner closes and the screen stays.
		App.REAL_API_HOST = "http://127.0.0.1:1/";
		// The host was changed to port 1 on the loopback address before this screen was built, so
		// its request cannot connect.
		FeedBackActivity offline = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) offline.findViewById(R.id.et_content)).setText("late");
		offline.findViewById(R.id.btn_submit).performClick();
		Session.await(() -> !ProgressHUD.isShowing(offline));
		assertFalse(offline.isFinishing());
	}
}
