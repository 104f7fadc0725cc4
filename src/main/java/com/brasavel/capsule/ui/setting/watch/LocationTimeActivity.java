/*
 * Builds one radio button per locate_mode entry with ids 1 to n and preselects the passed
 * frequency and time range, or the holder's frequency and the whole day. A TimeRangeDialog changes
 * the range. Save starts a chain: the time range request first, then on its success the frequency
 * request, and on that success the holder's frequency is written to the database and the screen
 * closes. A failed step dismisses the progress with the message and leaves the screen open.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.TimeRangeDialog;

import java.util.Locale;

/**
 * Location reporting of one holder: how often the watch reports (frequency 1-4, the texts of
 * locate_mode) and between which times (amSec "HH:mm-HH:mm"). Save sends the time range with
 * SET_CARE_TIME_RANGE, then the frequency with LOCATION_FREQ; the settings screen reads both back
 * through GET_DEVICE_PARAMS.
 */
public class LocationTimeActivity extends BaseActivity implements View.OnClickListener {
	/** Every half hour of the day, "00:00" to "24:00". */
	private static final String[] TIMES = new String[49];

	static {
		// There are 49 entries so the last one is the end of the day: i = 1 gives "00:30" and i =
		// 48 gives "24:00".
		for (int i = 0; i < TIMES.length; i++) {
			TIMES[i] = String.format(Locale.US, "%02d:%02d", i / 2, i % 2 * 30);
		}
	}

	@ViewInject(R.id.rg_location_frequency)
	private RadioGroup frequencyGroup;
	@ViewInject(R.id.tv_location_time_range)
	private TextView rangeTv;
	private HolderBean holder;
	private long memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_location_time, R.string.settingTrackMode, R.string.infoSave, this);
		ViewUtils.inject(this);
		holder = (HolderBean) getIntent().getSerializableExtra("holderBean");
		memberId = App.getUser(this).getId();
		// The radio button of frequency f has the id f.
		String[] modes = getResources().getStringArray(R.array.locate_mode);
		for (int i = 0; i < modes.length; i++) {
			RadioButton button = new RadioButton(this);
			// Ids start at 1, so getCheckedRadioButtonId returns the frequency value itself with
			// no lookup.
			button.setId(i + 1);
			button.setText(modes[i].trim());
			frequencyGroup.addView(button);
		}
		int frequency = getIntent().getIntExtra("frequency", holder.getFrequency());
		// A frequency outside 1 to the number of modes, e.g. 0, falls back to 1, so a button is
		// checked from the start.
		frequencyGroup.check(frequency >= 1 && frequency <= modes.length ? frequency : 1);
		String amSec = getIntent().getStringExtra("amSec");
		rangeTv.setText(amSec != null ? amSec : TIMES[0] + "-" + TIMES[TIMES.length - 1]);
	}

	@OnClick(R.id.tv_location_time_range)
	@Override
	public void onClick(View v) {
		// Only the range text is bound by the annotation; any other view reaching this listener is
		// the Save text given to setContentViewWithRightText.
		if (v.getId() == R.id.tv_location_time_range) {
			new TimeRangeDialog(this, R.string.locationTimeRange, TIMES).show(rangeTv.getText().toString(),
					new TimeRangeDialog.OnTimeRangeChooseListener() {
						@Override
						public void onTimeRangeChoose(int positionStart, String timeStart, int positionEnd, String timeEnd) {
							rangeTv.setText(timeStart + "-" + timeEnd);
						}
					});
		} else {
			ProgressHUD.showProgress(this, R.string.submitting);
			// The range is sent as shown, e.g. "08:00-20:00", with every week day switched on
			// ("1111111").
			SWHttpApi.setHolderCareTimeRange(this, memberId, holder.getHolderId(), rangeTv.getText().toString(), "",
					"1111111", frequencyGroup.getCheckedRadioButtonId(), true);
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
		// The frequency is read when each reply arrives, so the value sent and stored is whichever
		// button is checked at that moment.
		int frequency = frequencyGroup.getCheckedRadioButtonId();
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
		} else if (api == ApiEnum.SET_CARE_TIME_RANGE) {
			SWHttpApi.setFrequency(this, String.valueOf(holder.getHolderId()), String.valueOf(memberId), frequency);
		} else if (api == ApiEnum.LOCATION_FREQ) {
			DBAdapter.updateFreHolder(this, holder, frequency);
			ProgressHUD.dismissProgress(this);
			finish();
		}
	}
}
