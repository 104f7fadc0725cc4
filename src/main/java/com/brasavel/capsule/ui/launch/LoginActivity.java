/*
 * Runs sign-in as a chain of three requests, each started from onApiResult when the one before it
 * succeeds: the OAuth2 token, then the user, then the user's watch holders. The token with a
 * "Bearer " prefix, the file host and the typed account are stored in Hawk, and the user is handed
 * to App. A failure at any step dismisses the progress with the server's message and stops the
 * chain.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.List;

/**
 * Sign-in: OAuth2 token, then the user; the token, the file host and the user are stored for the
 * other screens. An account without a watch goes on to add one, else to the home screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String CLIENT_ID = "wherecom_ika";

	@ViewInject(R.id.login_account)
	private EditText mAccountEdt;
	@ViewInject(R.id.login_password)
	private EditText mPasswordEdt;

	/**
	 * Set in onClick and reused by the later requests in onApiResult, so both must stay the same
	 * between the token call and the login call.
	 */
	private String account, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login, R.string.loginSignIn);
		hideLeftBtn();
		ViewUtils.inject(this);
		String name = getIntent().getStringExtra(WelcomeActivity.EXTRA_USERNAME);
		// The account passed by the welcome screen wins; otherwise the one saved after the last
		// successful login is used, or empty text.
		mAccountEdt.setText(name != null ? name : Hawk.get("username", ""));
		mPasswordEdt.setText(getIntent().getStringExtra(WelcomeActivity.EXTRA_PASSWORD));
	}

	@OnClick({ R.id.login_btn, R.id.login_forget })
	@Override
	public void onClick(View v) {
		account = mAccountEdt.getText().toString().trim();
		if (v.getId() == R.id.login_forget) {
			startActivity(new Intent(this, ForgotPasswordActivity.class).putExtra("username", account));
		} else if (!StringUtil.isEmailAddrValid(account)) {
			ToastUtil.show(this, R.string.loginWrongEmail);
		} else if ((password = mPasswordEdt.getText().toString()).isEmpty()) {
			ToastUtil.show(this, R.string.loginInputPw);
		} else {
			ProgressHUD.showProgress(this, R.string.loading);
			SWHttpApi.oauth2TokenLogin(this, CLIENT_ID, "", CommonUtils.respaceAtoJ(account), password,
					App.getVersion(), App.getLang(), App.getTimezone(), 0);
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			return;
		}
		switch (api) {
		case OAUTH2_LOGIN:
			// The token is kept with the "Bearer " scheme prefix and handed to App.setHttpData
			// before the login request below is sent.
			String authorization = "Bearer " + result.getObject();
			Hawk.put(WelcomeActivity.ACCESS_TOKEN, authorization);
			Hawk.put("fileurl", App.FILE_HOST);
			App.setHttpData(App.getVersion(), authorization, App.getLang(), App.getTimezone());
			SWHttpApi.login(this, CommonUtils.respaceAtoJ(account), password);
			break;
		case LOGIN:
			User user = (User) result.getObject();
			App.setUser(this, user);
			Hawk.put("username", account);
			SWHttpApi.getHolderList(this, user.getId(), StringUtil.getFormatDate("yyyy-MM-dd HH:mm:ss"));
			break;
		case GET_HOLDER_LIST:
			ProgressHUD.dismissProgress(this);
			List<?> holders = (List<?>) result.getObject();
			// A null or empty holder list means the account has no watch yet: the add screen opens
			// with canGoBack false and this screen closes. Otherwise App.startMain takes over.
			if (holders == null || holders.isEmpty()) {
				startActivity(new Intent(this, AddCapsuleActivity.class).putExtra("canGoBack", false));
				finish();
			} else {
				App.startMain(this);
			}
			break;
		default:
			break;
		}
	}
}
