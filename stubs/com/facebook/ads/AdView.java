/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner view that stays empty.
 */
public class AdView extends View {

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
