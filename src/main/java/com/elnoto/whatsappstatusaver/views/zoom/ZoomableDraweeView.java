package com.elnoto.whatsappstatusaver.views.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * A drawee view whose content can be zoomed by pinch or double tap and panned while zoomed. The
 * zoom is kept as a matrix applied to the whole drawing, with the scale between 1 and MAX_SCALE.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector panDetector;
    private GestureDetector tapDetector;
    private boolean allowTouchInterceptionWhileZoomed = true;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The whole picture shows; zooming in is how its detail is seen
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Double tap is handled by the tap listener, so quick scale (double tap and drag) is off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            scaleDetector.setQuickScaleEnabled(false);
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= 1f) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                invalidate();
                return true;
            }
        });
    }

    /**
     * When false, a zoomed view keeps its parent (e.g. a ViewPager) from taking its touches, so
     * a swipe pans the image. When true, the parent may still take the swipe.
     */
    public void setAllowTouchInterceptionWhileZoomed(boolean allow) {
        allowTouchInterceptionWhileZoomed = allow;
    }

    /**
     * The listener gets this view's taps and double taps.
     */
    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        if (listener == null) {
            tapDetector = null;
            return;
        }
        tapDetector = new GestureDetector(getContext(), listener);
        tapDetector.setOnDoubleTapListener(listener);
    }

    /**
     * The current zoom, 1 when not zoomed.
     */
    public float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms to the given scale (clamped to 1..MAX_SCALE) about the given point in view
     * coordinates. A scale of 1 or less resets the zoom.
     */
    public void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.min(MAX_SCALE, scale);
        if (target <= 1f) {
            matrix.reset();
        } else {
            float factor = target / getScale();
            matrix.postScale(factor, factor, focusX, focusY);
            keepInBounds();
        }
        invalidate();
    }

    /**
     * Shifts the matrix so the zoomed content always covers the whole view.
     */
    private void keepInBounds() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        // The scaled content spans width * scale, so its left edge may go from
        // width - width * scale up to 0
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        float dx = Math.max(minX, Math.min(0f, x)) - x;
        float dy = Math.max(minY, Math.min(0f, y)) - y;
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrix.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        // A pinch is never a swipe, so the parent is kept out of it either way
        boolean keepParentOut = event.getPointerCount() > 1
                || (!allowTouchInterceptionWhileZoomed && getScale() > 1f);
        if (parent != null && keepParentOut) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        if (tapDetector != null) {
            tapDetector.onTouchEvent(event);
        }
        // Lets the drawee controller see the touch too, e.g. for tap to retry
        super.onTouchEvent(event);
        return true;
    }
}
