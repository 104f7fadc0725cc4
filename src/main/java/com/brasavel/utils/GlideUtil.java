package com.brasavel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;

/**
 * Picture helpers of the chat and message screens; the loading itself is ImageUtils'.
 */
public class GlideUtil {

    public interface OnDownloadListener {
        void onDownloadComplete(String path);
    }

    public static void showImage(Context context, String url, ImageView imageView, int placeholderResId) {
        ImageUtils.displayImage(context, imageView, url, placeholderResId);
    }

    /**
     * Saves the picture file at path into the device's pictures, named after the message; the
     * listener gets the saved picture's address on the main thread. Nothing is reported when the
     * file cannot be saved.
     */
    public static void downloadImage(Context context, final Long msgId, final String path,
            final OnDownloadListener listener) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String saved = MediaStore.Images.Media.insertImage(app.getContentResolver(),
                            path, "IMG_" + msgId, null);
                    if (saved != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete(saved);
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    Log.w("GlideUtil", "no picture at " + path);
                }
            }
        }).start();
    }
}
