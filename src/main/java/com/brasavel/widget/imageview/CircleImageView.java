/*
 * Draws the parent's circle-clipped image, then a white stroked ring over it when borderWidth is
 * positive. The ring is centred and its outer edge meets the image circle's edge. setBorderWidth
 * here overrides the parent's, so calls through either type set this ring's width.
 */
package com.brasavel.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The round image of com.brasavel.widget.CircleImageView with a white ring of a given width
 * around it.
 */
public class CircleImageView extends com.brasavel.widget.CircleImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Ring width in pixels; 0 draws none.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn after super so it lies over the clipped image.
        super.onDraw(canvas);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // The radius is half the smaller side less half the stroke, so the stroke ends at the
            // circle's edge: a 100 px side with width 4 gives radius 48, stroke 46 to 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (Math.min(getWidth(), getHeight()) - borderWidth) / 2f, borderPaint);
        }
    }
}
