/*
 * Tests the profile screen. A full edit picks an avatar through SelectPictureActivity, whose
 * result is fed back by hand, then sets name and phone and saves. The test then compares the
 * stored user, the avatar bytes served back and the values shown when the user centre and the
 * profile screen are opened again. save types a name and phone into a new screen and taps save
 * without waiting. The second test checks that an empty name or phone is refused, and that nothing
 * is sent when no user is stored.
 */
package com.brasavel.capsule.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.ui.SelectPictureActivity;
import com.brasavel.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserInfoTest {

	/**
	 * Returns the screen right after the tap; callers check the toast, isFinishing or the HUD
	 * themselves.
	 */
	private static ActivityUserInfo save(String name, String phone) {
		ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
		((EditText) info.findViewById(R.id.user_info_name)).setText(name);
		((EditText) info.findViewById(R.id.user_info_mobile)).setText(phone);
		info.findViewById(R.id.user_info_save).performClick();
		return info;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileIsSavedAndShownAgain() throws Exception {
		User user = Session.signIn();
		ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
		// The account field shows the stored mobile with each '$' replaced by '@'.
		assertEquals(user.getMobile().replace('$', '@'), text(info, R.id.user_info_account));
		// Granted up front so that tapping the head image opens the picker, with need_crop set,
		// instead of a permission request.
		shadowOf(info.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		info.findViewById(R.id.user_info_head_image).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("need_crop", false));
		// An 8x8 PNG written to the cache directory is the picture handed back as the pick result.
		File picture = new File(info.getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_picture_path", picture.getPath()));
		((EditText) info.findViewById(R.id.user_info_name)).setText("Mum");
		((EditText) info.findViewById(R.id.user_info_mobile)).setText("5550123");
		info.findViewById(R.id.user_info_save).performClick();
		Session.await(info::isFinishing);

		User saved = App.getUser(info);
		assertEquals("Mum", saved.getNickName());
		assertEquals("5550123", saved.getTel());
		// Downloading the avatar URL and comparing it byte for byte with the file shows that the
		// uploaded picture is stored unchanged.
		try (InputStream in = new URL(saved.getAvatar()).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1 at end of stream.
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
			}
			assertArrayEquals(Files.readAllBytes(picture.toPath()), out.toByteArray());
		}
		ActivityUser centre = Robolectric.buildActivity(ActivityUser.class).setup().get();
		assertEquals("Mum", text(centre, R.id.user_main_name));
		ActivityUserInfo again = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
		assertEquals("5550123", text(again, R.id.user_info_mobile));
	}

	@Test
	public void anEmptyNameOrPhoneIsRefused() {
		Session.signIn();
		// An empty name gets the signInput toast.
		ActivityUserInfo info = save("", "5550123");
		assertEquals(info.getString(R.string.signInput), ShadowToast.getTextOfLatestToast());
		// An empty phone gets the signWrongPhone toast and the screen stays open; the stored nick
		// is still "Parent", as after sign-in.
		assertFalse(save("Mum", "").isFinishing());
		assertEquals(info.getString(R.string.signWrongPhone), ShadowToast.getTextOfLatestToast());
		assertEquals("Parent", App.getUser(info).getNickName());
		// With no stored user nothing is sent.
		App.setUser(info, null);
		// With the stored user set to null, a valid save shows no HUD.
		assertFalse(ProgressHUD.isShowing(save("Mum", "5550123")));
	}
}
