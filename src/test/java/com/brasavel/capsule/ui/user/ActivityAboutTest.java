/*
 * Tests the About screen's update check and links against StandInServer. The offered version and
 * update status come from system properties, which tearDown clears after each test. offer(status)
 * opens About, waits for the newer-version marker and taps the check so the update dialog appears.
 * A suggested update can be put off, while a forced one only leads to the store and closes About.
 * The last test covers the case with no update, the website page and an unreachable host.
 */
package com.brasavel.capsule.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.server.StandInServer;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// A null value is passed for the second argument, so these tests run without a signed-in
		// user.
		App.setHttpData("android-1.0", null, "en-US", "GMT");
	}

	@After
	public void tearDown() {
		System.clearProperty("server.latestVersion");
		System.clearProperty("server.updateStatus");
		// Reset because the forced-update test sets it.
		App.isDownload = false;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** About, with the stand-in offering version 2 (status 1 suggested, 2 forced) and "check update" tapped. */
	private static ActivityAbout offer(int status) {
		// About shows v1.0, so version 2 counts as newer; status 1 or 2 picks suggested or forced.
		System.setProperty("server.latestVersion", "2");
		System.setProperty("server.updateStatus", String.valueOf(status));
		ActivityAbout about = about();
		Session.await(() -> about.findViewById(R.id.check_update_need).getVisibility() == View.VISIBLE);
		about.findViewById(R.id.user_about_check_update).performClick();
		Session.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		assertEquals("Version 2 is available.", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(com.wherecom.ika.R.id.update_title)).getText().toString());
		return about;
	}

	private static ActivityAbout about() {
		return Robolectric.buildActivity(ActivityAbout.class).setup().get();
	}

	@Test
	public void aSuggestedUpdateCanBePutOff() {
		ActivityAbout about = offer(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View later = dialog.findViewById(com.wherecom.ika.R.id.update_alert_left);
		assertEquals(View.VISIBLE, later.getVisibility());
		later.performClick();
		// Putting the update off starts nothing and leaves About open.
		assertNull(shadowOf(about).getNextStartedActivity());
		assertFalse(about.isFinishing());
	}

	@Test
	public void aForcedUpdateOnlyLeadsToTheStore() {
		ActivityAbout about = offer(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(com.wherecom.ika.R.id.update_alert_left).getVisibility());
		// With the left button gone, the right one is the only way out: it opens a VIEW intent for
		// the store page, sets App.isDownload and finishes About.
		dialog.findViewById(com.wherecom.ika.R.id.update_alert_right).performClick();
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.wherecom.ika"));
		assertTrue(App.isDownload);
		assertTrue(about.isFinishing());
	}

	@Test
	public void versionNoUpdateAndWebPages() {
		ActivityAbout about = about();
		assertEquals("v1.0", text(about, R.id.user_about_version));
		about.findViewById(R.id.user_about_check_update).performClick();
		// With no properties set, no newer version is offered: the HUD shows myNewest and the
		// newest marker becomes visible.
		Session.await(() -> ShadowDialog.getLatestDialog() != null && about.getString(R.string.myNewest).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(com.wherecom.ika.R.id.DialogHud_Msg)).getText().toString()));
		assertEquals(View.VISIBLE, about.findViewById(R.id.check_update_newest).getVisibility());

		about.findViewById(R.id.user_about_website).performClick();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals("Website", text(web, R.id.act_abs_tv_title));
		// The page's WebView is found as the second child of the title layout's parent.
		WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(R.id.act_abs_layout_title).getParent()).getChildAt(1);
		assertEquals(about.getString(R.string.Official_website_url), shadowOf(page).getLastLoadedUrl());

		// Nothing answers a tapped check: its spinner closes.
		App.REAL_API_HOST = "http://127.0.0.1:1/";
		ActivityAbout offline = about();
		offline.findViewById(R.id.user_about_check_update).performClick();
		Session.await(() -> !ProgressHUD.isShowing(offline));
	}
}
