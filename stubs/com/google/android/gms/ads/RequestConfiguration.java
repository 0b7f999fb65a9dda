/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

import java.util.List;

/**
 * Global request settings. It carries nothing, since no ad is ever served.
 */
public final class RequestConfiguration {

    private RequestConfiguration() {
    }

    /**
     * Builds a RequestConfiguration.
     */
    public static final class Builder {

        /**
         * Accepted and ignored.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
