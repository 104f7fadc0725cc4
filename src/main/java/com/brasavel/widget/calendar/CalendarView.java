package com.brasavel.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;

/**
 * One month drawn as a grid: a row of weekday names (Sunday first), then six weeks. Days of the
 * previous and next months fill the first and last weeks in grey. A tap on a day is reported to
 * the OnMonthDayClickListener as a day of the previous, this or the next month. The selected day
 * of this month is drawn on a filled circle. With showTitle, a row above the weekdays shows the
 * month and year; tapping its left or right third shows the previous or next month.
 */
public class CalendarView extends View {
    private static final int ROWS = 6;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekDays = new String[7];
    private final float rowHeight;
    protected boolean showTitle;
    private int year, month, selectedDay;
    private OnMonthDayClickListener monthDayClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(rowHeight * 0.4f);
        selectedPaint.setColor(0xFFFF9800);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekDays[i] = names[i + 1];
        }
        year = DateUtil.getCurrentYear();
        month = DateUtil.getCurrentMonth();
    }

    public interface OnMonthDayClickListener {
        void onPreMonthDayClick(int day);

        void onThisMonthDayClick(int day);

        void onNextMonthDayClick(int day);
    }

    public void setMonthDayClickListener(OnMonthDayClickListener listener) {
        this.monthDayClickListener = listener;
    }

    /**
     * Shows the month (1 to 12) of the year with the day selected.
     */
    public void setYearMonthDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.selectedDay = day;
        invalidate();
    }

    public void clearLastSelectedStyle() {
        selectedDay = 0;
        invalidate();
    }

    public void setCenterCalendarTapDay(int day) {
        selectedDay = day;
        invalidate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    /**
     * A day that is not enabled is drawn grey and ignores taps.
     */
    protected boolean isDayEnabled(int year, int month, int day) {
        return true;
    }

    /** Day of the month in a cell: below 1 for the previous month, above the month's length for the next. */
    private int dayAt(int row, int column) {
        return row * 7 + column - DateUtil.getWeekDayOfDay(year, month, 1) + 1;
    }

    private float gridTop() {
        return (showTitle ? 2 : 1) * rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (rowHeight * 7), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (gridTop() + ROWS * rowHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(0xFF333333);
        if (showTitle) {
            canvas.drawText("<", cellWidth / 2, rowHeight / 2 + textOffset, textPaint);
            canvas.drawText(year + "-" + month, getWidth() / 2f, rowHeight / 2 + textOffset, textPaint);
            canvas.drawText(">", getWidth() - cellWidth / 2, rowHeight / 2 + textOffset, textPaint);
        }
        for (int column = 0; column < 7; column++) {
            canvas.drawText(weekDays[column], (column + 0.5f) * cellWidth, gridTop() - rowHeight / 2 + textOffset, textPaint);
        }
        int days = DateUtil.getDaysInMonth(year, month);
        int daysBefore = DateUtil.getDaysInMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 7; column++) {
                int day = dayAt(row, column);
                float x = (column + 0.5f) * cellWidth;
                float y = gridTop() + (row + 0.5f) * rowHeight;
                boolean thisMonth = day >= 1 && day <= days;
                if (thisMonth && day == selectedDay) {
                    canvas.drawCircle(x, y, rowHeight * 0.4f, selectedPaint);
                }
                textPaint.setColor(!thisMonth || !isDayEnabled(year, month, day) ? 0xFFBBBBBB
                        : day == selectedDay ? 0xFFFFFFFF : 0xFF333333);
                int shown = day < 1 ? daysBefore + day : day > days ? day - days : day;
                canvas.drawText(String.valueOf(shown), x, y + textOffset, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        if (showTitle && y < rowHeight) {
            int step = x < getWidth() / 3f ? -1 : x > getWidth() * 2 / 3f ? 1 : 0;
            int next = year * 12 + month - 1 + step;
            if (step != 0) {
                setYearMonthDay(next / 12, next % 12 + 1, 0);
            }
            return true;
        }
        int row = (int) ((y - gridTop()) / rowHeight);
        int column = (int) (x * 7 / getWidth());
        if (y < gridTop() || row >= ROWS || column > 6) {
            return true;
        }
        int day = dayAt(row, column);
        int days = DateUtil.getDaysInMonth(year, month);
        if (monthDayClickListener == null) {
            return true;
        }
        if (day < 1) {
            int previousYear = month == 1 ? year - 1 : year;
            int previousMonth = month == 1 ? 12 : month - 1;
            int previousDay = DateUtil.getDaysInMonth(previousYear, previousMonth) + day;
            if (isDayEnabled(previousYear, previousMonth, previousDay)) {
                monthDayClickListener.onPreMonthDayClick(previousDay);
            }
        } else if (day > days) {
            if (isDayEnabled(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1, day - days)) {
                monthDayClickListener.onNextMonthDayClick(day - days);
            }
        } else if (isDayEnabled(year, month, day)) {
            monthDayClickListener.onThisMonthDayClick(day);
        }
        return true;
    }
}
