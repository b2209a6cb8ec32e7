/*
 * Draws a grey ring, then a dark arc over it that starts at the top and sweeps clockwise by
 * progress times 360 degrees, then a blue dot on the ring at markerProgress. Both setters store
 * the value without clamping and invalidate the view, so the next onDraw shows the new value.
 */
package com.weldefen.tinnitus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The breathing exercise's ring: the arc from the top shows the progress (0 to 1), and a dot marks
 * where the current step ends.
 */
public class HoloCircularProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0;
    private float markerProgress = 0;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8 dp stroke is converted to pixels, so the ring keeps its thickness across screen
        // densities. The same value is also used as the dot's radius.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0xFFD0D0D0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFF404040);
        markerPaint.setColor(0xFF1E88E5);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // Subtracting the stroke keeps the ring and the dot inside the view. For example, a 200 x
        // 300 px view with a 16 px stroke gets a radius of 100 - 16 = 84.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Starting at -90 degrees puts the beginning of the arc at the top. A progress of 0.25
        // sweeps 90 degrees, to the 3 o'clock point.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
        // The dot uses the same angles. A markerProgress of 0.5 gives 90 degrees, which is the
        // bottom of the ring because screen y grows downward.
        double angle = Math.toRadians(360 * markerProgress - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                stroke, markerPaint);
    }
}
