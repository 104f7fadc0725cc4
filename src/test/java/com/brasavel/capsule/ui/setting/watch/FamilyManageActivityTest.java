/*
 * Tests the family screens: the member list, inviting an account, adding, editing and deleting a
 * family number, the refusal codes shown when adding, and what a follower may do. Each test binds
 * a watch as the admin and opens FamilyManageActivity on that holder. openList waits until the
 * list shows the expected number of rows, and the admin's own entry is always row 0. save fills in
 * and saves AddAndSetMemberActivity, then returns once the screen finishes or a toast appears.
 * Later checks read the list again or ask the server directly.
 */
package com.brasavel.capsule.ui.setting.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.FamilyMemberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.InviteFamilyActivity;
import com.brasavel.capsule.ui.setting.Holders;
import com.brasavel.widget.CustomAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyManageActivityTest {

	private HolderBean holder;

	@Before
	public void setUp() {
		Session.signIn();
		holder = Holders.load(Session.bindWatch("Kid"));
	}

	/**
	 * rows counts the admin's own entry, so a freshly bound watch lists 1 row.
	 */
	private FamilyManageActivity openList(int rows) {
		FamilyManageActivity a = Robolectric.buildActivity(FamilyManageActivity.class,
				new Intent().putExtra("holderBean", holder)).setup().get();
		// The list fills only after the server answers, so waiting on the count is what syncs the
		// test.
		Session.await(() -> list(a).getCount() == rows);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.follow_member_list);
	}

	private static String row(ListView list, int position, int id) {
		// Builds the row view from the adapter without a recycled view, so its text can be read
		// without laying out the list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The member screen filled in and saved; returns it once the server answered. */
	private static AddAndSetMemberActivity save(Intent intent, String name, String phone) {
		// Clearing the toasts means the wait below only sees a toast from this save.
		ShadowToast.reset();
		AddAndSetMemberActivity a = Robolectric.buildActivity(AddAndSetMemberActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_family_name)).setText(name);
		((EditText) a.findViewById(R.id.et_family_phone_number)).setText(phone);
		a.findViewById(R.id.tv_family_manage_save).performClick();
		// Either outcome ends the wait: finishing on success, or a toast with a refusal code.
		Session.await(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	@Test
	public void adminInvitesAnAccountAndAddsAFamilyNumber() {
		// One account is invited by its account name, and the other is added as a family number.
		String invited = Session.register();
		String added = Session.register();
		FamilyManageActivity family = openList(1);
		family.findViewById(R.id.add_famalimember).performClick();
		Intent inviteIntent = shadowOf(family).getNextStartedActivity();
		assertEquals(InviteFamilyActivity.class.getName(), inviteIntent.getComponent().getClassName());

		InviteFamilyActivity invite = Robolectric.buildActivity(InviteFamilyActivity.class, inviteIntent).setup().get();
		((EditText) invite.findViewById(R.id.et_invite_account)).setText(invited);
		invite.findViewById(R.id.btn_invite).performClick();
		Session.await(invite::isFinishing);

		// A second invite screen from the same intent covers the add-by-number path. The first has
		// already finished.
		InviteFamilyActivity byNumber = Robolectric.buildActivity(InviteFamilyActivity.class, inviteIntent).setup().get();
		byNumber.findViewById(R.id.tv_invite_add_member).performClick();
		Intent addIntent = shadowOf(byNumber).getNextStartedActivity();
		AddAndSetMemberActivity member = save(addIntent, "Grandma", added);
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
		// Returning RESULT_OK from the member screen makes the invite screen finish too.
		shadowOf(byNumber).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
		assertTrue(byNumber.isFinishing());

		// After both paths there are 3 rows: the admin by nickname, the invited account, and
		// Grandma with her number.
		ListView rows = list(openList(3));
		assertEquals(App.getUser(App.appContext).getNickName(), row(rows, 0, R.id.item_name));
		assertEquals(invited, row(rows, 1, R.id.item_phone));
		assertEquals("Grandma", row(rows, 2, R.id.item_name));
		assertEquals(added, row(rows, 2, R.id.item_phone));
	}

	@Test
	public void adminEditsAndDeletesAMember() {
		String added = Session.register();
		// Adding with an empty Intent creates a new member, since no member bean is passed.
		save(new Intent(), "Grandma", added);
		ListView rows = list(openList(2));
		// Position 1 is the added member, because position 0 is the admin.
		rows.performItemClick(null, 1, 1);
		Intent edit = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
		// A member added by number has origin 0.
		assertEquals(0, ((FamilyMemberBean) edit.getSerializableExtra("mHolderMember")).getOrigin());
		assertTrue(save(edit, "Granny", added).isFinishing());
		rows = list(openList(2));
		assertEquals("Granny", row(rows, 1, R.id.item_name));

		// A long click asks for confirmation, and its right button deletes.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		dialog.onRightBtnClick();
		// Copied into a local so the lambda can use it; rows is reassigned above.
		ListView after = rows;
		Session.await(() -> after.getAdapter().getCount() == 1);
		// The server agrees with the list: only the admin's entry is left.
		assertEquals(1, ((java.util.List<?>) Session.call(cb -> SWHttpApi.getFollowMemberForBaby2(cb, holder.getHolderId())).getObject()).size());

		// With no current holder stored, delete still asks.
		DBAdapter.deleteAllHolder(App.appContext);
		// The edit intent still carries the Grandma bean from before the rename. On the member
		// screen, the right title button is delete.
		Robolectric.buildActivity(AddAndSetMemberActivity.class, edit).setup().get().findViewById(R.id.act_abs_btn_right).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString().startsWith("Delete Grandma?"));
	}

	@Test
	public void addShowsTheServersRefusalCodes() {
		// An address no account uses is refused with userNotRegister.
		save(new Intent(), "Nobody", "nobody-" + System.nanoTime() + "@example.com");
		assertEquals(App.appContext.getString(R.string.userNotRegister), ShadowToast.getTextOfLatestToast());
		String added = Session.register();
		save(new Intent(), "Grandma", added);
		// Adding the same number twice is refused with userAlreadyAdd, and the screen stays open.
		AddAndSetMemberActivity again = save(new Intent(), "Grandma", added);
		assertEquals(App.appContext.getString(R.string.userAlreadyAdd), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		// No answer at all (nothing listens there): the screen stays, with no bean to read a code from.
		App.REAL_API_HOST = "http://127.0.0.1:1/";
		// Built without extras, so this is an add and not an edit.
		AddAndSetMemberActivity offline = Robolectric.buildActivity(AddAndSetMemberActivity.class).setup().get();
		((EditText) offline.findViewById(R.id.et_family_name)).setText("Grandpa");
		((EditText) offline.findViewById(R.id.et_family_phone_number)).setText(added);
		offline.findViewById(R.id.tv_family_manage_save).performClick();
		// With no answer the HUD still closes, and the screen stays open.
		Session.await(() -> !com.brasavel.widget.ProgressHUD.isShowing(offline));
		assertFalse(offline.isFinishing());
	}

	@Test
	public void onlyTheAdminChangesTheFamily() {
		String follower = Session.register();
		// The number added here belongs to a registered account, and that account then acts as the
		// follower.
		save(new Intent(), "Dad", follower);
		// The admin's own entry: name only, no delete, no phone.
		ListView rows = list(openList(2));
		// Row 0 is the admin's own entry.
		rows.performItemClick(null, 0, 0);
		AddAndSetMemberActivity admin = Robolectric.buildActivity(AddAndSetMemberActivity.class,
				shadowOf((Activity) rows.getContext()).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, admin.findViewById(R.id.et_family_phone_number).getVisibility());
		// The phone field is hidden and the delete button invisible, so the admin can only rename
		// themself.
		assertEquals(View.INVISIBLE, admin.findViewById(R.id.act_abs_btn_right).getVisibility());
		// The admin entry's id is kept so the follower can try to delete it directly on the
		// server.
		long adminEntry = ((FamilyMemberBean) list(openList(2)).getAdapter().getItem(0)).getFamilyNumberId();

		// A follower sees the list but no add row, opens nobody and cannot delete on the server.
		Holders.signInAs(follower);
		// The local holder rows are rebuilt for the follower.
		holder = Holders.load(holder.getHolderId());
		FamilyManageActivity asFollower = openList(2);
		// A follower has no add row, and a row click starts nothing.
		assertEquals(View.GONE, asFollower.findViewById(R.id.add_famalimember).getVisibility());
		list(asFollower).performItemClick(null, 1, 1);
		assertNull(shadowOf(asFollower).getNextStartedActivity());
		// The server refuses a follower's delete with code "40103".
		assertEquals("40103", Session.call(cb -> SWHttpApi.deleteFollowMemberForBaby2(cb, adminEntry)).getCode());
	}
}
