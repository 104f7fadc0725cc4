package com.brasavel.widget.listview2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that tells its PullToRefreshLayout when it may be pulled down: when it shows its
 * top (or is empty).
 */
public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canPullDown() {
        return getCount() == 0 || !canScrollVertically(-1);
    }
}
