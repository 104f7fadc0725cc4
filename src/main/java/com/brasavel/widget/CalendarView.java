package com.brasavel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brasavel.widget.calendar.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker: the month grid of calendar.CalendarView with a title row to page through months.
 * A tap on a day selects it (showing its month) and reports its date to the OnItemClickListener.
 * Days before the limit set with setLimitCalendar cannot be picked.
 */
public class CalendarView extends com.brasavel.widget.calendar.CalendarView {
    private OnItemClickListener onItemClickListener;
    private Calendar limitCalendar;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showTitle = true;
        setYearMonthDay(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth(), DateUtil.getCurrentDay());
        setMonthDayClickListener(new OnMonthDayClickListener() {
            @Override
            public void onPreMonthDayClick(int day) {
                pick(getMonth() == 1 ? getYear() - 1 : getYear(), getMonth() == 1 ? 12 : getMonth() - 1, day);
            }

            @Override
            public void onThisMonthDayClick(int day) {
                pick(getYear(), getMonth(), day);
            }

            @Override
            public void onNextMonthDayClick(int day) {
                pick(getMonth() == 12 ? getYear() + 1 : getYear(), getMonth() == 12 ? 1 : getMonth() + 1, day);
            }
        });
    }

    public interface OnItemClickListener {
        void OnItemClick(Date date);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Days before this calendar's day are no longer picked.
     */
    public void setLimitCalendar(Calendar calendar) {
        limitCalendar = calendar;
        invalidate();
    }

    @Override
    protected boolean isDayEnabled(int year, int month, int day) {
        return limitCalendar == null || !dateOf(year, month, day).before(dateOf(limitCalendar.get(Calendar.YEAR),
                limitCalendar.get(Calendar.MONTH) + 1, limitCalendar.get(Calendar.DAY_OF_MONTH)));
    }

    private void pick(int year, int month, int day) {
        setYearMonthDay(year, month, day);
        if (onItemClickListener != null) {
            onItemClickListener.OnItemClick(dateOf(year, month, day));
        }
    }

    private static Date dateOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
