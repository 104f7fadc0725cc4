/*
 * Tests handing a watch's admin role to another account from the follower management screen. The
 * signed-in admin binds the watch and invites a newly registered account, and the screen is opened
 * with the holder passed as an extra. The test then checks the local record, the server's follower
 * list, a refused second change, and leaving the screen. The list is measured and laid out by hand
 * so its rows exist as children to click.
 */
package com.brasavel.capsule.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.bean.FollowersNumberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainActivity;
import com.brasavel.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeManagementActivityTest {

	@Test
	public void theAdminHandsTheWatchToAFamilyMember() {
		Session.signIn();
		HolderBean holder = Holders.load(Session.bindWatch("Kid"));
		// After the invitation, the list has two rows: the admin first and the family member
		// second.
		String family = Session.register();
		Session.call(cb -> SWHttpApi.invitation(cb, family, String.valueOf(holder.getHolderId()), ""));
		ChangeManagementActivity a = Robolectric.buildActivity(ChangeManagementActivity.class,
				new Intent().putExtra("holderBean", holder)).setup().get();
		RecyclerView rows = (RecyclerView) a.findViewById(R.id.follows_number_recyclerview);
		Session.await(() -> rows.getAdapter().getItemCount() == 2);
		// Measuring and laying out at 480 by 800 creates the row views that getChildAt returns.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);

		// The admin's own row (first) offers nothing.
		rows.getChildAt(0).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
		rows.getChildAt(1).performClick();
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_add)).performClick();
		// Once the change is accepted, the local copy of the holder drops its admin flag.
		Session.await(() -> !DBAdapter.getHolderById(a, holder.getHolderId()).getIsAdmin());
		assertEquals(a.getString(R.string.change_successfully), ShadowToast.getTextOfLatestToast());
		List<?> followers = (List<?>) Session.call(cb -> SWHttpApi.getFollowersNumber(cb, holder.getHolderId())).getObject();
		// The server stores the mobile with '@' as '$', and the family member now has admin flag
		// "1".
		assertEquals(family.replace('@', '$'), ((FollowersNumberBean) followers.get(1)).getMobile());
		assertEquals("1", ((FollowersNumberBean) followers.get(1)).getIsAdmin());
		// No longer the admin: the server refuses a second change.
		assertEquals("40103", Session.call(cb -> SWHttpApi.changManager(cb, family, 0, holder.getHolderId())).getCode());

		// The back button starts MainActivity and finishes this screen.
		a.findViewById(R.id.act_abs_btn_left).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
