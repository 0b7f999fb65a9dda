package com.elnoto.whatsappstatusaver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress value from 0 to 100 as a ring: an arc over a faint full circle, optionally
 * with the percentage written in the middle.
 */
public class CircularProgressBar extends View {

    /**
     * Alpha of the full background circle, out of 255.
     */
    private static final int TRACK_ALPHA = 60;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    private int progress = 0;
    private boolean showText = false;

    public CircularProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setProgressWidth(8);
        setProgressColor(Color.WHITE);
    }

    /**
     * Sets the ring thickness in pixels.
     */
    public void setProgressWidth(int px) {
        trackPaint.setStrokeWidth(px);
        progressPaint.setStrokeWidth(px);
        invalidate();
    }

    /**
     * Sets the color of the arc, the text and (faintly) the background circle.
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        textPaint.setColor(color);
        trackPaint.setColor(color);
        trackPaint.setAlpha(TRACK_ALPHA);
        invalidate();
    }

    /**
     * When true, the arc ends are drawn rounded instead of square.
     */
    public void useRoundedCorners(boolean rounded) {
        progressPaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    /**
     * When true, "NN%" is drawn in the middle of the ring.
     */
    public void showProgressText(boolean show) {
        showText = show;
        invalidate();
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        // The stroke is centred on the ring's path, so inset by half of it to stay inside the view
        float inset = progressPaint.getStrokeWidth() / 2f;
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float radius = Math.max(0f, diameter / 2f - inset);
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawOval(ringBounds, trackPaint);
        // Starts at the top (-90 degrees) and runs clockwise
        canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, progressPaint);

        if (showText) {
            textPaint.setTextSize(radius / 2f);
            // Shift the baseline so the text is vertically centred
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(progress + "%", cx, baseline, textPaint);
        }
    }
}
