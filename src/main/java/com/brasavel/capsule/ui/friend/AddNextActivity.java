/*
 * Entry screen for an IMEI or bind code that sends a bind request and routes the user by the
 * server's answer. A code passed in as an extra, for example from CodeScanActivity, is placed in
 * the field, and a 16-character one is bound right away. Otherwise the Next button checks the text
 * against the holders stored in the local database before binding. onStart shows a loading HUD,
 * and onApiResult handles the BIND_K3_OR_DOKI reply. An admin goes to the holder info screen with
 * the holder id, anyone else to the main screen.
 */
package com.brasavel.capsule.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.K3BindBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.watch.HolderBaseInfoActivity;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.List;

public class AddNextActivity extends BaseActivity {

	@ViewInject(R.id.AddNext_Input)
	private EditText mEditText;
	@ViewInject(R.id.AddNext_Hint)
	private TextView hintTV;
	private InputMethodManager mInputManager;
	/**
	 * Back leaves the screen only in STATE_IMEI; in any other state it first returns to
	 * STATE_IMEI.
	 */
	private int mState;
	public static final String EXTRA_IMEI = "imei";
	private String imei;
	private int deviceType;
	private String randomCode;
	public static final int STATE_IMEI = 0;
	public static final int STATE_PHONE = 1;
	/**
	 * Extra key under which the bound holder's id is handed to HolderBaseInfoActivity.
	 */
	public static final String HOLDERID = "HolderId";

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_add_next, R.string.addDeviceInput, true);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		showLeftText();

		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is requested 300 ms after creation rather than immediately.
		mEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputManager.showSoftInput(mEditText, 0);
			}
		}, 300);

		// Get IMEI
		imei = getIntent().getStringExtra(EXTRA_IMEI);
		// Without a passed-in code, the screen just waits for manual entry.
		if(TextUtils.isEmpty(imei)){
			return;
		}
		mEditText.setText(imei);
		// Only a 16-character code binds automatically; any other length stays in the field for
		// the Next button. This path does not consult isContainImei.
		if (imei.length() == 16) {
			SWHttpApi.bindBabyW2(this, App.getUser(this).getId(), imei);
		}
	}

	private void setViewState(int state) {
		mState = state;
		if (mState == STATE_IMEI) {
			mEditText.setHint(R.string.addDeviceInput);
			// setFilters replaces every existing filter with this single length cap, so input
			// beyond 16 characters is rejected.
			setMaxTextLength(16);
		}
		// The field is cleared on every state change, including a return to STATE_IMEI on back.
		mEditText.setText("");
	}

	private void setMaxTextLength(int length) {
		InputFilter[] filters = { new InputFilter.LengthFilter(length) };
		mEditText.setFilters(filters);
	}

	@OnClick({ R.id.AddNext_NextBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddNext_NextBtn:
			String imei = mEditText.getText().toString();
			// Empty input only shows a toast, and no request is sent.
			if (StringUtil.isEmpty(imei)) {
				ToastUtil.show(this, R.string.addDeviceWrong);
				return;
			}
			if (isContainImei(imei)) {
				ToastUtil.show(this, R.string.addDeviceHasApply);
			} else {
				SWHttpApi.bindBabyW2(this, App.getUser(this).getId(),
						mEditText.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	// Whether a locally stored holder already has this IMEI
	private boolean isContainImei(String imei) {
		// Linear scan of all stored holders. Null IMEIs are skipped, and matching is exact and
		// case-sensitive via equals.
		List<HolderBean> records = DBAdapter.getHolders(this);
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getImei() != null && records.get(i).getImei() .equals(imei)) {
				return true;

			}
		}
		return false;
	}


	public void onBackPressed() {
		if (mState == STATE_IMEI) {
			super.onBackPressed();
		} else {
			setViewState(STATE_IMEI);
		}
	}

	public void onStart(ApiEnum api, Object data) {
		// The HUD shown here is dismissed by the failure and non-admin branches of onApiResult.
		ProgressHUD.showProgress(this, R.string.loading);
	}

	public void onApiResult(boolean succeed, String message, ApiEnum api,
			ReturnBean<?> rb, Object data) {
		switch (api) {
		case BIND_K3_OR_DOKI:
			if (succeed) {
				K3BindBean bindBean = (K3BindBean) rb.getObject();
				// The result object is cast to K3BindBean.
				deviceType = bindBean.getDeviceType();

				// Admins go straight to editing the holder's info, keyed by HOLDERID.
				if (bindBean.isAdmin()) {
					Intent intent = new Intent();
					intent.putExtra(HOLDERID, bindBean.getId());
					intent.setClass(this, HolderBaseInfoActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Non-admins see a success HUD; main opens and this screen finishes only once
					// the HUD is dismissed.
					ProgressHUD.dismissProgress(this, true, R.string.succeed,
							new ProgressHUD.OnProgressDismissListener() {
								@Override
								public void onProgressDismiss(ProgressHUD v) {
									App.startMain(AddNextActivity.this);
									finish();
								}
							});

				}
			} else {
				// A non-null rb means the server replied, so its message is shown; a null rb falls
				// back to the generic network error.
				if (rb != null) {
					ProgressHUD.dismissProgress(this, false, message);
				} else {
					ProgressHUD.dismissProgress(this, false,
							R.string.unknownNetworkError);
				}
			}
			break;

		default:
			break;
		}
	};

	protected void onDestroy() {
		// Hides the keyboard opened in onCreate, using the field's window token.
		mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.onDestroy();
	};

}
