/*
 * Checks the watch-friend list for an admin. Friends the watch reports appear in the list, and a
 * tap opens HolderAddFriendActivity to rename one, whose result is passed back by hand. Friends
 * can be deleted from that screen or by a long press on the list. Server state is confirmed
 * through SWHttpApi.getWatchFriendList via Session.call, independent of what the list shows. A
 * last case opens the list with no holder extra.
 */
package com.brasavel.capsule.ui.setting.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.Holders;
import com.brasavel.server.Watch;
import com.brasavel.widget.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchFriendActivityTest {

	@Test
	public void adminRenamesAndDeletesTheFriendsTheWatchReports() {
		Session.signIn();
		HolderBean holder = Holders.load(Session.bindWatch("Kid"));
		// Each report carries key/value pairs for the holder's IMEI. Row 0 turns out to be Tom and
		// row 1 Ann, as the rename and the delete question below rely on.
		Watch.report("friend", "imei", holder.getImei(), "friend", "w1", "nick", "Tom", "gender", "male");
		Watch.report("friend", "imei", holder.getImei(), "friend", "w2", "nick", "Ann", "gender", "woman");
		WatchFriendActivity friends = Robolectric.buildActivity(WatchFriendActivity.class,
				new Intent().putExtra("holderBean", holder)).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.follow_member_list);
		Session.await(() -> list.getAdapter().getCount() == 2);

		// A tap opens the rename screen, which hands the renamed friend back to the list.
		list.performItemClick(null, 0, 0);
		Intent rename = shadowOf(friends).getNextStartedActivity();
		HolderAddFriendActivity edit = Robolectric.buildActivity(HolderAddFriendActivity.class, rename).setup().get();
		((EditText) edit.findViewById(R.id.holder_friend_modify_name)).setText("Tommy");
		edit.findViewById(R.id.holder_friend_modify_save).performClick();
		Holders.awaitFinish(edit);
		// Without FRIEND_RESULT_CODE as the result code the list would not apply the new nick once
		// the result is delivered.
		assertEquals(WatchFriendActivity.FRIEND_RESULT_CODE, shadowOf(edit).getResultCode());
		shadowOf(friends).receiveResult(rename, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Session.await(() -> "Tommy".equals(((WatchFriendBean) list.getAdapter().getItem(0)).getNick()));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Tommy", ((TextView) row.findViewById(R.id.watch_friend_name)).getText().toString());

		// Delete from the rename screen: the question names the friend and the watch.
		HolderAddFriendActivity delete = Robolectric.buildActivity(HolderAddFriendActivity.class,
				new Intent().putExtra("mWatchFriend", (WatchFriendBean) list.getAdapter().getItem(1))).setup().get();
		delete.findViewById(R.id.act_abs_btn_right).performClick();
		CustomAlertDialog question = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		TextView message = (TextView) question.findViewById(R.id.tv_msg);
		// The format arguments are Ann twice, then Kid, the watch name bound above.
		assertEquals(delete.getString(R.string.inviteDeleteFriendConfirm, "Ann", "Ann", "Kid"), message.getText().toString());
		question.onRightBtnClick();
		Holders.awaitFinish(delete);

		// Asking the server rather than the list proves the delete reached it; only Tommy is left
		// there.
		List<?> left = (List<?>) Session.call(cb -> SWHttpApi.getWatchFriendList(cb, holder.getHolderId(), 0, 1)).getObject();
		assertEquals(1, left.size());
		assertEquals("Tommy", ((WatchFriendBean) left.get(0)).getNick());

		// A long press on the list deletes too.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).onRightBtnClick();
		// The list still holds Ann's row because her delete went through another screen. The long
		// press on row 0 removes Tommy, so the count falls from 2 to 1 while the server ends with
		// none.
		Session.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, ((List<?>) Session.call(cb -> SWHttpApi.getWatchFriendList(cb, holder.getHolderId(), 0, 1)).getObject()).size());

		// Opened without a holder: an empty list, no taps.
		WatchFriendActivity none = Robolectric.buildActivity(WatchFriendActivity.class).setup().get();
		// Without a holder extra the list gets no item click listener.
		assertNull(((ListView) none.findViewById(R.id.follow_member_list)).getOnItemClickListener());
	}
}
