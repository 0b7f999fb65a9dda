/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view that stays empty: a view group with no child, so it wraps to no height.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing: there is no ad to load.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
