/*
 * Sets an activity window's status bar colour on Android 5.0 (API 21) and later; on older systems
 * the call does nothing.
 */
package com.brasavel.widget;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour (Android 5.0 and later; older systems keep theirs).
 */
public class StatusBarColorUtils {

    public static void setBaseActivityStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status has to be cleared and system-bar backgrounds enabled, or
            // setStatusBarColor shows no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
