package com.brasavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root for a screen that is swiped away. BaseActivity and FullScreenActivity keep one in
 * mSwipeRootView and implement SwipeBackListener to dim the window while it moves; they build
 * none, as no screen's swipeBackEnabled argument is acted on.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        /**
         * @param fractionAnchor how far the drag is towards the point where the screen closes
         * @param fractionScreen how far the content has moved, as a fraction of its width
         */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
