/*
 * Launch screen that first stores the shared HTTP header values (version, token, language, time
 * zone) in static fields and in App. It then waits and routes the user. With a stored user it
 * waits 1500 ms and opens the main screen, passing on the Intent extras. Without one it waits 3000
 * ms, then shows a five-page guide if the app's version code is newer than the stored one, or
 * opens login otherwise. The guide adapter inflates all pages and adds four indicator dots when
 * built. onPageSelected moves the selected dot, and the last page's button leads to login.
 */
package com.brasavel.capsule.ui.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WelcomeActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	public static final String ACCESS_TOKEN = "access_token";
	/**
	 * Halved to 1500 ms when App.getUser finds a stored user.
	 */
	private static final long TIME_DELAYED = 3000;
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_LOGOUT = "isLogout";
	private static final String VERSION_PREF = "version";
	@ViewInject(R.id.welcom_guide_pager)
	private ViewPager mPager;
	@ViewInject(R.id.welcome_logo)
	private ImageView iv_wel;
	//引导页标识点
	@ViewInject(R.id.welcom_indecator)
	private LinearLayout mLinearLayout_indecator;
	private static final String PREF_HIS_USER = "user_his_name";
	private static final int STATE_GUIDE = 1;
	private static final int STATE_LOGIN = 2;
	private static final String FILEURL = "fileurl";
	private static final String UPTOKEN = "uptoken";
	private int mState = STATE_GUIDE;
	public static String Authorization;
	public static String version;
	public static String lang;
	public static String timezone;
	public static String fileUrl ;
	public static  String  upToken;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_welcome);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initHttpBaseData();
		mBundle = getIntent().getExtras();
		// Posted on the logo view so onDestroy can cancel it with removeCallbacks.
		iv_wel.postDelayed(checkUserRunnable, App.getUser(WelcomeActivity.this) == null ? TIME_DELAYED : TIME_DELAYED / 2);
	}

	/**
	 * Kept in a field so onDestroy removes this same instance.
	 */
	private final Runnable checkUserRunnable = new Runnable() {
		@Override
		public void run() {
			checkUser();
		}
	};

	/**
	 * 初始化请求数据的基础参数
	 */
	private void initHttpBaseData(){
		version = "android-" + CommonUtils.getVersionName(WelcomeActivity.this);
		// Falls back to the built-in Bearer string when no token is stored in Hawk.
		Authorization = Hawk.get(ACCESS_TOKEN,"Bearer <DEFAULT_ACCESS_TOKEN>");
		// Joins the resource locale's language and the default locale's country with a dash, in
		// the form "en-US".
		lang = getResources().getConfiguration().locale.getLanguage()+"-"+Locale.getDefault().getCountry();
		// Short, non-daylight display name of the default time zone.
		timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		App.setHttpData(version, Authorization, lang, timezone);
	}

	private void checkGuide() {
		// The stored value defaults to 0, so a first run with any positive versionCode shows the
		// guide. With stored 5 and current 6 the guide shows and 6 is saved; with both at 6, login
		// opens.
		int versionLocal = Hawk.get(VERSION_PREF,0);
		int versionCode = CommonUtils.getVersion(WelcomeActivity.this);
		if (versionCode > versionLocal) {
			// Saved before the guide is shown, so the guide appears once per version code even if
			// the user leaves it partway.
			Hawk.put(VERSION_PREF, versionCode);
			setState(STATE_GUIDE);
		} else {
			mLinearLayout_indecator.setVisibility(View.GONE);
			setState(STATE_LOGIN);
		}
	}

	private void checkUser() {
		if (App.getUser(this) != null) {
			// mBundle holds the launching Intent's extras and is forwarded to the main screen when
			// present.
			if(mBundle != null){
				App.startMain(this,mBundle);
			}else{
				App.startMain(this);
			}
		} else {   
			checkGuide();
		}
	}

	private void setState(int state) {
		// Built for both states, so even the login path inflates all five pages and adds the dots
		// before finishing.
		GuidePagerAdapter adapter = new GuidePagerAdapter(WelcomeActivity.this);
		switch (state) {
		case STATE_GUIDE:
			mState = STATE_GUIDE;
			mPager.setVisibility(View.VISIBLE);
			iv_wel.setVisibility(View.INVISIBLE);
			mPager.setAdapter(adapter);
			mPager.setOnPageChangeListener(this);
			break;
		case STATE_LOGIN:
			mState = STATE_LOGIN;
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// btn_start is only made visible, and only given this listener, on the fifth page.
		if(v.getId() == R.id.btn_start){
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 to 3 have dots; position 4, the last page, hides the indicator. The dot for
		// page 0 starts selected from addPoint(0).
		if(position < 4){
			mLinearLayout_indecator.setVisibility(View.VISIBLE);
			setPointList(position);
		}else{
			mLinearLayout_indecator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Keeps checkUser from running after the activity is destroyed.
		iv_wel.removeCallbacks(checkUserRunnable);
		super.onDestroy();
	}

	/**
	 * 添加原始标识点
	 */
	private void addPoint(int count) {
		View spot = new View(this);
		// Each dot is 8dp square with a 5dp top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				CommonUtils.dip2px(WelcomeActivity.this, 8),
				CommonUtils.dip2px(WelcomeActivity.this, 8));
		// The first dot starts selected with no left margin; later dots get a 5dp left margin as
		// spacing.
		if (count == 0) {
			params.setMargins(0, CommonUtils.dip2px(WelcomeActivity.this, 5), 0, 0);
			spot.setBackgroundResource(R.drawable.guid_point_selected);
		} else {
			params.setMargins(CommonUtils.dip2px(WelcomeActivity.this, 5),
					CommonUtils.dip2px(WelcomeActivity.this, 5), 0, 0);
			spot.setBackgroundResource(R.drawable.guid_point_normal);
		}
		spot.setLayoutParams(params);
		mLinearLayout_indecator.addView(spot);
	}

	/**
	 * 更新标识点状态
	 * @param position
	 */
	private void setPointList(int position) {
		// Relies on the adapter constructor having added four dots, since getChildAt is read for
		// indices 0 to 3.
		for(int i = 0; i < 4; i++){
			View iv = mLinearLayout_indecator.getChildAt(i);
			if(position == i){
				iv.setBackgroundResource(R.drawable.guid_point_selected);
			}else{
				iv.setBackgroundResource(R.drawable.guid_point_normal);
			}
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		private List<View> listViews=new ArrayList<View>();// 引导页

		// 背景图数组
		private int[] pic_bg= {
				R.drawable.welcome_page1,
				R.drawable.welcome_page2, 
				R.drawable.welcome_page3,
				R.drawable.welcome_page4, 
				R.drawable.welcome_page5
				};

		/**
		 * Builds all five pages up front. Page i gets background pic_bg[i] and the title and
		 * content strings found by CommonUtils.getRecourseId from the base names with index i+1,
		 * so page 0 uses index 1.
		 */
		public GuidePagerAdapter(Context context){
			//初始化view
			for (int i = 0; i < 5; i++) {
				View layout_last_page= LayoutInflater.from(context).inflate(R.layout.navigation_last_page, null);
				//底部背景图
				View view=layout_last_page.findViewById(R.id.image_welcome_bg);	
				view.setBackgroundResource(pic_bg[i]);				
				//开始体验
				Button button=(Button)layout_last_page.findViewById(R.id.btn_start);
				//底部标题和内容
				TextView tv_title=(TextView)layout_last_page.findViewById(R.id.tv_wel_page_title);
				TextView tv_content=(TextView)layout_last_page.findViewById(R.id.tv_wel_page_content);
				int titleID = CommonUtils.getRecourseId(WelcomeActivity.this, "welPageTitle", "string", i+1);
				int contentID = CommonUtils.getRecourseId(WelcomeActivity.this, "welPageContent", "string", i+1);
				tv_title.setText(getResources().getText(titleID));
				tv_content.setText(getResources().getText(contentID));
				if (i == 4) {//最后一页添加立即体验	
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(WelcomeActivity.this);
				} else {
					button.setVisibility(View.INVISIBLE);
				}
				//加载底图标识点
				if (i<4) {
					addPoint(i);
				}
				listViews.add(layout_last_page);
			}

		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are prebuilt, so destroy only detaches the view and instantiateItem re-adds
			// the same instance.
			container.removeView(listViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inserted at child index 0, and the view itself is the key that
			// isViewFromObject compares by identity.
			container.addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
