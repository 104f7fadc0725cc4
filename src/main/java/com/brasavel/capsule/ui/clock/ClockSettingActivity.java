/*
 * Lets the user edit one alarm's time, name, weekly repeat days and ring type, then hands them
 * back to the calling screen. Values arrive as intent extras in getIntentData and fill the hour
 * and minute wheels and the text rows. They are then edited in place through a name dialog, a
 * seven-row week dialog and a ring picker opened for a result. The repeatExpression string and the
 * repeatExp array both hold the repeat days: the week dialog edits the array and copies it into
 * the string on confirm. Saving checks the name and repeat days, builds an "HH:mm" time and
 * returns everything as result extras.
 */
package com.brasavel.capsule.ui.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ModifyDialog;
import com.brasavel.widget.WeekDialog;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelScrollListener;
import com.brasavel.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 闹钟设置
 */
public class ClockSettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Extra key used both when sending the current ring type to the ring picker and when reading
	 * the chosen one back, and also for the saved result.
	 */
	public static final String RING_TYPE = "ringType";
	/**
	 * Request code for the ring picker; onActivityResult also compares the result code against
	 * this value.
	 */
	public static final int RING_CODE = 9001;

	// widget
	@ViewInject(R.id.clock_set_wheel_hour)
	private WheelView mHourWheel;
	@ViewInject(R.id.clock_set_wheel_minute)
	private WheelView mMinuteWheel;

	@ViewInject(R.id.clock_setting_name_tv)
	private TextView clockNameTv;
	@ViewInject(R.id.clock_setting_repeat_tv)
	private TextView repeatTv;
	@ViewInject(R.id.clock_setting_ring_tv)
	private TextView ringTypeTv;

	/**
	 * Launch intent, kept so getIntentData can read its extras.
	 */
	private Intent intent;
	private ModifyDialog modifyDialog;
	private WeekDialog weekDialog;
	private String[] rings;

	/**
	 * Parsed in getIntentData by splitting on ':', so it must hold two integer parts, e.g.
	 * "07:30".
	 */
	private String alarmTime; // xx:xx
	private String alarmName;
	/**
	 * Not edited here; passed back unchanged in the save result.
	 */
	private int position;

	/**
	 * Working time: hour is read from the wheel only at save, while minute changes only when a
	 * minute-wheel scroll finishes.
	 */
	private int hour;
	private int minute;

	/**
	 * Time the wheels start on, from the passed alarmTime or 8:00 by default.
	 */
	private int currentHour, currentMinute;
	/**
	 * Seven '0'/'1' characters, index 0 for Sunday as setDefaultWeekDay maps Calendar.DAY_OF_WEEK;
	 * "0000000" means no day chosen.
	 */
	private String repeatExpression = "0000000";

	private WeekAdapter adapter;
	private String[] weekArray;

	private int ringType;
	/**
	 * Working copy of repeatExpression that the week dialog toggles and its adapter draws from.
	 */
	private int[] repeatExp = { 0, 0, 0, 0, 0, 0, 0 };

	private ArrayList<String> food = new ArrayList<String>();
	private ArrayList<String> clothes = new ArrayList<String>();
	private ArrayList<String> computer = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewWithRightText(R.layout.act_clock_setting,
				R.string.alarmAddAlarm, R.string.infoSave, this);
		super.onCreate(savedInstanceState);
		// Injection must come before getIntentData, which writes text into the injected views.
		ViewUtils.inject(this);
		showLeftText();
		getIntentData();
		// Runs after getIntentData because the wheels start on currentHour and currentMinute set
		// there.
		initWheelView();
		
		// Runs after getIntentData, which may replace repeatExpression with the passed or default
		// value.
		initRepeatExpression();
		weekArray = getResources().getStringArray(R.array.week_days);
		adapter = new WeekAdapter(this);
	}

	public void getIntentData() {
		intent = getIntent();

		rings = getResources().getStringArray(R.array.alarm_ring);
		// Loaded before the ring type is applied, since setRingType indexes this array.
		if (intent.hasExtra("repeatExpression")) {
			repeatExpression = intent.getStringExtra("repeatExpression");
		}
		// An alarm with no repeat days defaults to today only.
		if (repeatExpression.equals("0000000")) {
			setDefaultWeekDay();
		}
		if (intent.hasExtra("alarmTime")) {
			alarmTime = intent.getStringExtra("alarmTime");
		}
		if (intent.hasExtra("alarmName")) {
			alarmName = intent.getStringExtra("alarmName");
		}
		if (intent.hasExtra("position")) {
			position = intent.getIntExtra("position", 0);
		}
		if (intent.hasExtra(RING_TYPE)) {
			ringType = intent.getIntExtra(RING_TYPE, 0);
			setRingType(ringType);
		}

		// For "07:30" the split gives 7 and 30; a null time falls back to 8:00.
		if (alarmTime != null) {
			String[] times = alarmTime.split(":");
			currentHour = Integer.parseInt(times[0]);
			currentMinute = Integer.parseInt(times[1]);
		} else {
			currentHour = 8;
			currentMinute = 0;
		}
		LogUtils.e("time = " + alarmTime);

		hour = currentHour;
		minute = currentMinute;
		// Null or empty names fall back to the default alarm name string.
		if (alarmName == null || "".equals(alarmName)) {
			alarmName = getResources().getString(R.string.alarmForAlarm);
		}
		clockNameTv.setText(alarmName);
		repeatTv.setText(getRepeatExp(repeatExpression));
	}

	public void initWheelView() {
		// Labels are zero-padded, so wheel index equals the hour or minute value: index 7 shows
		// "07".
		String[] hourArray = new String[24];
		for (int i = 0; i < hourArray.length; i++) {
			if (i < 10) {
				hourArray[i] = "0" + i;
			} else {
				hourArray[i] = "" + i;
			}
		}
		String[] minuteArray = new String[60];
		for (int i = 0; i < minuteArray.length; i++) {
			if (i < 10) {
				minuteArray[i] = "0" + i;
			} else {
				minuteArray[i] = "" + i;
			}
		}
		String[] amPmArray = new String[] { "上午", "下午" };

		mHourWheel.setVisibleItems(5);
		mMinuteWheel.setVisibleItems(5);
		@SuppressWarnings("unused")
		ArrayWheelAdapter<String> amAdapter = new ArrayWheelAdapter<String>(
				amPmArray);
		ArrayWheelAdapter<String> hourWheelAdapter = new ArrayWheelAdapter<String>(
				hourArray);
		ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<String>(
				minuteArray);
		mHourWheel.setAdapter(hourWheelAdapter);
		mMinuteWheel.setAdapter(minuteAdapter);
		int tsLarge = ScreenUtils.dpToPxInt(this, 25.0F);
		int tsSmall = ScreenUtils.dpToPxInt(this, 20.0F);
		mHourWheel.setTextSize(tsLarge, tsSmall);
		mMinuteWheel.setTextSize(tsLarge, tsSmall);
		mHourWheel.setCyclic(true);
		mMinuteWheel.setCyclic(true);
		// Cyclic wheels start on the parsed time without animating.
		mHourWheel.setCurrentItem(currentHour, false);
		mMinuteWheel.setCurrentItem(currentMinute, false);

		mMinuteWheel
				.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						// Minute is captured only here, when scrolling stops; a minute wheel never
						// scrolled keeps the value from getIntentData.
						minute = wheel.getCurrentItem();
					}
				});
	}

	/**
	 * Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); for a Wednesday it gives 4, so
	 * "0001000" marks index 3.
	 */
	private void setDefaultWeekDay() {
		final Calendar c = Calendar.getInstance();
		int week = c.get(Calendar.DAY_OF_WEEK);
		switch (week) {
		case 1:
			repeatExpression = "1000000";
			break;
		case 2:
			repeatExpression = "0100000";
			break;
		case 3:
			repeatExpression = "0010000";
			break;
		case 4:
			repeatExpression = "0001000";
			break;
		case 5:
			repeatExpression = "0000100";
			break;
		case 6:
			repeatExpression = "0000010";
			break;
		case 7:
			repeatExpression = "0000001";
			break;
		}
	}

	/**
	 * Rebuilds repeatExp from the first seven characters; only '1' maps to 1, any other digit to
	 * 0, and a non-digit character would throw NumberFormatException.
	 */
	private void initRepeatExpression() {
		for (int i = 0; i < 7; i++) {
			if (Integer.parseInt(String.valueOf(repeatExpression.charAt(i))) == 1) {
				repeatExp[i] = 1;
			} else {
				repeatExp[i] = 0;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ring type changes only when the result code equals RING_CODE; RESULT_OK and other codes
		// leave it as is.
		if (resultCode == RESULT_OK) {
			return;
		} else if (resultCode == RING_CODE) {
			ringType = data.getIntExtra(RING_TYPE, 0);
			setRingType(ringType);
		}
	}

	@Override
	@OnClick({ R.id.clock_setting_name_rl, R.id.clock_setting_repeat_rl,
			R.id.clock_setting_ring_rl })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.act_abs_btn_left:
			finish();
			break;
		case R.id.clock_setting_name_rl:
			showModifyNameDialog();
			break;
		case R.id.clock_setting_repeat_rl:
			showWeekDialog();
			break;
		case R.id.act_abs_btn_right:
			// Saving needs a non-empty name and at least one repeat day; each failure shows a
			// toast and keeps the screen open.
			if (TextUtils.isEmpty(clockNameTv.getText().toString())) {
				ToastUtil.show(ClockSettingActivity.this, R.string.alarmNoTag);
				return;
			}
			if (repeatExpression.equals("0000000")) {
				ToastUtil.show(ClockSettingActivity.this, R.string.alarmSetRepeat);
				return;
			}
			hour = mHourWheel.getCurrentItem();
			LogUtils.e("hour = " + hour);
			// Zero-pads both parts, so hour 7 and minute 5 give "07:05", matching the format
			// getIntentData parses.
			alarmTime = (hour < 10 ? ("0" + hour) : ("" + hour)) + ":"
					+ (minute < 10 ? ("0" + minute) : ("" + minute));
			alarmName = clockNameTv.getText().toString();
			Log.i("test", "repeatExpression-------" + repeatExpression);
			intent.putExtra("position", position);
			intent.putExtra("alarmTime", alarmTime);
			intent.putExtra("repeatExpression", repeatExpression);
			intent.putExtra("alarmName", alarmName);
			intent.putExtra(RING_TYPE, ringType);
			setResult(ClockListActivity.RESULT_CODE, intent);
			Log.i("test", "保存状态下的时间" + alarmTime);
			finish();
			break;
		case R.id.clock_setting_ring_rl:
			Intent ringIntent = new Intent();
			ringIntent.setClass(this, ClockRingActivity.class);
			ringIntent.putExtra(RING_TYPE, ringType);
			// The current ring type goes along so the picker can show it; the reply lands in
			// onActivityResult.
			startActivityForResult(ringIntent, RING_CODE);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * newRingType must be a valid index into the alarm_ring string array.
	 */
	private void setRingType(int newRingType) {
		ringTypeTv.setText(rings[newRingType]);
	}

	private void showModifyNameDialog() {
		// Confirming copies the entered name into both the field and the name row.
		modifyDialog = new ModifyDialog(this) {
			@Override
			public void onRightBtnClick(String newName) {
				alarmName = newName;
				clockNameTv.setText(alarmName);
			}
		};
		modifyDialog.setCusTitle(R.string.alarmName)
				.setMsg(clockNameTv.getText().toString())
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.ok);
		modifyDialog.show();
	}

	private void showWeekDialog() {
		// Reloading from repeatExpression drops toggles left in repeatExp by a dialog that was
		// cancelled earlier.
		initRepeatExpression();
		weekDialog = new WeekDialog(this) {
			@Override
			public void onRightBtnClick(String newName) {
				// Joins the seven toggles into the string, e.g. {0,1,0,0,0,1,0} becomes "0100010".
				String result = "";
				for (int i = 0; i < 7; i++) {
					result = result + repeatExp[i];
				}
				repeatExpression = result;
				String show = getRepeatExp(repeatExpression);
				repeatTv.setText(show);
			}
		};
		weekDialog.setCusTitle(R.string.alarmRepeat)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.ok);

		ListView listView = weekDialog.getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new WeekItemClickListener());
		weekDialog.show();
	}

	/**
	 * Turns a repeat string into display text: "1111111" gives the every-day string; otherwise the
	 * short day names at each '1' are joined by single spaces, so "0100010" gives entries 1 and 5
	 * separated by one space.
	 */
	private String getRepeatExp(String repeatExp) {
		String reExp = "";
		String[] weekDays = getResources().getStringArray(
				R.array.week_days_short);
		if (repeatExp.equals("1111111")) {
			reExp = getResources().getString(R.string.alarmEvery);
			return reExp;
		}
		StringBuffer s = new StringBuffer();
		char[] exp = repeatExp.toCharArray();
		for (int i = 0; i < exp.length; i++) {
			if (exp[i] == '1') {
				s.append(weekDays[i] + " ");
			}
		}
		// Drops the trailing space; for "0000000" the buffer is empty, lastIndexOf returns -1 and
		// the result is "".
		int lastBlank = s.lastIndexOf(" ");
		if (lastBlank > 0) {
			s.replace(lastBlank, lastBlank + 1, "");
		}
		reExp = s.toString();
		return reExp;
	}

	/**
	 * Toggles one day in repeatExp and redraws the list; repeatExpression changes only when the
	 * dialog is confirmed.
	 */
	class WeekItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (repeatExp[position] == 0) {
				repeatExp[position] = 1;
			} else {
				repeatExp[position] = 0;
			}
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Draws the seven weekday rows of the repeat dialog, each with a chosen or normal icon taken
	 * from repeatExp.
	 */
	class WeekAdapter extends BaseAdapter {
		Context context;

		class ViewHolder {
			TextView weekDay;
			ImageView icon;

		}

		public WeekAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of looking up their child
			// views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.clock_listview_item, null);
				holder = new ViewHolder();
				holder.weekDay = (TextView) convertView
						.findViewById(R.id.clock_list_name);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.clock_list_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.weekDay.setText(weekArray[position]);
			if (repeatExp[position] == 0) {
				holder.icon.setImageResource(R.drawable.icon_choose_normal);
			} else {
				holder.icon.setImageResource(R.drawable.icon_choose_choose);
			}
			return convertView;
		}

	}
}
