/*
 * Lets the user add a family member to the current holder, or edit or delete an existing one,
 * depending on whether the launching Intent carries a "mHolderMember" extra. onCreate injects the
 * views, and initData then loads the member, the holder id and the user id before initView decides
 * which fields and whether the delete button show. Save and delete each send a request through
 * SWHttpApi and show a progress HUD. onApiResult receives the outcome, dismisses the HUD and
 * closes the screen on success. A photo picked from the PictureActivity menu arrives in
 * handleTakePicture, and its path is sent with the next save.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.FamilyMemberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

public class AddAndSetMemberActivity extends PictureActivity implements View.OnClickListener {
	/**
	 * Server codes compared with ReturnBean.getCode() when an add request fails; each of the two
	 * codes picks its own toast.
	 */
	private static final String ALREADY_ADD = "30006";// 该用户已添加
	private static final String NOT_REGISTER = "20002";// 该用户未注册
	@ViewInject(R.id.rl_member_img)
	private View memberImg;
	@ViewInject(R.id.family_member_set_image_btn)
	private ImageView setImage;
	@ViewInject(R.id.et_family_name)
	private EditText nameEt;
	@ViewInject(R.id.et_family_phone_number)
	private EditText phoneEt;
	@ViewInject(R.id.iv_member_img)
	private CircleImageView headImage;
	@ViewInject(R.id.act_abs_tv_title)
	private TextView title;
	@ViewInject(R.id.act_abs_btn_right)
	private RelativeLayout headRightView;
	/**
	 * Set only in initView: true when no member was passed in, and chooses the add request over
	 * the update request on save.
	 */
	private boolean isAdd;
	private HolderBean holder;
	/**
	 * Stays 0 when DBAdapter has no current holder, and 0 is then sent as the holder id in add and
	 * update requests.
	 */
	private long holderId = 0L;
	private FamilyMemberBean memberBean;
	private CustomAlertDialog deleteDialog;
	/**
	 * Empty until handleTakePicture stores a picked image path; it is sent with every add or
	 * update request.
	 */
	private String filePath = "";
	/**
	 * Set from App.getUser(this).getId(), and passed as the memberId argument of update requests
	 * only.
	 */
	private int memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightImg(R.layout.act_family_addandset, R.string.inviteAdd,
				R.drawable.icon_delete, this);
		// Injection needs the content view set just above, and it must run before
		// activateHideInputMethod, which is handed the injected EditTexts.
		ViewUtils.inject(this);
		activateHideInputMethod(phoneEt, nameEt);
		// initData must run first, because initView branches on memberBean, which initData sets.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("mHolderMember")) {
			memberBean = (FamilyMemberBean) intent
					.getSerializableExtra("mHolderMember");
		}
		holder = DBAdapter.getCurrentHolder(this);
		if (holder != null) {
			holderId = holder.getHolderId();
		}
        memberId = App.getUser(this).getId();
	}

	private void initView() {
		// With no member passed in, the screen adds: the delete button is hidden, and a new empty
		// FamilyMemberBean lets later calls such as memberBean.getName() in showDialog return
		// without a null member.
		if (null == memberBean) {
			isAdd = true;
			headRightView.setVisibility(View.INVISIBLE);
			memberBean = new FamilyMemberBean();
		} else {
			// The origin picks the title and the controls shown. 0 shows the image button, the
			// delete button and the phone field. 1 hides all three. 2 hides the image button and
			// the phone field but keeps delete. Any other value leaves the layout defaults.
			switch (memberBean.getOrigin()) {
			case 0:
				title.setText(R.string.invitePhoneNum);
				setImage.setVisibility(View.VISIBLE);
				headRightView.setVisibility(View.VISIBLE);
				phoneEt.setVisibility(View.VISIBLE);
				break;
			case 1:
				title.setText(R.string.inviteNickName);
				setImage.setVisibility(View.GONE);
				headRightView.setVisibility(View.INVISIBLE);
				phoneEt.setVisibility(View.GONE);
				break;
			case 2:
				title.setText(R.string.inviteFamilyNickname);
				setImage.setVisibility(View.GONE);
				headRightView.setVisibility(View.VISIBLE);
				phoneEt.setVisibility(View.GONE);
				break;
            default:
                break;
			}
			nameEt.setText(memberBean.getName());
			// The phone text is filled in even when the field is hidden. Save skips validation for
			// hidden fields but still sends their text.
			phoneEt.setText(memberBean.getMobile());
			memberBean.showHeadOnImageView(this, headImage);
		}
	}

	private void showDialog() {
		// Created on first use only. Its right button deletes by familyNumberId, and the outcome
		// comes back to onApiResult as DELETE_FOLLOW_MEMBER_FOR_BABY2.
		if (null == deleteDialog) {
			deleteDialog = new CustomAlertDialog(this) {
				@Override
				public void onRightBtnClick() {
					ProgressHUD.showProgress(AddAndSetMemberActivity.this, R.string.deleting);
					SWHttpApi.deleteFollowMemberForBaby2(AddAndSetMemberActivity.this, memberBean.getFamilyNumberId());
				}
			};
		}
		// The dialog is built once, but its message is rebuilt on every show. The format expects
		// three arguments: the member name twice, then the holder name ("" with no current holder).
		String deleteTip = String.format(getResources().getString(R.string.inviteDeleteContactConfirm),
				memberBean.getName(), memberBean.getName(), holder == null ? "" : holder.getName());
		deleteDialog.setMsg(deleteTip).setTitleVisible(false).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
		deleteDialog.show();
	}

	@OnClick({ R.id.act_abs_btn_right, R.id.tv_family_manage_save, R.id.family_member_set_image_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			showDialog();
			break;
		case R.id.tv_family_manage_save:
			String name = nameEt.getText().toString();
			String phone = phoneEt.getText().toString();
			// Only visible fields are required. For example, on a nickname-only edit (origin 1),
			// the name "Mom" with the hidden phone "" passes both checks and goes straight to the
			// update request.
			if (nameEt.getVisibility() == View.VISIBLE && StringUtil.isEmpty(name)) {
				ToastUtil.show(this, R.string.familyNoNickName);
				return;
			}
			if (phoneEt.getVisibility() == View.VISIBLE && StringUtil.isEmpty(phone)) {
				ToastUtil.show(this, R.string.signWrongPhone);
				return;
			}
			// Add passes the fixed values 0, 1 and "" in its extra slots. Update passes the
			// member's familyNumberId along with the edited name and phone.
			if (isAdd) {
				SWHttpApi.addFollowMemberForBaby2(this, holderId, phone, name, 0, 1, "", filePath);
			} else {
				SWHttpApi.updateFollowMemberForBaby2(this, holderId, memberId, memberBean.getFamilyNumberId(), name, 0, phone, filePath);
			}
			// Every add and update branch of onApiResult dismisses this HUD.
			ProgressHUD.showProgress(this, R.string.submitting);
			break;
		case R.id.family_member_set_image_btn:
			showPopupMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean result, String message, ApiEnum apiName, ReturnBean<?> returnBean, Object object) {
		// Every branch dismisses the HUD first. Add and update then return RESULT_OK and finish at
		// once. Delete finishes only when the success HUD's dismiss callback fires, and sets no
		// result.
		if (result) {
			switch (apiName) {
			case ADD_FOLLOW_MEMBER_FOR_BABY2:
				ProgressHUD.dismissProgress(this);
				ToastUtil.show(this, R.string.saved);
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			case UPDATE_FOLLOW_MEMBER_FOR_BABY2:
				ProgressHUD.dismissProgress(this);
				ToastUtil.show(this, R.string.saved);
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			case DELETE_FOLLOW_MEMBER_FOR_BABY2:
				ProgressHUD.dismissProgress(this, true, R.string.deleteSuccess, new ProgressHUD.OnProgressDismissListener() {
					@Override
					public void onProgressDismiss(ProgressHUD pd) {
						finish();
					}
				});
				break;
            default:
                break;
			}
		} else {
			switch (apiName) {
			case ADD_FOLLOW_MEMBER_FOR_BABY2:
				ProgressHUD.dismissProgress(this);
				// A missing ReturnBean becomes "" because switching on a null String throws
				// NullPointerException; "" matches neither code, so no toast is shown.
				String errorCode = returnBean != null ? returnBean.getCode() : "";
				switch (errorCode) {
				case ALREADY_ADD:
					Toast.makeText(this, R.string.userAlreadyAdd, Toast.LENGTH_SHORT).show();
					break;
				case NOT_REGISTER:
					Toast.makeText(this, R.string.userNotRegister, Toast.LENGTH_SHORT).show();
					break;
                default:
                    break;
				}
				break;
			case UPDATE_FOLLOW_MEMBER_FOR_BABY2:
				ProgressHUD.dismissProgress(this);
				ToastUtil.show(this, message);
				break;
			case DELETE_FOLLOW_MEMBER_FOR_BABY2:
				ProgressHUD.dismissProgress(this);
				ToastUtil.show(this, message);
				break;
            default:
                break;
			}
		}
	}

	@Override
	public void handleTakePicture(String path) {
		// The image is only stored and previewed here; it is uploaded with the next save, through
		// filePath.
		filePath = path;
		ImageUtils.displayImage(this, headImage, path);
	}
}
