package com.brasavel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the largest circle that fits the view (round avatars), with an optional
 * border ring inside that circle.
 */
public class CircleImageView extends ImageView {
    private final Path circle = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
        if (border.getStrokeWidth() > 0 && border.getColor() != 0) {
            float r = (Math.min(getWidth(), getHeight()) - border.getStrokeWidth()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, border);
        }
    }

    /** Border width in pixels (0 = none). */
    public void setBorderWidth(int px) {
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(px);
        invalidate();
    }

    /** Border colour (0 = none). */
    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }
}
