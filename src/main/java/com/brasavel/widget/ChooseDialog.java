/*
 * Bottom-anchored, full-width wheel picker that lets the user pick a height, weight or time zone
 * and reports the choice through the abstract onResult. The constructor fixes the data type, and
 * initDialog uses it to install a numeric adapter whose first value is stored in minValue, so
 * wheel index and shown value differ by that offset. Time zones instead arrive through show, which
 * loads them into the inner adapter before the dialog appears. The OK button reads the selected
 * index from the adapter that matches the type, calls onResult and then dismisses.
 */
package com.brasavel.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasavel.capsule.bean.TimeZone;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.NumericWheelAdapter;
import com.brasavel.widget.wheel.OnWheelClickedListener;
import com.brasavel.widget.wheel.WheelAdapter;
import com.brasavel.widget.wheel.WheelView;
import com.wherecom.ika.R;

import java.util.List;

public abstract class ChooseDialog extends Dialog implements View.OnClickListener {
    /**
     * Type codes passed to the constructor; the same code is handed back as the first argument of
     * onResult.
     */
    public static final int TYPE_HEIGHT = 1;
    public static final int TYPE_WEIGHT = 2;
    public static final int TYPE_TIMEZONE = 3;
    public static final int TYPE_GRADE = 4;
    public static final int DEF_CUR_TEXTSIZE = 40;
    public static final int DEF_ITEM_TEXTSIZE = 35;
    /**
     * Inclusive value ranges of the height and weight wheels; the minimum becomes minValue, the
     * value shown at index 0.
     */
    private static final int HEIGHT_MIN = 60;
    private static final int HEIGHT_MAX = 180;
    private static final int WEIGHT_MIN = 10;
    private static final int WEIGHT_MAX = 100;
    private int dataType;
    private TextView tvOk, tvCancel, tvTitle;
    private WheelView chooseWV;
    private NumericWheelAdapter adapter;
    private ArrayWheelAdapter<String> gradeAdapter;
    /**
     * Starts with an empty array so it can be queried before show supplies a time zone list, which
     * then takes precedence over the array.
     */
    private TimeZoneAdapter mTimeZoneAdapter = new TimeZoneAdapter(new String[0]);
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Offset between a wheel index and its numeric value, set only for height and weight; for
     * other types it stays 0.
     */
    private int minValue;
    private String[] gradeList;
    private String hightUnit, weightUnit;

    public ChooseDialog(Context context, int type) {
        super(context, R.style.SW_Dialog);
        this.context = context;
        this.dataType = type;
        hightUnit = context.getResources().getString(R.string.infoHeightCm);
        weightUnit = context.getResources().getString(R.string.infoWeightKg);
        initDialog();
    }

    private void initDialog() {
        View mainView = LayoutInflater.from(context).inflate(R.layout.dialog_choose, null);
        chooseWV = (WheelView) mainView.findViewById(R.id.wv_choose);
        tvCancel = (TextView) mainView.findViewById(R.id.setting_cancel);
        tvOk = (TextView) mainView.findViewById(R.id.setting_ok);
        tvTitle = (TextView) mainView.findViewById(R.id.setting_title);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        chooseWV.setCyclic(true);

        setContentView(mainView);
        int defCurTextSize = ScreenUtils.getfontsize(context, DEF_CUR_TEXTSIZE);
        int defItemTextSize = ScreenUtils.getfontsize(context, DEF_ITEM_TEXTSIZE);
        chooseWV.setTextSize(defCurTextSize, defItemTextSize);
        chooseWV.setOnClickListener(this);
        switch (dataType) {
            case TYPE_HEIGHT:
                tvTitle.setText(R.string.infoHeightCm);
                minValue = HEIGHT_MIN;
                // With minimum 60 the default index 50 shows 110.
                adapter = new NumericWheelAdapter(minValue, HEIGHT_MAX, "%1s");
                chooseWV.setAdapter(adapter);
                chooseWV.setCurrentItem(50);
                chooseWV.setVisibleItems(5);
                break;
            case TYPE_WEIGHT:
                tvTitle.setText(R.string.infoWeightKg);
                minValue = WEIGHT_MIN;
                // With minimum 10 the default index 20 shows 30.
                adapter = new NumericWheelAdapter(minValue, WEIGHT_MAX, "%1s");
                chooseWV.setAdapter(adapter);
                chooseWV.setCurrentItem(20);
                chooseWV.setVisibleItems(5);
                break;
            // Time zone and grade types get no adapter here; time zones get theirs in show.
            default:
                break;

        }
        chooseWV.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping a visible item scrolls the wheel to that item.
                wheel.setCurrentItem(itemIndex, true);
            }
        });

        Window window = this.getWindow();
        // A transparent window background and bottom gravity let the inflated layout sit at the
        // screen bottom, stretched to the display width.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = d.getWidth();
        window.setAttributes(p);
    }

    /**
     * Reduces input such as "172.5", or a value followed by the height unit, to its integer text
     * and selects value minus minValue, so "172" on the height wheel selects index 112. A value
     * below the minimum gives a negative index and leaves the selection unchanged; input rejected
     * by StringUtil.isValid returns at once.
     */
    public void setCurrent(String currentItem) {
        if (!StringUtil.isValid(currentItem)) {
            return;
        }
        String s;
        if (currentItem.contains(".")) {
            String[] split = currentItem.split("\\.");
            s = split[0];
        } else if (currentItem.contains(hightUnit)) {
            String[] split = currentItem.split(hightUnit);
            s = split[0];
        } else {
            s = currentItem;
        }
        int value = StringUtil.toInt(s.trim(), minValue);
        int cur = value - minValue;
        if (cur >= 0) {
            chooseWV.setCurrentItem(cur);
        }
    }

    /**
     * Selects a raw wheel index with no minValue offset; negative indices are ignored.
     */
    public void setCurrent(int currentItem) {
        if (currentItem >= 0) {
            chooseWV.setCurrentItem(currentItem);
        }
    }

    /**
     * Empty input selects index 25. The weight unit is removed before parsing, and non-numeric
     * text makes Float.parseFloat throw NumberFormatException. Weights above 10 map to w - 10, so
     * "40" selects index 30, which shows 40. Weights of 10 or less select index 0, which shows 10.
     */
    public void setWeightCurrent(String weight) {
        if (!StringUtil.isValid(weight)) {
            chooseWV.setCurrentItem(25);
            return;
        }
        String replace = weight.replace(weightUnit, "");
        int index;
        double value = Float.parseFloat(replace);
        if (value <= 10) {
            value -= 10;
            value = value / 0.5;
            index = Math.max(0, (int) value - 1);
        } else {
            value -= 10;
            index = (int) value;
        }
        chooseWV.setCurrentItem(index);
    }

    /**
     * Reads from the numeric adapter set in initDialog, so it serves height and weight; the item
     * text is cut at the first space and only the leading token is returned. Returns "" when the
     * wheel reports a negative index.
     */
    public String getCurrent() {
        int currentItem = chooseWV.getCurrentItem();
        if (currentItem >= 0) {
            String item = adapter.getItem(currentItem);
            return item.split(" ")[0];
        }
        return "";

    }

    /**
     * Receives clicks from both buttons and from the wheel; wheel clicks match no case and do
     * nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ok:
                int current = chooseWV.getCurrentItem();
                String currentValue;
                // The adapter is picked by type because each type fills the wheel from a different
                // adapter.
                if (dataType == TYPE_TIMEZONE) {
                    currentValue = mTimeZoneAdapter.getItem(current);
                } else if (dataType == TYPE_GRADE) {
                    currentValue = gradeAdapter.getItem(current);
                } else {
                    currentValue = adapter.getItem(current);
                }
                // The callback runs before dismiss and receives the full item text and its wheel
                // index; cancel closes without calling it.
                onResult(dataType, currentValue, current);
                this.dismiss();
                break;
            case R.id.setting_cancel:
                this.dismiss();
                break;
        }
    }

    /**
     * Implemented by callers to receive the confirmed type, display text and wheel index.
     */
    protected abstract void onResult(int type, String value, int index);

    /**
     * Installs the time zone list if one is given, then selects the first item that equals or
     * contains show, so "GMT+08:00" matches "Zone(GMT+08:00)". No match, or an adapter with no
     * items, selects index 0, and an empty show leaves the selection alone. The selection is made
     * before the dialog is shown.
     */
    public void show(String show, List<TimeZone> timeZoneList) {
        if (timeZoneList != null) {
            mTimeZoneAdapter.mTimeZoneList = timeZoneList;
            chooseWV.setAdapter(mTimeZoneAdapter);
        }
        if (!TextUtils.isEmpty(show)) {
            int defIndex = 0;
            for (int index = 0, count = mTimeZoneAdapter.getItemsCount(); index < count; index++) {
                String item = mTimeZoneAdapter.getItem(index);
                if (item.equals(show) || item.contains(show)) {
                    defIndex = index;
                    break;
                }
            }
            chooseWV.setCurrentItem(defIndex, false);

        }
        super.show();

    }


    /**
     * Wheel adapter that lists time zones as "name(gmt)" strings when a list is set and falls back
     * to the array otherwise; the list is assigned directly by the outer dialog's show.
     */
    class TimeZoneAdapter implements WheelAdapter {
        private String[] mTimeZoneArray;
        private List<TimeZone> mTimeZoneList;

        public TimeZoneAdapter(String[] timeZoneArray) {
            if (timeZoneArray == null) {
                throw new NullPointerException("TimeZoneArray cannot be null");
            }
            this.mTimeZoneArray = timeZoneArray;
        }

        @Override
        public String getItem(int index) {
            if (mTimeZoneList != null) {
                TimeZone timeZone = mTimeZoneList.get(index);
                return String.format("%s(%s)", timeZone.getName(), timeZone.getGmt());
            }

            return mTimeZoneArray[index];
        }

        @Override
        public int getItemsCount() {
            if (mTimeZoneList != null) {
                return mTimeZoneList.size();
            }
            return mTimeZoneArray.length;
        }

        @Override
        public int getMaximumLength() {
            // -1 is returned as the maximum length for every item set.
            return -1;
        }
    }
}
