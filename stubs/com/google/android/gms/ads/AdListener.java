/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

/**
 * Receives ad events. Every method is empty; callers override the ones they need. A load with
 * this stand-in always ends in both onAdFailedToLoad methods.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    /**
     * Called on a failed load with the error code (3 means no fill).
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * Called on a failed load with the error details.
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
