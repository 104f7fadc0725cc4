/*
 * Fills a range text from the passed start and end hours and one check box per week day from the
 * passed week string, and lets a TimeRangeDialog change the range. On Save it returns the range
 * split back into start and end, and the boxes turned into a new week string. The result uses code
 * 106 rather than RESULT_OK, so the caller must test for that value.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.widget.TimeRangeDialog;

import java.util.Locale;

/**
 * The hours and days a safe zone is watched. Takes "startHours", "endHours" ("HH:mm") and "weekTime" (7 chars
 * '0'/'1', index i = week_days_short[i]); Save returns them with result code 106 (SecurityZoneSetActivity).
 */
public class SecurityZoneTimeSettingActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_ZONE_TIME = 106;

    private TextView mRangeTv;
    private final CheckBox[] mDays = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightText(R.layout.act_security_zone_time, R.string.safeZoneTime, R.string.infoSave, this);
        mRangeTv = (TextView) findViewById(R.id.zone_time_range);
        mRangeTv.setText(getIntent().getStringExtra("startHours") + "-" + getIntent().getStringExtra("endHours"));
        mRangeTv.setOnClickListener(this);
        // String.valueOf turns a missing extra into "null", none of whose characters is '1', so
        // every box starts unchecked instead of failing.
        String weekTime = String.valueOf(getIntent().getStringExtra("weekTime"));
        String[] names = getResources().getStringArray(R.array.week_days_short);
        LinearLayout days = (LinearLayout) findViewById(R.id.zone_time_days);
        for (int i = 0; i < mDays.length; i++) {
            mDays[i] = new CheckBox(this);
            mDays[i].setText(names[i]);
            // A short string leaves the later days unchecked: "11" checks only the first two.
            mDays[i].setChecked(weekTime.length() > i && weekTime.charAt(i) == '1');
            days.addView(mDays[i]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zone_time_range) {
            // These are 48 half hours, "00:00" to "23:30", so the end of day "24:00" cannot be
            // chosen here.
            String[] halfHours = new String[48];
            for (int i = 0; i < halfHours.length; i++) {
                halfHours[i] = String.format(Locale.US, "%02d:%02d", i / 2, i % 2 * 30);
            }
            new TimeRangeDialog(this, R.string.safeZoneTime, halfHours).show(mRangeTv.getText().toString(),
                    new TimeRangeDialog.OnTimeRangeChooseListener() {
                        @Override
                        public void onTimeRangeChoose(int positionStart, String timeStart, int positionEnd, String timeEnd) {
                            mRangeTv.setText(timeStart + "-" + timeEnd);
                        }
                    });
        } else {
            // "08:00-17:30" splits into start "08:00" and end "17:30"; hour texts contain no "-",
            // so a range chosen in the dialog splits into exactly two parts.
            String[] range = mRangeTv.getText().toString().split("-");
            StringBuilder weekTime = new StringBuilder();
            for (CheckBox day : mDays) {
                weekTime.append(day.isChecked() ? '1' : '0');
            }
            setResult(RESULT_ZONE_TIME, new Intent().putExtra("startHours", range[0]).putExtra("endHours", range[1])
                    .putExtra("weekTime", weekTime.toString()));
            finish();
        }
    }
}
