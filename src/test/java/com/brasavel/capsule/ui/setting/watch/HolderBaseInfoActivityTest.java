/*
 * Tests the profile screen of a bound watch. The admin edits each field, saves, and the test reads
 * the profile back from the server and the local DB. Afterwards it checks that the detail
 * request's spinner closes when no server answers.
 */
package com.brasavel.capsule.ui.setting.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HolderBaseInfoActivityTest {

	/** The admin edits the loaded profile (name, gender, birthday, height, weight, photo); the save is read back. */
	@Test
	public void savedProfileIsReadBack() throws Exception {
		Session.signIn();
		long holderId = Session.bindWatch("Amy");
		// The holder list is saved into the DB directly, so the name check at the end finds the
		// holder's row.
		@SuppressWarnings("unchecked")
		List<HolderBean> list = (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb,
				App.getUser(App.appContext).getId(), "")).getObject();
		DBAdapter.saveHolders(App.appContext, list);
		HolderBaseInfoActivity a = Robolectric.buildActivity(HolderBaseInfoActivity.class,
				new Intent().putExtra("holderBean", list.get(0))).setup().get();
		// The screen loads the holder's details behind a spinner, and editing waits until it
		// closes.
		Session.await(() -> !ProgressHUD.isShowing(a));

		((EditText) a.findViewById(R.id.et_base_info_nickname)).setText("Bella");
		a.findViewById(R.id.iv_gender_girl).performClick();
		a.findViewById(R.id.tv_base_info_birthday).performClick();
		// The birthday and height pickers are accepted at the values they open with.
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		a.findViewById(R.id.tv_base_info_height).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_ok).performClick();
		a.findViewById(R.id.tv_base_info_weight).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_choose)).setCurrentItem(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_ok).performClick();
		// The picker opens again at the 10 kg just chosen.
		a.findViewById(R.id.tv_base_info_weight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_ok).performClick();
		// Granting both permissions lets the photo button start its picker for a result.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		a.findViewById(R.id.iv_base_info_choose_pic).performClick();
		File photo = new File(a.getCacheDir(), "face.jpg");
		// Three bytes are enough for a file that the upload sends as the photo.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// The picker's answer is a file path under "selected_picture_path".
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("selected_picture_path", photo.getPath()));
		// The birthday, height and weight as displayed. The server's values must match them once
		// units are added.
		String shown = text(a, R.id.tv_base_info_birthday) + " " + text(a, R.id.tv_base_info_height) + " "
				+ text(a, R.id.tv_base_info_weight);
		assertTrue(shown, shown.endsWith(" 10kg"));
		a.findViewById(R.id.tv_base_info_save).performClick();
		Session.await(a::isFinishing);

		HolderDetailBean saved = (HolderDetailBean) Session.call(cb -> SWHttpApi.getHolderDetail(cb,
				list.get(0).getMonitorId(), holderId)).getObject();
		// The girl button is saved as gender "woman". Height and weight come back as bare numbers,
		// hence the "cm" and "kg" added here.
		assertEquals("Bella woman " + shown, saved.getName() + " " + saved.getGender() + " " + saved.getBirthday()
				+ " " + saved.getHeight() + "cm " + saved.getWeight() + "kg");
		// The stored avatar's name ends with the uploaded file's name after an underscore.
		assertTrue(saved.getFullAvatar(), saved.getFullAvatar().endsWith("_face.jpg"));
		// Saving also renames the holder in the local DB.
		assertEquals("Bella", DBAdapter.getHolderById(a, holderId).getName());

		// Nothing answers: the spinner of the detail request closes.
		App.REAL_API_HOST = "http://127.0.0.1:1/";
		HolderBaseInfoActivity offline = Robolectric.buildActivity(HolderBaseInfoActivity.class,
				new Intent().putExtra("holderBean", list.get(0))).setup().get();
		Session.await(() -> !ProgressHUD.isShowing(offline));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
