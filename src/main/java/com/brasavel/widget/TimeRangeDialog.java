/*
 * Builds a dialog from dialog_time_range with a title, OK, Cancel and two wheels over the same
 * times array. Its window is transparent, pinned to the bottom and full width. show(range,
 * listener) places the wheels from a "start-end" string and stores the listener. OK reports both
 * wheels' indexes and strings, and either button then closes the dialog.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelClickedListener;
import com.brasavel.widget.wheel.WheelView;
import com.wherecom.ika.R;

import java.util.Arrays;

/**
 * Bottom-sheet picker of a start and an end time, each a wheel over the given times.
 */
public class TimeRangeDialog extends Dialog implements View.OnClickListener {
    private final String[] times;
    private final WheelView startWheel, endWheel;
    private OnTimeRangeChooseListener listener;

    public TimeRangeDialog(Context context, int titleRes, String[] times) {
        super(context, R.style.SW_Dialog);
        this.times = times;
        View view = getLayoutInflater().inflate(R.layout.dialog_time_range, null);
        setContentView(view);
        ((TextView) view.findViewById(R.id.time_range_title)).setText(titleRes);
        view.findViewById(R.id.time_range_ok).setOnClickListener(this);
        view.findViewById(R.id.time_range_cancel).setOnClickListener(this);
        startWheel = (WheelView) view.findViewById(R.id.wv_time_start);
        endWheel = (WheelView) view.findViewById(R.id.wv_time_end);
        // Shared by both wheels; the wheel passed in is the one tapped, and it scrolls to the
        // tapped item with animation.
        OnWheelClickedListener clickListener = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        for (WheelView wheel : new WheelView[]{startWheel, endWheel}) {
            // Each wheel gets its own adapter over the same array, so both offer identical
            // choices.
            wheel.setAdapter(new ArrayWheelAdapter<String>(times));
            wheel.setVisibleItems(5);
            wheel.addClickingListener(clickListener);
        }
        Window window = getWindow();
        // A transparent background lets the layout's own background and shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens with the wheels on the two ends of currentRange ("HH:mm-HH:mm") where they are among
     * the times, else on the first and the last time.
     */
    public void show(String currentRange, OnTimeRangeChooseListener listener) {
        this.listener = listener;
        // "08:00-12:00" splits into two ends; null, or any string that does not give exactly two
        // parts, leaves both indexes at -1.
        String[] ends = currentRange == null ? new String[0] : currentRange.split("-");
        // Ends are trimmed before lookup, so " 08:00" matches "08:00"; an end not in times gives
        // -1.
        int start = ends.length == 2 ? Arrays.asList(times).indexOf(ends[0].trim()) : -1;
        int end = ends.length == 2 ? Arrays.asList(times).indexOf(ends[1].trim()) : -1;
        startWheel.setCurrentItem(start >= 0 ? start : 0);
        // Fallbacks cover the whole list: with 48 times, an unknown end puts the end wheel on
        // index 47.
        endWheel.setCurrentItem(end >= 0 ? end : times.length - 1);
        show();
    }

    @Override
    public void onClick(View v) {
        // Cancel, or OK with no listener set, only closes the dialog.
        if (v.getId() == R.id.time_range_ok && listener != null) {
            int start = startWheel.getCurrentItem();
            int end = endWheel.getCurrentItem();
            // Start and end are passed exactly as chosen; their order is not compared, so start 20
            // with end 4 reaches the listener as is.
            listener.onTimeRangeChoose(start, times[start], end, times[end]);
        }
        // Runs for both buttons, after the listener has run for OK.
        dismiss();
    }

    public interface OnTimeRangeChooseListener {
        void onTimeRangeChoose(int positionStart, String timeStart, int positionEnd, String timeEnd);
    }
}
