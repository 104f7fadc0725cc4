/*
 * Personal center screen. It shows the stored user's avatar and nickname and routes taps to the
 * info editor, the full-size avatar, feedback and the about screen. The user data is read again in
 * onResume, so changes saved by the info editor appear on return. The holderId extra is passed on
 * to ActivityAbout. Logging out goes through a confirm dialog first.
 */
package com.brasavel.capsule.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.setting.FeedBackActivity;
import com.brasavel.utils.ImageUtils;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.CustomAlertDialog;

/**
 * [ActivityUser 个人中心页面]
 */
public class ActivityUser extends BaseActivity implements OnClickListener {

	public static final String EXTRA_URL = "web_url";
	public static final String EXTRA_TITLE = "web_title";
	@ViewInject(R.id.user_main_head_image)
	private CircleImageView headImage;
	@ViewInject(R.id.user_main_name)
	private TextView name;

	private User user;
	private long holderId;
	private CustomAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user, R.string.myForMy);
		ViewUtils.inject(this);
		user = App.getUser(this);
		if (user != null) {
			setUserData();
		}
		// Stays -1 when no extra was given. ActivityAbout reads it under the same key.
		holderId = getIntent().getLongExtra("holderId", -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so an avatar or nickname saved elsewhere appears without
		// recreating the screen.
		user = App.getUser(this);
		if (user != null) {
			setUserData();
		}

	}

	/**
	 * Callers check that user is not null first.
	 */
	private void setUserData() {
		ImageUtils.displayImage(this, headImage, user.getAvatar());
		name.setText(user.getNickName());
	}

	@OnClick({ R.id.user_main_info, R.id.user_main_head_image,
			R.id.tv_feedback, R.id.tv_about_watch, R.id.user_about_logout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_main_info:
			startActivity(new Intent(this, ActivityUserInfo.class));
			break;
		case R.id.user_main_head_image:
			startActivity(new Intent(this, ActivityUserImage.class));
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.tv_about_watch:
			// Passes on the holderId this screen received, so the about page can build its page
			// URL.
			Intent intent = new Intent(this, ActivityAbout.class);
			intent.putExtra("holderId", holderId);
			startActivity(intent);
			break;
		case R.id.user_about_logout:
			showDialog();
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		// Only the right button logs out. The left button is labelled cancel and has no override
		// here.
		dialog = new CustomAlertDialog(this) {
			@Override
			public void onRightBtnClick() {
				App.exitToLogin(ActivityUser.this);
			}
		};
		dialog.setMsg(R.string.quitLogin).setTitleVisible(false)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.myQuit);
		dialog.show();
	}

	private void loadUrl() {
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra(
				EXTRA_URL,
				"https://feedback.example/contact.jsp");
		intent.putExtra(EXTRA_TITLE, getString(R.string.myFeedback));
		startActivity(intent);
	}
}
