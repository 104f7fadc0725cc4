/*
 * Tests the track-mode screen. It opens with the frequency and time range the hub passes on,
 * changes both, saves, and checks the server's parameters and the local holder row.
 */
package com.brasavel.capsule.ui.setting.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.Holders;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTimeActivityTest {

	@Test
	public void savesTheFrequencyAndTimeRangeTheDeviceParametersAnswer() {
		Session.signIn();
		HolderBean holder = Holders.load(Session.bindWatch("Kid"));
		// The extras are the ones the hub forwards for frequency code 3 and range "08:00-20:00".
		LocationTimeActivity a = Robolectric.buildActivity(LocationTimeActivity.class, new Intent()
				.putExtra("holderBean", holder).putExtra("frequency", 3).putExtra("amSec", "08:00-20:00")).setup().get();
		TextView range = (TextView) a.findViewById(R.id.tv_location_time_range);
		assertEquals("08:00-20:00", range.getText().toString());
		// The frequency radio buttons use the frequency code as their view id, so id 3 is the one
		// checked.
		assertTrue(((RadioButton) a.findViewById(3)).isChecked());

		// Selects code 4 by its view id.
		a.findViewById(4).performClick();
		range.performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.wv_time_start)).setCurrentItem(14);
		((WheelView) dialog.findViewById(R.id.wv_time_end)).setCurrentItem(42);
		dialog.findViewById(R.id.time_range_ok).performClick();
		a.findViewById(R.id.act_abs_btn_right).performClick();
		Session.await(a::isFinishing);

		HolderSetting params = (HolderSetting) Session.call(cb -> SWHttpApi.getHolderParams(cb,
				App.getUser(App.appContext).getId(), holder.getHolderId())).getObject();
		assertEquals(4, params.getFrequency());
		assertEquals("07:00-21:00", params.getAmSec());
		// The new frequency is also written to the local holder row.
		assertEquals(4, DBAdapter.getHolderById(a, holder.getHolderId()).getFrequency());
	}
}
