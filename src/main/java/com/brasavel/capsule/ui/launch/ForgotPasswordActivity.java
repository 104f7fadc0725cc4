/*
 * First step of password recovery, where the user enters an account and a verification code. The
 * get-code button requires an address that passes StringUtil.isEmailAddrValid, requests a code,
 * and after a successful reply locks itself behind a 60-second countdown. The right title button,
 * enabled only while both fields are non-empty, needs a 5-character code and forwards the username
 * and code to ResetPasswordActivity. Touching a field highlights that field's underline, and any
 * edit hides the alert text.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	@ViewInject(R.id.act_for_pass_input_email)
	private EditText mUserNameEdt;
	@ViewInject(R.id.et_input_yzm)
	private EditText mYZMEdt;
	@ViewInject(R.id.tv_get_yzm)
	private TextView tvTime;
	@ViewInject(R.id.act_abs_tr_tv)
	private TextView tvNext;
	@ViewInject(R.id.act_abs_tv_left)
	private TextView tv_Cancle;
	@ViewInject(R.id.act_abs_btn_left)
	private ImageView iv_Cancle;
	@ViewInject(R.id.tv_alert)
	private TextView tvAlert;

	@ViewInject(R.id.view_email_line)
	private View line_email;
	@ViewInject(R.id.view_yzm_line)
	private View line_yzm;

	private String userName, checkCode;
	/**
	 * Extra key under which the entered code is passed to ResetPasswordActivity.
	 */
	private String YZM = "checkcode";
	private IdentifyingCodeCountDown identifyingCodeCountDown;
	/**
	 * Countdown of 60 000 ms ticking every 1 000 ms, so the get-code button stays locked for about
	 * a minute.
	 */
	private int MILLIS_IN_FUTURE = 60000;
	private int COUNT_DOWN_INTERVAL = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewWithRightText(R.layout.act_forgot_password_input_email,
				R.string.forgetCode, R.string.forgetNext, this);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// A username passed in the intent pre-fills the account field; an invalid or missing one
		// leaves it empty.
		userName = getIntent().getStringExtra("username");
		if (!StringUtil.isValid(userName)) {
			mUserNameEdt.setText("");
		} else {
			mUserNameEdt.setText(userName);
		}

		initLineView();

		// view change
		tv_Cancle.setVisibility(View.VISIBLE);
		iv_Cancle.setVisibility(View.GONE);
		tvAlert.setVisibility(View.INVISIBLE);
		// Next starts disabled in the theme color; MyTextWatcher enables it once both fields have
		// text.
		tvNext.setTextColor(getResources().getColor(R.color.theme_color));
		tvNext.setEnabled(false);

		mUserNameEdt.addTextChangedListener(new MyTextWatcher());
		mYZMEdt.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	@OnClick({ R.id.tv_get_yzm, R.id.act_abs_btn_right,
			R.id.iv_input_email_clear })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_get_yzm:
			getVerifyCode();
			break;
		case R.id.act_abs_btn_right:
			checkCode = mYZMEdt.getText().toString();
			// Only the length is checked here: exactly 5 characters, passed on unchanged.
			if (checkCode.length() != 5) {
				tvAlert.setVisibility(View.VISIBLE);
				tvAlert.setText(R.string.forgetWrongCode);
			} else {
				Intent intent = new Intent(this, ResetPasswordActivity.class);
				// userName holds the intent extra or the trimmed value from the last getVerifyCode
				// call, not necessarily the field's current text.
				intent.putExtra("username", userName);
				intent.putExtra(YZM, checkCode);
				startActivity(intent);
			}
			break;
		case R.id.iv_input_email_clear:
			mUserNameEdt.setText("");
			break;
		default:
			break;
		}
	}

	private void getVerifyCode() {
		// The trimmed field value replaces userName before validation.
		userName = mUserNameEdt.getText().toString().trim();
		if (!StringUtil.isValid(userName)) {

		} else {
			// account type: 2 for e-mail, 1 otherwise
			if (userName.contains("@")) {
				App.updateType(this, 2, true);
			} else {
				App.updateType(this, 1, true);
			}
		}

		// A value without a valid e-mail format only shows the wrong-email alert, and no request
		// is sent.
		if (!StringUtil.isEmailAddrValid(userName)) {
			tvAlert.setVisibility(View.VISIBLE);
			tvAlert.setText(R.string.loginWrongEmail);
		} else {
			// The trimmed field text goes through CommonUtils.respaceAtoJ before the code request.
			// The progress HUD is dismissed in onApiResult.
			SWHttpApi.getGoogleCheckCode(this, CommonUtils
					.respaceAtoJ(mUserNameEdt.getText().toString().trim()), 1);
			ProgressHUD.showProgress(this,
					getResources().getString(R.string.forgetCode));
		}
	}

	/**
	 * Valid accounts containing "@" pass; otherwise the account passes only if it has no
	 * non-digit. Example: "12345" gives true, "12a" gives false.
	 */
	private boolean isAccountAvailable(String account) {
		boolean isAvailable = false;
		if (!StringUtil.isValid(account)) {
			return false;
		} else {
			if (account.contains("@")) {
				isAvailable = true;
			} else {
				Pattern pattern = Pattern.compile("\\D");
				Matcher matcher = pattern.matcher(account);
				if (matcher.find()) {
					isAvailable = false;
				} else {
					isAvailable = true;
				}
			}
		}

		return isAvailable;
	}

	@Override
	public void onApiResult(boolean succeed, String message, ApiEnum api,
			ReturnBean<?> rb, Object data) {

		if (succeed) {
			// Both code APIs react the same way: the button is disabled and a fresh countdown
			// starts.
			switch (api) {
			case GET_CHECK_CODE:
			case GET_GOOGLECHECK_CODE:
				tvTime.setEnabled(false);
				identifyingCodeCountDown = new IdentifyingCodeCountDown(
						MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
				identifyingCodeCountDown.start();
				ProgressHUD.dismissProgress(this);
				break;
			default:
				break;
			}
		} else {
			// A server reply with an error shows its message and closes the screen; without a
			// reply, the screen stays open for a retry.
			if (rb != null) {
				ProgressHUD.dismissProgress(this, false, rb.getMessage());
				finish();
			} else {
				ProgressHUD.dismissProgress(this, false,
						R.string.unknownNetworkError);
			}
		}
	}

	@OnTouch({ R.id.act_for_pass_input_email, R.id.et_input_yzm })
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		switch (view.getId()) {
		case R.id.act_for_pass_input_email:
			switchToViewState(R.id.view_email_line);
			break;
		case R.id.et_input_yzm:
			switchToViewState(R.id.view_yzm_line);
			break;
		}

		// Returning false lets the EditText still handle the touch normally, for focus and cursor
		// placement.
		return false;
	}

	public class IdentifyingCodeCountDown extends CountDownTimer {

		public IdentifyingCodeCountDown(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button and switches it back to the active background once the minute
			// is up.
			tvTime.setText(R.string.forgetGetAgain);
			tvTime.setEnabled(true);
			tvTime.setBackgroundResource(R.drawable.round_btn_yellow);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds by integer division, e.g. 59 999 ms remaining shows "59S".
			String second = millisUntilFinished / 1000 + "S";
			tvTime.setText(second);
			tvTime.setBackgroundResource(R.drawable.round_yelllow_light);
		}
	}

	private List<View> viewlist;

	private void initLineView() {
		// Pairs the underline views with switchToViewState, which matches them by view id.
		viewlist = new ArrayList<View>();
		viewlist.add(line_email);
		viewlist.add(line_yzm);
	}

	/**
	 * Highlights the underline whose id matches and resets every other one to the normal color.
	 */
	private void switchToViewState(int viewId) {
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

	class MyTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			// Text is not trimmed here, so a field holding only spaces still counts as filled.
			if (!TextUtils.isEmpty(mUserNameEdt.getText().toString())
					&& !TextUtils.isEmpty(mYZMEdt.getText().toString())) {
				tvNext.setTextColor(getResources()
						.getColor(R.color.white));
				tvNext.setEnabled(true);
			} else {
				tvNext.setTextColor(getResources().getColor(
						R.color.theme_color));
				tvNext.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit in either field hides the alert left by an earlier failed check.
			tvAlert.setVisibility(View.INVISIBLE);
		}
	}
}
