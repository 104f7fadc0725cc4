/*
 * Runs the home screen: a swipeable pager with one page per holder (face, battery level, name), a
 * row of dot indicators, and a grid menu that opens feature screens for the selected holder.
 * Holders are first shown from the local database cache, then replaced by the server list that
 * onApiResult receives, which rebuilds pages and dots and rewrites the database. mChooseBean
 * tracks the selected holder; page swipes, arrow buttons and broadcasts update it, and it is saved
 * as the current holder on pause and when a menu entry opens. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, handles holder updates, unread chat markers, list
 * refreshes and SOS alerts. Startup also sets shared HTTP header values, uploads a pending FCM
 * token, requests runtime permissions and checks for an app update.
 */
package com.brasavel.capsule.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.UpdateBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.MyPushReceiver;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.call.CallCenterActivity;
import com.brasavel.capsule.ui.chat.ChatActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.map.MapActivity;
import com.brasavel.capsule.ui.message.MessageActivity;
import com.brasavel.capsule.ui.setting.SettingActivity;
import com.brasavel.capsule.ui.sport.SportActivity;
import com.brasavel.capsule.ui.user.ActivityUser;
import com.brasavel.capsule.ui.video.AgoraVideoActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.DownloadManager;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.PermissionUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;
import com.brasavel.widget.CircleImageView;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final int MAP_REQUEST_CODE = 1001;
	

	/**
	 * Index of the pager page on screen. onPageSelected and the arrow buttons keep it current, and
	 * the receiver uses it to choose which page to redraw.
	 */
	private int currentVPItem;

	//设置
	public static final String REFRESH_DEVICE_LIST = "REFRESH_DEVICE_LIST";

	// 语言
	public static String lang;
	// 版本Code
	public static String version;
	// 时区
	public static String timezone;
	// 授权
	public static String Authorization;

	public static final String EXTRA_HOLDER_BEAN = "holderBean";
	public static final String EXTRA_CHOOSE_POSITION = "choosePosition";
	/**
	 * The selected holder, or null when there are no holders; menu entries refuse to open while it
	 * is null.
	 */
	private HolderBean mChooseBean;
	private int mChoosePosition;
	/**
	 * xUtils ViewUtils.inject in onCreate fills the annotated fields, so they are null before that
	 * call.
	 */
	@ViewInject(R.id.gv_main_icon)
	private GridView mMenuGV;
	@ViewInject(R.id.vp_holderlist)
	private ViewPager mHolderListVP;	
	/**
	 * Holds one dot view per holder, in the same order as mHolderList; setPointList finds the dots
	 * by holder index.
	 */
	@ViewInject(R.id.view_yuandian_list)
	private LinearLayout yuandianList;
	//未读消息
	private ImageView unReadIcon,mNotificationUnreadIcon;

	private MyPagerAdapter myAdapter;
	/**
	 * One page view per holder, in step with mHolderList; MyPagerAdapter reads this list directly
	 * instead of inflating pages.
	 */
	private List<View> mViewList;
	private MenuAdapter mMenuAdapter;
	private List<MenuItem> mItemList;
	private List<HolderBean> mHolderList;
	// 當前選中的view
	private View mSelectedView;
	// //当前最新版本号
	private String mAppVersion;
	private Map<Integer, CircleImageView> mHeadImgMap;
	private User user;
	private String account;
	/**
	 * FCM token read from Hawk at startup; if it is present it gets uploaded, and it is deleted
	 * from Hawk once the upload succeeds.
	 */
	private String refreshedToken;
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Holder update: reload the list from the database and re-read the selected holder by
			// id so its edits show; if there was no selection or the id is gone, fall back to the
			// holder stored as current.
			if (HolderBean.class.getName().equals(intent.getAction())) {
				mHolderList = DBAdapter.getHolders(context);
				if(null != mChooseBean){
					mChooseBean = DBAdapter.getHolderById(context, mChooseBean.getHolderId());
				}
				//全局守护者
				if (mChooseBean == null) {
					mChooseBean = DBAdapter.getCurrentHolder(context);
				}

				// Only the page on screen is redrawn, so this assumes mViewList has an entry at
				// currentVPItem.
				View view = mViewList.get(currentVPItem);
				CircleImageView iv_holder_face = (CircleImageView)view.findViewById(R.id.iv_holder_face);
				TextView tv_power_num = (TextView)view.findViewById(R.id.tv_power_num);
				TextView tv_holder_name = (TextView)view.findViewById(R.id.tv_holder_name);				

				mChooseBean.showHeadOnImageView(MainActivity.this, iv_holder_face);
				//显示电量
				tv_power_num.setText(""+mChooseBean.getElectricity());
				tv_holder_name.setText(mChooseBean.getName());

				// Finds the selected holder's index by id and highlights its dot; if no id
				// matches, the dots stay as they are.
				for (int i = 0; i < mHolderList.size(); i++) {
					HolderBean holderBean = mHolderList.get(i);
					if (mChooseBean.getHolderId() == holderBean.getHolderId()) {
						setPointList(i);
						break;
					}
				}
			} else if ("new_chat_message".equals(intent.getAction())) {
				// 新聊天消息的未读提示
				showUnreaddCriclePoint();
			}else if(REFRESH_DEVICE_LIST.equals(action)){
				 getHolderList();
			}else if("showDialogActivity".equals(action)){

				   // The SOS holder id defaults to 0 when the extra is missing.
				   long holderId=intent.getLongExtra("SOSHolderId",0);
				   showSOSDialogActivity(holderId);
			  }
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before ViewUtils.inject, so the injected fields resolve to views
		// in this layout.
		setContentView(R.layout.act_main_home);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		refreshedToken = Hawk.get("refreshedToken", null);
		if(refreshedToken!=null) {
			postFCMToken();
		}
		// Sets the shared header values before getHolderList and checkUpdate send their requests
		// below.
		initHttpBaseData();// 初始化头，加在所有请求的头中
		initData();

		// Shows the cached holders from the database right away; the server reply to getHolderList
		// replaces them later in onApiResult.
		setCachePager();
		getHolderList();

		Log.i("test", System.currentTimeMillis() + "");
		// Fills mItemList before the adapter is attached, so the grid has its entries on first
		// layout.
		addMenuItem();
		mHeadImgMap = new HashMap<Integer, CircleImageView>();// 这个容器是维护headid获取相应的头像Imageview

		mMenuAdapter = new MenuAdapter();
		mMenuGV.setAdapter(mMenuAdapter);
		registMainReceiver();

		// 申请多个权限
		PermissionUtils.requestMultiPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO,
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA },
				new PermissionUtils.PermissionGrant() {
					@Override
					public void onPermissionGranted(int requestCode) {
						// For request codes 7 and 8, sets up ImageUtils with the app's SD
						// directory and the default holder face as the placeholder and error
						// image.
						switch (requestCode) {
						// 获得权限后初始化图片工具
						case 7:
						case 8:
							ImageUtils.init(App.appContext, App.getAppSDDir(),
									R.drawable.default_holder_face, R.drawable.default_holder_face);
							break;
						default:
							break;
						}
					}
				});

		// Sends the installed version code; the reply is handled in the CHECK_UPDATE branch of
		// onApiResult.
		SWHttpApi.checkUpdate(this, CommonUtils.getVersionCode(this));
	}

	/**
	 * Shared flag that is true for two seconds after the first back press.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitBy2Click; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press shows a toast and sets the flag, and a Timer thread clears it after 2000 ms.
	 * A second press while the flag is set finishes the activity. Example: presses at 0 ms and
	 * 1500 ms exit; presses at 0 ms and 2500 ms show the toast twice.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.exit_program, Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			finish();
		}
	}

	private void doSoSMessage() {
		// Reads "cmd" from the launch extras (0 if it does not convert). Only 14 plays the SOS
		// sound and opens SOSDialogActivity, with the "from_key" extra passed as a String holder
		// id.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			int code = StringUtil.toInt(b.get("cmd"), 0);
			if (code != 0 && code == 14) {
				playSOS(getApplicationContext());
				Intent intent = new Intent(getApplicationContext(),
						SOSDialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("holderId", (String)getIntent().getExtras().get("from_key"));
				startActivity(intent);
			}
		}

	}

	/**
	 * 显示SOS警告信息
	 * @param holderId
     */

	private void showSOSDialogActivity(long holderId){
		// Plays the SOS sound, then opens the dialog with holderId as a long. NEW_TASK is needed
		// because the intent is started from the application context, and CLEAR_TOP reuses an
		// existing dialog instance instead of stacking another.
		playSOS(getApplicationContext());
		Intent intent = new Intent(getApplicationContext(),
				SOSDialogActivity.class);
		intent.putExtra("holderId", holderId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}



	// 初始化数据
	private void initData() {
		// user may be null if nobody is logged in; the Firebase topic subscription, named after
		// the alias plus "_ANDROID", only happens when a user exists.
		user = App.getUser(this);
		mItemList = new ArrayList<MenuItem>();
		mHolderList = new ArrayList<HolderBean>();
		mViewList = new ArrayList<View>();
		//订阅一个topic
		if(user != null){

			FirebaseMessaging.getInstance().subscribeToTopic(user.getAlias()+"_ANDROID");
		}
	}

	// 设置缓存数据
	private void setCachePager() {
		// The pages are built before the adapter is created, so its first getCount already sees
		// them; the adapter also serves as the page-change listener.
		mHolderList = DBAdapter.getHolders(this);
		setOrUpdateViewPagerData();
		myAdapter = new MyPagerAdapter();
		mHolderListVP.setAdapter(myAdapter);
		mHolderListVP.setOnPageChangeListener(myAdapter);
	}

	// 设置数据
	private void setViewPagerData() {
		// Inflates a new page and dot for every holder and appends them to mViewList and
		// yuandianList without clearing either first. The first dot uses the selected drawable;
		// the others use the normal drawable with a 10dp left margin.
		if (mHolderList.size() != 0) {
			for (int i = 0; i < mHolderList.size(); i++) {
				View view = View.inflate(this,
						R.layout.item_main_holder, null);
				CircleImageView iv_holder_face = (CircleImageView)view.findViewById(R.id.iv_holder_face);
				TextView tv_power_num = (TextView)view.findViewById(R.id.tv_power_num);
				TextView tv_holder_name = (TextView)view.findViewById(R.id.tv_holder_name);

				//设置守护者信息
				HolderBean bean = mHolderList.get(i);
				bean.showHeadOnImageView(this, iv_holder_face);
				//显示电量
				tv_power_num.setText(""+bean.getElectricity());
				tv_holder_name.setText(bean.getName());

			    //创建并小圆点
				View v = new View(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 8), CommonUtils.dip2px(this, 8));
				if (i != 0) {
					v.setBackgroundResource(R.drawable.point_normal);
					layoutParams.setMargins(CommonUtils.dip2px(this, 10), 0, 0, 0);
				} else {
					v.setBackgroundResource(R.drawable.point_selected);
				}
				v.setLayoutParams(layoutParams);

				mViewList.add(view);
				//添加到主题中
				yuandianList.addView(v);
			}
		}
	}

	/**
	 * Rebuilds the pages from mHolderList and reuses existing page views where it can, then
	 * selects the first holder. Example: with 5 pages and 3 holders, it refills 3 pages, adds 3
	 * dots and drops the last 2 pages. With 2 pages and 4 holders, it refills 2 and inflates 2
	 * more. Dots are only added here, so yuandianList must be emptied before the call, as
	 * resetHolderListView does.
	 */
	private void setOrUpdateViewPagerData() {
		// With no holders, the pages are cleared, the pager is hidden and the selection becomes
		// null, so the menu shows the no-device toast.
		if(mHolderList.size() == 0){
			mViewList.clear();
			mHolderListVP.setVisibility(View.INVISIBLE);
			mChooseBean = null;
		}else{
			mHolderListVP.setVisibility(View.VISIBLE);
			mChooseBean = mHolderList.get(0);
			//如果当前的等于或者大于数据的，就把多余的删除掉
			if (mViewList.size() >= mHolderList.size()) {
				for (int i = 0; i < mHolderList.size(); i++) {
					View view = mViewList.get(i);
					//设置数据
					setHolderInfo(view, i);
					//设置小圆点
					addPoint(i);
				}

				//删除多余的
				int extra = mViewList.size() - mHolderList.size();
				for (int i = 0; i < extra; i++) {
					mViewList.remove(mViewList.size() - 1);
				}
			}else{
				for (int i = 0; i < mViewList.size(); i++) {
					View view = mViewList.get(i);
					//设置数据
					setHolderInfo(view, i);
					//设置小圆点
					addPoint(i);
				}
				//如果当前的少于数据库的，就填充数据
				int size = mViewList.size();
				for (int i = 0; i < mHolderList.size() - size; i++) {
					int position = i + size;
					//添加小点点
					addPoint(position);
					View view = View.inflate(this,R.layout.item_main_holder, null);
					//添加视图
					mViewList.add(setHolderInfo(view, position));
				}
			}
		}
		// The selection may have changed, so the unread markers are recomputed for it.
		showUnreaddCriclePoint();
	}

	/**
	 * Writes the face, battery level and name of the holder at position into the page and returns
	 * the same view, so a new page can be filled and added in one step.
	 */
	private View setHolderInfo(View view, int position){
		CircleImageView iv_holder_face = (CircleImageView)view.findViewById(R.id.iv_holder_face);
		TextView tv_power_num = (TextView)view.findViewById(R.id.tv_power_num);
		TextView tv_holder_name = (TextView)view.findViewById(R.id.tv_holder_name);
		//设置守护者信息
		HolderBean bean = mHolderList.get(position);
		bean.showHeadOnImageView(this, iv_holder_face);
		//显示电量
		tv_power_num.setText(""+bean.getElectricity());
		tv_holder_name.setText(bean.getName());
		return view;
	}

	/**
	 * Adds an 8dp square dot. The first dot is selected and has only a 10dp top margin; each later
	 * one is normal and has 10dp left and top margins.
	 */
	private void addPoint(int position){
		View v = new View(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 8), CommonUtils.dip2px(this, 8));
		if (position != 0) {
			v.setBackgroundResource(R.drawable.point_normal);
			layoutParams.setMargins(CommonUtils.dip2px(this, 10), CommonUtils.dip2px(this, 10), 0, 0);
		} else {
			layoutParams.setMargins(0, CommonUtils.dip2px(this, 10), 0, 0);
			v.setBackgroundResource(R.drawable.point_selected);
		}
		v.setLayoutParams(layoutParams);
		yuandianList.addView(v);
	}

	//设置小圆点列表
	private void setPointList(int myPosition){
		// Assumes yuandianList has at least mHolderList.size() children, one per holder.
		for (int i = 0; i < mHolderList.size(); i++) {
			if(myPosition == i){
				yuandianList.getChildAt(i).setBackgroundResource(R.drawable.point_selected);
			}else {
				yuandianList.getChildAt(i).setBackgroundResource(R.drawable.point_normal);
			}
		}
	}

	// 注册广播，主界面才用到
	private void registMainReceiver() {
		// Listens for four actions; the receiver is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HolderBean.class.getName());
		intentFilter.addAction(REFRESH_DEVICE_LIST);
		// 新聊天消息
		intentFilter.addAction("new_chat_message");
		intentFilter.addAction("showDialogActivity");
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unread state can change while other screens are open, so the markers are refreshed each
		// time the screen comes back.
		showUnreaddCriclePoint();
	}

	@Override
	@OnClick({ R.id.iv_user_info, R.id.iv_add_icon, R.id.iv_left_holder,
			R.id.iv_right_holder })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_user_info:
			intent = new Intent();
			intent.setClass(this, ActivityUser.class);
			if (mChooseBean != null) {
				intent.putExtra("holderId", mChooseBean.getHolderId());
			}
			startActivity(intent);
			break;
		case R.id.iv_add_icon:
			startActivity(new Intent(this, AddCapsuleActivity.class));
			break;
		case R.id.iv_left_holder:
			// The arrows move one page within bounds. setCurrentItem also fires onPageSelected,
			// which updates the dots and unread markers.
			if (currentVPItem > 0) {
				currentVPItem--;
				mHolderListVP.setCurrentItem(currentVPItem);
				mChooseBean = mHolderList.get(currentVPItem);
			}
			break;
		case R.id.iv_right_holder:
			if (currentVPItem < mHolderList.size() - 1) {
				currentVPItem++;
				mHolderListVP.setCurrentItem(currentVPItem);
				mChooseBean = mHolderList.get(currentVPItem);
			}
			break;
		default:
			break;
		} //end switch
	}

	@Override
	public void onBackPressed() {
		// 这里屏蔽返回键，因为主界面是顶级界面
	}

	// 获取守护者列表(只有管理员调用)
	private void getHolderList() {
		// Sends the current time as "yyyy-MM-dd HH:mm:ss" together with the user id, but only when
		// a user is logged in. The reply arrives as GET_HOLDER_LIST.
		String transTime = CommonUtils.time2Date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		if(user!=null){
			SWHttpApi.getHolderList(this, user.getId(), transTime);
		}
	}

	private void initHttpBaseData() {
		// 平台 + 版本
		version = "android-" + CommonUtils.getVersionName(this);
		// Hawk returns the stored access token, or the given default string when none is stored.
		Authorization = Hawk.get("access_token", "Bearer YOUR_ACCESS_TOKEN");
		// Configured language plus the default locale's country, for example "en-US".
		lang = getResources().getConfiguration().locale.getLanguage() + "-"+ Locale.getDefault().getCountry();
		// Short display name of the default zone, without daylight saving.
		timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		App.setHttpData(version, Authorization, lang, timezone);
	}

	// 重置守护者列表
	private void resetHolderListView() {
		// 清空列表
		yuandianList.removeAllViews();
		// The dots are cleared first because setOrUpdateViewPagerData only adds them;
		// notifyDataSetChanged makes the pager read the new page count.
		setOrUpdateViewPagerData();
		myAdapter.notifyDataSetChanged();
		// 设置数据后，默认选择第一个守护者
		mHolderListVP.setCurrentItem(0);
	}

	// 添加菜单项
	public void addMenuItem() {
		// Order matters: MenuAdapter takes the chat unread icon from position 1 and the message
		// unread icon from position 4.
		mItemList.add(new MenuItem(R.drawable.act_main_icon_location, R.string.mainactivity_location, MapActivity.class));
		mItemList.add(new MenuItem(R.drawable.act_main_icon_chat, R.string.mainactivity_chat, ChatActivity.class));
		// The call entry uses AgoraVideoActivity only as a marker; MenuItem.onClick opens
		// CallCenterActivity for it instead.
		mItemList.add(new MenuItem(R.drawable.act_main_icon_call, R.string.mainactivity_call, AgoraVideoActivity.class));
		mItemList.add(new MenuItem(R.drawable.act_main_icon_sport, R.string.mainactivity_step, SportActivity.class));
		mItemList.add(new MenuItem(R.drawable.act_main_icon_message, R.string.mainactivity_message,
				MessageActivity.class));
		mItemList.add(new MenuItem(R.drawable.act_main_icon_setting, R.string.mainactivity_setting,
				SettingActivity.class));
		Utility.setGridViewHeightBasedOnChildren(mMenuGV);
	}

	private class MenuAdapter extends BaseAdapter {

		private int itemHeight;

		@Override
		public int getCount() {
			// 补齐为3的倍数
			return (mItemList.size() + 2) / 3 * 3;
		}

		@Override
		public MenuItem getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this)
						.inflate(R.layout.griditem_set_frag_menu, null);
			}
			ImageView ivGridItem = (ImageView) convertView
					.findViewById(R.id.iv_main_item);
			TextView tvGridItem = (TextView) convertView
					.findViewById(R.id.grid_item);
			
			// Saves the unread icon views for showUnreaddCriclePoint; they stay null until the
			// grid has drawn those positions.
			if(position==1){
				unReadIcon = (ImageView) convertView.findViewById(R.id.chat_unread_icon);
			}
			if(position==4){
			mNotificationUnreadIcon = (ImageView) convertView.findViewById(R.id.notification_unread_icon);
			}
			// The height measured for cell 0 is reused for the empty placeholder cells, so they
			// line up with real cells.
			if (position == 0) {
				itemHeight = convertView.getMeasuredHeight();
			}
			if (position < mItemList.size()) {
				MenuItem menuItem = getItem(position);
				ivGridItem.setImageResource(menuItem.drawable);
				tvGridItem.setText(menuItem.mString);
				// 设置可点击
				ivGridItem.setClickable(true);
				tvGridItem.setClickable(true);
				ivGridItem.setOnClickListener(menuItem);
				tvGridItem.setOnClickListener(menuItem);
			} else {
				// A placeholder cell past the last item gets no image and no click listeners.
				ivGridItem.setImageResource(0);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
				ivGridItem.setClickable(false);
				ivGridItem.setOnClickListener(null);
				tvGridItem.setClickable(false);
				tvGridItem.setOnClickListener(null);
			}
			return convertView;
		}
	}

	/**
	 * Holds an entry's icon, label and target screen, and acts as the click listener for both the
	 * icon and the label.
	 */
	private class MenuItem implements View.OnClickListener {

		private int	drawable;
		private Class<? extends Activity> activity;
		private int mString;

		public MenuItem(int drawable, int mString, Class<? extends Activity> activity) {
			this.drawable = drawable;
			this.activity = activity;
			this.mString = mString;
		}

		// 菜单的监听
		@Override
		public void onClick(View view) {
			// With no holder selected, nothing opens and a toast is shown.
			if (mChooseBean == null) {
				ToastUtil.show(MainActivity.this, R.string.homeNoDevice);
				return;
			}
			if (activity != null) {
				if (activity == AgoraVideoActivity.class) {
					// Calling needs the holder's SIM number. The call screen receives the SIM, the
					// user's phone number, both ids and the holder's admin flag.
					String sim = mChooseBean.getSim();

					if (TextUtils.isEmpty(sim)) {
						ToastUtil.show(MainActivity.this,getString(R.string.locationNoPhone));
					} else {
						Intent intent = new Intent(MainActivity.this,
								CallCenterActivity.class);
						intent.putExtra("sim", sim);
						intent.putExtra("user.getTel", user.getTel());
						intent.putExtra("HolderId", mChooseBean.getHolderId());
						intent.putExtra("UserId", user.getId());
						intent.putExtra("isAdmin", mChooseBean.isAdmin());
						startActivity(intent);
					}

				} else if (activity == MapActivity.class) {
					// Opens the target with the holder id and stores the selected holder as
					// current in the database.
					Intent intent = new Intent(MainActivity.this, activity);
					intent.putExtra("holderId",mChooseBean.getHolderId());
					startActivity(intent);
					DBAdapter.setCurrentHolder(MainActivity.this, mChooseBean);
				} else {
					Intent intent = new Intent(MainActivity.this, activity);
					intent.putExtra("holderId", mChooseBean.getHolderId());
					startActivity(intent);
					DBAdapter.setCurrentHolder(MainActivity.this, mChooseBean);
				}
			}
		}
	}

	@Override
	public void onApiResult(boolean isSuccess, String message, ApiEnum mApi,
							ReturnBean<?> bean, Object tag) {
		super.onApiResult(isSuccess, message, mApi, bean, tag);
		if (isSuccess) {
			switch (mApi) {
			case GET_HOLDER_LIST:
				// On success the server list replaces the in-memory one. If it is non-empty, the
				// first holder is selected, the views are rebuilt and the database rows are
				// replaced. If it is empty, only the views are rebuilt and the database is left as
				// it was.
				mHolderList = (List<HolderBean>) bean.getObject();
				if (mHolderList.size() > 0) {
					mChooseBean = mHolderList.get(0);
					mChoosePosition = 0;
					// 好友列表，在界面展示，不用数据库
					resetHolderListView();
					// 数据库操作
					DBAdapter.deleteAllHolder(this);
					DBAdapter.saveHolders(this, mHolderList);
				} else {
					resetHolderListView();
				}
				break;
			case POST_fCM_REGISTID:
				// Upload succeeded, so the token is removed and not sent again on the next start.
				Hawk.delete("refreshedToken");
				break;
			case CHECK_UPDATE:
				if (bean != null) {
					// Skipped while a download is already in progress.
					if(App.isDownload)
						return;
					if (bean.getObject() != null) {
						UpdateBean  updateBean = (UpdateBean) bean.getObject();
						int resultCode = updateBean.getStatus();
						DownloadManager downloadManager = new DownloadManager(
								MainActivity.this, App.GoogeleMarketURL, bean.getMessage()); 
						// Status 0 means no update. Statuses 1 and 2 store the download value and
						// show the notice dialog with that status. Any other status is treated
						// like 0.
						switch (resultCode) {
						case 0:
							App.isHasVersion = "0";
							break;
						case 1:
							App.isHasVersion = updateBean.getDownload(); 
							downloadManager.showNoticeDialog(resultCode);
							break;
						case 2:
							App.isHasVersion = updateBean.getDownload(); 
							downloadManager.showNoticeDialog(resultCode);
							break;
						default:
							App.isHasVersion = "0";
							break;
						}  
					}
				}
				break;
			default:
				break;
			}
		} else {
			// On failure, a chat file error with code "40406" shows the device-offline message. An
			// FCM upload failure is silent and leaves the token in Hawk, so the next start tries
			// again. Other failures show an unknown network error.
			switch (mApi) {
			case SEND_CHAT_FILE:
				if (bean != null) {
					if ("40406".equals(bean.getCode())) {
						ProgressHUD.dismissProgress(this, false,R.string.locationDeviceOffline);
					}
				} else {
					ProgressHUD.dismissProgress(this, false,R.string.unknownNetworkError);
				}
				break;
			case POST_fCM_REGISTID:
				break;
			case SET_HOLDER_INFO:
				if (bean != null) {
					ProgressHUD.dismissProgress(this, false,bean.getMessage());
				} else {
					ProgressHUD.dismissProgress(this, false,R.string.unknownNetworkError);
				}
				break;
			default:
				ProgressHUD.dismissProgress(this, false,R.string.unknownNetworkError);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}				
	
	/**
	 * Message code the handler uses to set the push alias.
	 */
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Restarts JPush if it is stopped, then sets the user's mobile number as the alias. '.', '@'
	 * and '$' become '_', so "a.b@c" is sent as "a_b_c".
	 */
	private void initPushData() {
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		if (user != null) {
			account = user.getMobile();
		}
		if (account != null) {
			account = account.replace(".", "_").replace("@", "_").replace("$",
					"_");
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, account));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the selection, which may be null, so other screens and the receiver's fallback can
		// read it as the current holder.
		DBAdapter.setCurrentHolder(this, mChooseBean);
	}
	private TagAliasCallback mTagAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 is success. Code 6002 (timeout) queues the same alias again after 60 000 ms.
			// Any other code is only logged.
			switch (code) {
			case 0:	
				Log.i("test", "Set tag and alias success");
				break;
			case 6002:
				Log.i("test",
						"Failed to set alias and tags due to timeout. Try again after 60s.");
				// 延迟 60 秒来调用 Handler 设置别名
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),
						1000 * 60);
				break;
			default:
				Log.e("test", "Failed with errorCode = " + code);
			}
		}
	};
	
	/**
	 * Created during construction on the UI thread, so alias requests and the delayed retries run
	 * on that thread's looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.i("test", "向极光发送别名");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mTagAliasCallback);
				break;
			default:
			}
		}
	};
	
	/**
	 * 播放sos的
	 */
	private static void playSOS(final Context context) {
		MyPushReceiver.playSOS(context);
	}

	/**
	 * 向后台发送提交设备ID给后台；
	 */
	private void postFCMToken(){
		try {
			// mAppVersion stays null if the package lookup fails.
			mAppVersion = this.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(refreshedToken!=null){
			// The token is posted only for a logged-in user with a non-zero id, along with the
			// package name, the app version and an OS and brand/board description of the device.
			if(App.getUser(this)!=null && App.getUser(this).getId()!=0){
				SWHttpApi.postFCMRegistId(
						this,
						App.getUser(this).getId(),
						getPackageName(),
						refreshedToken,
						0,
						mAppVersion,
						1,
						"Android_"+ Build.VERSION.RELEASE,
						"Brand_"+ Build.BRAND+Build.BOARD) ;
			} 
		}
	}
	
	private void showUnreaddCriclePoint() {
		// Does nothing until the grid has captured the chat icon and a holder is selected. Chat
		// uses isTabNew and messages use the unread notification flag, both for the selected
		// holder id.
		if(unReadIcon!=null && mChooseBean!=null){
			unReadIcon.setVisibility(NotificationCenter.isTabNew(this, NotificationCenter.TYPE_CHAT, mChooseBean.getHolderId())? View.VISIBLE : View.GONE); 			
			mNotificationUnreadIcon.setVisibility(NotificationCenter.getUnreadNotificationFlag(NotificationCenter.TYPE_MSG, mChooseBean.getHolderId()) ? View.VISIBLE : View.GONE);
		}
	}
	
	
	
	/**
	 * 守护者页面适配器，同时监听翻页
	 */
	class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		@Override
		public int getCount() {
			// The count follows mViewList, so it changes only after notifyDataSetChanged.
			return mViewList ==null?0:mViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built in advance, so this adds the stored view and returns that view as
			// the key, which isViewFromObject then compares by identity.
			View v =  mViewList.get(position);
			mHolderListVP.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v =  mViewList.get(position);
			mHolderListVP.removeView(v);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void onPageSelected(int position) {

			// Updates the selected index and holder, then the highlighted dot and the unread
			// markers for the new holder.
			currentVPItem = position;
			//设置选中的守护者
			mChooseBean = mHolderList.get(currentVPItem);
			setPointList(position);
			showUnreaddCriclePoint();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

}
