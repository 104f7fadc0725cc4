package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows (one sticker page in the chat's pager).
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
