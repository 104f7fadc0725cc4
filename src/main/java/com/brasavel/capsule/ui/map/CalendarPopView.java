/*
 * A popup window as wide as the screen that shows a calendar widget inflated from a layout, and
 * passes day taps to the listener given to the constructor. Any touch that reaches the content
 * view closes the popup if it is showing. setLimit sets the calendar's limit to a date counted
 * back from today.
 */
package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brasavel.capsule.R;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarPopView extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private CalendarView calendar;

    private Date date;

    public CalendarPopView(Context context, CalendarView.OnItemClickListener listener) {
        // Width is the full screen width and height wraps the calendar layout.
        super(LayoutInflater.from(context).inflate(R.layout.view_caleander, null), ScreenUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.MyPopwindowCenter);
        setFocusable(true);
        setOutsideTouchable(true);
        // Touches on the content view go to onTouch below, which closes the popup.
        getContentView().setOnTouchListener(this);
        date = new Date();
        calendar = (CalendarView) getContentView().findViewById(R.id.calendar);
        calendar.setOnItemClickListener(listener);
    }

    public CalendarView getCalendar() {
        if (calendar != null) {
            return calendar;
        }
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isShowing()) {
            dismiss();
        }
        return true;
    }

    /**
     * The local calendar hides the field, so this.calendar is the widget. For interval 7 it adds
     * -6 days, which makes the limit six days before now, with today counted as the first of the
     * seven days.
     */
    public void setLimit(int interval) {

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -interval + 1);
        this.calendar.setLimitCalendar(calendar);
    }
}
