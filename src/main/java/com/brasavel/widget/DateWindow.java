/*
 * Bottom-anchored date picker with three cyclic wheels for year, month and day that returns the
 * chosen date as a dash-separated string. The constructor inflates the wheels and, for the
 * birthday type, sets the year range ending at the current year; show then builds the year and
 * month adapters, displays the dialog and selects a given "year-month-day" date. Whenever year or
 * month scrolling stops, the day wheel is rebuilt with that month's day count, February depending
 * on the chosen year. OK formats the three selections and hands them to the DataListener. The year
 * range and unit labels are static, so all instances share them.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brasavel.capsule.base.App;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.wheel.NumericWheelAdapter;
import com.brasavel.widget.wheel.OnWheelClickedListener;
import com.brasavel.widget.wheel.OnWheelScrollListener;
import com.brasavel.widget.wheel.WheelView;
import com.wherecom.ika.R;

import java.util.Calendar;

public class DateWindow extends Dialog implements android.view.View.OnClickListener {
    /**
     * Type code that shows the date title layout and sets the year range to 1920 through the
     * current year.
     */
    public static int BIRTHDAY_YEAR_VALUE = 1;
    private static int YEAR_START = 1920;
    private static int YEAR_END;
    /**
     * Unit labels removed from adapter item text before the text is parsed or returned.
     */
    private static String TEXT_YEAR, TEXT_MONTH, TEXT_DAY;

    private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;
    private Button okBtn, cancelBtn;
    private DataListener listener;
    /**
     * defCurTvSize and defCurItemSize go through ScreenUtils.getfontsize to size the selected and
     * the other wheel items.
     */
    private int defYear, defMonth = 1, defDay = 1, defCurTvSize = 40, defCurItemSize = 35;
    private LinearLayout dateLayout;
    private int curYear, curMonth, curDay;
    private Calendar rightNow;
    private WheelView yearWheel, monthWheel, dayWheel;
    private Context context;
    private int screenWidth;

    public DateWindow(Context context, int type) {
        super(context, R.style.SW_Dialog);
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        // createDialog must run before initDateWindowValue, which uses dateLayout; curYear must
        // also be read first, since it becomes YEAR_END.
        createDialog();
        rightNow = Calendar.getInstance();
        curYear = rightNow.get(Calendar.YEAR);
        curMonth = rightNow.get(Calendar.MONTH);
        curDay = rightNow.get(Calendar.DAY_OF_MONTH);
        initDateWindowValue(type);
        TEXT_YEAR = context.getString(R.string.year);
        TEXT_MONTH = context.getString(R.string.month);
        TEXT_DAY = context.getString(R.string.day);
        setDialogFormat();
    }

    private void initDateWindowValue(int type) {
        if (type == BIRTHDAY_YEAR_VALUE) {
            dateLayout.setVisibility(View.VISIBLE);
            YEAR_START = 1920;
            YEAR_END = curYear;
        }
    }

    private void setDialogFormat() {
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = d.getWidth();
        window.setAttributes(p);
    }

    private void createDialog() {
        View mainView = LayoutInflater.from(context).inflate(R.layout.date_choose, null);
        yearWheel = (WheelView) mainView.findViewById(R.id.wv_year);
        monthWheel = (WheelView) mainView.findViewById(R.id.wv_month);
        dayWheel = (WheelView) mainView.findViewById(R.id.wv_day);
        okBtn = (Button) mainView.findViewById(R.id.okbtn);
        cancelBtn = (Button) mainView.findViewById(R.id.cancelbtn);
        dateLayout = (LinearLayout) mainView.findViewById(R.id.date_title_layout);

        yearWheel.setVisibleItems(5);
        monthWheel.setVisibleItems(5);
        dayWheel.setVisibleItems(5);
        int defCurTextSize = ScreenUtils.getfontsize(context, defCurTvSize);
        int defItemTextSize = ScreenUtils.getfontsize(context, defCurItemSize);
        yearWheel.setTextSize(defCurTextSize, defItemTextSize);
        monthWheel.setTextSize(defCurTextSize, defItemTextSize);
        dayWheel.setTextSize(defCurTextSize, defItemTextSize);

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        yearWheel.setCyclic(true);
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        setContentView(mainView);
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * Adapters are built before the dialog is shown and the date is applied after that, because
     * setDate needs the adapters to exist.
     */
    public void show(String date) {
        setupAdapter();
        super.show();
        setDate(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okbtn:
                // The listener is used without a null check, so setDataListener must be called
                // before OK is tapped; the result reaches the listener before the dialog is
                // dismissed.
                listener.setData(getChooseDate());
                this.dismiss();
                break;
            case R.id.cancelbtn:
                this.dismiss();
                break;
        }
    }

    private void setupAdapter() {
        if (App.isChineseLocale(getContext())) {
            yearAdapter = new NumericWheelAdapter(YEAR_START, YEAR_END, "%1s");
            monthAdapter = new NumericWheelAdapter(1, 12, "%1s");
        } else {
            yearAdapter = new NumericWheelAdapter(YEAR_START, YEAR_END, "%1s");
            monthAdapter = new NumericWheelAdapter(1, 12, "%1s");
        }
        yearWheel.setAdapter(yearAdapter);
        monthWheel.setAdapter(monthAdapter);
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // A year change can change February's length, so the day wheel is rebuilt for the
                // currently selected month; adding 1 turns the zero-based index into a month
                // number.
                int n_month = monthWheel.getCurrentItem() + 1;
                valueDayAdapter(n_month);

            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int n_month = wheel.getCurrentItem() + 1;
                valueDayAdapter(n_month);
            }
        });

        // One listener shared by all three wheels scrolls each to the tapped item.
        OnWheelClickedListener clickListener = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);

            }

        };

        yearWheel.addClickingListener(clickListener);
        monthWheel.addClickingListener(clickListener);
        dayWheel.addClickingListener(clickListener);

        Calendar c = Calendar.getInstance();
        curYear = c.get(Calendar.YEAR) - YEAR_START;
        curMonth = c.get(Calendar.MONTH);

        curDay = c.get(Calendar.DATE);
        yearWheel.setCurrentItem(curYear - YEAR_START);
        yearWheel.setCurrentItem(curYear);

        monthWheel.setCurrentItem(curMonth);
        // Calendar.MONTH is zero-based, so March (2) builds a 31-day wheel for month 3.
        valueDayAdapter(curMonth + 1);
    }

    /**
     * Builds a day adapter from 1 to the month's day count and swaps it into the day wheel. For
     * February it reads the selected year's text, strips the year label and parses it, giving 29
     * days when StringUtil.isRunNian accepts the year and 28 otherwise. Returns early when the
     * year adapter is not yet built; a month outside 1 to 12 leaves the count at 0.
     */
    private void valueDayAdapter(int month) {
        if (null == yearAdapter || null == yearWheel) {
            return;
        }

        int day_num = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day_num = 31;

                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day_num = 30;
                break;
            case 2:

                int n_year = yearWheel.getCurrentItem();

                String yearStr = yearAdapter.getItem(n_year);
                yearStr = yearStr.replace(TEXT_YEAR, "");
                int year = Integer.parseInt(yearStr);
                day_num = 28;
                if (StringUtil.isRunNian(year)) {
                    day_num = 29;
                }
                break;
        }
        if (App.isChineseLocale(getContext())) {
            dayAdapter = new NumericWheelAdapter(1, day_num, "%1s");
        } else {
            dayAdapter = new NumericWheelAdapter(1, day_num, "%1s");
        }
        dayWheel.setAdapter(dayAdapter);
    }

    /**
     * Maps each wheel index back to its item text, strips the unit labels and passes month and day
     * through StringUtil.getFormatValue before joining the three parts with dashes.
     */
    public String getChooseDate() {
        int n_year = yearWheel.getCurrentItem();
        int n_month = monthWheel.getCurrentItem();
        int n_day = dayWheel.getCurrentItem();
        String year = yearAdapter.getItem(n_year).replace(TEXT_YEAR, "");
        String month = monthAdapter.getItem(n_month).replace(TEXT_MONTH, "");
        String day = dayAdapter.getItem(n_day).replace(TEXT_DAY, "");

        month = StringUtil.getFormatValue(month);
        day = StringUtil.getFormatValue(day);
        return year + "-" + month + "-" + day;
    }

    /**
     * Expects exactly three dash-separated parts, otherwise nothing changes. For "1990-05-07" with
     * YEAR_START 1920 the year wheel goes to index 70, the month wheel to index 4 and the day
     * wheel to index 6. A non-numeric year makes Integer.parseInt throw NumberFormatException.
     */
    public void setDate(String date) {
        if (date == null || "".equals(date.trim())) {
            return;
        }
        String[] dateArray = date.split("-");
        if (dateArray.length != 3) {
            // invalid date
            return;
        }
        int month = getIntValue(dateArray[1]);
        int day = getIntValue(dateArray[2]);
        yearWheel.setCurrentItem(Integer.parseInt(dateArray[0]) - YEAR_START);
        // Rebuilds the day wheel for the target month and year before the day is selected.
        valueDayAdapter(month);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    /**
     * Only text starting with "0" is changed, and then every "0" in it is removed, so "05" becomes
     * "5" while "10" stays intact.
     */
    private int getIntValue(String text) {
        if (text.startsWith("0")) {
            text = text.replace("0", "");
        }
        return StringUtil.toInt(text, 0);
    }

    /**
     * Receives the string built by getChooseDate when OK is tapped.
     */
    public interface DataListener {
        public void setData(String date);
    }
}
