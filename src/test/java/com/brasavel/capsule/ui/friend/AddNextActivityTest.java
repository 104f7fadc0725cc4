/*
 * Checks the manual bind screen. bind() types a code and taps next, and each test waits on the
 * screen's asynchronous outcome. A newly registered watch is bound once by its bind code and once
 * by its IMEI. Each bind finishes the screen and opens the holder profile for that holder. A code
 * the server rejects leaves the screen open with the server's message in the HUD.
 */
package com.brasavel.capsule.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.watch.HolderBaseInfoActivity;
import com.brasavel.server.Watch;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddNextActivityTest {

	/**
	 * A typed bind code or a watch's IMEI binds the watch; its first binder is the admin and goes on to the watch's
	 * profile.
	 */
	@Test
	public void typedCodeOrImeiBindsTheWatch() {
		User user = Session.signIn();
		for (String typed : new String[] { "bindCode", "imei" }) {
			// Each pass registers its own watch with a clock-based IMEI: 860000000000000 plus
			// nanoTime modulo 10^13 stays 15 digits, at most 869999999999999.
			JsonObject watch = Watch.report("register", "imei", String.valueOf(860000000000000L + System.nanoTime()
					% 10000000000000L), "name", "Tom").getAsJsonObject();
			// typed is a field name, so the first pass reads the reply's bindCode and the second
			// its imei.
			AddNextActivity a = bind(watch.get(typed).getAsString());
			Session.await(a::isFinishing);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(HolderBaseInfoActivity.class.getName(), next.getComponent().getClassName());
			// The holder id is read from the "HolderId" extra; the default 0 cannot match a real
			// id.
			assertEquals(watch.get("holderId").getAsLong(), next.getLongExtra("HolderId", 0));
		}
		// Both passes bound a watch to the same user, so the server lists two holders.
		assertEquals(2, ((List<?>) Session.call(cb -> SWHttpApi.getHolderList(cb, user.getId(), "")).getObject()).size());
	}

	@Test
	public void wrongCodeShowsTheServersMessage() {
		Session.signIn();
		AddNextActivity a = bind("0000000000000000");
		// The HUD appears only after the server answers, so the wait checks that a dialog exists
		// and that its message matches.
		Session.await(() -> ShadowDialog.getLatestDialog() != null && "The bind code is not valid".equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogHud_Msg)).getText().toString()));
		assertFalse(a.isFinishing());
	}

	private static AddNextActivity bind(String code) {
		AddNextActivity a = Robolectric.buildActivity(AddNextActivity.class).setup().get();
		((EditText) a.findViewById(R.id.AddNext_Input)).setText(code);
		a.findViewById(R.id.AddNext_NextBtn).performClick();
		return a;
	}
}
