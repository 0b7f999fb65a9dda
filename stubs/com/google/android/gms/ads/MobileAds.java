/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

/**
 * Global entry point of the SDK.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Accepted and ignored.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
