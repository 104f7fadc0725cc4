/*
 * Shows a stored image in a full-screen dialog, scaled to the screen width, and lets the user save
 * it. onCreate decodes the file at path, scales it and sets it on the ImageView. A touch anywhere
 * in the dialog cancels it. The download button passes the message id and path to
 * GlideUtil.downloadImage, and when that finishes it closes the dialog and shows a success toast.
 * The decoded bitmap is recycled in onStop.
 */
package com.brasavel.capsule.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.utils.GlideUtil;

class ViewLagerImage extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private ImageView img;
    private String path;
    private Bitmap bitmap;
    private Long mesID;

    public ViewLagerImage(Context context, int theme) {
        super(context, theme);
    }

    /**
     * This constructor sets the context, which onCreate needs to reach the window service and
     * onClick needs for the download and toast.
     */
    public ViewLagerImage(Context context, int theme, String path, Long mesID) {
        super(context, theme);
        this.path = path;
        this.context = context;
        this.mesID = mesID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_entry);
        img = (ImageView) findViewById(R.id.large_image);
        ImageView downloadButton = (ImageView) findViewById(R.id.image_download);
        // decodeFile returns null for a missing or undecodable file; the dialog then shows no image.
        bitmap = BitmapFactory.decodeFile(path);
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // A bitmap that failed to decode stays null, so the view is cleared rather than scaled.
        bitmap = bitmap == null ? null : FitTheScreenSizeImage(bitmap, width, height);
        img.setImageBitmap(bitmap);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // On KitKat and later the dialog window hides the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        downloadButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cancel();
        return true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bitmap is recycled to free its pixels once the dialog stops, and the field is nulled
        // so it cannot be recycled twice.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Scales both axes by screen width divided by bitmap width, so height follows the aspect ratio
     * and screenHeight is not used. For example, a 540x300 bitmap on a 1080-wide screen gets a
     * factor of 2.0 and becomes 1080x600, which may be taller than the screen.
     */
    public static Bitmap FitTheScreenSizeImage(Bitmap temBitmap, int screenWidth, int screenHeight) {

        // 按屏幕宽度等比缩放
        float scaleWidth = ((float) screenWidth / temBitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(),
                matrix, true);
    }

    @Override
    public void onClick(View v) {
        // The callback closes the dialog and shows the success message only when the download
        // reports completion, and nothing in this class handles a failure.
        GlideUtil.downloadImage(context, mesID, path, new GlideUtil.OnDownloadListener() {
            @Override
            public void onDownloadComplete(String path) {
                ViewLagerImage.this.cancel();
                Toast.makeText(context, R.string.succeed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
