/*
 * Multiplies dp by the display density: 10 dp at density 2.0 is 20 px.
 */
package com.brasavel.utils;

import android.content.Context;

/**
 * dp to px.
 */
public class PxUtil {

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
