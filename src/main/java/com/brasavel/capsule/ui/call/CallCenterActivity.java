/*
 * Offers voice, video and, for admins, monitor call options for one holder, reading the SIM
 * number, user phone, holder id and admin flag from the launching intent. initView must run before
 * initdata, because initdata shows and wires the monitor row that initView looks up. Voice opens
 * the system dialer, either directly or after a confirmation dialog. Video goes through
 * handleVideo, which either starts the video activity or asks for a code in RandomCodeDialog.
 * Monitor sends a call-back request whose result in onApiResult closes the waiting dialog, and the
 * title bar's right text opens CallActivity for the same holder.
 */
package com.brasavel.capsule.ui.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.video.AgoraVideoActivity;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.KHTDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.RandomCodeDialog;

import java.util.Timer;
import java.util.TimerTask;

public class CallCenterActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mVoice_call;
	private LinearLayout mVideo_call;
	private LinearLayout mMonitor_call;
	private ImageView mIv_voice;
	private ImageView mIv_video;
	private ImageView mIv_monitor;
	private TextView mTv_voice;
	private TextView mTv_video;
	private TextView mTv_monitor;
	private String mSim;
	private String mUserTel;
	/**
	 * Decides whether the monitor row is offered and whether voice calls can skip the confirmation
	 * dialog.
	 */
	private boolean mIsAdmin;
	private Long mHolderId;
	private User mUser;
	private KHTDialog mKHtDialog;
	private TextView mDevide_line;
	private RandomCodeDialog randomCodeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.call_center_activity, R.string.call_center_title, R.string.callPhone,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(CallCenterActivity.this, CallActivity.class).putExtra("holderId", mHolderId));
					}
				});
		initView();
		initdata();
	}

	private void initdata() {
		mSim = getIntent().getStringExtra("sim");
		mUserTel = getIntent().getStringExtra("user.getTel");
		mHolderId = getIntent().getLongExtra("HolderId", 0);
		mUser = App.getUser(CallCenterActivity.this);
		mIsAdmin = getIntent().getBooleanExtra("isAdmin", false);
		// The monitor row is shown and gets its click listener only here, so non-admins have no
		// monitor action.
		if (mIsAdmin) {
			mMonitor_call.setVisibility(View.VISIBLE);
			mDevide_line.setVisibility(View.VISIBLE);
			mMonitor_call.setOnClickListener(this);
		}
		// Built once and reused; its VideoCall override closes the dialog and starts the video
		// activity with the same extras handleVideo uses.
		randomCodeDialog = new RandomCodeDialog(this) {
			@Override
			public void VideoCall() {
				dismiss();
				startActivity(new Intent(CallCenterActivity.this,
						AgoraVideoActivity.class).putExtra("holderId",
						mHolderId).putExtra("TYPE", 0));
			}
		};
	}

	private void initView() {
		mVoice_call = (LinearLayout) findViewById(R.id.call_by_speaker);
		mIv_voice = (ImageView) findViewById(R.id.iv_speaker);
		mTv_voice = (TextView) findViewById(R.id.tv_speaker);

		mVideo_call = (LinearLayout) findViewById(R.id.call_by_video);
		mIv_video = (ImageView) findViewById(R.id.iv_video);
		mTv_video = (TextView) findViewById(R.id.tv_video);

		mMonitor_call = (LinearLayout) findViewById(R.id.call_by_monitor);
		mIv_monitor = (ImageView) findViewById(R.id.iv_monitor);
		mTv_monitor = (TextView) findViewById(R.id.tv_monitor);
		mDevide_line = (TextView) findViewById(R.id.backgroud_device_line);

		mVoice_call.setOnClickListener(this);
		mVideo_call.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_by_speaker:
			// Admins under the one matching package name dial at once; everyone else first
			// confirms in a dialog, whose right button opens the dialer.
			if (mIsAdmin
					&& getPackageName().equals("com.wherecom.ika")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ mSim));
				startActivity(intent);
			} else {
				CustomAlertDialog mAlertDialog = new CustomAlertDialog(this) {
					@Override
					public void onRightBtnClick() {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + mSim));
						startActivity(intent);
					}
				};
				mAlertDialog.setLeftBtnText(R.string.cancel).setRightBtnText(
						R.string.ok);
				mAlertDialog.setTitle(R.string.callDevice);
				mAlertDialog.show();
			}
			break;
		case R.id.call_by_video:
			// Video and monitor actions run only when the app's package name matches this value;
			// otherwise the click does nothing.
			if (getPackageName().equals("com.wherecom.ika")) {
				handleVideo();
			}
			break;
		case R.id.call_by_monitor:
			if (mIsAdmin) {
				if (getPackageName().equals("com.wherecom.ika")) {
					if (mUser != null && mHolderId != null) {
						// The request and the waiting dialog start together, and the dialog stays
						// up until onApiResult closes it.
						SWHttpApi.callPhoneForBack(CallCenterActivity.this,
								mHolderId, mUser.getId(), mUserTel);
						showCallBackDialog();
					}
				}
			}
			break;
		}
	}

	private void showCallBackDialog() {
		// One dialog instance is created lazily and reused across clicks.
		if (mKHtDialog == null) {
			mKHtDialog = new KHTDialog(this);
		}
		mKHtDialog.show();
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api,
			ReturnBean<?> container, Object tag) {
		super.onApiResult(success, msg, api, container, tag);
		if (success) {
			switch (api) {
			case CALL_PHONE_BACK:
				// On success the waiting dialog is not closed at once but 5000 ms later through a
				// Timer.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						if (mKHtDialog != null) {
							mKHtDialog.dismiss();
						}
					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 5000);
				break;
			default:
				break;
			}
		} else {
			switch (api) {
			case CALL_PHONE_BACK:
				// A null container gives the network-error message, while a non-null one shows the
				// offline message only for this one code; in each failure case the waiting dialog
				// then closes at once.
				if (container != null) {
					if ("40406".equals(container.getCode())) {
						ProgressHUD.dismissProgress(CallCenterActivity.this,
								false, R.string.locationDeviceOffline);
					}
				} else {
					ProgressHUD.dismissProgress(CallCenterActivity.this, false,
							R.string.unknownNetworkError);
				}
				if (mKHtDialog != null) {
					mKHtDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	private void handleVideo() {
		long lastTime = App.getLastCallTime(mHolderId);
		// -1 means no earlier call is recorded for this holder, so the video call starts at once.
		// A call more than 120 s (120000 ms) ago also starts directly, while one 90 s ago opens
		// the code dialog and its keyboard instead.
		if (lastTime == -1) {
			startActivity(new Intent(CallCenterActivity.this,
					AgoraVideoActivity.class)
					.putExtra("holderId", mHolderId).putExtra("TYPE", 0));
		} else {
			long nowTime = System.currentTimeMillis();
			if (nowTime - App.getLastCallTime(mHolderId) > 120 * 1000) {
				startActivity(new Intent(CallCenterActivity.this,
						AgoraVideoActivity.class)
						.putExtra("holderId", mHolderId).putExtra("TYPE", 0));
			} else {
				randomCodeDialog.show();
				randomCodeDialog.showKeyboard();
			}
		}
	}

}
