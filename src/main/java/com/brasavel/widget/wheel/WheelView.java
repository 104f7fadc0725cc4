/*
 * Turns touch input into a scroll position for a column of text rows. onTouchEvent feeds drags
 * straight into doScroll and hands flings to the Scroller. The animation runnable replays the
 * Scroller through the same doScroll and then snaps to an item. onDraw paints rows around
 * currentItem, shifted by scrollOffset. currentItem and scrollOffset together make up the
 * position, and doScroll keeps the offset smaller than one item height by moving whole heights
 * into currentItem. The scrolling flag stops a started notice from repeating until a finished one
 * has gone out.
 */
package com.brasavel.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items drawn on a Canvas. The middle row is the current item. Dragging or
 * flinging turns the wheel, which always comes to rest on an item; a tap without dragging reports
 * the tapped item to the clicking listeners. Scrolling listeners hear when a move starts and when
 * it has come to rest, also for animated setCurrentItem calls.
 */
public class WheelView extends View {
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final int touchSlop;
    private final int maxFlingVelocity;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    /** How far, in pixels, the items are moved down from their resting place. */
    private float scrollOffset;
    /**
     * True from the started notice until the finished one, so neither notice is sent twice in a
     * row.
     */
    private boolean scrolling;
    /**
     * Set once a move passes touchSlop. While it is set, touch alone moves the wheel.
     */
    private boolean dragging;
    private float downY, lastY;
    /**
     * Scroller positions count from zero at each start. Keeping the last one lets each frame pass
     * only the newly covered distance to doScroll.
     */
    private int lastScrollerY;
    /**
     * Obtained on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    /** Moves the wheel along the scroller; when the scroller is done, snaps to an item and stops. */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // While a finger holds the wheel the runnable stands down. The release code posts it
            // again.
            if (dragging) {
                return;
            }
            // computeScrollOffset advances the Scroller to the current time, and only its change
            // since the last frame is applied.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollerY);
                lastScrollerY = y;
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (Math.abs(scrollOffset) >= 1) {
                // The snap threshold is one pixel rather than zero. The snap passes an int
                // distance, so a leftover fraction below a pixel could never be scrolled away; it
                // is dropped in the last branch instead.
                int h = itemHeight();
                // Past half an item the wheel moves on to the next boundary; otherwise it springs
                // back. With height 36, offset 20 gives dy 16 and offset -10 gives dy 10.
                float dy = Math.abs(scrollOffset) > h / 2f ? Math.signum(scrollOffset) * h - scrollOffset : -scrollOffset;
                startScroller((int) dy, 200);
            } else {
                // Cleared so the fraction left after snapping does not shift the drawing.
                scrollOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        currentPaint.setColor(0xFF222222);
        itemPaint.setColor(0xFF999999);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        // The pixel size of one sp on this display. The text sizes then start at 20 and 16 times
        // that.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        setTextSize((int) (20 * sp), (int) (16 * sp));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getCount();
        // Keeps the current item inside the new adapter. Item 10 with 4 items becomes 3, and an
        // empty adapter gives 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Text sizes in pixels of the current item and of the other items.
     */
    public void setTextSize(int currentSize, int itemSize) {
        currentPaint.setTextSize(currentSize);
        itemPaint.setTextSize(itemSize);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index out of range wraps round on a cyclic wheel and is ignored otherwise. Animated, the
     * wheel turns to the item (the short way round when cyclic) and tells the scrolling listeners.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getCount();
        if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
            return;
        }
        // A floor modulo that also works for negative numbers. -1 with 12 items gives 11, and
        // indexes already in range pass unchanged.
        index = ((index % count) + count) % count;
        if (animated) {
            int delta = index - currentItem;
            // A cyclic wheel goes the short way round. Going from 1 to 11 of 12, the delta 10
            // becomes -2.
            if (cyclic && Math.abs(delta) > count / 2) {
                delta -= Math.signum(delta) * count;
            }
            startScrolling();
            // Items move down as the index falls, so the distance is the negated delta in item
            // heights. The current offset is subtracted so the turn ends exactly on a boundary. A
            // delta of -2 at height 36 with no offset scrolls 72 pixels.
            startScroller((int) (-delta * itemHeight() - scrollOffset), 400);
        } else {
            // Stops any fling or animated turn, so the runnable cannot move the wheel off the new
            // item.
            scroller.forceFinished(true);
            scrollOffset = 0;
            currentItem = index;
            invalidate();
        }
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // Row height is 1.8 times the larger text size. It is at least 1, so the divisions by it
        // elsewhere never divide by zero.
        return Math.max(1, (int) (Math.max(currentPaint.getTextSize(), itemPaint.getTextSize()) * 1.8f));
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void startScroller(int dy, int duration) {
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, dy, duration);
        // Only one copy of the runnable is queued at a time, so a new scroll replaces a running
        // one instead of adding to it.
        removeCallbacks(animation);
        postOnAnimation(animation);
    }

    /**
     * Moves the items down by dy pixels; every whole item height passed changes the current item.
     * A wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(float dy) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        int h = itemHeight();
        scrollOffset += dy;
        // Counts the whole item heights passed, truncated toward zero. Offset 50 at height 36
        // gives the previous item and leaves 14. Offset -50 gives the next item and leaves -14.
        int item = currentItem - (int) (scrollOffset / h);
        if (cyclic) {
            // The offset is corrected before wrapping, because after wrapping currentItem - item
            // no longer counts the steps taken.
            scrollOffset -= (currentItem - item) * h;
            item = ((item % count) + count) % count;
        } else {
            // At an end only the steps actually taken are removed from the offset, and any pull
            // past the first or last item is cancelled.
            item = Math.max(0, Math.min(count - 1, item));
            scrollOffset -= (currentItem - item) * h;
            if ((item == 0 && scrollOffset > 0) || (item == count - 1 && scrollOffset < 0)) {
                scrollOffset = 0;
            }
        }
        currentItem = item;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch for other views when the wheel is disabled or empty.
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch halts any fling or snap where it is.
                removeCallbacks(animation);
                scroller.forceFinished(true);
                downY = lastY = y;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY still holds the down point here. The first drag step therefore includes
                // the slop distance instead of losing it.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    doScroll(y - lastY);
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Velocity is in pixels per second, capped at the platform maximum. Bounds of
                    // a million pixels each way leave the distance to the velocity, and the
                    // runnable snaps once the fling ends.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -1000000, 1000000);
                    postOnAnimation(animation);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap that stopped a moving wheel posts the runnable again, so it snaps and
                    // sends the finished notice.
                    if (scrolling) {
                        postOnAnimation(animation);
                    }
                    // Finds the row under the finger, in item heights from the centre, rounded. A
                    // height of 180, a row of 36 and y 150 give two past the current item.
                    // scrollOffset is not counted.
                    int index = currentItem + Math.round((y - getHeight() / 2f) / itemHeight());
                    if (cyclic) {
                        index = ((index % getCount()) + getCount()) % getCount();
                    }
                    // On a wheel that is not cyclic, rows beyond either end report nothing.
                    if (index >= 0 && index < getCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null ? 0 : adapter.getMaximumLength();
        // Leaves room for the longest item plus two characters, each as wide as "0". An unknown or
        // shorter length counts as 4, so -1 gives 6 characters.
        int width = (int) (currentPaint.measureText("0") * (Math.max(length, 4) + 2)) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size within the limits the parent gives.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        int h = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The two lines frame the middle row, half a row above and half a row below the centre.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        // The rows that fit on each side of the centre, plus one so a row sliding in at the edge
        // is drawn. A height of 180 with rows of 36 gives 3 on each side.
        int half = getHeight() / h / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * h + scrollOffset;
            // The row within half a row of the centre takes the current style, so the style passes
            // from row to row during a scroll.
            Paint paint = Math.abs(y - centerY) < h / 2f ? currentPaint : itemPaint;
            // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on y.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
