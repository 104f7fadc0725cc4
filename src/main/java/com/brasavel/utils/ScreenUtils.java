package com.brasavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screen sizes and view snapshots.
 */
public class ScreenUtils {

    /** Width of the design the wheel text sizes were chosen on. */
    private static final float DESIGN_WIDTH = 720f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPxInt(Context context, float dp) {
        return CommonUtils.dip2px(context, dp);
    }

    /** A text size in px chosen for a 720 px wide screen, scaled to this screen. */
    public static int getfontsize(Context context, int size) {
        return Math.round(size * getScreenWidth(context) / DESIGN_WIDTH);
    }

    /** Draws the view into a bitmap, measuring and laying it out first when it has no size yet. */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
