/*
 * Shows one holder's step count, distance, calories and a progress ring toward a step goal, for a
 * day the user moves through with previous and next buttons or a calendar popup.
 * currentTimeInMillis holds the day being viewed: each navigation updates it, sets the date label
 * and asks SWHttpApi for that day's data. The replies come back through onApiResult, which fills
 * the views. The goal is fetched separately, and showData redraws the ring from whichever goal and
 * step values have arrived so far. Admins can open SportSetGoalActivity, and a successful return
 * from it triggers a fresh goal request.
 */
package com.brasavel.capsule.ui.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SportDataBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.CalendarPopView;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CalendarView;
import com.brasavel.widget.CriculaProgress.CircularProgressIndicator;
import com.brasavel.widget.ProgressHUD;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SportActivity extends BaseActivity implements View.OnClickListener,
		CalendarView.OnItemClickListener {
	@ViewInject(R.id.tvNextDay)
	private ImageView mAfterImage;
	@ViewInject(R.id.tvLastDay)
	private ImageView mBeforImage;
	@ViewInject(R.id.tvCalorie)
	private TextView sportCalorie;
	@ViewInject(R.id.tvCalendar)
	private TextView mTodayImage;
	@ViewInject(R.id.tvDistance)
	private TextView sportStepMeters;
	@ViewInject(R.id.tvStepCount)
	private TextView sportStepTotalCount;
	@ViewInject(R.id.tvTodaySteps)
	private TextView tvTodaySteps;
	@ViewInject(R.id.circular_progress)
	private CircularProgressIndicator stepProgress;
	@ViewInject(R.id.tvTargetSteps)
	private TextView tvGoal;
	@ViewInject(R.id.bt_set_goal)
	private Button bt_set_goal;
	private int id = 1;
	private int index = 119;
	private int count = 0;
	private int jian_ge = 20;
	/**
	 * Request code that marks the goal screen's result in onActivityResult.
	 */
	public static final int sportRequestCode = 10033;
	private int mGoalValue;
	private CalendarPopView mCalendarView;
	/**
	 * Resource-name patterns filled with index by getDrawableID; for example, index 119 gives
	 * "daytime_sport119".
	 */
	private String daytime_format = "daytime_sport%1$d";
	private String nightTime_format = "night_sport%1$d";
	long time = System.currentTimeMillis();
	int hour = Integer.parseInt(StringUtil.getFormatDate(time, "HH"));
	/**
	 * Step value from the most recent data reply; showData compares it with mGoalValue.
	 */
	private int mToday_stepValue;
	/**
	 * Millisecond time inside the day currently shown; getLastDate, getNextDate and OnItemClick
	 * move it.
	 */
	private long currentTimeInMillis;
	private HolderBean holder;
	private long holderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sport, R.string.sportSport);
		ViewUtils.inject(this);
		// Without a holderId extra the id is 0. When no holder is found, no request is sent and
		// the set-goal button keeps its layout visibility.
		holderId = getIntent().getLongExtra("holderId", 0);
		holder = DBAdapter.getHolderById(this, holderId);
		currentTimeInMillis = System.currentTimeMillis();
		mCalendarView = new CalendarPopView(this, this);
		if (holder != null) {
			String time = CommonUtils.time2Date(System.currentTimeMillis(),
					"yyyy-MM-dd");
			bt_set_goal.setVisibility(holder.isAdmin() ? View.VISIBLE
					: View.GONE);
			SWHttpApi.getSportData(this, holderId, time);
			SWHttpApi.getSportGoal(this, holderId);
		}
	}

	@Override
	@OnClick({ R.id.tvNextDay, R.id.tvLastDay, R.id.tvCalendar,
			R.id.bt_set_goal })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLastDay:
			// getLastDate has already moved currentTimeInMillis back a day, so the label below
			// formats the new day.
			String lastDate = getLastDate();
			if (getCurrentDate().equals(lastDate)) {
				mTodayImage.setText(getString(R.string.today));
			} else {
				mTodayImage.setText(CommonUtils.time2Date(currentTimeInMillis,
						"MM-dd"));
			}
			SWHttpApi.getSportData(this, holderId, lastDate);
			ProgressHUD.showProgress(this, R.string.loading, false);
			break;
		case R.id.tvCalendar:
			if (mCalendarView.isShowing()) {
				mCalendarView.dismiss();
			} else {
				mCalendarView.showAsDropDown(v);
			}
			break;
		case R.id.tvNextDay:
			String nextDate = getNextDate();
			// An empty string means the next day would lie after today, so the label, the stored
			// day and the data all stay as they are.
			if (StringUtil.isEmpty(nextDate)) {
				return;
			}
			if (getCurrentDate().equals(nextDate)) {
				mTodayImage.setText(getString(R.string.today));
			} else {
				mTodayImage.setText(CommonUtils.time2Date(currentTimeInMillis,
						"MM-dd"));
			}
			SWHttpApi.getSportData(this, holderId, nextDate);
			ProgressHUD.showProgress(this, R.string.loading, false);
			break;
		case R.id.bt_set_goal:
			if (holderId > 0 && holder.isAdmin()) {
				Intent intent = new Intent(this, SportSetGoalActivity.class);
				intent.putExtra("holderId", holderId);
				startActivityForResult(intent, sportRequestCode);
			}
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api,
			ReturnBean<?> r, Object object) {
		if (success) {
			switch (api) {
			case GET_SPORT_GOAL:
				SportDataBean goalData = (SportDataBean) r.getObject();
				// The goal is stored before showData so the ring uses it, while the ring keeps the
				// step value from the last data reply.
				mGoalValue = goalData.getPlanValue();
				tvGoal.setText("" + goalData.getPlanValue());
				showData(goalData);
				break;
			case GET_SPORT_DATA:
				SportDataBean mSportDataBean = (SportDataBean) r.getObject();
				// The step value is stored before showData so the ring reflects the day just
				// loaded, measured against the goal known so far.
				mToday_stepValue = mSportDataBean.getStepValue();
				int mCalory = mSportDataBean.getCalory();
				int mTodaySteps = mSportDataBean.getStepValue();
				showData(mSportDataBean);
				sportStepTotalCount.setText("" + mSportDataBean.getTotalStepValue());
				tvTodaySteps.setText(""+mToday_stepValue);
				sportStepMeters.setText("" + mSportDataBean.getDistance());
				sportCalorie.setText("" + mSportDataBean.getCalory());
				ProgressHUD.dismissProgress(this);
				break;
			default:
				break;
			}
		} else {
			// A failed data reply closes the loading indicator with its message; the values shown
			// stay as they are.
			switch (api) {
			case GET_SPORT_DATA:
				ProgressHUD.dismissProgress(this, false, msg);
				break;
			case GET_SPORT_GOAL:
				break;
			}
		}
	}

	private void showData(SportDataBean mSportData) {
		if (mSportData != null) {
			stepProgress.setVisibility(View.VISIBLE);
			// With a goal of 8000, 6000 steps draws 6000 of 8000, and 9000 steps is clamped to a
			// full 100 of 100. With a goal of 0 the ring is empty at 0 steps, while any steps
			// above 0 fill it.
			if (mGoalValue != 0 && mToday_stepValue <= mGoalValue)
				stepProgress.setProgress(mToday_stepValue,
						mGoalValue);
			else if (mToday_stepValue > mGoalValue)
				stepProgress.setProgress(100, 100);
			else
				stepProgress.setProgress(0, 100);
		} else {
			stepProgress.setVisibility(View.GONE);
			sportStepTotalCount.setText(0);
			sportStepMeters.setText(0);
			sportCalorie.setText(0);
		}
	}

	/**
	 * Looks up a drawable by name, from the day or night pattern plus index; getIdentifier returns
	 * 0 when no drawable has that name.
	 */
	private int getDrawableID(Boolean isDay) {
		int imageResource = 0;
		imageResource = getResources()
				.getIdentifier(
						String.format(isDay ? daytime_format : nightTime_format,
								index), "drawable", getPackageName());
		return imageResource;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The goal is read again from the server rather than from the extra the goal screen
		// returns.
		if (resultCode == RESULT_OK && sportRequestCode == requestCode) {
			SWHttpApi.getSportGoal(this, holderId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnItemClick(Date date) {
		// Storing the picked day lets later previous and next clicks step from it.
		currentTimeInMillis = date.getTime();
		String time = CommonUtils.getNowDateYMD(date);
		if (getCurrentDate().equals(time)) {
			mTodayImage.setText(getString(R.string.today));
		} else {
			mTodayImage.setText(CommonUtils.time2Date(currentTimeInMillis,
					"MM-dd"));
		}
		SWHttpApi.getSportData(this, holderId, time);
		ProgressHUD.showProgress(this, R.string.loading, false);
		mCalendarView.dismiss();
	}

	/**
	 * Always moves one day back, with no lower limit, and saves the new day before formatting it
	 * as yyyy-MM-dd.
	 */
	private String getLastDate() {
		if (currentTimeInMillis == 0)
			currentTimeInMillis = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(currentTimeInMillis);
		mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		currentTimeInMillis = mCalendar.getTimeInMillis();
		return CommonUtils.time2Date(currentTimeInMillis, "yyyy-MM-dd");
	}

	private String getCurrentDate() {
		return CommonUtils.time2Date(System.currentTimeMillis(), "yyyy-MM-dd");
	}

	/**
	 * Unlike getLastDate, the stored day only moves when the next day is not after today. For
	 * example, while today is shown, tomorrow compares as 1, so "" is returned and
	 * currentTimeInMillis is left unchanged.
	 */
	private String getNextDate() {
		if (currentTimeInMillis == 0)
			currentTimeInMillis = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(currentTimeInMillis);
		mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		if (compareToToday(mCalendar.getTime()) == 1)
			return "";
		currentTimeInMillis = mCalendar.getTimeInMillis();
		return CommonUtils.time2Date(currentTimeInMillis, "yyyy-MM-dd");
	}

	// 0 for today, 1 for any future day, otherwise minus the number of days in the past
	private int compareToToday(Date date) {
		Calendar c = GregorianCalendar.getInstance();
		Calendar c2 = GregorianCalendar.getInstance();
		c2.setTimeInMillis(date.getTime());
		// The same year and day of year count as today, whatever the time of day.
		if (c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
			return 0;
		} else if (c.get(Calendar.YEAR) < c2.get(Calendar.YEAR)
				|| (c.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c
						.get(Calendar.DAY_OF_YEAR) < c2
						.get(Calendar.DAY_OF_YEAR))) {
			return 1;
		} else {
			// For past days, both calendars are cut to midnight so the difference is whole days;
			// for example, a date two days back gives -(2 × 86400000) / 86400000 = -2.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c2.set(Calendar.HOUR_OF_DAY, 0);
			c2.set(Calendar.MINUTE, 0);
			c2.set(Calendar.SECOND, 0);
			c2.set(Calendar.MILLISECOND, 0);
			long day = -(c.getTimeInMillis() - c2.getTimeInMillis())
					/ (24 * 60 * 60 * 1000);
			return (int) day;
		}
	}
}
