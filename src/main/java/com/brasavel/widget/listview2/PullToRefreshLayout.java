/*
 * Wraps one content view and adds a centred TextView header that starts hidden one header height
 * above the top. A downward drag past the touch slop is taken over as a pull only when the
 * PullableListView can pull down and no refresh is running. During a pull, header and content
 * follow half the finger's travel. Releasing at one header height or more keeps the header open
 * and calls onRefresh; refreshFinish then shows the result and hides the header half a second
 * later.
 */
package com.brasavel.widget.listview2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wherecom.ika.R;

/**
 * Holds one PullableListView. Pulling the list down from its top shows a header; let go far
 * enough down and the OnRefreshListener is asked to refresh, with the header kept open until
 * refreshFinish.
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * The only result that refreshFinish shows as success; any other value shows the failure text.
     */
    public static final int SUCCEED = 0;
    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private View content;
    private float downY;
    /**
     * True once the current gesture has become a pull; reset on each ACTION_DOWN and on release.
     */
    private boolean pulling;
    /**
     * Set from a refreshing release until hideHeader runs; while set, no new pull can start.
     */
    private boolean refreshing;

    /**
     * Clears refreshing only after the result text has been shown, so no pull can begin in the
     * meantime.
     */
    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
            moveTo(0);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, e.g. 144 px at density 3; also the pull distance needed to refresh.
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.pull_to_refresh);
        // The header is added in the constructor, before any child from the layout file, and
        // content() skips it by identity.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        // Distance 0 places the header at -headerHeight, fully above the view.
        moveTo(0);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Ends a refresh: the header says whether it worked (SUCCEED = 0) and closes shortly after.
     */
    public void refreshFinish(int refreshResult) {
        header.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
        // Removing the pending hide first means repeated calls restart the half-second delay
        // instead of queueing two hides.
        removeCallbacks(hideHeader);
        postDelayed(hideHeader, 500);
    }

    private View content() {
        // Searched until a child is found and then cached; the loop keeps the last child that is
        // not the header, so the layout expects exactly one.
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) {
                    content = getChildAt(i);
                }
            }
        }
        return content;
    }

    private void moveTo(float distance) {
        // The header's bottom edge sits at distance: hidden at 0, fully shown at headerHeight.
        header.setTranslationY(distance - headerHeight);
        if (content() != null) {
            content().setTranslationY(distance);
        }
    }

    private boolean canPullDown() {
        // Any other content type never lets a pull start.
        return content() instanceof PullableListView && ((PullableListView) content()).canPullDown();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a pull starts, returning true takes the gesture from the list, and the rest goes to
        // onTouchEvent.
        return startsPull(event);
    }

    /** Notes where a touch went down and whether it has become a pull of the list's top. */
    private boolean startsPull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && !refreshing
                && event.getY() - downY > touchSlop && canPullDown()) {
            // Starts at most once per gesture, after more than touchSlop px of downward travel
            // from the down point; with slop 24, a 25 px drag is needed.
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events reaching here still pass through startsPull, so a pull can start here too; events
        // outside a pull are consumed and ignored.
        if (!startsPull(event)) {
            return true;
        }
        // Half the finger's travel, floored at 0: a 300 px drag moves 150 px, which passes a 144
        // px header and shows release_to_refresh.
        float distance = Math.max(0, (event.getY() - downY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                header.setText(distance >= headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
                moveTo(distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Without a listener, a long pull springs back like a short one.
                if (distance >= headerHeight && onRefreshListener != null) {
                    refreshing = true;
                    header.setText(R.string.refreshing);
                    // While refreshing, the header stays fully shown and the content stays pushed
                    // down by the header's height.
                    moveTo(headerHeight);
                    onRefreshListener.onRefresh(this);
                } else {
                    moveTo(0);
                }
                break;
        }
        return true;
    }
}
