/*
 * Edits a holder's class-mode schedule: an on/off switch, morning, afternoon and night time
 * ranges, and a seven-day repeat mask. The schedule comes either from the launching intent or from
 * a getHodlerDisableInClass request whose reply reaches onApiResult, and in both cases initView
 * fills the widgets from it. Afternoon and night times are stored in a 00:00–12:00 form but shown
 * in 12:00–24:00 form, so initView converts them with amTime2pmTime and save converts them back
 * with pmTime2amTime before calling setHolderDisbaleInClass. weekDayState is written by the
 * weekday checkboxes and by isWeekDayChosen, and save reads it.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.TimeRangeSetting;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.TimeRangeDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassModeActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{


    /**
     * Index i here and index i in TIME_ARRAY_PM are twelve hours apart, and both arrays hold 25
     * entries; amTime2pmTime and pmTime2amTime rely on this, e.g. index 3 is "01:30" here and
     * "13:30" there.
     */
    public static final String[] TIME_ARRAY_AM = new String[]{"00:00", "00:30",

            "01:00", "01:30", "02:00", "02:30", "03:00", "03:30", "04:00",

            "04:30", "05:00", "05:30", "06:00", "06:30", "07:00", "07:30",

            "08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00",

            "11:30", "12:00"}; // 上午时间数组

    public static final String[] TIME_ARRAY_PM = new String[]{"12:00",

            "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30",

            "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00",

            "19:30", "20:00", "20:30", "21:00", "21:30", "22:00", "22:30",

            "23:00", "23:30", "24:00"}; // 下午时间数组
    /**
     * Choices for the afternoon picker, 12:00 to 18:00 in 13 steps, so a picked afternoon range
     * never runs past the first night time.
     */
    public static final String[] TIME_ARRAY_New_PM = new String[]{"12:00",

            "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30",

            "16:00", "16:30", "17:00", "17:30", "18:00"}; // 下午时间数组

    /**
     * Choices for the night picker; its first entry, 18:00, is also where initView cuts off an
     * afternoon range.
     */
    public static final String[] TIME_ARRAY_NT = new String[]{"18:00",

            "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30",

            "22:00", "22:30", "23:00", "23:30"}; // 晚上时间数组

    @ViewInject(R.id.tv_class_am_time_choose)
    private TextView tv_am; // 上午时间

    @ViewInject(R.id.tv_class_pm_time_choose)
    private TextView tv_pm; //下午时间

    @ViewInject(R.id.tv_class_night_time_choose)
    private TextView tv_night; //晚上时间

    @ViewInject(R.id.ll_class_open_content)
    private View openContentView;

    @ViewInject(R.id.tv_class_mode_notify)
    private TextView tv_notify;

    @ViewInject(R.id.cb_class_mode_open)
    private CheckBox checkOpen; //上课模式开关

    private String[] weekList;//每星期的星期简称

    /**
     * Holds cb_week0 to cb_week6 in index order; index i matches weekDayState[i] and character i
     * of the repeat expression.
     */
    private List<CheckBox> mWeekChkList; //每星期的checkBox

    private TimeRangeDialog mTimeRangeDialog; //时间选择器

    private HolderBean mHolderbean;

    private TimeRangeSetting mClassBean; //上课模式数据

    private boolean isGetClass = false;

    private long memberId;

    /**
     * One 0/1 flag per weekday, which save joins into a string such as "1111100".
     */
    private int[] weekDayState = {0, 0, 0, 0, 0, 0, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed as the listener for the right-side save text; onClick saves on
        // act_abs_btn_right.
        setContentViewWithRightText(R.layout.act_class_mode, R.string.classMode, R.string.infoSave, this);
        ViewUtils.inject(this);
        initData();
        // The switch listener is attached only after initData, so when initView runs straight from
        // initData it sets the detail visibility itself.
        checkOpen.setOnCheckedChangeListener(this);
    }

    private void initData() {
        weekList = getResources().getStringArray(R.array.week_days_short);
        mWeekChkList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Resolves each checkbox by resource name at runtime, so the layout must define all
            // seven ids.
            CheckBox check = (CheckBox) findViewById(getResources().getIdentifier(String.format("cb_week%d", i), "id", getPackageName()));
            check.setText(weekList[i]);
            // Because this listener is already set, the setChecked calls in initView also update
            // weekDayState through onCheckedChanged.
            check.setOnCheckedChangeListener(this);
            mWeekChkList.add(check);
        }
        memberId = App.getUser(this).getId();
        mHolderbean = (HolderBean) getIntent().getSerializableExtra("holderBean");

        mClassBean = (TimeRangeSetting) getIntent().getSerializableExtra("classBean");
        isGetClass = getIntent().getBooleanExtra("isGetClass",false);
        // With isGetClass set, the passed classBean is used directly, and a null bean shows the
        // mode as off; otherwise the schedule is requested and initView runs later from
        // onApiResult.
        if (isGetClass) {
            initView();
        } else {
            SWHttpApi.getHodlerDisableInClass(this, memberId, mHolderbean.getHolderId());
        }
    }

    private void initView() {
        if (mClassBean == null) {
            checkOpen.setChecked(false);
            openContentView.setVisibility(View.GONE);
        } else {
            checkOpen.setChecked(mClassBean.getStatus());
            openContentView.setVisibility(mClassBean.getStatus() ? View.VISIBLE : View.GONE);
            checkOpen.setOnCheckedChangeListener(this);

            openContentView.setVisibility(mClassBean.getStatus() ? View.VISIBLE : View.GONE);
            tv_am.setText(mClassBean.getAmSec());

            // 判断下午时间是否合理
            for (int i = 0; i < TIME_ARRAY_PM.length; i++) {
                if (mClassBean.getPmSec().equals(TIME_ARRAY_AM[i])) {
                    mClassBean.setPmSec(TIME_ARRAY_PM[i]);
                }
            }

            //这个下午时间有可能被人改了   应适当修改一下晚上时间 让下午和晚上的时间不冲突
            if (!StringUtil.isEmpty(mClassBean.getPmSec())) {
                String[] pmArray = mClassBean.getPmSec().split("-");
                // pmStart holds the range's end time. An end at or before hour 6 in stored form
                // (18:00 when shown) keeps the whole range, e.g. "01:00-05:00" becomes
                // "13:00-17:00"; a later end is cut at 18:00, and the night range may be stretched
                // to cover the part that was cut.
                if (pmArray.length > 1) {
                    String[] pmStart = pmArray[1].split(":");
                    if(pmStart.length > 1 && Integer.parseInt(pmStart[0]) <= 6){
                        mClassBean.setPmSec(amTime2pmTime(pmArray[0]) + "-" + amTime2pmTime(pmArray[1]));
                    }else{
                        mClassBean.setPmSec(amTime2pmTime(pmArray[0]) + "-" + TIME_ARRAY_NT[0]);
                        // Example: afternoon "02:00-08:00" and night "07:00-07:30", both in stored
                        // form. The night start and end (hour 7) both fall before the afternoon
                        // end (hour 8), so night becomes "06:00-08:00"; a night end after 08:00
                        // would be kept. A night starting at or after the afternoon end is left
                        // alone. Night is still in stored form here and is converted further down,
                        // giving "18:00-20:00".
                        if (!StringUtil.isEmpty(mClassBean.getNightSec())) {
                            String[] ntArray = mClassBean.getNightSec().split("-");
                            String[] ntStart = ntArray[0].split(":");
                            String[] ntEnd = ntArray[1].split(":");
                            int hourNtAndPm = Integer.parseInt(ntStart[0]) - Integer.parseInt(pmStart[0]);
                            if (hourNtAndPm < 0 ||
                                    (hourNtAndPm == 0 && Integer.parseInt(ntStart[1]) < Integer.parseInt(pmStart[1])) ) {
                                hourNtAndPm = Integer.parseInt(ntEnd[0]) - Integer.parseInt(pmStart[0]);
                                if (hourNtAndPm < 0 ||
                                        (hourNtAndPm == 0 && Integer.parseInt(ntEnd[1]) < Integer.parseInt(pmStart[1])) ) {
                                    mClassBean.setNightSec(pmTime2amTime(TIME_ARRAY_NT[0]) + "-" + pmArray[1]);
                                }else {
                                    mClassBean.setNightSec(pmTime2amTime(TIME_ARRAY_NT[0]) + "-" + ntArray[1]);
                                }
                            }
                        }

                    }

                }
            }
            // Any part that is not in TIME_ARRAY_AM has converted to an empty string by this
            // point.
            tv_pm.setText(mClassBean.getPmSec());


            if (mClassBean.getNightSec() != null) {
                //判断晚上时间是否合理
                for (int i = 0; i < TIME_ARRAY_PM.length; i++) {
                    if (mClassBean.getNightSec().equals(TIME_ARRAY_AM[i])) {
                        mClassBean.setNightSec(TIME_ARRAY_PM[i]);
                    }
                }
                if (!StringUtil.isEmpty(mClassBean.getNightSec())) {
                    String[] nightArray = mClassBean.getNightSec().split("-");
                    if (nightArray.length > 1) {
                        // Converts both ends to display form, e.g. "07:00-09:00" becomes
                        // "19:00-21:00".
                        mClassBean.setNightSec(amTime2pmTime(nightArray[0]) + "-" + amTime2pmTime(nightArray[1]));
                    }

                }
                tv_night.setText(mClassBean.getNightSec());
            }


            for (int i = 0; i < mWeekChkList.size(); i++) {
                // Ticks each day from the repeat expression; isWeekDayChosen and the
                // onCheckedChanged call that follows both keep weekDayState in step.
                mWeekChkList.get(i).setChecked(isWeekDayChosen(mClassBean.getRepeatExpression(), i));
            }
        }
    }

    /**
     * 上午时间 转成下午时间
     * @param amTime
     * @return
     */
    public static String amTime2pmTime(String amTime){
        // Linear search that returns the TIME_ARRAY_PM entry at the same index, e.g. "00:00" gives
        // "12:00" and "12:00" gives "24:00"; any value outside the table gives "".
        for (int i = 0; i < TIME_ARRAY_PM.length; i++) {
            if (amTime.equals(TIME_ARRAY_AM[i])) {
               return TIME_ARRAY_PM[i];
            }
        }
        return "";
    }

    /**
     * 下午时间 转成 上午时间
     * @param pmTime
     * @return
     */
    public static String pmTime2amTime(String pmTime){
        // Reverse of amTime2pmTime: "18:00" gives "06:00", and any value not in TIME_ARRAY_PM,
        // including morning-form values, gives "".
        for (int i = 0; i < TIME_ARRAY_PM.length; i++) {
            if (pmTime.equals(TIME_ARRAY_PM[i])) {
                return TIME_ARRAY_AM[i];
            }
        }
        return "";
    }

    private void save() {
        // Builds the seven-character mask, e.g. {1,1,1,1,1,0,0} gives "1111100".
        StringBuilder stateStr = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            stateStr.append(weekDayState[i]);
        }

        String week = stateStr.toString();
        boolean isOpen = checkOpen.isChecked();
        // Turning the mode on with no day ticked is refused with a toast; turning it off is saved
        // even with an empty mask.
        if (week.equals("0000000") && isOpen) {
            Toast.makeText(this, R.string.setRepeatDay, Toast.LENGTH_SHORT).show();
            return;
        }

        // Morning text is sent as shown; afternoon and night text is shown in 12:00–24:00 form and
        // is converted back below.
        String amSec = tv_am.getText().toString();
        String pmSec = tv_pm.getText().toString();
        String ntSec = tv_night.getText().toString();

        String[] pm = pmSec.split("-");
        // Only "start-end" text is converted, e.g. "14:00-18:00" becomes "02:00-06:00"; text
        // without a dash is sent unchanged.
        if(pm.length > 1){
            pmSec = pmTime2amTime(pm[0]) + "-" + pmTime2amTime(pm[1]);
        }

        String[] nt = ntSec.split("-");
        if(nt.length > 1){
            ntSec = pmTime2amTime(nt[0]) + "-" + pmTime2amTime(nt[1]);
        }

        // The reply arrives in onApiResult as SET_DISABLE_IN_CLASS, which closes the screen; on
        // failure the screen stays open and shows the error.
        SWHttpApi.setHolderDisbaleInClass(this, memberId, mHolderbean.getHolderId(), amSec, pmSec, week, isOpen,ntSec);
        ProgressHUD.showProgress(this, R.string.loading);
    }

    @Override
    @OnClick(value = { R.id.tv_class_am_time_choose,
            R.id.tv_class_pm_time_choose,
            R.id.tv_class_night_time_choose
        })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_right: //右上角按钮
                save();
                break;
            case R.id.tv_class_am_time_choose: // 上午时间段
                // Each tap builds a new dialog over the matching choice array, opens it at the
                // current text and writes back "start-end" when a range is picked.
                mTimeRangeDialog = new TimeRangeDialog(this, R.string.classClassPage, TIME_ARRAY_AM);
                mTimeRangeDialog.show(tv_am.getText().toString(), new TimeRangeDialog.OnTimeRangeChooseListener() {

                    @Override
                    public void onTimeRangeChoose(int positionStart, String timeStart, int positionEnd, String timeEnd) {
                        tv_am.setText(timeStart + "-" + timeEnd);
                    }

                });
                break;
            case R.id.tv_class_pm_time_choose: // 下午时间段
                // Uses TIME_ARRAY_New_PM so the afternoon range ends by 18:00.
                mTimeRangeDialog = new TimeRangeDialog(this, R.string.classClassPage, TIME_ARRAY_New_PM);
                mTimeRangeDialog.show(tv_pm.getText().toString(), new TimeRangeDialog.OnTimeRangeChooseListener() {

                    @Override
                    public void onTimeRangeChoose(int positionStart, String timeStart, int positionEnd, String timeEnd) {
                        tv_pm.setText(timeStart + "-" + timeEnd);
                    }

                });
                break;
            case R.id.tv_class_night_time_choose:
                mTimeRangeDialog = new TimeRangeDialog(this, R.string.classClassPage, TIME_ARRAY_NT);
                mTimeRangeDialog.show(tv_night.getText().toString(), new TimeRangeDialog.OnTimeRangeChooseListener() {

                    @Override
                    public void onTimeRangeChoose(int positionStart, String timeStart, int positionEnd, String timeEnd) {
                        tv_night.setText(timeStart + "-" + timeEnd);
                    }

                });
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, String errorMessage, ApiEnum apiType, ReturnBean<?> result, Object extra) {
        if (success) {
            ProgressHUD.dismissProgress(this);
            switch (apiType) {
                case GET_DISABLE_IN_CLASS:
                    // Replaces the bean with the server copy and refills the widgets; a null
                    // result shows the mode as off.
                    mClassBean = (TimeRangeSetting)result.getObject();
                    initView();
                    break;
                case SET_DISABLE_IN_CLASS:
                    finish();
                    break;
            }
        } else {
            ProgressHUD.dismissProgress(this, false, errorMessage);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            case R.id.cb_class_mode_open:
                openContentView.setVisibility(checked ? View.VISIBLE : View.GONE);
                break;
            default:
                for (int i = 0; i < 7; i++) {
                    // Finds which weekday was toggled by comparing view ids, which gives the index
                    // into weekDayState.
                    if (button.getId() == mWeekChkList.get(i).getId()) {
                        if (checked) {
                            weekDayState[i] = 1;
                        }else{
                            weekDayState[i] = 0;
                        }

                    }
                }
                break;
        }
    }

    /**
     * Reads character index of the repeat expression, e.g. "1010000" at index 2 gives true and
     * sets weekDayState[2] to 1; a null or too-short expression returns false and leaves
     * weekDayState unchanged.
     */
    private boolean isWeekDayChosen(String str, int index) {
        if (str == null) {
            return false;
        }
        if (index >= str.length()) {
            return false;
        }
        if (str.charAt(index) == '1') {
            weekDayState[index] = 1;
            return true;
        } else {
            weekDayState[index] = 0;
            return false;
        }
    }
}
