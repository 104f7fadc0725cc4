/*
 * Settings screen for the watch holder currently selected in the local database. onCreate injects
 * the views and loads the user id and the location-mode labels. Each onResume reloads the holder,
 * starts the device-parameter request and switches between the admin and follower layouts.
 * onApiResult receives the server replies: a successful device-parameter reply triggers the
 * class-mode request, and successful unbind or cancel-follow replies clear local data for the
 * holder and return to the main screen. Row clicks either open a sub-screen with the holder as an
 * extra or show a confirmation dialog whose confirm button sends the request.
 */
package com.brasavel.capsule.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.TimeRangeSetting;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.clock.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.ClassModeActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyManageActivity;
import com.brasavel.capsule.ui.setting.watch.HistoryLocActivity;
import com.brasavel.capsule.ui.setting.watch.HolderBaseInfoActivity;
import com.brasavel.capsule.ui.setting.watch.LocationTimeActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.setting.watch.WatchFriendActivity;
import com.brasavel.capsule.ui.sms.SMSActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_holder_img)
	private CircleImageView mHolderImg;
	@ViewInject(R.id.tv_set_holder_name)
	private TextView mHolderName;
	@ViewInject(R.id.tv_bind_time)
	private TextView tvBindTime;
	@ViewInject(R.id.tv_class_mode)
	private TextView tvClassMode;
	@ViewInject(R.id.tv_location_time_content)
	private TextView tvLocationContent;
	@ViewInject(R.id.setting_layout_look_watch)
	private RelativeLayout mProgress_managment;
	@ViewInject(R.id.change_management_line)
	private TextView chang_managent_line;
	@ViewInject(R.id.btn_remove_bind)
	private Button btnRemoveBind;

	/**
	 * Extra key carrying isGetClass to ClassModeActivity, so it can tell whether the class-mode
	 * reply has arrived yet.
	 */
	public static final String IS_GET_CLASS = "isGetClass";

	@ViewInject(R.id.setting_layout_base_info)
	private RelativeLayout mBaseInfo;
	@ViewInject(R.id.setting_layout_qr_code)
	private RelativeLayout mQRCode;
	@ViewInject(R.id.setting_layout_history)
	private RelativeLayout mHistoryRecoder;
	@ViewInject(R.id.setting_layout_family_member)
	private RelativeLayout mFamilyMember;
	@ViewInject(R.id.setting_layout_friend)
	private RelativeLayout mHolderFriend;
	@ViewInject(R.id.setting_layout_alert_area)
	private RelativeLayout mSafty_area;
	@ViewInject(R.id.setting_layout_class_mode)
	private RelativeLayout mClassMode;
	@ViewInject(R.id.setting_layout_track_mode)
	private RelativeLayout mTrackMode;
	@ViewInject(R.id.setting_layout_clock_settting)
	private RelativeLayout colock_Setting;
	@ViewInject(R.id.setting_layout_change_management)
	private RelativeLayout changeManagement;
	@ViewInject(R.id.setting_relativeLayout_tv_look_watch)
	private RelativeLayout look_watch;
	@ViewInject(R.id.setting_layout_open_watch)
	private RelativeLayout openWatch;
	@ViewInject(R.id.setting_layout_shutdown)
	private RelativeLayout shutDown;
	@ViewInject(R.id.setting_layout_sms_record)
	private RelativeLayout sms_Record;
	/**
	 * Labels from R.array.locate_mode, indexed by frequency minus one in onApiResult, so
	 * frequencies 1 to 4 need at least four entries.
	 */
	private String[] locateMode;
	/**
	 * Reloaded from DBAdapter on every onResume and read by the click handlers, dialogs and API
	 * results after that.
	 */
	private HolderBean holder;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINESE);
	/**
	 * Set by the GET_DEVICE_PARAMS reply and null until then; while null, the track-mode screen is
	 * opened without frequency extras.
	 */
	private HolderSetting mSettingInfo;
	/**
	 * Set by the GET_DISABLE_IN_CLASS reply and passed unchanged to ClassModeActivity, so it may
	 * be null there.
	 */
	private TimeRangeSetting mClassBean;
	/**
	 * Epoch milliseconds from holder.getLastActivityDate(), formatted by both layout setters into
	 * the date label.
	 */
	private long mBindTime;
	/**
	 * Holds the most recently shown confirmation dialog; each button listener dismisses whatever
	 * this field holds when it is clicked.
	 */
	private MessageDialog dialog;

	public static final String EXTRA_HOLDER_BEAN = "holderBean";

	public static final String EXTRA_CLASS_BEAN = "classBean";

	/**
	 * Logged-in user id, used as a request parameter and as the first part of the key for the
	 * AmrManager table deletion.
	 */
	private int memberId;

	/**
	 * Copied from the holder on resume; it selects the layout, the remove-dialog text, and whether
	 * confirming unbinds the device or cancels the follow.
	 */
	private boolean isAdmin;
	/**
	 * Becomes true only when a GET_DISABLE_IN_CLASS reply succeeds, and onResume never resets it.
	 */
	private boolean isGetClass;

	@ViewInject(R.id.tv_sms_line)
	private TextView tv_sms_line;
	@ViewInject(R.id.setting_clock_management_line)
	private TextView tv_Clock_Managment;
	@ViewInject(R.id.setting_watch_imei_line)
	private TextView tv_Imei;
	@ViewInject(R.id.remote_shutdowm_line)
	private TextView tv_Shutdown;
	@ViewInject(R.id.setting_mangement_line)
	private TextView tv_Mangment;
	@ViewInject(R.id.setting_look_for_watch_line)
	private TextView tv_Look_Watch;
	@ViewInject(R.id.setting_class_modle_line)
	private TextView tv_Class_Modle;
	@ViewInject(R.id.setting_safety_zone_line)
	private TextView tv_Safety_Zone;
	@ViewInject(R.id.setting_track_modle)
	private TextView tv_Track;
	@ViewInject(R.id.sms_unread_imageview)
	private ImageView mUnredImageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting, R.string.settingForSetting);
		// Injection must happen before initView and onResume, because every @ViewInject field
		// stays null until this call.
		ViewUtils.inject(this);
		memberId = App.getUser(this).getId();
		locateMode = getResources().getStringArray(
				R.array.locate_mode);
		initView();
	}

	private void initView() {
		// Both texts start blank and are filled only when the matching server replies arrive.
		tvClassMode.setText("");
		tvLocationContent.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made while other screens were in front; if no
		// holder is stored, nothing is requested or redrawn.
		holder = DBAdapter.getCurrentHolder(this);
		if (holder != null) {
			isAdmin = holder.getIsAdmin();
			// Starts the request chain; the reply comes back through onApiResult as
			// GET_DEVICE_PARAMS.
			SWHttpApi.getHolderParams(this, memberId, holder.getHolderId());
			setHolderInfo();
		}
	}

	private void setHolderInfo() {

		String electricity = holder.getElectricity() + "%";
		holder.showHeadOnImageView(this, mHolderImg);
		mHolderName.setText(holder.getName());
		// Must be set before the layout setters below, because both format mBindTime into the date
		// label.
		mBindTime = holder.getLastActivityDate();
		// 监护人和关注人所看到的不一样
		if (isAdmin) {
			setViewVisibility();
		} else {
			setViewGone();
		}
		
	}

	/**
	 * The xUtils annotation binds every listed id to this method. Rows hidden for followers can't
	 * be clicked, so their cases run only in the admin layout.
	 */
	@OnClick({ R.id.setting_layout_base_info, R.id.setting_layout_qr_code,
			R.id.setting_layout_history, R.id.setting_layout_family_member,
			R.id.setting_layout_friend, R.id.setting_layout_alert_area,
			R.id.setting_layout_class_mode, R.id.setting_layout_track_mode,
			R.id.setting_layout_open_watch, R.id.setting_layout_shutdown,
			R.id.setting_relativeLayout_tv_look_watch,
			R.id.setting_layout_sms_record, R.id.setting_layout_clock_settting,
			R.id.setting_layout_change_management, R.id.btn_remove_bind })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_layout_base_info:
			Intent newIntent = new Intent(this, HolderBaseInfoActivity.class);
			newIntent.putExtra(EXTRA_HOLDER_BEAN, holder);
			startActivity(newIntent);
			break;
		case R.id.setting_layout_qr_code:
			startActivity(new Intent(this, HolderQRCodeActivity.class));
			break;
		case R.id.setting_layout_history:
			Intent historyIntent = new Intent(this, HistoryLocActivity.class);
			historyIntent.putExtra(EXTRA_HOLDER_BEAN, holder);
			startActivity(historyIntent);
			break;
		case R.id.setting_layout_family_member:// family_member
			Intent intent = new Intent(this, FamilyManageActivity.class);
			intent.putExtra(EXTRA_HOLDER_BEAN, holder);
			startActivity(intent);
			break;
		case R.id.setting_layout_friend:
			Intent friendIntent = new Intent(this, WatchFriendActivity.class);
			friendIntent.putExtra(EXTRA_HOLDER_BEAN, holder);
			startActivity(friendIntent);
			break;
		case R.id.setting_layout_alert_area:
			Intent safetyZoneIntent = new Intent(this, SecurityZoneListActivity.class);
			safetyZoneIntent.putExtra(EXTRA_HOLDER_BEAN, holder);
			startActivity(safetyZoneIntent);
			break;
		case R.id.setting_layout_class_mode:
			Intent classIntent = new Intent(this, ClassModeActivity.class);
			// mClassBean may still be null here; isGetClass lets the next screen tell "not loaded
			// yet" apart from a reply that carried no object.
			classIntent.putExtra(EXTRA_CLASS_BEAN, mClassBean);
			classIntent.putExtra(EXTRA_HOLDER_BEAN, holder);
			classIntent.putExtra(IS_GET_CLASS, isGetClass);
			startActivity(classIntent);
			break;
		case R.id.setting_layout_track_mode:
			Intent trackMode = new Intent(this, LocationTimeActivity.class);
			trackMode.putExtra(EXTRA_HOLDER_BEAN, holder);
			// Frequency and amSec are added only after device parameters have arrived; otherwise
			// LocationTimeActivity receives just the holder.
			if (mSettingInfo != null) {
				trackMode.putExtra("frequency", mSettingInfo.getFrequency());
				trackMode.putExtra("amSec", mSettingInfo.getAmSec());
			}
			startActivity(trackMode);
			break;
		case R.id.setting_layout_clock_settting:
			Intent clockIntent = new Intent();
			clockIntent.putExtra("holderId", holder.getHolderId());
			clockIntent.setClass(this, ClockListActivity.class);
			startActivity(clockIntent);
			break;
		case R.id.setting_layout_open_watch:
			// "restart" matches no explicit branch in showDialog and ends up in its final else
			// branch, which sends the restart command.
			showDialog("restart");
			break;
		case R.id.setting_layout_shutdown:
			// This string must stay spelled exactly as showDialog compares it; any other value
			// would fall into the restart branch instead.
			showDialog("shuntdown");
			break;
		case R.id.setting_relativeLayout_tv_look_watch:
			showDialog("lookWatch");
			break;
		case R.id.setting_layout_sms_record:
			Intent smsRecord = new Intent(this, SMSActivity.class);
			smsRecord.putExtra("holderId", holder.getHolderId());
			startActivity(smsRecord);
			break;
		case R.id.setting_layout_change_management:// change_management
			Intent changeIntent = new Intent(this, ChangeManagementActivity.class);
			changeIntent.putExtra(EXTRA_HOLDER_BEAN, holder);
			startActivity(changeIntent);
			break;
		case R.id.btn_remove_bind:
			showDialog("removeBind");
			break;
		}
	}
	

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum action,
			ReturnBean<?> data, Object params) {
		// The base class handles the result first. Both the success and failure paths below
		// dismiss the progress HUD that the dialogs show.
		super.onApiResult(success, msg, action, data, params);
		if (success) {
			ProgressHUD.dismissProgress(this);
			// Starts empty, so a frequency outside 1 to 4 writes an empty location text.
			String content = "";
			switch (action) {
			case GET_DEVICE_PARAMS:
				mSettingInfo = (HolderSetting) data.getObject();
				if (mSettingInfo != null) {
					String amSec = mSettingInfo.getAmSec();
					// The frequency picks a label that is appended to amSec; for example,
					// frequency 3 gives amSec followed by locateMode[2].
					switch (mSettingInfo.getFrequency()) {
					case 1:
						content = amSec+ locateMode[0];
						break;
					case 2:
						content = amSec + locateMode[1];
						break;
					case 3:
						content = amSec + locateMode[2];
						break;
					case 4:
						content = amSec + locateMode[3];
						break;

					}

					tvLocationContent.setText(content);
				}
				// The class-mode request is chained here, so it runs only after device parameters
				// succeed; if they fail, isGetClass stays false.
				SWHttpApi.getHodlerDisableInClass(this, memberId,
						holder.getHolderId());
				break;
			case GET_DISABLE_IN_CLASS:
				// A missing object is shown the same as an inactive class mode.
				mClassBean = (TimeRangeSetting) data.getObject();
				if (mClassBean != null) {
					if (mClassBean.getStatus()) {
						tvClassMode.setText(R.string.settingActivated);
					} else {
						tvClassMode.setText(R.string.settingNotActivated);
					}
				} else {
					tvClassMode.setText(R.string.settingNotActivated);
				}
				isGetClass = true;
				break;
			case UNBOUND_DEVICE:
				AmrManager.getManager(this);
				// Deletes the chat table keyed by the two ids as strings (member 12 and holder 34
				// give "12" and "34"), then removes the current holder locally.
				AmrManager.deleteTable(memberId + "", holder.getHolderId() + "");
				DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));
				// Once the last holder is gone, all local data is wiped before returning to the
				// main screen.
				if (DBAdapter.getHolders(this).size() == 0) {
					DBAdapter.delAllData(this);
				}
				App.startMain(this);
				break;
			case CANCEL_FOLLOW:
				AmrManager.getManager(this);
				AmrManager.deleteTable(memberId + "", holder.getHolderId() + "");
				DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));
				if (DBAdapter.getHolders(this).size() == 0) {
					DBAdapter.delAllData(this);
				}
				// Unlike unbind, cancel-follow also requests a fresh holder list, stamped with the
				// current time in the given pattern, before going to the main screen.
				String time = CommonUtils.time2Date(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm:ss");
				SWHttpApi.getHolderList(this, App.getUser(this).getId(), time);
				App.startMain(this);
				break;
			case LOOK_WATCH:
				// A successful find-watch only logs, because the HUD was already dismissed above.
				Log.e("LOOK_WATCH", "onApiResult ");
				break;
			}
		} else {
			ProgressHUD.dismissProgress(this);
			// Only find-watch and shutdown failures show the server message; other failed actions,
			// such as unbind or cancel-follow, just close the HUD.
			switch (action) {
			case LOOK_WATCH:
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				break;
			case SHUTDOWN_WATCH:
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	// 显示确认对话框，点击确定时发送对应请求
	private void showDialog(final String type) {
		// Every dialog type inflates the same layout, using btn_sbgg as cancel and btn_add as
		// confirm; each branch fills in the title, second line and message.
		View v = LayoutInflater.from(this).inflate(
				R.layout.cancel_attention_dialog, null);
		Button canBt = (Button) v.findViewById(R.id.btn_sbgg);
		Button conBt = (Button) v.findViewById(R.id.btn_add);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView tvTitleSecondLine = (TextView) v.findViewById(R.id.tv_title_second_line);
		TextView tvMessage = (TextView) v.findViewById(R.id.tv_message);
		if ("removeBind".equals(type)) {
			tvTitleSecondLine.setVisibility(View.GONE);
			if (isAdmin) {
				tvTitle.setText(R.string.settingRemove);
				tvMessage.setText(R.string.settingUnbindConfirm);
			} else {
				tvTitle.setText(R.string.settingCancelFollow);
				tvMessage.setText(R.string.settingDeleteConfirm);
			}
			dialog = new MessageDialog(this, R.style.dw_dialog, v);
			dialog.show();
			conBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An admin unbind is sent only when there is a nonzero holder id and a
					// non-empty IMEI; otherwise the dialog just closes with no request.
					if (isAdmin) {
						if (holder.getHolderId() != 0 
								&& holder.getImei() != null 
								&& !holder.getImei().equals("")) {
							ProgressHUD.showProgress(SettingActivity.this, R.string.loading);
							SWHttpApi.unBoundDevice(SettingActivity.this, holder.getHolderId(), holder.getImei());
						}
					} else {
						// A follower cancels the follow instead, sending the ids as strings, and
						// only if a current holder is still stored.
						String userId = App.getUser(SettingActivity.this) .getId() + "";
						if (DBAdapter.getCurrentHolder(SettingActivity.this) != null) {
							ProgressHUD.showProgress(SettingActivity.this, R.string.loading);
							SWHttpApi.cancelFollow(SettingActivity.this, userId,
									holder.getHolderId() + "");
						}
					}
					// The dialog is dismissed in every case, whether or not a request was sent.
					dialog.dismiss();
				}
			});
			canBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if ("lookWatch".equals(type)) {
			tvTitleSecondLine.setVisibility(View.GONE);
			tvTitle.setText(R.string.SettingActivity_clock_look_watch_second_title);
			tvMessage.setVisibility(View.GONE);
			dialog = new MessageDialog(this, R.style.dw_dialog, v);
			dialog.show();
			canBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			conBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long userId = App.getUser(SettingActivity.this).getId();
					long holderId = holder.getHolderId();
					// The stored-holder check guards the request, but the id sent comes from the
					// holder field loaded on resume.
					if (DBAdapter.getCurrentHolder(SettingActivity.this) != null) {
						ProgressHUD.showProgress(SettingActivity.this,
								R.string.loading);
						SWHttpApi.findWatch(SettingActivity.this, userId, holderId);
					}
					dialog.dismiss();
				}
			});

		} else if ("shuntdown".equals(type)) {
			tvTitleSecondLine.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.SettingActivity_clock_hit_shutdown);
			tvTitleSecondLine.setText(R.string.SettingActivity_clock_hit_shutdown_text);
			tvMessage.setVisibility(View.GONE);
			dialog = new MessageDialog(this, R.style.dw_dialog, v);
			dialog.show();
			canBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			conBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long userId = App.getUser(SettingActivity.this).getId();
					long holderId = holder.getHolderId();
					if (DBAdapter.getCurrentHolder(SettingActivity.this) != null) {
						ProgressHUD.showProgress(SettingActivity.this,
								R.string.loading);
						// Shutdown and restart use the same API and differ only in the last
						// argument: 1 here and 2 in the restart branch.
						SWHttpApi.shutdownWatch(SettingActivity.this, userId,
								holderId, 1);
					}
					dialog.dismiss();
				}
			});

		} else {
			// The default branch handles "restart" and any unrecognized type.
			tvTitleSecondLine.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.SettingActivity_clock_hit_restart);
			tvTitleSecondLine.setText(R.string.SettingActivity_clock_hit_restart_text);
			tvMessage.setVisibility(View.GONE);
			dialog = new MessageDialog(this, R.style.dw_dialog, v);
			dialog.show();
			canBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			conBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long userId = App.getUser(SettingActivity.this).getId();
					long holderId = holder.getHolderId();
					if (DBAdapter.getCurrentHolder(SettingActivity.this) != null) {
						ProgressHUD.showProgress(SettingActivity.this,
								R.string.loading);
						// Mode 2 requests a restart; the dialog text above comes from the restart
						// strings.
						SWHttpApi.shutdownWatch(SettingActivity.this, userId,
								holderId, 2);
					}
					dialog.dismiss();
				}
			});
		}
	}
	
	// 如果不是管理员那么相关数据则隐藏
	private void setViewGone() {
		tv_Imei.setVisibility(View.GONE);
		tv_Safety_Zone.setVisibility(View.GONE);
		tv_Class_Modle.setVisibility(View.GONE);
		tv_Class_Modle.setVisibility(View.GONE);
		tv_Clock_Managment.setVisibility(View.GONE);
		tv_Mangment.setVisibility(View.GONE);
		tv_Shutdown.setVisibility(View.GONE);
		tv_Track.setVisibility(View.GONE);
		mBaseInfo.setVisibility(View.VISIBLE);
		mQRCode.setVisibility(View.GONE);
		mHistoryRecoder.setVisibility(View.VISIBLE);
		mFamilyMember.setVisibility(View.VISIBLE);
		mHolderFriend.setVisibility(View.VISIBLE);
		mSafty_area.setVisibility(View.VISIBLE);
		mClassMode.setVisibility(View.GONE);
		mTrackMode.setVisibility(View.GONE);
		colock_Setting.setVisibility(View.GONE);
		mProgress_managment.setVisibility(View.GONE);
		look_watch.setVisibility(View.GONE);
		shutDown.setVisibility(View.GONE);
		openWatch.setVisibility(View.GONE);
		changeManagement.setVisibility(View.GONE);
		chang_managent_line.setVisibility(View.GONE);
		// Followers see the follow-date label, with the date formatted by dateFormat from
		// mBindTime.
		String time = getResources().getString(R.string.settingFollowDate)+ " "
				+ dateFormat.format(new Date(mBindTime));
		// The bottom button reads "cancel follow", matching the non-admin path of the removeBind
		// dialog.
		btnRemoveBind.setText(R.string.settingCancelFollow);
		tvBindTime.setText(time);
		sms_Record.setVisibility(View.GONE);
		tv_sms_line.setVisibility(View.GONE);
		mUnredImageview.setVisibility(View.GONE);
	}

	/**
	 * Admin layout: sets every row and line shown to admins to visible again, which reverses
	 * setViewGone if the holder's admin flag changes between resumes.
	 */
	private void setViewVisibility() {
		tv_Imei.setVisibility(View.VISIBLE);
		tv_Safety_Zone.setVisibility(View.VISIBLE);
		tv_Class_Modle.setVisibility(View.VISIBLE);
		tv_Class_Modle.setVisibility(View.VISIBLE);
		tv_Clock_Managment.setVisibility(View.VISIBLE);
		tv_Mangment.setVisibility(View.VISIBLE);
		tv_Shutdown.setVisibility(View.VISIBLE);
		tv_Track.setVisibility(View.VISIBLE);
		mBaseInfo.setVisibility(View.VISIBLE);
		mQRCode.setVisibility(View.VISIBLE);
		mHistoryRecoder.setVisibility(View.VISIBLE);
		mFamilyMember.setVisibility(View.VISIBLE);
		mHolderFriend.setVisibility(View.VISIBLE);
		mSafty_area.setVisibility(View.VISIBLE);
		mClassMode.setVisibility(View.VISIBLE);
		mTrackMode.setVisibility(View.VISIBLE);
		colock_Setting.setVisibility(View.VISIBLE);
		mProgress_managment.setVisibility(View.VISIBLE);
		look_watch.setVisibility(View.VISIBLE);
		shutDown.setVisibility(View.VISIBLE);
		openWatch.setVisibility(View.VISIBLE);

		// Admins see the pairing-date label instead of the follow date.
		String time = getResources().getString(R.string.settingPairDate) + " "
				+ dateFormat.format(new Date(mBindTime));
		btnRemoveBind.setText(R.string.settingRemove);
		changeManagement.setVisibility(View.VISIBLE);
		chang_managent_line.setVisibility(View.VISIBLE);
		tvBindTime.setText(time);
		sms_Record.setVisibility(View.VISIBLE);
		tv_sms_line.setVisibility(View.VISIBLE);
		// The unread-SMS marker appears only in the admin layout and is re-checked on each resume,
		// because setHolderInfo runs from onResume.
		if (NotificationCenter.getUnreadSMS(this, NotificationCenter.TYPE_SHORT_MESSAGE, holder.getHolderId())) {
			mUnredImageview.setVisibility(View.VISIBLE);
		} else {
			mUnredImageview.setVisibility(View.GONE);
		}
	}
}
