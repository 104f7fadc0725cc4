/*
 * Lets the user edit the nickname, contact phone and avatar. Fields are filled from the stored
 * user. A picked picture arrives through handleTakePicture and is held in picPath. Save checks the
 * inputs and sends them. onApiResult then writes the new values into the stored user and closes
 * the screen.
 */
package com.brasavel.capsule.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.UpdateUserInfoBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.ProgressHUD;

/**
 * [ActivityUserInfo 个人中心->我的信息]用户信息页面
 */
public class ActivityUserInfo extends PictureActivity implements
		OnClickListener {

	@ViewInject(R.id.user_info_account)
	private TextView account;
	@ViewInject(R.id.user_info_name)
	private EditText nameET;
	@ViewInject(R.id.user_info_mobile)
	private EditText mobileET;
	@ViewInject(R.id.user_info_head_image)
	private CircleImageView headImage;

	/**
	 * Local path of a newly picked avatar. It stays null unless handleTakePicture has run.
	 */
	private String picPath;
	private User user;
	/**
	 * Starts as the current avatar URL, so the stored avatar is kept when the server returns no
	 * new file URL.
	 */
	private String fileUrl;
	/**
	 * Captured at save time and applied to the stored user only after the server confirms.
	 */
	private String name;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info, R.string.myInfo);
		ViewUtils.inject(this);
		user = App.getUser(this);
		if (user != null) {
			fileUrl = user.getAvatar();
			setMainView();
		}
	}

	private void setMainView() {
		ImageUtils.displayImage(this, headImage, user.getAvatar());
		String acc = user.getMobile().replace("$", "@");
		account.setText(acc);
		nameET.setText(user.getNickName());
		mobileET.setText(user.getTel());
	}

	@OnClick({ R.id.user_info_save, R.id.user_info_head_image })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_save:
			name = nameET.getText().toString();
			mobile = mobileET.getText().toString();

			// Each blank field stops the save with its own message, and nothing is sent.
			if (name.equals("")) {
				ToastUtil.show(this, R.string.signInput);
				return;
			}

			if (mobile.equals("")) {
				ToastUtil.show(this, R.string.signWrongPhone);
				return;
			}
			// Without a stored user there is no account to save to.
			if (user == null) {
				return;
			}

			ProgressHUD.showProgress(this, R.string.loading);
			// The gender is sent unchanged from the stored user. picPath carries the picture only
			// if one was picked.
			SWHttpApi.updateUserInfo(this, user.getId(), picPath, name,
					user.getGender(), mobile);
			break;
		case R.id.user_info_head_image:
			showPopupMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean isSuccess, String message, ApiEnum api,
			ReturnBean<?> obj, Object extra) {
		// Closed at once for every result. The failure branch below shows the server message on
		// top of this.
		ProgressHUD.dismissProgress(this);
		if (isSuccess) {
			switch (api) {
			case UPDATE_USER_INFO:
				UpdateUserInfoBean bean = (UpdateUserInfoBean) obj.getObject();
				String url = bean.getFileUrl();
				if (url != null) {
					fileUrl = url;
				}
				// The name and mobile fields captured at save time are written back, and the
				// result is saved through App.setUser before the screen closes.
				user.setAvatar(fileUrl);
				user.setNickName(name);
				user.setTel(mobile);
				App.setUser(this, user);
				finish();
				break;
			default:
				break;
			}
		} else {
			switch (api) {
			case UPDATE_USER_INFO:
				ProgressHUD.dismissProgress(this, isSuccess, message);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void handleTakePicture(String picPath) {
		this.picPath = picPath;
		ImageUtils.displayImage(this, headImage, picPath, 0);
		LogUtils.e("handleTakePicture");
	}

}
