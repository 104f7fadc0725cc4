/*
 * Static helpers on java.util.Calendar in the default time zone, converting between the 1 to 12
 * months used here and Calendar's 0 to 11. CalendarView uses getDaysInMonth and getWeekDayOfDay to
 * lay out its grid.
 */
package com.brasavel.widget.calendar;

import java.util.Calendar;

/**
 * Calendar helpers. Months run 1 to 12.
 */
public class DateUtil {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Calendar.MONTH is 0 for January, so +1 gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today's weekday, 1 (Sunday) to 7 (Saturday).
     */
    public static int getCurrentWeekDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time and all other fields, so only the date set next counts.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Gives the month's real length, e.g. 29 for month 2 of 2024 and 28 for month 2 of 2023.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The weekday of a date, 0 (Sunday) to 6 (Saturday).
     */
    public static int getWeekDayOfDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so -1 gives 0 to 6, which is the number of leading
        // cells CalendarView fills from the previous month.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
