/*
 * Shows one tracked holder's location history for a single chosen day on a map, with a calendar to
 * pick the day, timed step-by-step playback and a switch to a filtered "line" view. Each resume or
 * day pick sends a request for that day's positions, from midnight to the next midnight.
 * onApiResult drops invalid coordinates, then RemoveRepeatTask copies the list off the UI thread.
 * Its onPostExecute builds the filtered list and draws whichever track the current mode wants.
 * isTouchMoveRecord, the three position lists and PlayRunnable's index and isPlay are shared by
 * the callbacks, so the list used for drawing and playback depends on the mode.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.DouglasPeuckerUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.calendar.CustomCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 历史位置查看
 */
public class HistoryLocActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        CustomCalendar.onDayClickListener, MapInterface.HistoryInterface, View.OnClickListener {

    /**
     * The map view is inserted into this layout at child index 0, so it sits beneath the other
     * children.
     */
    @ViewInject(R.id.act_his_layout_content)
    private RelativeLayout mContentLayout;
    @ViewInject(R.id.history_second_title)
    private TextView mSecondTitle;
    @ViewInject(R.id.tv_location_mode)
    private TextView mTvLocation;
    @ViewInject(R.id.tv_address)
    private TextView mTvAdress;
    @ViewInject(R.id.act_his_iv_play)
    private ImageView mPlayLocBtn;
    @ViewInject(R.id.calendar)
    private CustomCalendar calendarView;
    @ViewInject(R.id.calendarTitle)
    private TextView calendarTitle;

    /**
     * Milliseconds between two playback steps.
     */
    private static final long PLAY_LOC_DELAY = 2000L;
    /**
     * Made once in onCreate and reused; its index and isPlay carry the playback position across
     * start, pause and reset.
     */
    private PlayRunnable mPlayRunnable;
    /**
     * The only task whose result is accepted; a task compares itself with this field to tell
     * whether it has been replaced.
     */
    private RemoveRepeatTask mRemoveRepeatTask;
    private MapInterface mMapView;
    private HolderBean mHolderBean;
    /**
     * Track that is drawn and played in normal mode; in line mode it is pointed at mDouglasList.
     */
    private List<HolderPositionDto> mHisLocList;
    /**
     * True while the filtered line view is shown; it chooses mDouglasList over mHisLocList for
     * drawing and playback.
     */
    private boolean isTouchMoveRecord = false;
    /**
     * Full list of valid points from the last completed task, kept so that onBackPressed can leave
     * line mode.
     */
    private List<HolderPositionDto> mOriginList;
    /**
     * DouglasPeuckerUtil output for the last completed task.
     */
    private List<HolderPositionDto> mDouglasList;
    /**
     * Shared by all instances of the class; only queryLocList formats with it, so the query bounds
     * always use Latin digits, whatever the device's locale.
     */
    private static final SimpleDateFormat YMDHMS = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Selected day; only its date part is used, since queryLocList zeroes the time fields.
     */
    private Date mDate;
    @ViewInject(R.id.titleLayout)
    private RelativeLayout titleLayout;
    private Drawable botDrawable;
    private Drawable topDrawable;
    /**
     * Weekday names from R.array.week_days, indexed from 0.
     */
    private String[] week;

    /**
     * Builds the layout and map, then creates the lists and sets the day to today; the first data
     * request waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewWithRightText(R.layout.act_his_loc, R.string.history_title, R.string.history_right_title,
                this);
        super.onCreate(savedInstanceState);
        // Fills every @ViewInject field; the calendar and title calls below need it to have run
        // first.
        ViewUtils.inject(this);
        week = getResources().getStringArray(R.array.week_days);
        setTextViewTopDraRight();
        calendarView.setOnDayClickListener(this);
        calendarTitle.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(this, 5.0F));
        // May be null, in which case queryLocList sends no request.
        mHolderBean = (HolderBean) getIntent().getSerializableExtra("holderBean");
        LogUtils.e("holder = " + mHolderBean);
        // Must exist before onResume, which resets its fields.
        mPlayRunnable = new PlayRunnable();
        // The map's ready listener reads the lists only when it fires, so creating them after this
        // call still works.
        initMapView(savedInstanceState);
        mHisLocList = new ArrayList<HolderPositionDto>();
        mOriginList = new ArrayList<HolderPositionDto>();
        mDouglasList = new ArrayList<HolderPositionDto>();
        mDate = new Date();
    }

    /**
     * Creates the map, forwards the saved state and, once the map is ready, draws whichever track
     * the current mode selects.
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = new GoogleMapView(this);
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setOnMapReadyListener(new MapInterface.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                mMapView.setHistoryPositions(mHolderBean,
                        isTouchMoveRecord ? mDouglasList : mHisLocList, true, HistoryLocActivity.this);
            }
        });
        mContentLayout.addView((View) mMapView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added with MATCH_PARENT in both directions so that it fills the content layout.
        mMapView.requestLocation();

    }

    /**
     * Resuming the map comes first; then the selected day's data is requested again and the title
     * is refreshed.
     */
    @Override
    protected void onResume() {
        mMapView.onMapResume();
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the day and stops playback at
        // the first point.
        resetMapLocations(mDate);
        Calendar date = GregorianCalendar.getInstance();
        date.setTime(mDate);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        int week = date.get(Calendar.DAY_OF_WEEK);
        int year = date.get(Calendar.YEAR);
        // The title is built as weekday, then day-month-year, of the selected day. DAY_OF_WEEK is
        // 1-based, so a value of 1 picks week[0].
        String tv = this.week[week-1] + " " + day + "-" + month + "-" + year;
        calendarTitle.setText(tv);
    }

    /**
     * Requests the positions for date and puts playback back at the first point with the play
     * icon; the new track arrives later in onApiResult.
     */
    private void resetMapLocations(Date date) {
        initBeforeDeviceLocations(mHolderBean, date);
        mPlayRunnable.index = 0;
        mPlayRunnable.isPlay = false;
        // Removes any queued playback step from the button's message queue so it cannot run again.
        mPlayLocBtn.removeCallbacks(mPlayRunnable);
        mPlayLocBtn.setImageResource(R.drawable.icon_history_play);
    }

    private void initBeforeDeviceLocations(HolderBean bean, Date date) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        queryLocList(bean, calendar);
    }

    /**
     * Builds the bounds of the whole day: if the calendar is on day 15 of month 3 at any hour,
     * start is that day at 00:00:00 and end is day 16 at 00:00:00. The request is sent only when a
     * user is logged in, and the result comes back through onApiResult.
     */
    private List<HolderPositionDto> queryLocList(HolderBean bean, Calendar calendar) {
        if (bean == null) return new ArrayList<HolderPositionDto>();
        // Zeroing each time field makes the start the local midnight of the day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String start = YMDHMS.format(calendar.getTime());
        // Adding to DAY_OF_YEAR rolls over month and year ends, so the last day of a year ends at
        // the first midnight of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String end = YMDHMS.format(calendar.getTime());
        User user = App.getUser(this);
        LogUtils.e("user = " + user);
        if (user != null) {
            LogUtils.e("holderId = " + bean.getHolderId() + ", start = " +
                    start + ", end = " + end);
            // The loading HUD shown next is dismissed in onApiResult, whatever the outcome.
            SWHttpApi.getHolderPositionList(this, bean.getHolderId(), start, end, mHolderBean);
            ProgressHUD.showProgress(this, R.string.loading);
            return null;
        }
        return null;
    }

    @Override
    @OnClick({R.id.act_abs_btn_right, R.id.act_his_iv_play, R.id.calendarRight, R.id.calendarLeft, R.id
            .calendarTitle})
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the calendar; the title arrow uses icon_home_title_arrow while it is closed
            // and icon_home_title_top while it is open.
            case R.id.calendarTitle:
                if (calendarView.getVisibility() == View.VISIBLE){
                    calendarView.setVisibility(View.GONE);
                    setTextViewTopDraRight();
                }else{
                    calendarView.setVisibility(View.VISIBLE);
                    setTextViewBotDraRight();
                }
                break;
            case R.id.calendarLeft:
                calendarView.goPreviousDay();
                break;
            case R.id.calendarRight:
                calendarView.goNextDay();
                break;
            // Enters line mode: titles change, the right button is hidden but keeps its space, and
            // the filtered track is drawn.
            case R.id.act_abs_btn_right:
                isTouchMoveRecord = true;
                mTitleTv.setText(getString(R.string.history_right_title));
                mSecondTitle.setText(getString(R.string.history_line));
                mRightView.setVisibility(View.INVISIBLE);
                mMapView.setHistoryPositions(mHolderBean, mDouglasList, true, HistoryLocActivity.this);
                break;
            // isPlay tells which action this button takes, so it acts as one play/pause toggle.
            case R.id.act_his_iv_play:
                if (mPlayRunnable.isPlay) {
                    pausePlayHis();
                } else {
                    startPlayHis();
                }
                break;
        }
    }

    /**
     * Handles the result of the position request sent by queryLocList; other results are ignored.
     */
    @Override
    public void onApiResult(boolean success, String msg, ApiEnum ae,
                            ReturnBean<?> data, Object additional) {
        // Dismissed first so that the HUD goes away on every return path.
        ProgressHUD.dismissProgress(this);
        if (success) {
            switch (ae) {
                // 获取到设备的位置信息
                case GET_HOLDER_POSITION:
                    List<HolderPositionDto> posList = (List<HolderPositionDto>) data.getObject();
                    LogUtils.e("位置点个数为：" + posList.size());
                    // An empty day clears the map and the list and shows the no-location text,
                    // without starting a task.
                    if (posList.size() == 0){
                        mMapView.clear();
                        mHisLocList.clear();
                        setBottomTextValue(null);
                        return;
                    }
                    // A new list, as a running RemoveRepeatTask may still be copying the old one.
                    mHisLocList = new ArrayList<HolderPositionDto>();
                    // A point is kept only when its latitude is strictly between -90 and 90, its
                    // longitude is strictly between -180 and 180, and neither value is zero. For
                    // example (0, 10) and (45, 180) are both dropped. Each kept point is tagged
                    // with the holder's id.
                    for (HolderPositionDto pos : posList) {
                        if (pos.getLatitude() > -90 && pos.getLatitude() < 90 &&
                                pos.getLongitude() > -180 && pos.getLongitude() < 180 &&
                                pos.getLatitude() != 0 && pos.getLongitude() != 0
                                ) {
                            mHisLocList.add(pos);
                            pos.setHolderID(mHolderBean.getHolderId());
                        }
                    }
                    // The map is drawn later, by the task's onPostExecute.
                    removeRepeatAndDisplayLocations(mHisLocList);
                    // The bottom panel shows the day's last valid point, or the no-location text
                    // when all points were dropped.
                    setBottomTextValue(mHisLocList.isEmpty() ? null : mHisLocList.get(mHisLocList.size() - 1));
                    break;
            }
        } else {
            switch (ae) {
                case GET_HOLDER_POSITION:
                    // On failure the map is cleared only when the current list is already empty;
                    // otherwise the track drawn before stays on screen.
                    if (mHisLocList != null && mHisLocList.size() == 0){
                        mMapView.clear();
                        mHisLocList.clear();
                        setBottomTextValue(null);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 在后台处理位置列表，完成后显示原始轨迹或道格拉斯抽稀轨迹
     */
    private void removeRepeatAndDisplayLocations(List<HolderPositionDto> posList) {
        // Replacing the field makes any running task see that it is stale. Because it is cancelled
        // with cancel(true), AsyncTask does not call its onPostExecute.
        if (mRemoveRepeatTask != null) {
            mRemoveRepeatTask.cancel(true);
            mRemoveRepeatTask = null;
        }
        mRemoveRepeatTask = new RemoveRepeatTask();
        mRemoveRepeatTask.execute(posList);
    }

    /**
     * 复制位置列表，完成后计算道格拉斯抽稀列表并显示轨迹
     */
    class RemoveRepeatTask extends AsyncTask<List<HolderPositionDto>, Integer, List<HolderPositionDto>> {

        @Override
        protected List<HolderPositionDto> doInBackground(List<HolderPositionDto>... params) {
            // Copies the points one at a time and gives up, returning null, as soon as this task
            // is no longer the current one.
            List<HolderPositionDto> posList = params[0];
            List<HolderPositionDto> tmpPosList = new ArrayList<HolderPositionDto>();
            for (HolderPositionDto pos : posList) {
                // 如果已经不是此任务，放弃结果
                if (mRemoveRepeatTask != this) {
                    return null;
                }
                tmpPosList.add(pos);
            }
            return tmpPosList;
        }

        @Override
        protected void onPostExecute(List<HolderPositionDto> result) {
            // Results are ignored if the activity is finishing, if a newer task has started or if
            // the copy was abandoned.
            if (isFinishing() || mRemoveRepeatTask != this || result == null) {
                return;
            }
            mHisLocList = result;
            mOriginList = result;
            // Computed on each result, so switching to line mode later needs no new computation.
            mDouglasList = DouglasPeuckerUtil.getFilterList(mHisLocList);
            if (isTouchMoveRecord) {
                mMapView.setHistoryPositions(mHolderBean, mDouglasList, true, HistoryLocActivity.this);
                // In line mode mHisLocList also refers to the filtered list, so the size checks in
                // startPlayHis agree with what PlayRunnable plays.
                mHisLocList = mDouglasList;
                LogUtils.e("优化后数据11111");
            }else {
                mMapView.setHistoryPositions(mHolderBean, mHisLocList, true, HistoryLocActivity.this);
            }
        }
    }

    /**
     * Called by the calendar with a month from 1 to 12; bottom is used directly as the weekday
     * index. The calendar is closed and the chosen day's data is requested.
     */
    @Override
    public void onDayClick(int year, int month, int day, int bottom) {
        LogUtils.e("year = " + year + ", month = " + month + ", day = " + day);
        calendarView.setVisibility(View.GONE);
        setTextViewTopDraRight();
        String tv = this.week[bottom]+ " " + day + "-" + month + "-" + year;
        calendarTitle.setText(tv);
        Calendar calendar = GregorianCalendar.getInstance();
        // set(year, month, day) keeps the current time of day; queryLocList zeroes it later.
        calendar.set(year, month-1,day);
        mDate = calendar.getTime();
        resetMapLocations(mDate);
    }

    /**
     * 播放小人轨迹
     */
    class PlayRunnable implements Runnable {
        /**
         * Position of the next point to show in the active list.
         */
        int index;
        /**
         * True from the first run until reset or clearSelf; the play button reads it to choose
         * between play and pause.
         */
        boolean isPlay;

        /**
         * Shows one point and schedules itself again after PLAY_LOC_DELAY. With 5 points, the last
         * is shown 8 s after start, and the run at 10 s finds index 5 and ends playback.
         */
        @Override
        public void run() {
            isPlay = true;
            // The list is chosen again on each step, so a mode change during playback takes effect
            // on the next step.
            if (index < (isTouchMoveRecord ? mDouglasList : mHisLocList).size()) {
                mMapView.setHistoryIndex(mHolderBean, index);
                setBottomTextValue((isTouchMoveRecord ? mDouglasList : mHisLocList).get(index));
                // The camera follows each point only when App.getMapType returns 1.
                if (App.getMapType(HistoryLocActivity.this) == 1) {
                    if (isTouchMoveRecord) {
                        mMapView.moveToCenter(mDouglasList.get(index).getLatitude(),
                                mDouglasList.get(index).getLongitude());
                    } else {
                        mMapView.moveToCenter(mHisLocList.get(index).getLatitude(),
                                mHisLocList.get(index).getLongitude());
                    }

                }
                index++;
                // Posting through the button's view uses the UI thread's queue, so removeCallbacks
                // on the same view can cancel it.
                mPlayLocBtn.postDelayed(this, PLAY_LOC_DELAY);
            } else {
                // At the end, playback is reset and the day's data is requested again before the
                // finish toast.
                resetPlayHis();
                ToastUtil.show(HistoryLocActivity.this,
                        R.string.home_player_finish);
            }
        }

        /**
         * Stops the queued step and calls resetMapLocations, which sends a new request and sets
         * index back to 0.
         */
        public void reset() {
            mPlayLocBtn.removeCallbacks(this);
            isPlay = false;
            resetMapLocations(mDate);
        }

        /**
         * Stops playback and rewinds to the first point without sending a request, which suits
         * onPause.
         */
        public void clearSelf() {
            mPlayLocBtn.removeCallbacks(this);
            isPlay = false;
            mPlayRunnable.index = 0;
            mPlayRunnable.isPlay = false;
            mPlayLocBtn.removeCallbacks(mPlayRunnable);
            mPlayLocBtn.setImageResource(R.drawable.icon_history_play);
        }
    }

    /**
     * Starts playback from the current index, or shows a no-location toast and clears the map when
     * there is nothing to play.
     */
    private void startPlayHis() {
        if (mHisLocList == null || mHisLocList.size() == 0) {
            ToastUtil.show(this, R.string.settingNoLocation);
            mMapView.clear();
        } else {
            // An index left past the end, such as after a shorter day loaded, starts again from
            // the first point.
            if (mPlayRunnable.index >= mHisLocList.size()) {
                mPlayRunnable.index = 0;
            }
            // The first step runs at once on the calling thread; later steps come from
            // postDelayed.
            mPlayRunnable.run();
            mPlayLocBtn.setImageResource(R.drawable.icon_history_pause);
        }
    }

    /**
     * Goes through reset, so a pause also reloads the day and the next start begins at the first
     * point.
     */
    private void pausePlayHis() {
        mPlayRunnable.reset();
        mPlayLocBtn.setImageResource(R.drawable.icon_history_play);
    }

    private void resetPlayHis() {
        mPlayRunnable.reset();
    }

    public boolean isHisLine() {
        return AppSetDB.isHisLine(this);
    }

    /**
     * 判断当前时间是否为今天
     *
     * @param date 时间
     * @return 0-今天，1-未来日期，小于0 过去的日期（相差天数的负值）
     */
    private int compareToToday(Date date) {
        Calendar today = GregorianCalendar.getInstance();
        Calendar dateCal = GregorianCalendar.getInstance();
        dateCal.setTimeInMillis(date.getTime());
        if (today.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR)) {
            return 0;
        }
        if (today.get(Calendar.YEAR) < dateCal.get(Calendar.YEAR) ||
                (today.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) &&
                        today.get(Calendar.DAY_OF_YEAR) < dateCal.get(Calendar.DAY_OF_YEAR))) {
            return 1;
        }
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        dateCal.set(Calendar.HOUR_OF_DAY, 0);
        dateCal.set(Calendar.MINUTE, 0);
        dateCal.set(Calendar.SECOND, 0);
        dateCal.set(Calendar.MILLISECOND, 0);
        long time = (today.getTimeInMillis() - dateCal.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        return -(int) time;
    }

    /**
     * Fills the bottom panel from one point, or shows the no-location text and clears the time
     * when data is null.
     */
    private void setBottomTextValue(HolderPositionDto data) {
        if (data != null) {
            // A server address is shown as is; a null or empty one is looked up with the Geocoder
            // in the background.
            if (data.getAddress() != null && (!"".equals(data.getAddress()))){
                mTvAdress.setText(data.getAddress());
            }
            else {
                setShowGeocoderAdress(mTvAdress, data);
            }

            if (!data.getLocationMode().equals("0")) {
                data.getLocationMode().equals("1");
            }

            // The time text is set from the point's date field by CommonUtils.
            CommonUtils.setTextView(mTvLocation, data.getDate(), this);
        } else {
            mTvAdress.setText(R.string.settingNoLocation);
            mTvLocation.setText("");
        }
    }

    /**
     * Called by the map when a point is tapped; it shows that point's details.
     */
    @Override
    public void onClickPos(HolderPositionDto position) {
        setBottomTextValue(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        mPlayRunnable.index = progress;
        mPlayRunnable.reset();
        mPlayRunnable.run();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Gives the calendar title the closed-calendar arrow. The drawable is loaded once and given
     * explicit bounds, since setCompoundDrawables draws with the drawable's own bounds.
     */
    private void setTextViewTopDraRight() {
        if (botDrawable == null) {
            botDrawable = getResources().getDrawable(
                    R.drawable.icon_home_title_arrow);
            if (botDrawable != null)
                botDrawable.setBounds(0, 0, botDrawable.getMinimumWidth(), botDrawable.getMinimumHeight());
        }
        calendarTitle.setCompoundDrawables(null,
                null, botDrawable, null);
    }

    /**
     * Gives the calendar title the open-calendar arrow, loaded once and sized the same way.
     */
    private void setTextViewBotDraRight() {
        if (topDrawable == null) {
            topDrawable = getResources().getDrawable(
                    R.drawable.icon_home_title_top);
            if (topDrawable != null)
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        }
        calendarTitle.setCompoundDrawables(null,
                null, topDrawable, null);
    }

    /**
     * Playback stops before the map pauses, so that no queued step moves the map while the screen
     * is hidden.
     */
    @Override
    protected void onPause() {
        mPlayRunnable.clearSelf();
        mMapView.onMapPause();
        super.onPause();
    }

    /**
     * Back first closes an open calendar, then leaves line mode, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(calendarView.getVisibility() == View.VISIBLE) {
            calendarView.setVisibility(View.GONE);
            setTextViewTopDraRight();
            return;
        }
        if (isTouchMoveRecord) {
            isTouchMoveRecord = false;
            mTitleTv.setText(getString(R.string.history_title));
            mSecondTitle.setText(getString(R.string.history_second_title));
            mRightView.setVisibility(View.VISIBLE);
            // Puts the unsimplified track back on the map and under playback.
            mHisLocList = mOriginList;
            mMapView.setHistoryPositions(mHolderBean, mOriginList, true, HistoryLocActivity.this);
            return;
        }
        super.onBackPressed();

    }

    /**
     * Cancelling the task first keeps its result from reaching a destroyed map.
     */
    @Override
    protected void onDestroy() {
        if (mRemoveRepeatTask != null) {
            mRemoveRepeatTask.cancel(true);
            mRemoveRepeatTask = null;
        }
        mMapView.onMapDestroy();
        super.onDestroy();
    }

    /**
     * 算两点之间距离
     */
    public static double getDistance(LatLng poi1, LatLng poi2) {
        // Location.distanceBetween writes the distance in meters into results[0]; the float is
        // widened to double.
        float[] results = new float[1];
        Location.distanceBetween(poi1.latitude, poi1.longitude, poi2.latitude, poi2.longitude, results);
        return results[0];
    }

    /**
     * 坐标转化为地址
     * @param tvAddress 显示地址的控件
     * @param data 位置
     */
    private void setShowGeocoderAdress(final TextView tvAddress, final HolderPositionDto data) {
        // A one-element array, since the anonymous Runnable can only capture final variables but
        // still needs to pass the text on.
        final String finalAddressText[] = {""};
        // Coordinates on or outside the limits return at once and leave the previous address text
        // in place.
        if (data.getLatitude() <= -90 || data.getLatitude() >= 90 ||
                data.getLongitude() <= -180 || data.getLongitude() >= 180) {
            return;
        }
        // The Geocoder lookup blocks, so it runs on a new thread; the view is updated only through
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Asks for at most one address; a null or empty result, or any exception,
                    // leaves the text unchanged.
                    Geocoder myLocation = new Geocoder(HistoryLocActivity.this);
                    List<Address> myList = myLocation.getFromLocation(
                            data.getLatitude(), data.getLongitude(), 1);
                    if (myList == null || myList.isEmpty())
                        return;
                    Address address = myList.get(0);
                    String addressStr = "";
                    // Joins the address lines with newlines; when getMaxAddressLineIndex returns
                    // -1 the loop does not run and the text is empty.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressStr += (i == 0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i));
                    }
                    finalAddressText[0] = addressStr;
                    HistoryLocActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvAddress.setText(finalAddressText[0]);
                        }
                    });

                } catch (Exception ex) {
                }
            }
        }).start();
    }
}
