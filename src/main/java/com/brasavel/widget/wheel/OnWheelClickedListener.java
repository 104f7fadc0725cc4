package com.brasavel.widget.wheel;

/**
 * Told when an item of the wheel is tapped (without dragging).
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
