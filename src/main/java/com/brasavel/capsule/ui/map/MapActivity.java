/*
 * Shows tracked holders on an embedded map, with an info panel (name, address, report time,
 * battery) and a horizontal strip of avatars for picking one. Selection lives in mChooseBean,
 * mChoosePosition and the avatar border colours, and these must be changed together. A manual
 * refresh asks the server for a fresh location and pauses auto-refresh. The "current_position"
 * broadcast then starts a two-step success sequence, or a two-stage timeout gives up. Server
 * replies arrive in onApiResult, which updates the holder list, the database, the per-holder
 * safe-zone cache and the map. While the activity is in front, a timer started in onMapReady
 * reloads the holder list every two minutes.
 */
package com.brasavel.capsule.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.MapLocationBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends BaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, MapInterface.OnMapReadyListener
{
    /**
     * REFRESH_TIME_SHORT and REFRESH_TIME_LONG are handler delays in milliseconds: one second and
     * two minutes.
     */
    private static final int SHOW_ALL_HOLDERS = 1001;
    private static final long REFRESH_TIME_SHORT=1000;
    private static final long REFRESH_TIME_LONG=120000;
    @ViewInject(R.id.user_map_name)
    private TextView mMap_name;
    @ViewInject(R.id.user_map_adress)
    private TextView mMap_adress;
    @ViewInject(R.id.user_iv_map_battary)
    private TextView mMap_battary;
    @ViewInject(R.id.tv_report_time)
    private TextView mMap_reportTime;
    /**
     * Holder lookup by holder id. initHolderMap only adds or overwrites entries, so ids dropped
     * from a later list stay in it.
     */
    private Map<Long, HolderBean> holderBeanMap;
    /**
     * Safe-zone cache keyed by holder id, filled from GET_SECURITY_ZONE replies. A stored list,
     * even an empty one, stops further requests for that holder.
     */
    private Map<Long, List<SecurityZoneBean>> safeZoneMap;
    private User user;
    private MapLocationBean mainData; // 获取最新的holder位置信息
    private long clickHolderId; // 用户点击时选择的监护人ID（通过该Id在HolderBeanMap中选择最新的信息）
    private MapInterface mMapView;
    /** 是否显示所有监护人 */
    private boolean isCheckedAll = false;
    /** 是否主动刷新位置 */
    boolean autoRefresh;
    /** 是否刷新定位（GPS优先） */
    boolean gpsRefresh;
    @ViewInject(R.id.iv_location_refresh_icon)
    private ImageView refreshLoc;
    @ViewInject(R.id.iv_location_refresh_gps)
    private ImageView refreshLocGPS;
    private Animation animation;
    @ViewInject(R.id.tv_location_info)
    private TextView locationInfoText;
    @ViewInject(R.id.iv_all_holder_location)
    private CheckBox holdersLocCB;

    @ViewInject(R.id.iv_location_type)
    private ImageView locationTypeIv;

    @ViewInject(R.id.ll_holder_num)
    private LinearLayout mNumLayout;

    @ViewInject(R.id.mScrollView)
    private HorizontalScrollView mScrollView;

    /**
     * Avatar views keyed by their index in mHolderList, so an index here and one in mHolderList
     * refer to the same holder.
     */
    private Map<Integer, CircleImageView> mHeadImgMap;

	//手表推送
	private PushMessageData mPushData;
	
	/**
	 * Holder order here fixes the order of the avatar strip, and mChoosePosition and
	 * refreshPosition index into it.
	 */
	private List<HolderBean> mHolderList;
	
	private HolderBean mChooseBean;
	
	/**
	 * Index of the selected holder in mHolderList and mHeadImgMap. It should always match
	 * mChooseBean.
	 */
	private int mChoosePosition;
	
	private ImageView mChooseView;
    
    
    // 全部显示时，判断是否是第一次显示
    private boolean isFirstShowAll;


	/**
	 * The (latitude, longitude) pairs with the highest and lowest latitude, computed on the first
	 * show-all and handed to the map view.
	 */
	private Pair<Double, Double> maxPosition;
	private Pair<Double, Double> minPosition;
	/**
	 * Index of the holder whose location was last requested. handleMainData writes the server
	 * reply into this holder, even if the user has since picked another one.
	 */
	private int refreshPosition;


    @ViewInject(R.id.act_map_location_content)
    private RelativeLayout rlContent;//地图容器

    @Override
    protected void onCreate(Bundle bundle)
    {
        // ViewUtils.inject must run before initData, which touches holdersLocCB.
        // initHolderListView needs mChooseBean, which initData loads, and the map view must exist
        // before any show call.
        super.onCreate(bundle);
        setContentView(R.layout.act_map_location, R.string.locationLocate);
        ViewUtils.inject(this);
        initData();
        addMapView(bundle);
        initHolderListView();
        initAnima();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses the running activity. It switches only when the id is positive, differs from the
		// current choice and is already known in holderBeanMap; otherwise the current view stays.
		long id = intent.getLongExtra("holderId", 0);
		if(id>0){
			if(mChooseBean.getHolderId()!=id){
				if(holderBeanMap.get(id)!=null){
					mChooseBean = holderBeanMap.get(id);
					mPushData = null;
					refreshHolderList();
				}
				
			}
		}
	}
    
    /**
     * 初始化数据
     */
    private void initData()
    {
    	mHeadImgMap = new HashMap<Integer, CircleImageView>();
    	Intent intent = getIntent();
    	// A push from the watch may open this screen. If it does, its data drives the first
    	// display of the info panel.
    	mPushData = (PushMessageData) intent.getSerializableExtra("GET_PUSH_DATA");
    	Log.e("PushMessageData", "PushMessageData == " + mPushData);
        mHolderList = DBAdapter.getHolders(this);
        long id = intent.getLongExtra("holderId", 0);
        // With no "holderId" extra the lookup uses id 0. Later code calls
        // mChooseBean.getHolderId() without a null check.
        mChooseBean = DBAdapter.getHolderById(this, id);
        holderBeanMap = new HashMap<Long, HolderBean>();
        safeZoneMap = new HashMap<Long, List<SecurityZoneBean>>();
        // holderBeanMap has to be filled before onNewIntent can resolve ids against it.
        initHolderMap(mHolderList);
        user = App.getUser(this);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();
        isFirstShowAll = true;
        // The unchecked state is set before the listener is attached, so no onCheckedChanged fires
        // during setup.
        holdersLocCB.setChecked(false);
        holdersLocCB.setOnCheckedChangeListener(this);
    }

	/**
	 * 设置详细信息地址
	 * 
	 * @param bean
	 */
	private void setLocationInfo(final HolderBean bean, PushMessageData data) {
		Log.e("HolderBean", "bean == " + bean);
		String reportTime = "";
		
		
		// Address source: with a push, use its address or geocode its coordinates. Without one,
		// use the holder's stored address, or geocode when it is null or empty. Geocoding fills
		// the text view later, on another thread.
		if(mPushData!=null){
			if(mPushData.getAddress()==null){
				setShowAdress(mMap_adress, data);
			}else{
				mMap_adress.setText(data.getAddress());
			}
		}else{
			if(bean.getAddress()==null||"".equals(bean.getAddress())){
				Log.e("HolderBean", "bean == 111");
				setShowAdress(mMap_adress, mChooseBean);
			}else{
				mMap_adress.setText(bean.getAddress());
			}
		}
		if(mPushData!=null){
			reportTime = data.getDate();
		}else{
			reportTime = CommonUtils.formatDate(this, bean.getReportTime());
		}
		
			
		mMap_name.setText(bean.getName());
		// Battery bands choose the icon. For example, 35 falls in 21–40 and shows battray_40.
		// Values above 80, and any negative value, reach the final else and show battary_100.
		int battery = bean.getElectricity();
		mMap_battary.setText(battery+"%");
		int locationMode = bean.getLocationMode();
		mMap_reportTime.setText(reportTime);
		if(battery >= 0 && battery <= 20){
			Drawable topDrawable = getResources().getDrawable(R.drawable.battary_20);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			    mMap_battary.setCompoundDrawables(topDrawable, null, null, null);
		}else if(battery > 20 && battery <=40){
			Drawable topDrawable = getResources().getDrawable(R.drawable.battray_40);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			    mMap_battary.setCompoundDrawables(topDrawable, null, null, null);
		}else if(battery > 40 && battery <=60){
			Drawable topDrawable = getResources().getDrawable(R.drawable.battary_60);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			    mMap_battary.setCompoundDrawables(topDrawable, null, null, null);
		}else if(battery > 60 && battery <=80){
			Drawable topDrawable = getResources().getDrawable(R.drawable.battary_80);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			    mMap_battary.setCompoundDrawables(topDrawable, null, null, null);
		}else{
			Drawable topDrawable = getResources().getDrawable(R.drawable.battary_100);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			    mMap_battary.setCompoundDrawables(topDrawable, null, null, null);

		}
		switch (locationMode) {
		case 0:
			getResources().getString(R.string.locationGPS);
			break;
		case 1:
		case 2:
			getResources().getString(R.string.locationWifi);
			break;

		default:
			break;
		}
	}
	
	private void setShowAdress(final TextView tv_Adress,final HolderBean data){
		// A one-element array lets the background Runnable hand its result to the UI Runnable from
		// a final capture. The UI thread writes "" when the geocoder finds no match. If the lookup
		// throws, no update is posted.
		final String[] finalAddressText = new String[]{""};
		// Bounds are exclusive, so exactly ±90 or ±180, like no position yet, skips geocoding and
		// the old text stays.
		if(data.getLatitude()!=null&&data.getLongitude()!=null&&data.getLatitude()>-90.0&&data.getLatitude()<90.0
				&&data.getLongitude()>-180.0&&data.getLongitude()<180.0){
			// Geocoder.getFromLocation blocks, so it runs on a new thread, and the result goes
			// back to the view through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder geocoder = new Geocoder(MapActivity.this);
					try {
						List<Address> result = geocoder.getFromLocation(data.getLatitude(),data.getLongitude(), 1);
						String addressText = "";
						if(result!=null&&!result.isEmpty()){
							Address a = result.get(0);
							// Address lines are joined with newlines. Indexes run 0 through
							// getMaxAddressLineIndex() inclusive, so an address with indexes 0 and
							// 1 gives "line0\nline1".
							for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
								addressText = addressText + (i == 0? a.getAddressLine(i):"\n"+a.getAddressLine(i));
							}
							finalAddressText[0] = addressText;
						}
						MapActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_Adress.setText(finalAddressText[0]);
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();
			
		}
	}
	
	private void setShowAdress(final TextView tv_Adress, final PushMessageData pushMessageData){
		final String[] finalAddressText = new String[]{""};
		// Push coordinates arrive as strings and are parsed again at each use. The same exclusive
		// ±90/±180 bounds decide whether geocoding runs.
		if(Double.parseDouble(pushMessageData.getLatitude())>-90.0&&Double.parseDouble(pushMessageData.getLatitude())<90.0
				&&Double.parseDouble(pushMessageData.getLongitude())>-180.0&&Double.parseDouble(pushMessageData.getLongitude())<180.0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder geocoder = new Geocoder(MapActivity.this);
					try {
						List<Address> result = geocoder.getFromLocation(Double.parseDouble(pushMessageData.getLatitude()),
								Double.parseDouble(pushMessageData.getLongitude()), 1);
						String addressText = "";
						if(result!=null&&!result.isEmpty()){
							Address a = result.get(0);
							for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
								addressText = addressText + (i == 0? a.getAddressLine(i):"\n"+a.getAddressLine(i));
							}
							finalAddressText[0] = addressText;
						}
						MapActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_Adress.setText(finalAddressText[0]);
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();
			
		}
	}
	
	/**
	 * Builds one 60dp round avatar per holder with a 10dp left margin and a 3dp border. Only the
	 * holder whose id matches mChooseBean gets the yellow border, and that avatar also sets
	 * mChoosePosition and mChooseView.
	 */
	private void initHolderListView(){

		for (int i = 0; i < mHolderList.size(); i++) {
			
			CircleImageView item = (CircleImageView)LayoutInflater.from(this).inflate(R.layout.holder_list_img, null);
			mHolderList.get(i).showHeadOnImageView(this,item);
			item.setBorderWidth(CommonUtils.dip2px(this, 3));
			
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					CommonUtils.dip2px(this, 60),
					CommonUtils.dip2px(this, 60));
			lp.setMargins(CommonUtils.dip2px(this, 10), 0, 0, 0);
			item.setLayoutParams(lp);
			mNumLayout.addView(item);
			// The map key is the loop index, which keeps a click's position aligned with
			// mHolderList.
			mHeadImgMap.put(i, item);
			if (mHolderList.get(i).getHolderId() == mChooseBean.getHolderId()) {
				item.setBorderColor(getResources().getColor(R.color.border_yellow));
				mChoosePosition = i;
				mChooseView = item;
			} else {
				item.setBorderColor(0);
			}
			item.setOnClickListener(new MyImgViewClick(i));
			
		}
		// Delayed by 100 ms so the strip has been laid out before scrolling.
		locationInfoText.postDelayed(scrollRunnable,100);
	}
	
	private Runnable scrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Scrolls only when the selection is past index 3. Each slot counts as 70dp in the
			// formula. For index 5 the offset is (5−3)·70+10 = 150dp, converted to pixels.
			if(mChoosePosition>3){
				mScrollView.scrollTo(CommonUtils.dip2px(MapActivity.this, (mChoosePosition-3) * (50+20)+10), 0);;
			}
		}
	};
	
	/**
	 * Each avatar's listener keeps its own index. A click on the avatar already chosen does
	 * nothing.
	 */
	class MyImgViewClick implements View.OnClickListener{
	   
		private int position;
		
		public MyImgViewClick(int position){
		   this.position=position;
	   }

		@Override
		public void onClick(View view) {
			if(position!=mChoosePosition){
				// The border moves from the old avatar to the new one before the selection fields
				// change, because the old index is still in mChoosePosition.
				mHeadImgMap.get(mChoosePosition).setBorderColor(0);
				mHeadImgMap.get(position).setBorderColor(getResources().getColor(R.color.border_yellow));
				mChooseBean = mHolderList.get(position);
				mChoosePosition = position;
				mPushData = null;
				// In show-all mode every marker stays and the map only recentres on the picked
				// holder, if it has a position. In single mode the map is cleared and redrawn for
				// that holder.
				if(isCheckedAll){
					if(mChooseBean.getLatitude()!=null)
						mMapView.moveToCenter(mChooseBean.getLatitude(), mChooseBean.getLongitude());
					setLocationInfo(mChooseBean,mPushData);
				}else{
					showLocationAndSafeZone(mChooseBean, mPushData);
				}
			}
		}
	}

    /**
     * 刷新人物列表
     */
    private void refreshHolderList(){
		// Redraws the map and then rebuilds the whole avatar strip, so borders and mChoosePosition
		// are recomputed from mChooseBean.
		if(mChooseBean!=null){
				showLocationAndSafeZone(mChooseBean, mPushData);
				
				mHeadImgMap.clear();
				mNumLayout.removeAllViews();
				initHolderListView();
		}
	}

    @Override
    @OnClick({ R.id.iv_location_refresh_icon, R.id.iv_location_refresh_gps,
        R.id.iv_map_call_icon, R.id.iv_map_daohang_icon, R.id.iv_location_type })
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_location_refresh_icon:           
            	// Both refresh buttons are disabled until stopLocAnimation runs after success,
            	// failure or timeout, so overlapping requests cannot start.
            	refreshLoc.setEnabled(false);
            	refreshLocGPS.setEnabled(false);
            	refreshLoc.startAnimation(animation);
				if (user != null) {

					if (isCheckedAll) {
						// Joins every holder id with commas, for example ids 11, 12 and 13 give
						// "11,12,13". get(0) needs a non-empty list.
						StringBuilder sb = new StringBuilder();
						sb.append(mHolderList.get(0).getHolderId());
						for(int i = 1; i < mHolderList.size(); i++){
							sb.append(",");
							sb.append(mHolderList.get(i).getHolderId());
						}
						SWHttpApi.getAllHoldersLoc(MapActivity.this, user.getId(), sb.toString());
					} else {
						// Records which holder this request is for, so the later GET_MAIN_LOCATION
						// reply updates that holder.
						refreshPosition = mChoosePosition;
						SWHttpApi.getCurrentLoc(MapActivity.this, user.getId(),
								mChooseBean.getHolderId());
					}
				}
	    		break;
            case R.id.iv_location_refresh_gps:
            	// gpsRefresh keeps the GPS button's spinning state, so toggling show-all can hide
            	// and restore the animation. The trailing argument 1 is the only difference from
            	// the plain refresh call.
            	gpsRefresh = true;
            	refreshLocGPS.setEnabled(false);
            	refreshLoc.setEnabled(false);
            	refreshLocGPS.setImageResource(R.drawable.map_location_refresh_gps);
            	refreshLocGPS.startAnimation(animation);
                // 手动刷新位置信息
				if (user != null) {
					refreshPosition = mChoosePosition;
					SWHttpApi.getCurrentLoc(MapActivity.this, user.getId(),
							mChooseBean.getHolderId(), 1);
				}
            	break;
            case R.id.iv_map_call_icon:
            	// 拨打电话
            	HolderBean bean = holderBeanMap.get(clickHolderId);
            	// The number comes from the selected holder's SIM field; an empty one gives a
            	// toast instead of the dialer.
            	String phoneNumber = mChooseBean.getSim();
                
                if (TextUtils.isEmpty(phoneNumber)) {
                	ToastUtil.show(this, getString(R.string.locationNoPhone));
                } else {
                	Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +phoneNumber));
                	startActivity(dialIntent); // dialIntent不需要权限（Call_phone），会打开拨号界面
                }
                break;
            case R.id.iv_map_daohang_icon:
            	// 进行导航（调用google地图进行导航）
            	Uri uri = Uri.parse("google.navigation:q=" + mChooseBean.getLatitude() + "," + mChooseBean.getLongitude()); // 调用google地图进行导航
            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            	// 防止google此时不可用导致崩溃（比如，没有安装google地图或没有连接网络时，intent.resolveActivity返回null）
            	if (intent.resolveActivity(getPackageManager()) != null) {
            		startActivity(intent);
            	} else {
            		ToastUtil.show(this, R.string.locationNoGoogleMap);
            	}
            	break;
            case R.id.iv_location_type:
            	// Toggles between satellite and normal map types and switches the icon to match
            	// the new type.
            	if (mMapView.isSatelliteMap()) {
            		locationTypeIv.setImageResource(R.drawable.location_maptype_normal);
            		mMapView.setMapType(false); 
				} else {
					locationTypeIv.setImageResource(R.drawable.location_maptype_satellite);
					mMapView.setMapType(true); 
				}
            	break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        switch (view.getId())
        {
            case R.id.iv_all_holder_location:
            	// Show-all hides the GPS button, which works on a single holder. If a GPS refresh
            	// is still running, its animation is stopped while hidden and started again when
            	// show-all is turned off.
            	isCheckedAll = isChecked;
            	if (isChecked) {
                    showAllHoldersLocation(mHolderList);
                    refreshLocGPS.setVisibility(View.GONE);
                	if (gpsRefresh) {
                		refreshLocGPS.clearAnimation();
                		refreshLocGPS.setImageResource(R.drawable.map_location_icon_gps);
                	}
				} else {
					showLocationAndSafeZone(mHolderList.get(mChoosePosition),mPushData);
					refreshLocGPS.setVisibility(View.VISIBLE);
					if (gpsRefresh) {
						refreshLocGPS.setImageResource(R.drawable.map_location_refresh_gps);
						refreshLocGPS.startAnimation(animation);
	                }
				}
             	break;
        }
    }

    /**
     * Runs once the map can draw. It shows the current mode and starts the auto-refresh loop one
     * second later.
     */
    @Override
    public void onMapReady()
    {
        if (isCheckedAll)
        {
        	showAllHoldersLocation(mHolderList);
        } else
        {
        	showLocationAndSafeZone(mChooseBean,mPushData);
        }
        locationInfoText.postDelayed(autoRefreshRunnable, REFRESH_TIME_SHORT);
        autoRefresh=true;
    }

    /**
     * 添加google map布局
     */
    private void addMapView(Bundle savedInstanceState)
    {
        mMapView = new GoogleMapView(this);
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setOnMapReadyListener(this);
        // Inserted at child index 0 so the map sits beneath the controls already in rlContent.
        rlContent.addView((View)mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            mMapView.onMapResume();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Success replies either start the 15-second timeout (location requests) or carry data to
     * apply. On failure, the location requests stop the animation and turn auto-refresh back on.
     */
    @Override
    public void onApiResult(boolean isSuccess,
                            String result,
                            ApiEnum api,
                            ReturnBean<?> bean,
                            Object tag)
    {
        super.onApiResult(isSuccess, result, api, bean, tag);
        if (isSuccess)
        {
            switch (api)
            {
                case GET_CURRENT_LOC:
                	// The server has only accepted the request. The position comes later through
                	// the "current_position" broadcast, and this timer handles the case where it
                	// never arrives. Auto-refresh is paused meanwhile.
                	refreshLoc.postDelayed(mLocFailedRunnable, 15000);
                	autoRefresh = false;
                	break;
                case GET_All_HOLDERS_LOC:
                	refreshLoc.postDelayed(mLocFailedRunnable, 15000);
                	break;
                case GET_MAIN_LOCATION:
                    mainData = (MapLocationBean)bean.getObject();
                    // Writes the reply into the holder at refreshPosition. The map is redrawn only
                    // if that holder is still the one selected.
                    handleMainData(mainData);
                    if (mChoosePosition == refreshPosition){
                    	mChooseBean = mHolderList.get(refreshPosition);
                    	showLocationAndSafeZone(mChooseBean, mPushData);
                    }
                    break;
                case GET_HOLDER_LIST:
                	List<HolderBean> holderList = (List<HolderBean>) bean.getObject();
					// The server list replaces both the in-memory list and the stored holders.
					mHolderList.clear();
					mHolderList.addAll(holderList);
					DBAdapter.deleteAllHolder(this);
					DBAdapter.saveHolders(this, mHolderList);
					// The holder is re-picked by id; one no longer in the list gives way to the first.
					int position = 0;
					for (int i = 0; i < mHolderList.size(); i++) {
						if (mHolderList.get(i).getHolderId() == mChooseBean.getHolderId()) position = i;
					}
					mChoosePosition = position;
					mChooseBean = mHolderList.get(mChoosePosition);
					if (isCheckedAll) {
						// In show-all mode holderBeanMap is refreshed and markers redrawn while
						// the strip is kept. Otherwise refreshHolderList rebuilds the strip and
						// redraws the single holder.
						initHolderMap(mHolderList);
                        showAllHoldersLocation(mHolderList);
                        setLocationInfo(mChooseBean,mPushData);
					} else {
						refreshHolderList();
					}
                	break;
                case GET_SECURITY_ZONE:
                	// tag carries the holder id given to getSecurityZone, so a late reply
                	// is cached under the right holder.
                	long id = (Long)tag;
					Log.e("test", id + "---id");
                	List<SecurityZoneBean> locationSZList = (List<SecurityZoneBean>)bean.getObject();
					safeZoneMap.put(id, locationSZList);
					// Zones are drawn only if the reply belongs to the holder on screen in single
					// mode. Other replies just fill the cache.
					if (mChooseBean.getHolderId() == id && !isCheckedAll) {
                        showAllSafeZoneByHolder(mChooseBean);
					}
                    break;
                default:
                    break;
            }
        } else
        {
            switch (api)
            {
                case GET_All_HOLDERS_LOC:
                case GET_CURRENT_LOC:
                	// Code "40406" from the server gets the device-offline toast. Any failure of
                	// these two calls stops the spinner and resumes auto-refresh.
                	if(bean != null && "40406".equals(bean.getCode())) 
                		ToastUtil.show(this, R.string.locationDeviceOffline);
                	stopLocAnimation();
                	autoRefresh = true;
                	break;
                default:
                    break;
            }
        }
    }

    private void initAnima()
    {
        animation =
            AnimationUtils.loadAnimation(this, R.anim.location_icon_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        // Attaching and then clearing leaves the button still on first show. The loaded animation
        // is reused by both refresh buttons.
        refreshLoc.setAnimation(animation);
        refreshLoc.clearAnimation();
    }
    
    /**
     * Common end of a refresh: re-enables both buttons, stops both spinners, restores the GPS icon
     * and clears gpsRefresh.
     */
    private void stopLocAnimation(){
    	refreshLoc.setEnabled(true);
    	refreshLocGPS.setEnabled(true);
		refreshLoc.clearAnimation();
		refreshLocGPS.clearAnimation();	    		
		refreshLocGPS.setImageResource(R.drawable.map_location_icon_gps);
		gpsRefresh = false;
    }

    /**
     * Handles "current_position". It cancels the pending timeout, resets isTimeOut so a later
     * request starts at stage one, runs the success sequence, resumes auto-refresh and reloads the
     * holder list.
     */
    private BroadcastReceiver mapReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("current_position"))
            {
                //停止超时定位的定时
                refreshLoc.removeCallbacks(mLocFailedRunnable);
                isTimeOut = false;
                refreshLoc.post(mLocSucRunnable);
                autoRefresh = true;
                getHolderList(false);
            }
        }
    };

    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("current_position");
        this.registerReceiver(mapReceiver, filter);
    }

    /**
     * Requests full location data for the holder at refreshPosition, stamped with the current
     * local time. The reply comes back as GET_MAIN_LOCATION.
     */
    private void getCurrentLoc()
    {
        User user = App.getUser(MapActivity.this);
        if (user != null && mChooseBean != null)
        {
            SWHttpApi.getMainData(this,
                                  user.getId(),
                                  mHolderList.get(refreshPosition).getHolderId(),
                                  StringUtil.getFormatDate("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Copies address, coordinates, report time and radius into the in-memory holder, then saves
     * that holder to the database.
     */
    private void handleMainData(MapLocationBean data)
    {
    	// This writes into the holder that was refreshed (refreshPosition), whose data
    	// getCurrentLoc asked for, not necessarily the one shown now, and persists it.
    	HolderBean bean = mHolderList.get(refreshPosition);
    	bean.setAddress(data.getAddress());
    	bean.setLatitude(data.getLatitude());
    	bean.setLongitude(data.getLongitude());
    	bean.setReportTime(data.getLocationTimeStamp());
    	bean.setRadius(data.getRadius());
    	DBAdapter.updateHolder(this, bean);
    }


    /**  
	 * 定位超时
	 */
	private Runnable mLocFailedRunnable = new Runnable() {
		
		// Two-stage timeout. The first run, 15 s after the request, only marks isTimeOut and waits
		// another 120 s. The second run gives up, so the total wait is 135 s unless the broadcast
		// cancels it.
		@Override
		public void run() {
			if (!isTimeOut) {
				isTimeOut = true;
				refreshLoc.postDelayed(this, REFRESH_TIME_LONG); //再次延时120s
			  } else {    
	        	stopLocAnimation();
	        	isTimeOut = false;
	        	ToastUtil.show(MapActivity.this, R.string.locationTimeout); // 超时仍没有定位信息上传上来
	        	autoRefresh = true;
			}
		}
	};

	boolean isTimeOut;
    
	/** 
	 * 定位成功后停止刷新动画 
	 */
	private Runnable mLocSucRunnable = new Runnable() {
		// The state goes from 0 to 1 on the first run and nothing sets it back. The modulo keeps
		// it at 0 or 1.
		private int state = 0;
		
		public void run() {
			switch (state) {
			case 0:
				// Waits one second before acting on the new position.
				refreshLoc.postDelayed(this, REFRESH_TIME_SHORT); 
				state++;
				if (state > 1) {
					state = state % 2;
				}
				break;
			case 1:
				// 刷新位置和安全区域信息
				if (isCheckedAll) {					
					// In show-all mode the whole list is reloaded. Otherwise only the refreshed
					// holder's details are fetched, and then the spinner stops.
					getHolderList(false);
				} else {
					getCurrentLoc();
				}
				stopLocAnimation();
				break;
			default:

				break;
			}
		}
	};
    
    

    /**
     * Loops every two minutes while the activity lives. autoRefresh only gates the request, so the
     * loop keeps running while a manual refresh is pending.
     */
    private Runnable autoRefreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
        	// 该页面已经销毁
        	if (isFinishing()) {
				return;
			}
        	if(autoRefresh){
        		getHolderList(true);
        	}
            locationInfoText.postDelayed(this, REFRESH_TIME_LONG); // 每2分钟从服务器获取最新数据
        }
    };

    private void getHolderList(boolean isAuto)
    {
        String formatDate =
            CommonUtils.time2Date(System.currentTimeMillis(),
                                  "yyyy-MM-dd HH:mm:ss");
        if (user != null)
        {
            // isAuto is passed through to the API, so automatic and user-started reloads are told
            // apart there.
            SWHttpApi.getHolderList(MapActivity.this,
                                    user.getId(),
                                    formatDate, isAuto);
        }
    }

    /**
     * Removing the callback ends the loop. onMapReady is the only other place that posts it.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        autoRefresh=false;
        locationInfoText.removeCallbacks(autoRefreshRunnable);
    }

    /**
     * 初始化用户Map对象
     * 
     * @param list void
     */
    private void initHolderMap(List<HolderBean> list)
    {
        for (HolderBean holderBean : list)
        {
            holderBeanMap.put(holderBean.getHolderId(), holderBean);
        }
    }

    /**
     * Map teardown errors are printed and swallowed so the receiver is still unregistered.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            mMapView.onMapDestroy();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        this.unregisterReceiver(mapReceiver);
    }
    
    /**
     * Draws a holder's safe zones from the cache. On a miss it requests them, and the
     * GET_SECURITY_ZONE reply calls this again with the cache filled.
     */
    private void showAllSafeZoneByHolder(HolderBean bean) {
    	List<SecurityZoneBean> list = safeZoneMap.get(bean.getHolderId());
		if (list == null) {
			SWHttpApi.getSecurityZone(this, bean.getHolderId(),user.getId());
		} else {
			mMapView.showAllSafeZone(list);
		}
	}
    
    /**
     * Single-holder view: clears the map, draws one marker (false, unlike the show-all calls),
     * then sets the title, the safe zones and the info panel.
     */
    private void showLocationAndSafeZone(HolderBean bean,PushMessageData data){
    	mMapView.clear();
    	mMapView.showMainPosition(bean,data,false);
    	mTitleTv.setText(bean.getName());
    	showAllSafeZoneByHolder(bean);
    	setLocationInfo(bean,mPushData);
    }
    
    /**
     * The first call sets the view bounds and then adds markers one by one through
     * showLocationRunnable. Later calls draw every marker at once.
     */
    private void showAllHoldersLocation(List<HolderBean> list) {
    	
    	mMapView.clear();
    	
		List<Double> holderLatitudeList = new ArrayList<Double>();
		List<Double> holderLongitudeList = new ArrayList<Double>();
		// On the first show-all, the holders with the lowest and highest latitude bound the view.
		// For example, latitudes 22.5, 22.7 and 22.6 give min (22.5, its longitude) and max (22.7,
		// its longitude). The list must not be empty, and if several holders share an extreme
		// latitude, the last one wins. Holders with no position yet are left out.
		if (isFirstShowAll){
			for(int i = 0; i < mHolderList.size(); i++){
				if(mHolderList.get(i).getLatitude()==null) continue;
				holderLatitudeList.add(mHolderList.get(i).getLatitude());
				holderLongitudeList.add(mHolderList.get(i).getLongitude());
				
			}
			Collections.sort(holderLatitudeList);
			
			// Boxed Double values are compared with ==. If a bound is never assigned, the previous
			// minPosition or maxPosition, possibly null, is passed on.
			for (int i = 0; i < mHolderList.size() && !holderLatitudeList.isEmpty(); i++) {
				if(holderLatitudeList.get(0)==mHolderList.get(i).getLatitude()){
					double a = holderLatitudeList.get(0);
					double b = mHolderList.get(i).getLongitude();
					minPosition = new Pair<Double, Double>(a, b);
				}
				if(holderLatitudeList.get(holderLatitudeList.size()-1)==mHolderList.get(i).getLatitude()){
					double c = holderLatitudeList.get(holderLatitudeList.size()-1);
					double d = mHolderList.get(i).getLongitude();
					maxPosition = new Pair<Double, Double>(c, d);
				}
			}
			
			
			mMapView.setMinValue(minPosition);
			mMapView.setMaxValue(maxPosition);
			
            locationInfoText.post(showLocationRunnable);
            
    		isFirstShowAll = false;
		}else{
			for (HolderBean bean : list) {
	            mMapView.showMainPosition(bean,mPushData, true);
	        }
		}
	}
	
	/**
	 * Adds one holder marker every 500 ms. The index i is a field that is never reset, so later
	 * posts of this same Runnable start where the last run stopped.
	 */
	private Runnable showLocationRunnable = new Runnable() {
		private int i;
		@Override
		public void run() {
			if(i<mHolderList.size()){
				mMapView.showMainPosition(mHolderList.get(i),mPushData, true);
				i++;
				locationInfoText.postDelayed(this, 500);
			}else{
				locationInfoText.removeCallbacks(this);
			}
		}
	};
}
