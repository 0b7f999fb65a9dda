/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner view that stays empty: a view group with no child, so it wraps to no height. A load
 * counts as in progress until a task posted to the main looper ends it without an ad.
 */
public class AdView extends FrameLayout {

    private int pendingLoads;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a load that fails (no fill) on the main looper.
     */
    public void loadAd(AdRequest adRequest) {
        pendingLoads++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pendingLoads--;
            }
        });
    }

    /**
     * True between loadAd and the posted failure.
     */
    public boolean isLoading() {
        return pendingLoads > 0;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
