package com.brasavel.widget.wheel;

/**
 * Told when the wheel starts moving and when it has stopped on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
