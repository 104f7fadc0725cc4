package com.brasavel.widget.wheel;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    /**
     * Length of the longest item in characters, or -1 when unknown.
     */
    int getMaximumLength();
}
