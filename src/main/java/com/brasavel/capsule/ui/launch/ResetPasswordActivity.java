/*
 * Takes a new password twice for the account whose username and verification code come in through
 * the launching Intent, checks it, and sends a modify-password request whose outcome arrives in
 * onApiResult. On success the username is stored in Hawk and the login screen is opened after 2000
 * ms. Both password fields share one kind of text watcher that hides the alert line. Touches on
 * either field colour its underline through viewlist, which initLineView fills during onCreate.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	@ViewInject(R.id.et_reset_password) private EditText mPassword;
	@ViewInject(R.id.et_reset_repassword) private EditText mRePassword;
	@ViewInject(R.id.tv_send_yzm_email) private TextView mUserName;
	//加黄色动态line
	@ViewInject(R.id.view_pass_line)private View line_pass;
	@ViewInject(R.id.view_repass_line)private View line_repass;
	private List<View> viewlist;
	//忘记密码提示语
	@ViewInject(R.id.tv_password_alert) private TextView tvAlert;
	@ViewInject(R.id.act_abs_btn_left)private ImageView iv_Cancle;
	@ViewInject(R.id.act_abs_tv_left)private TextView tv_Cancle;
	/**
	 * Taken from the "checkcode" extra and passed unchanged to modifyPassword.
	 */
	private String mVerifyCode;
	private String EMAIL = "email";
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewWithRightText(R.layout.act_forgot_password_input_password,
				R.string.forgetResetPw, R.string.forgetDone, this);
		super.onCreate(savedInstanceState);
		// Fills every @ViewInject field and binds the @OnTouch method, so no injected view may be
		// touched before this call.
		ViewUtils.inject(this);
		// Shows the text-style cancel control and hides the icon one.
		tv_Cancle.setVisibility(View.VISIBLE);
		iv_Cancle.setVisibility(View.GONE);
		tvAlert.setVisibility(View.GONE);
		userName = getIntent()
				.getStringExtra("username");
		mVerifyCode = getIntent().getStringExtra(
				"checkcode");
		mUserName.setText(userName);
		mPassword.addTextChangedListener(new MyTextWatcher());
		mRePassword.addTextChangedListener(new MyTextWatcher());
		// Must run before any touch reaches switchToViewState, which walks viewlist.
		initLineView();
	}

	@Override
	public void onClick(View v) {
		// The checks run in order (empty, then length, then match) and only the first failure is
		// shown. "abc"/"abc" gives forgetTooShort; "abcdefgh"/"abcdefgi" gives forgetNotMatch.
		if (v.getId() == R.id.act_abs_btn_right) {
			String inputPw = mPassword.getText().toString();
			String rePw = mRePassword.getText().toString();
			
			// 输入非空
			if (!"".equals(inputPw) && !"".equals(rePw)) {
				//验证长度大于八位
				if (inputPw.length() >= 8) {
					// 验证输入是否相同
					if (inputPw.equals(rePw)) {
						//加密用户名
						String fileUsername = CommonUtils.respaceAtoJ(userName);
						// The username goes through CommonUtils.respaceAtoJ before it is sent; the
						// password and code go as typed.
						SWHttpApi.modifyPassword(ResetPasswordActivity.this, fileUsername, inputPw, mVerifyCode);
						// The progress indicator stays up until onApiResult dismisses it in every
						// branch except a success for some other api.
						ProgressHUD.showProgress(this, getResources().getString(R.string.loading));
					} else {
						tvAlert.setVisibility(View.VISIBLE);
						tvAlert.setText(R.string.forgetNotMatch);
					}
				} else {
					tvAlert.setVisibility(View.VISIBLE);
					tvAlert.setText(R.string.forgetTooShort);
				}
			} else {
				tvAlert.setVisibility(View.VISIBLE);
				tvAlert.setText(R.string.forgetInputPw);
			}
		}
	}

	@Override
	public void onApiResult(boolean success, String errorstr, ApiEnum api, ReturnBean<?> bean, Object results) {
		if(success){
			// Only MODIFY_PASSWORD is handled; success for any other api leaves the progress
			// indicator showing.
			switch (api) {
				case MODIFY_PASSWORD:
					ProgressHUD.dismissProgress(this);
					ToastUtil.show(this, R.string.forgetResetSuccess);
					Hawk.put("username", userName);
					Intent loginIntent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
					// The login screen is started 2000 ms later from the timer's own thread, and
					// this activity is not finished here.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							startActivity(loginIntent);
						}
					}, 2000);
					break;
			}
		}else{
			// No bean gives unknownNetworkError; code "20002" maps to userNotRegister; any other
			// code shows the server's message.
			if(bean != null){
				//提示错误原因
				if(bean.getCode().equals("20002")){//用户未注册
					ProgressHUD.dismissProgress(ResetPasswordActivity.this, false, R.string.userNotRegister);
				}else{
					ProgressHUD.dismissProgress(this, false, bean.getMessage());
				}
			}else{
				ProgressHUD.dismissProgress(ResetPasswordActivity.this, false, R.string.unknownNetworkError);
			}
		}
	}

	/**
	 * Any edit in either field hides the alert, so a stale message goes away as soon as the user
	 * types.
	 */
	class MyTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tvAlert.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

	/**
	 * line标黄
	 */
	@Override
	@OnTouch({ R.id.et_reset_password, R.id.et_reset_repassword })
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.et_reset_password:
				switchToViewState(R.id.view_pass_line);
				break;
			case R.id.et_reset_repassword:
				switchToViewState(R.id.view_repass_line);
				break;
			default:
				break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still takes focus and
		// places the cursor.
		return false;
	}

	/**
	 * line颜色
	 */
	private void initLineView() {
		viewlist = new ArrayList<View>();
		viewlist.add(line_pass);
		viewlist.add(line_repass);
	}

	/**
	 * 动态改变点击一行line的颜色
	 */
	private void switchToViewState(int viewId) {
		// Touching et_reset_repassword colours view_repass_line with login_line_choose and resets
		// view_pass_line to login_line_normal.
		for (int i = 0; i < viewlist.size(); i++) {
			if (viewId == viewlist.get(i).getId()) {
				viewlist.get(i).setBackgroundColor(
						getResources().getColor(R.color.login_line_choose));
			} else {
				viewlist.get(i).setBackgroundColor(
						getResources().getColor(R.color.login_line_normal));
			}
		}
	}
}
