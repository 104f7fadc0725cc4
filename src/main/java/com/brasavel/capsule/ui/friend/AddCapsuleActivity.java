/*
 * Screen for adding a device, reached either by scanning a code or by typing an IMEI on the next
 * screen. When the caller passes false for the "can go back" extra, the screen blocks back
 * navigation and polls the server's holder list every 30 seconds while it is resumed. The first
 * non-empty list that comes back ends the screen and opens the main screen. The isResume flag,
 * toggled by onResume and onPause, gates both the polling chain and the handling of results.
 */
package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.PermissionUtils;

import java.util.List;

public class AddCapsuleActivity extends BaseActivity implements
		Runnable, View.OnClickListener, PermissionUtils.PermissionGrant {

	/**
	 * Intent extra key; when the extra is absent, onCreate treats it as true.
	 */
	public static String EXTRA_CAN_GO_BACK = "canGoBack";

	@ViewInject(R.id.AddBtn_scan)
	private View mAddBtn;
	private User mUser;
	/**
	 * Read once in onCreate. When false, it turns off swipe-back, sends the back key to login, and
	 * enables polling in onResume.
	 */
	private boolean canGoBack;
	private boolean isResume;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_add_capsule, R.string.addDevice);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		canGoBack = getIntent().getBooleanExtra(EXTRA_CAN_GO_BACK, true);
		// Swipe-back is turned off exactly when back navigation is blocked.
		if (mSwipeRootView != null) {
			mSwipeRootView.setEnabled(canGoBack);
		}
		mUser = App.getUser(this);
	}

	protected void onDestroy() {
		// The polling chain is posted on mAddBtn, so removing this Runnable there cancels any
		// pending poll.
		mAddBtn.removeCallbacks(this);
		super.onDestroy();
	};

	protected void onPause() {
		isResume = false;
		mAddBtn.removeCallbacks(this);
		super.onPause();
	};

	protected void onResume() {
		super.onResume();
		isResume = true;
		if (!canGoBack) {
			// Polling runs only when back is blocked, and the first request goes out immediately
			// on each resume.
			run();
		}
	}

	@Override
	@OnClick({ R.id.AddBtn_scan, R.id.AddBtn_input_imei })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			finish();
			break;
		case R.id.AddBtn_input_imei:
			startActivity(new Intent(this, AddNextActivity.class));
			break;
		case R.id.AddBtn_scan:
			// Scanning is gated on camera permission; CodeScanActivity is opened from
			// onPermissionGranted, not here.
			requestCameraPermission(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		// 4 is the camera permission request code
		if(requestCode == 4){
			Intent intent = new Intent();
			intent.setClass(this, CodeScanActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// PermissionUtils receives this activity as the grant listener, so a granted request comes
		// back through onPermissionGranted.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions,
				grantResults, this);		
	}

	public void onBackPressed() {
		if (canGoBack) {
			super.onBackPressed();
		} else {
			// With back blocked, the back key leaves for the login flow instead of returning to
			// the previous screen.
			App.exitToLogin(this);
		}
	}

	// Polls the holder list every 30 seconds while resumed
	public void run() {
		// Each run re-posts itself 30 000 ms later. onPause clears isResume and removes the post,
		// so the chain stops until the next resume.
		if (mUser != null && isResume) {
			String time = CommonUtils.time2Date(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			SWHttpApi.getHolderList(this, mUser.getId(), time);
			// Re-posting only inside the guard means a null user or a paused screen ends the
			// chain.
			mAddBtn.postDelayed(this, 30 * 1000);
		}
	}

	public void onApiResult(boolean succeed, String message, ApiEnum api,
			ReturnBean<?> rb, Object data) {
		if (succeed && isResume) {
			// Any non-empty list finishes this screen and starts main; a null or empty list keeps
			// the polling going.
			List<?> list = (List<?>) rb.getObject();
			if (list != null && list.size() > 0) {
				finish();
				App.startMain(this);
			}
		}
	}

}
