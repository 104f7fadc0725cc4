/*
 * A month calendar widget that keeps three CalendarView pages (previous, current and next month)
 * in a ViewPager and returns to the middle page after every move. Swiping to an edge page, tapping
 * a day from a neighbouring month, or stepping a day past either end of the month changes
 * centerYear/centerMonth. The three views are then rotated so the new month sits at index 1, the
 * view that moved to the far side is refilled, and the adapter is rebuilt. clickDay holds the
 * selected day of the centre month, and each change of selection is reported through
 * onDayClickListener.
 */
package com.brasavel.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wherecom.ika.R;

import java.util.ArrayList;
import java.util.List;

public class CustomCalendar extends RelativeLayout implements View.OnClickListener {

    /**
     * preMonth and nextMonth are 1–12 and, with their years, are derived from
     * centerMonth/centerYear by resetPreAndNextMonth; the centre fields must be set first.
     */
    private int preMonth, nextMonth;
    private int preMonthYear, centerYear, nextMonthYear;
    private int centerMonth;
    private LayoutInflater inflater;

    /**
     * Selected day of the centre month; starts as today's day and drives goNextDay/goPreviousDay.
     */
    private int clickDay;

    private ViewPager calendarPager;
    private List<CalendarView> calendarViewList;

    /**
     * Set by onPageSelected and consumed when scrolling goes idle; it starts as null, which
     * matches neither branch, so nothing rotates.
     */
    private MoveFlag moveFlag;

    private onDayClickListener dayClickListener;

    public enum MoveFlag {
        NONE, LEFT, RIGHT
    }

    public CustomCalendar(Context context) {
        super(context);
        init(context);
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.calendar_main, this);

        clickDay = DateUtil.getCurrentDay();

        calendarPager = (ViewPager) view.findViewById(R.id.count_pager);
        calendarViewList = new ArrayList<>();

        centerYear = DateUtil.getCurrentYear();
        centerMonth = DateUtil.getCurrentMonth();
        resetPreAndNextMonth();

        // Index 0 holds the previous month and index 2 the next, both starting at day 1; index 1
        // is the current month with today selected.
        for (int i = 0; i < 3; i++) {
            CalendarView calendarView = (CalendarView) inflater.inflate(R.layout.calendar_month, null);
            if (i == 0) {
                calendarView.setYearMonthDay(preMonthYear, preMonth, 1);
            } else if (i == 1) {
                calendarView.setYearMonthDay(centerYear, centerMonth, clickDay);
            } else {
                calendarView.setYearMonthDay(nextMonthYear, nextMonth, 1);
            }

            calendarViewList.add(calendarView);

            calendarView.setMonthDayClickListener(new CalendarView.OnMonthDayClickListener() {

                @Override
                public void onPreMonthDayClick(int day) {
                    clickDay = day;
                    goPreviousMonth();
                    // goPreviousMonth resets the selected day to 1
                    clickDay = day;
                    // Highlights the tapped day on the view that is now at index 1.
                    centerCalendarTapedAtDay(day);

                    // The listener gets two calls here: day 1 from goPreviousMonth, then the
                    // tapped day.
                    if (dayClickListener != null) {
                        int dayOfWeek = DateUtil.getWeekDayOfDay(centerYear, centerMonth, day);
                        dayClickListener.onDayClick(centerYear, centerMonth, day, dayOfWeek);
                    }
                }

                @Override
                public void onThisMonthDayClick(int day) {
                    clickDay = day;
                    if (dayClickListener != null) {
                        int dayOfWeek = DateUtil.getWeekDayOfDay(centerYear, centerMonth, day);
                        dayClickListener.onDayClick(centerYear, centerMonth, day, dayOfWeek);
                    }
                }

                @Override
                public void onNextMonthDayClick(int day) {
                    clickDay = day;
                    goNextMonth();
                    // goNextMonth resets the selected day to 1
                    clickDay = day;
                    centerCalendarTapedAtDay(day);

                    if (dayClickListener != null) {
                        int dayOfWeek = DateUtil.getWeekDayOfDay(centerYear, centerMonth, day);
                        dayClickListener.onDayClick(centerYear, centerMonth, day, dayOfWeek);
                    }
                }
            });
        }
        calendarPager.setAdapter(new CalendarPagerAdapter(calendarViewList));
        // Starting on the middle page gives the user a neighbour to swipe to in both directions.
        calendarPager.setCurrentItem(1);

        calendarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping right reveals page 0, the earlier month, so RIGHT leads to
                // goPreviousMonth and LEFT to goNextMonth.
                if (position == 0) {
                    moveFlag = MoveFlag.RIGHT;
                }
                if (position == 2) {
                    moveFlag = MoveFlag.LEFT;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The pages are rotated only after the swipe animation has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // goPreviousMonth and goNextMonth reset moveFlag to NONE, so a later idle
                    // state without a page change does not rotate again.
                    if (moveFlag == MoveFlag.RIGHT) {
                        goPreviousMonth();
                    } else if (moveFlag == MoveFlag.LEFT) {
                        goNextMonth();
                    }
                }
            }
        });
    }

    /**
     * Rotates the views one step back: views [A, B, C] become [C, A, B], and C is refilled with
     * the new previous month. For example, if centerMonth is 1 of year Y, the centre becomes month
     * 12 of Y-1 and C shows month 11 of Y-1.
     */
    private void goPreviousMonth() {
        moveFlag = MoveFlag.NONE;

        preMonthTaped();

        CalendarView old_0 = calendarViewList.get(0);
        CalendarView old_1 = calendarViewList.get(1);
        CalendarView old_2 = calendarViewList.get(2);

        old_2.setYearMonthDay(preMonthYear, preMonth, 1);

        calendarViewList.set(0, old_2);
        calendarViewList.set(1, old_0);
        calendarViewList.set(2, old_1);

        // Rebuilding the adapter makes the pager re-add the reordered views at their new
        // positions; returning to index 1 puts the new centre month on screen.
        calendarPager.setAdapter(new CalendarPagerAdapter(calendarViewList));
        calendarPager.setCurrentItem(1);

        // After any month change the selection falls back to day 1 and is reported. Callers that
        // want another day overwrite clickDay afterwards.
        clickDay = 1;
        if (dayClickListener != null) {
            int dayOfWeek = DateUtil.getWeekDayOfDay(centerYear, centerMonth, clickDay);
            dayClickListener.onDayClick(centerYear, centerMonth, clickDay, dayOfWeek);
        }
    }

    private void goNextMonth() {
        moveFlag = MoveFlag.NONE;

        nextMonthTaped();

        // Mirror of goPreviousMonth: [A, B, C] becomes [B, C, A], with A refilled as the new next
        // month.
        CalendarView old_0 = calendarViewList.get(0);
        CalendarView old_1 = calendarViewList.get(1);
        CalendarView old_2 = calendarViewList.get(2);

        old_0.setYearMonthDay(nextMonthYear, nextMonth, 1);

        calendarViewList.set(0, old_1);
        calendarViewList.set(1, old_2);
        calendarViewList.set(2, old_0);

        calendarPager.setAdapter(new CalendarPagerAdapter(calendarViewList));
        calendarPager.setCurrentItem(1);

        clickDay = 1;
        if (dayClickListener != null) {
            int dayOfWeek = DateUtil.getWeekDayOfDay(centerYear, centerMonth, clickDay);
            dayClickListener.onDayClick(centerYear, centerMonth, clickDay, dayOfWeek);
        }
    }

    /**
     * Example: in a 30-day month with clickDay 30, clickDay becomes 31, which exceeds 30, so
     * goNextMonth runs and reports day 1. Day 1 is then highlighted and reported a second time.
     */
    public void goNextDay() {
        clickDay = clickDay + 1;
        int dayOfMonth = DateUtil.getDaysInMonth(centerYear, centerMonth);
        if (clickDay > dayOfMonth) {
            clickDay = 1;
            goNextMonth();
        }

        CalendarView calendarView = calendarViewList.get(1);
        calendarView.clearLastSelectedStyle();
        calendarView.setCenterCalendarTapDay(clickDay);

        if (dayClickListener != null) {
            int dayOfWeek = DateUtil.getWeekDayOfDay(centerYear, centerMonth, clickDay);
            dayClickListener.onDayClick(centerYear, centerMonth, clickDay, dayOfWeek);
        }
    }

    /**
     * Example: with clickDay 1, clickDay becomes 0, so goPreviousMonth runs and reports day 1.
     * clickDay then becomes the last day of the new centre month, for instance 31 for month 12,
     * and that day is highlighted and reported.
     */
    public void goPreviousDay() {
        clickDay = clickDay - 1;
        if (clickDay < 1) {
            goPreviousMonth();
            clickDay = DateUtil.getDaysInMonth(centerYear, centerMonth);
        }

        CalendarView calendarView = calendarViewList.get(1);
        calendarView.clearLastSelectedStyle();
        calendarView.setCenterCalendarTapDay(clickDay);

        if (dayClickListener != null) {
            int dayOfWeek = DateUtil.getWeekDayOfDay(centerYear, centerMonth, clickDay);
            dayClickListener.onDayClick(centerYear, centerMonth, clickDay, dayOfWeek);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void preMonthTaped() {
        centerMonth = preMonth;
        centerYear = preMonthYear;
        resetPreAndNextMonth();
    }

    private void nextMonthTaped() {
        centerMonth = nextMonth;
        centerYear = nextMonthYear;
        resetPreAndNextMonth();
    }

    /**
     * Wraps within 1–12 and carries the year. For example, centerMonth 12 of year Y gives previous
     * month 11 of Y and next month 1 of Y+1; centerMonth 1 gives previous month 12 of Y-1.
     */
    private void resetPreAndNextMonth() {
        preMonth = centerMonth - 1;
        preMonthYear = centerYear;
        if (preMonth == 0) {
            preMonth = 12;
            preMonthYear = centerYear - 1;
        }

        nextMonth = centerMonth + 1;
        nextMonthYear = centerYear;
        if (nextMonth == 13) {
            nextMonth = 1;
            nextMonthYear = centerYear + 1;
        }
    }

    /**
     * The previous highlight is cleared before the new day is marked on the centre view.
     */
    private void centerCalendarTapedAtDay(int day) {
        CalendarView calendarView = calendarViewList.get(1);
        calendarView.clearLastSelectedStyle();
        calendarView.setCenterCalendarTapDay(day);
    }

    /**
     * The adapter keeps a reference to calendarViewList itself, so it sees the reordering done in
     * goPreviousMonth/goNextMonth; the count is 3.
     */
    class CalendarPagerAdapter extends PagerAdapter {

        List<CalendarView> pages;
        public CalendarPagerAdapter(List<CalendarView> pages) {
            this.pages = pages;
        }
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view serves as its own key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page = pages.get(position);
            // Re-add the page in case it is still attached to the container
            container.removeView(page);
            // Because destroyItem removes nothing, the same three views persist in the container
            // across adapter rebuilds; removing a view first keeps it from being added twice.
            container.addView(page);
            return page;
        }

        /**
         * Left empty so that pages stay attached and are reused rather than recreated.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    /**
     * Only one listener is held; passing null stops all reports.
     */
    public void setOnDayClickListener(onDayClickListener listener) {
        this.dayClickListener = listener;
    }

    /**
     * month is 1-based, matching the wrap logic in resetPreAndNextMonth; dayOfWeek comes from
     * DateUtil.getWeekDayOfDay for the same date.
     */
    public interface onDayClickListener {
        void onDayClick(int year, int month, int day, int dayOfWeek);
    }
}
