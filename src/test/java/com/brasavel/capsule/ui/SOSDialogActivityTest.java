/*
 * Tests that SOSDialogActivity, started for one of two bound watches, names that watch after the
 * holder list is stored locally, and closes on OK.
 */
package com.brasavel.capsule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SOSDialogActivityTest {

	/** Started as the push receivers start it, the alarm names the watch of "holderId"; OK closes it. */
	@Test
	public void showsTheAlarmOfTheRightWatch() {
		Session.signIn();
		Session.bindWatch("Amy");
		long ben = Session.bindWatch("Ben");
		@SuppressWarnings("unchecked")
		List<HolderBean> list = (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb,
				App.getUser(App.appContext).getId(), "")).getObject();
		// Stored locally so the alarm can find Ben's name from the holderId alone.
		DBAdapter.saveHolders(App.appContext, list);
		SOSDialogActivity a = Robolectric.buildActivity(SOSDialogActivity.class, new Intent()
				.putExtra("holderId", ben).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		assertEquals("Ben sent an SOS alarm", ((TextView) a.findViewById(R.id.sos_message)).getText().toString());
		a.findViewById(R.id.sos_ok).performClick();
		assertTrue(a.isFinishing());
	}
}
