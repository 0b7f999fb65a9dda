/*
 * Manages a splash interstitial and a reusable AdMob interstitial through static fields shared
 * across the app. The constructor starts loading the splash ad, which, once loaded and while
 * isClosed is true, briefly shows the progress view and then displays itself; it also prepares the
 * general interstitial in tempInters. Outcomes go to the static OnAdListener set through
 * setListener, and the splash callbacks forward only while isClosed is true, a flag callers change
 * with setAdClosed.
 */
package com.elnoto.whatsappstatusaver.adhelper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.interfaces.OnAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;

public class AdHelperDef {

    /**
     * Static, so every caller sees the most recently created ads.
     */
    public static InterstitialAd tempInters, intersAdSplash;
    /**
     * Gates the splash ad: it is displayed, and its close or failure reported, only while this is
     * true.
     */
    public static boolean isClosed = true;
    public static OnAdListener adListener;

    public AdHelperDef(Context context, LinearLayout linearLayoutSplashProgress, AVLoadingIndicatorView avLoadingIndicatorView) {
        initializeSPLASH(context, Constant.isSplashAds, Constant.splashAdsRatio, linearLayoutSplashProgress, avLoadingIndicatorView);
        initAds(context);
    }

    public static void setListener(OnAdListener listener) {
        adListener = listener;
    }

    public static void setAdClosed(boolean b) {
        isClosed = b;
    }

    /**
     * Displays no ad itself. In every load state a set listener gets onAdMobClose; isClosed is
     * reset to true only when the splash ad is loaded, or when no listener is set and neither ad
     * is loaded.
     */
    public static void show(Context mContext, int splashAdsRatio, LinearLayout linearLayoutSplashProgress, AVLoadingIndicatorView avLoadingIndicatorView) {
        if (intersAdSplash == null || !intersAdSplash.isLoaded()) {
            if (tempInters != null && tempInters.isLoaded()) {
                if (adListener != null)
                    adListener.onAdMobClose();
                return;
            }
            if (adListener != null) {
                adListener.onAdMobClose();
                return;
            }
        }
        isClosed = true;
        if (adListener != null)
            adListener.onAdMobClose();
    }

    public static void showBanner(Activity context) {
    }

    /**
     * Builds an interstitial from the first entry of Constant.intersIDs and stores it in
     * tempInters; it is loaded, with the test device, only when Constant.isInterAds is true.
     */
    public void initAds(Context mContext) {
        final InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(Constant.intersIDs.get(0));
        if (Constant.isInterAds) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(Constant.ADMOB_TEST_DEVICE_ID).build());
        }
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Each close prepares a fresh interstitial, replacing tempInters, before the
                // listener is told.
                initAds(mContext);
                super.onAdClosed();
                if (adListener != null) {
                    adListener.onAdMobClose();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adListener != null) {
                    adListener.onAdMobFail(errorCode);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
        tempInters = interstitialAd;
    }

    /**
     * After the splash ad loads, the progress view shows for 1 * 1000 ms, then the ad is
     * displayed if isClosed is still true.
     */
    private void initializeSPLASH(Context mContext, boolean isSplashAds, int splashAdsRatio, LinearLayout linearLayoutSplashProgress, AVLoadingIndicatorView avLoadingIndicatorView) {
        intersAdSplash = new InterstitialAd(mContext);
        intersAdSplash.setAdUnitId(Constant.splashAdsId);
        intersAdSplash.loadAd(new AdRequest.Builder().build());
        intersAdSplash.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Checks the load state and the isClosed gate before starting the delayed display.
                if (intersAdSplash.isLoaded() && isClosed) {
                    linearLayoutSplashProgress.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.smoothToShow();
                    // The no-argument Handler posts to the looper of the thread running this
                    // callback.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayoutSplashProgress.setVisibility(View.GONE);
                            avLoadingIndicatorView.smoothToHide();
                            // The flag is read again: it may have been cleared during the delay.
                            if (isClosed)
                                intersAdSplash.show();
                            Log.v("timeAd", "1" + new Date().getTime());
                        }
                    }, 1 * 1000);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Close and failure are reported only while isClosed is true, so
                // setAdClosed(false) silences the splash outcome.
                if (adListener != null&&isClosed) {
                    adListener.onAdMobClose();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adListener != null&&isClosed) {
                    adListener.onAdMobFail(errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

        });
    }

}
