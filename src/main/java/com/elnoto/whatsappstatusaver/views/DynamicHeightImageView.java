/*
 * Fresco drawee view whose height follows its measured width through a settable ratio.
 */
package com.elnoto.whatsappstatusaver.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicHeightImageView extends SimpleDraweeView {

    /**
     * Height per unit of width; 0 leaves the view's measured size untouched.
     */
    private float whRatio = 0;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        // Takes effect on the next measure pass; this method does not request a new layout itself.
        whRatio = ratio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a ratio set, keep the measured size as is
        if (whRatio != 0) {
            int width = getMeasuredWidth();
            // For example, width 400 with ratio 1.5 gives height 600. The cast truncates
            // fractions, and the height spec is ignored.
            int height = (int) (width * whRatio);
            setMeasuredDimension(width, height);
        }
    }
}
