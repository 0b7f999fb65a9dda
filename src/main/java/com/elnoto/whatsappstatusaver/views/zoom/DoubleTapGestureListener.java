package com.elnoto.whatsappstatusaver.views.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Toggles the zoom of a ZoomableDraweeView on double tap: zooms in at the tapped point when not
 * zoomed, otherwise zooms back out.
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ZoomableDraweeView view;

    public DoubleTapGestureListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (view.getScale() > 1f) {
            view.zoomTo(1f, e.getX(), e.getY());
        } else {
            view.zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
        }
        return true;
    }
}
