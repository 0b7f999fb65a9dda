/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads. Each loadAd posts a failure (no fill) to the main looper;
 * the failure goes to whichever listener is set when it runs, so setAdListener may follow loadAd.
 */
public class InterstitialAd {

    private AdListener adListener;
    private int pendingLoads;

    public InterstitialAd(Context context) {
    }

    /**
     * Accepted and ignored.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Starts a load that fails on the main looper, calling both onAdFailedToLoad methods of the
     * listener set at that time.
     */
    public void loadAd(AdRequest adRequest) {
        pendingLoads++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pendingLoads--;
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
                    listener.onAdFailedToLoad(LoadAdError.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * True between loadAd and the posted failure.
     */
    public boolean isLoading() {
        return pendingLoads > 0;
    }

    /**
     * Always false: no ad is ever loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing: there is no ad to show.
     */
    public void show() {
    }
}
