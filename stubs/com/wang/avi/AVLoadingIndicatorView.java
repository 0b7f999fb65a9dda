/* Stand-in for the AVLoadingIndicatorView library, which is not rebuilt here: it draws nothing. */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator that draws nothing; it only shows and hides.
 */
public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the view VISIBLE.
     */
    public void smoothToShow() {
        setVisibility(VISIBLE);
    }

    /**
     * Makes the view GONE.
     */
    public void smoothToHide() {
        setVisibility(GONE);
    }
}
