/*
 * Draws a grey track ring with a green round-capped arc over it, then the rounded percentage in
 * the middle. The arc's sweep is current / max, clamped to 0..1, starting at the top and going
 * clockwise. setProgress stores both values and asks for a redraw. Stroke width, ring box and text
 * size are all worked out from the view's smaller side on each draw.
 */
package com.brasavel.widget.CriculaProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by current / max, with the percentage in its middle.
 */
public class CircularProgressIndicator extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double current;
    private double max = 100;

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF4CAF50);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(double current, double max) {
        this.current = current;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Insets the size-by-size square, centred in the view, by half the stroke so the stroke
        // stays inside the view; with width 200, height 120 and size 120, stroke is 10 and the
        // oval is (45,5)-(155,115).
        oval.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
                (getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
        canvas.drawOval(oval, ringPaint);
        // A max of zero or less gives 0 instead of dividing; otherwise the ratio is clamped, so
        // 150 of 100 draws a full ring and shows 100%.
        double fraction = max > 0 ? Math.max(0, Math.min(1, current / max)) : 0;
        // -90 degrees puts the arc's start at the top; a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, (float) (360 * fraction), false, progressPaint);
        textPaint.setTextSize(size / 5);
        // Moving the baseline by half of descent + ascent centres the digits on the view's middle;
        // 2 of 3 rounds to 67%.
        canvas.drawText(Math.round(fraction * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
