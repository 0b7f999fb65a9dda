/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads. Each loadAd posts onError ("No fill") to the main looper,
 * unless the ad has been destroyed by then.
 */
public class InterstitialAd implements Ad {

    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Starts building the settings for one load.
     */
    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Starts a load that fails on the main looper, calling the config's listener.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener listener = config.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null)
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
            }
        });
    }

    /**
     * Does nothing: there is no ad to show.
     */
    public void show() {
    }

    /**
     * Drops any load still pending, so its listener is not called.
     */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Settings for one load, made by InterstitialAdLoadConfigBuilder.
     */
    public static final class InterstitialLoadAdConfig {

        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Builds an InterstitialLoadAdConfig.
     */
    public static final class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener listener;

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
