/*
 * Lets a user create or edit one safety zone for a device holder, setting its centre, radius,
 * name, active hours and weekdays, then saving it through SWHttpApi. The centre is held in
 * mLocation and comes from a stored zone, a map click that is reverse-geocoded on a background
 * thread, or the address search page. The radius is snapped to 100 to 500 metres in steps of 100
 * by the seekbar, the name comes from EditZoneDialog, and the time fields come from
 * SecurityZoneTimeSettingActivity. Saving adds a new zone when no zone was passed in and edits the
 * passed zone otherwise.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.List;

/**
 * 界面：安全区域设定
 * 功能：1、显示某个设备的安全区域
 * 2、根据拖动seekbar实时显示半径的变化
 * 3、点击地图上某一个点设置为中心点
 * 4、搜索地址
 * 5、修改安全区域名称
 */
public class SecurityZoneSetActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, MapInterface.AddressCallback, Runnable,
        MapInterface.OnMapReadyListener {

    /**
     * Intent extra keys this screen reads in onCreate: a serialized HolderBean, which is always
     * required, and an optional SecurityZoneBean to edit.
     */
    public static final String EXTRA_HOLDER = "holder";
    public static final String EXTRA_ZONE = "zone";

    /**
     * Bundle keys used both to send the holder's position to the address search page and to read
     * the chosen result back in onActivityResult.
     */
    public static final String HOLDER_ADDRESS = "address";
    public static final String HOLDER_LATITUDE = "latitude";
    public static final String HOLDER_LONGITUDE = "longitude";

    private MapInterface mMapView;

    // 设备信息
    private HolderBean mHolder;
    private SecurityZoneBean mZone;
    /**
     * Zone centre as (latitude, longitude). While it is null the zone cannot be saved and the map
     * is drawn with zero coordinates.
     */
    private Pair<Double, Double> mLocation;

    // 设置的半径
    private int mRadius = 100;
    /**
     * Seekbar position snapped to 0, 25, 50, 75 or 100 by onProgressChanged. run() applies it to
     * the seekbar after the user lets go.
     */
    private int currentProgress;

    @ViewInject(R.id.sec_zone_layout_content)
    private RelativeLayout mContentLayout; // 地图控件父布局
    @ViewInject(R.id.sec_zone_tv_name)
    private TextView mHomeName;

    @ViewInject(R.id.sec_zone_tv_click_to_edit)
    private TextView mClickToEditTv;

    // 设置时间和显示时间
    @ViewInject(R.id.sec_zone_tv_click_to_edit_time)
    private TextView mClickToEditTime;
    @ViewInject(R.id.sec_zone_tv_repeat_time)
    private TextView mRepeatTime;

    @ViewInject(R.id.sec_zone_tv_address)
    private TextView mHomeAddressTv;
    @ViewInject(R.id.search_image)
    private ImageView mSearchImage;

    @ViewInject(R.id.sec_zone_seekbar_radius)
    private SeekBar mSeekbar;

    private EditZoneDialog mDialog;

    private String startHours;
    private String endHours;
    private String weekTime;
    private String startEndHours;

    /**
     * Request codes for the time page and the address search page. onActivityResult reacts only to
     * the search code, because time results are matched by result code.
     */
    private int ZONE_SET_REQUEST_CODE = 105;

    private int ZONE_ADDRESS_SEARCH_CODE = 106;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightText(R.layout.act_set_security_zone, R.string.settingZone, R.string.infoSave,
                this);
        // Injection must run before initMapView, which adds the map to the injected
        // mContentLayout, and before any injected view is used below.
        ViewUtils.inject(this);
        mHolder = (HolderBean) getIntent().getSerializableExtra(EXTRA_HOLDER);
        initMapView(savedInstanceState);
        mDialog = new EditZoneDialog(this);

        mZone = (SecurityZoneBean) getIntent().getSerializableExtra(EXTRA_ZONE);

        // Admin with no zone passed in gets default times of 08:00-18:00 on all seven days. A
        // non-admin with no zone passed in leaves the time fields null.
        if (mHolder.isAdmin() && mZone == null) {
            startHours = "08:00";
            endHours = "18:00";
            startEndHours = startHours + "-" + endHours;
            weekTime = "1111111";
            mRepeatTime.setText(startEndHours + weekTime2Text(weekTime));
        } else if (mZone != null) {
            mHomeName.setText(mZone.getRailName());
            startHours = mZone.getStartHours();
            endHours = mZone.getEndHours();
            weekTime = mZone.getWeekTime();
            startEndHours = startHours + "-" + endHours;
            mRepeatTime.setText(startEndHours + weekTime2Text(weekTime));
            mHomeName.setText(mZone.getRailName());
            mHomeAddressTv.setText(mZone.getAddress());
            // Stored radii are rounded up to the next 100 m step and the seekbar is set to match.
            // For example, 150 becomes 200 with progress 25. A radius above 500 matches no branch,
            // so it keeps its value and the seekbar is not set.
            mRadius = (int) mZone.getRadius();
            mLocation = new Pair<>(mZone.getLatitude(), mZone.getLongitude());
            if (mRadius <= 100) {
                mRadius = 100;
                mSeekbar.setProgress(0);
            } else if (mRadius > 100 && mRadius <= 200) {
                mRadius = 200;
                mSeekbar.setProgress(25);
            } else if (mRadius > 200 && mRadius <= 300) {
                mRadius = 300;
                mSeekbar.setProgress(50);
            } else if (mRadius > 300 && mRadius <= 400) {
                mRadius = 400;
                mSeekbar.setProgress(75);
            } else if (mRadius > 400 && mRadius <= 500) {
                mRadius = 500;
                mSeekbar.setProgress(100);
            }
        }

        // 设置监听
        mSeekbar.setOnSeekBarChangeListener(this);

        // 非管理员不能编辑和取消安全区域
        if (!mHolder.getIsAdmin()) {
            setTitleRightMode(0, 0, null);
        }

        // 1、有过位置信息的使用数据库信息
        HolderPositionDto position = DBAdapter.getLastPosition(this,
                mHolder.getHolderId());
        if (position != null && position.getAddress() != null) {
            mMapView.setDefaultCenter(position.getLatitude(), position.getLongitude());
        } else {
            mMapView.requestLocation();
        }

    }

    private void initMapView(Bundle savedInstanceState) {
        // The map view is built in code and inserted at index 0 of the content layout, so it sits
        // beneath the other children of that layout.
        mMapView = new GoogleMapView(this);
        mMapView.setMapClickAble(true);
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setAddressCallback(this);
        mContentLayout.addView((View) mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMapView.setOnMapReadyListener(this);
    }

    @Override
    protected void onResume() {
        // The map lifecycle calls are forwarded from each activity callback so the map view
        // follows the activity's state.
        mMapView.onMapResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onMapPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onMapDestroy();
        super.onDestroy();
    }

    /**
     * Maps raw progress to the nearest of five steps. For example, progress 40 falls in 38..62 and
     * gives step 50 and radius 300. Anything above 87 gives 500. The map is not redrawn here; that
     * happens in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress >= 0 && progress <= 12) {
            currentProgress = 0;
            mRadius = 100;
        } else if (progress > 12 && progress <= 37) {
            currentProgress = 25;
            mRadius = 200;
        } else if (progress > 37 && progress <= 62) {
            currentProgress = 50;
            mRadius = 300;
        } else if (progress > 62 && progress <= 87) {
            currentProgress = 75;
            mRadius = 400;
        } else {
            currentProgress = 100;
            mRadius = 500;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After 300 ms, run() moves the thumb to the snapped step. That triggers onProgressChanged
        // again with a value that maps to the same step, so the radius does not change.
        mHomeAddressTv.postDelayed(SecurityZoneSetActivity.this, 300);
        // The zone is redrawn with the new radius only when a centre is known.
        if (mLocation != null) {
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
        }
    }

    @Override
    @OnClick({R.id.sec_zone_layout_home, R.id.sec_zone_layout_time,
            R.id.search_image})
    public void onClick(View v) {
        switch (v.getId()) {
            // The right title button is wired in onCreate through setContentViewWithRightText, not
            // through the @OnClick list above.
            case R.id.act_abs_btn_right:
                saveSecurityZone();
                break;
            case R.id.sec_zone_layout_home:
                mDialog.show(mHomeName.getText().toString());
                break;
            case R.id.sec_zone_layout_time:
                Intent intent = new Intent(SecurityZoneSetActivity.this,
                        SecurityZoneTimeSettingActivity.class);
                intent.putExtra("startHours", startHours);
                intent.putExtra("endHours", endHours);
                intent.putExtra("weekTime", weekTime);
                startActivityForResult(intent, ZONE_SET_REQUEST_CODE);
                break;

            case R.id.search_image:
                // 跳转地址搜索页面
                Intent searchIntent = new Intent(SecurityZoneSetActivity.this,
                        AddressSearchActivity.class);
                Bundle extras = new Bundle();
                // The search page receives the holder's own address and coordinates, not the
                // zone's centre.
                extras.putString(HOLDER_ADDRESS, mHolder.getAddress());
                extras.putDouble(HOLDER_LATITUDE, mHolder.getLatitude());
                extras.putDouble(HOLDER_LONGITUDE, mHolder.getLongitude());
                searchIntent.putExtras(extras);
                startActivityForResult(searchIntent, ZONE_ADDRESS_SEARCH_CODE);
                break;
        }
    }

    /**
     * 保存安全区域
     */
    private void saveSecurityZone() {
        // Without a centre the user is only shown a prompt and nothing is sent. Otherwise the
        // progress HUD shown here stays up until onApiResult dismisses it.
        if (mLocation == null) {
            ToastUtil.show(this, R.string.safeZoneSetLocation);
        } else {
            String railName = mHomeName.getText().toString();
            String address = mHomeAddressTv.getText().toString();

            ProgressHUD.showProgress(this, R.string.loading);
            // No zone passed in means a new zone is created. Editing sends the same fields plus
            // the existing zone's barrier id.
            if (mZone == null) {
                Log.i("test", "添加的坐标值,mLocation.first" + String.valueOf(mLocation.first) + "mLocation.second" + String.valueOf(mLocation.second));
                SWHttpApi.setSecurityZone(this, mHolder.getHolderId(), App.getUser(this).getId(),
                        mLocation.first, mLocation.second, address, mRadius, railName, weekTime, startHours, endHours);
            } else {
                Log.i("test", "添加的坐标值,mLocation.first" + String.valueOf(mLocation.first) + "mLocation.second" + String.valueOf(mLocation.second));
                SWHttpApi.editorSecurityZone(this, mHolder.getHolderId(), App.getUser(this).getId(), mLocation.first,
                        mLocation.second, address, mRadius, railName, weekTime, startHours, endHours, mZone.getBarrierId());
            }
        }
    }

    @Override
    public void onGetAddressStart(final double lat, final double lon) {
        ProgressHUD.showProgress(this, R.string.loading);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Geocoder decoder = new Geocoder(SecurityZoneSetActivity.this);
                String address = "";
                try {
                    List<Address> addresses = decoder.getFromLocation(lat, lon, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address addr = addresses.get(0);
                        // Address lines are joined with newlines. For example, lines "A" and "B"
                        // give "A\nB".
                        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                            address += i == 0 ? addr.getAddressLine(i) : "\n" + addr.getAddressLine(i);
                        }
                        // mLocation is replaced only when the geocoder returns an address, so a
                        // point with no address keeps the previous centre.
                        mLocation = new Pair<Double, Double>(lat, lon);
                        final String finalAddress = address;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mHomeAddressTv.setText(finalAddress);
                                mMapView.showSecurityZone(mHolder, mLocation.first,
                                        mLocation.second, mRadius, true);

                                ProgressHUD.dismissProgress(SecurityZoneSetActivity.this);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("Lumo", "Exception ==  " + e.toString());
                }
            }
        }).start();
    }

    @Override
    public void onGetAddress(double latitude, double longitude, boolean success, String address) {
        // Uses a plain dismiss while the activity is active, and a dismiss with a failure-style
        // message once it is finishing.
        if (!this.isFinishing()) {
            ProgressHUD.dismissProgress(this);
        } else {
            ProgressHUD.dismissProgress(this, false, R.string.loading);
        }
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> ret,
            Object extra) {
        if (success) {
            // The message is chosen from mZone before it is reassigned below, so an edit reports
            // update success and a new zone reports add success. The activity finishes once the
            // HUD is dismissed.
            ProgressHUD.dismissProgress(this, true, mZone != null ? R.string.updateSuccess
                    : R.string.addSucceed, new ProgressHUD.OnProgressDismissListener() {
                @Override
                public void onProgressDismiss(ProgressHUD progressHUD) {
                    finish();
                }
            });
            mZone = new SecurityZoneBean();
            setTitle(R.string.settingZone);
        } else {
            ProgressHUD.dismissProgress(this, false, mZone != null ? R.string.updateFailed
                    : R.string.addFailed);
        }
    }

    /**
     * 弹出框输入安全区域名称
     */
    private class EditZoneDialog extends Dialog implements View.OnClickListener {

        private EditText mInput;

        public EditZoneDialog(Context context) {
            super(context, R.style.SW_Dialog);
            setContentView(R.layout.dialog_edit_sec_zone);
            mInput = (EditText) findViewById(R.id.dialog_edit_zone_edt_name);

            findViewById(R.id.btn_alert_left).setOnClickListener(this);
            findViewById(R.id.btn_alert_right).setOnClickListener(this);
        }

        /**
         * Hides the soft keyboard using the input's window token before closing, so the keyboard
         * does not stay up after the dialog is gone.
         */
        @Override
        public void dismiss() {
            // hide input method
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mInput.getWindowToken(), 0);
            super.dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_alert_right:
                    // An empty name shows a prompt and keeps the dialog open. A valid name is
                    // copied to the screen and then falls through to the cancel case, which
                    // dismisses the dialog.
                    String name = mInput.getText().toString();
                    if (StringUtil.isEmpty(name)) {
                        ToastUtil.show(getContext(), R.string.safeZoneInputName);
                        return;
                    } else {
                        mHomeName.setText(name);
                    }
                case R.id.btn_alert_left:
                    dismiss();
                    break;
            }
        }

        public void show(String defaultName) {
            mInput.setText(defaultName);
            // The cursor is moved to the end only after the dialog is shown, so the user can
            // append to the current name.
            super.show();
            try {
                mInput.setSelection(mInput.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        mSeekbar.setProgress(currentProgress);
        Log.e("test", "设置一次");
    }

    @Override
    public void onMapReady() {
        if (mLocation != null) {
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, false);
        } else {
            mMapView.showSecurityZone(mHolder, 0, 0, 0, false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on the result code first. Time settings are read only when the time page
        // returns RESULT_ZONE_TIME, even though it was started with request code 105.
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            case RESULT_OK:
                if (requestCode == ZONE_ADDRESS_SEARCH_CODE) {
                    // Missing coordinates default to -999, which is outside the valid latitude and
                    // longitude ranges, so missing extras fail the same check as bad ones. In that
                    // case the centre is cleared and the map is drawn with zeros.
                    String address = data.getExtras().getString(HOLDER_ADDRESS, null);
                    Double latitude = data.getExtras().getDouble(HOLDER_LATITUDE, -999.0);
                    Double longitude = data.getExtras().getDouble(HOLDER_LONGITUDE, -999.0);
                    if (address == null || latitude < -90 || latitude > 90 || longitude < -180
                            || longitude > 180) {
                        Toast.makeText(this, R.string.tip_repeat_loction, Toast.LENGTH_SHORT).show();
                        mLocation = null;
                    } else {
                        mLocation = new Pair<Double, Double>(latitude, longitude);
                    }
                    ProgressHUD.dismissProgress(this);
                    mHomeAddressTv.setText(address);
                    if (mLocation != null) {
                        mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
                    } else {
                        mMapView.showSecurityZone(mHolder, 0, 0, 0, false);
                    }
                }
                break;
            case SecurityZoneTimeSettingActivity.RESULT_ZONE_TIME:
                // The time page's values replace the current ones, and the summary is rebuilt in
                // the form "start-end , days".
                startHours = data.getStringExtra("startHours");
                endHours = data.getStringExtra("endHours");
                weekTime = data.getStringExtra("weekTime");
                startEndHours = startHours + "-" + endHours;
                mRepeatTime.setText(startEndHours + weekTime2Text(weekTime));
                break;
            default:
                break;
        }
    }

    /**
     * Turns a seven-character day mask into summary text. "0000000" gives an empty string and
     * "1111111" gives the every-day string. Otherwise the short name at each index holding '1' is
     * listed, so "1010000" gives the first and third names from the week_days_short array.
     */
    private String weekTime2Text(String date) {

        if (date.equals("0000000")) {
            return "";
        } else if (date.equals("1111111")) {
            return " , " + getResources().getString(R.string.alarmEvery);
        } else {
            String[] weekValue = getResources().getStringArray(R.array.week_days_short);
            StringBuffer weekBuffer = new StringBuffer();
            char[] cDate = weekTime.toCharArray();

            for (int i = 0; i < cDate.length; i++) {
                if (cDate[i] == '1') {
                    weekBuffer.append(weekValue[i] + " ");
                }
            }
            return " , " + weekBuffer.toString();
        }
    }
}
