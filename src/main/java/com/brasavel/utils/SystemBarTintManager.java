package com.brasavel.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar: a view of the status bar's height laid over
 * the top of the window, shown once tinting is enabled.
 */
public class SystemBarTintManager {

    private final View statusBarTint;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
        statusBarTint = new View(activity);
        statusBarTint.setVisibility(View.GONE);
        decor.addView(statusBarTint, params);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTint.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        statusBarTint.setBackgroundColor(color);
    }

    /** Colours every tinted bar; only the status bar is tinted here. */
    public void setTintColor(int color) {
        setStatusBarTintColor(color);
    }
}
