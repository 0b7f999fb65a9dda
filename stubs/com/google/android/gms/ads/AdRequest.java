/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing, since no ad is ever served.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an AdRequest.
     */
    public static final class Builder {

        /**
         * Accepted and ignored.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
