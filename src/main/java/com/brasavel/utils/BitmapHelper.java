/*
 * Scales a bitmap to exactly the given width and height with filtering, without keeping its aspect
 * ratio.
 */
package com.brasavel.utils;

import android.graphics.Bitmap;

/**
 * Bitmap scaling.
 */
public class BitmapHelper {

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
