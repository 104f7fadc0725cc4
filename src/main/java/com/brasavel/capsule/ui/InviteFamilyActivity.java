/*
 * Reads the current holder from the database when the screen is created. From there it either
 * sends one invitation request for the typed account or hands over to the member-adding screen.
 * Both routes close this screen with RESULT_OK once someone was added, so the caller can refresh.
 * The invitation's outcome arrives in onApiResult, which dismisses the progress shown before the
 * request.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.watch.AddAndSetMemberActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyManageActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

/**
 * Adds family to the current holder: invites an account to follow it (INVITE_FOLLOW), or opens
 * AddAndSetMemberActivity in add mode for a family number with a name and a photo. Either way it
 * ends with RESULT_OK once someone was added.
 */
public class InviteFamilyActivity extends BaseActivity {
	@ViewInject(R.id.et_invite_account)
	private EditText accountEt;
	private HolderBean holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invite_family, R.string.inviteAdd);
		ViewUtils.inject(this);
		// Read once here; onClick uses this holder's id and name for every invitation.
		holder = DBAdapter.getCurrentHolder(this);
	}

	@OnClick({ R.id.btn_invite, R.id.tv_invite_add_member })
	public void onClick(View v) {
		if (v.getId() == R.id.tv_invite_add_member) {
			// Any RESULT_OK from that screen closes this screen too, because onActivityResult does
			// not look at the request code.
			startActivityForResult(new Intent(this, AddAndSetMemberActivity.class),
					FamilyManageActivity.ADD_SET_REQUEST_CODE);
			return;
		}
		String account = accountEt.getText().toString().trim();
		if (StringUtil.isEmpty(account)) {
			ToastUtil.show(this, R.string.signWrongPhone);
			return;
		}
		ProgressHUD.showProgress(this, R.string.submitting);
		// The account is sent with "@" replaced by "$", the server's form, and the message is the
		// inviteMessage string filled with the holder's name.
		SWHttpApi.invitation(this, CommonUtils.respaceAtoJ(account), String.valueOf(holder.getHolderId()),
				getString(R.string.inviteMessage, holder.getName()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
		// Only the invitation request is sent from this screen, so the api is not checked.
		if (success) {
			ProgressHUD.dismissProgress(this);
			ToastUtil.show(this, R.string.inviteSent);
			setResult(RESULT_OK);
			finish();
		} else {
			ProgressHUD.dismissProgress(this, false, msg);
		}
	}
}
