/*
 * Drives banner and interstitial ads from either the Facebook Audience Network or AdMob, chosen by
 * the application's showFacebookAds flag. Facebook ads load only when a Facebook app is found
 * installed, and the banner and interstitial entry points load nothing while the network check
 * fails. One shared instance holds the current loading dialog and Facebook interstitial, which
 * onPause and onDestroy dismiss or release. Each time an interstitial loads, the time is stored
 * through SessionManager, and isShowInterstitialAd uses it to keep interstitials at least a minute
 * apart.
 */
package com.elnoto.whatsappstatusaver.adhelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.appcontroller.AppHelperController;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.prefsessions.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdHelper {

    private AlertDialog dialog;
    private InterstitialAd fbInterstitialAd;
    /**
     * Lazily created by getInstance and shared by all callers, so dialog and fbInterstitialAd
     * belong to whichever call set them last.
     */
    private static AdHelper adHelper;
    /**
     * 60 * 1000 ms, so one minute between interstitials.
     */
    private static long adShowTimeLimit = 60 * 1000;
    /**
     * SessionManager key holding the load time of the last interstitial, in epoch milliseconds.
     */
    private static String AD_SHOW_TIME_KEY = "AD_SHOW_TIME_KEY";

    public static AdHelper getInstance() {
        if (adHelper == null)
            adHelper = new AdHelper();
        return adHelper;
    }

    /**
     * Scans every installed package for the main or lite Facebook app; any exception is printed
     * and the result is false.
     */
    public static boolean appInstalledOrNot() {
        try {
            PackageManager pm = AppHelperController.getMyInstence().getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            if (packs != null) {
                for (PackageInfo p : packs) {
                    String name = p.packageName;
                    if (name.equals("com.facebook.katana") || name.equals("com.facebook.lite"))
                        return true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Without a connection the AdMob banner is hidden and nothing loads. In Facebook mode with no
     * Facebook app installed, nothing loads and the AdMob banner keeps its current visibility.
     */
    public void initBannerAddView(Context context, AdView bannerAdView, com.facebook.ads.AdView fbAdView, LinearLayout adLayout) {
        if (NetworkUtil.checkIsConnected(context)) {
            if (AppHelperController.getMyInstence().showFacebookAds) {
                if (appInstalledOrNot()) {
                    bannerAdView.setVisibility(View.GONE);
                    // addView throws if fbAdView already has a parent, so this path covers first
                    // setup only. onNetworkChange clears the layout before adding the banner
                    // again.
                    adLayout.addView(fbAdView);
                    fbAdView.loadAd();
                }
            } else {
                bannerAdView.setVisibility(View.VISIBLE);
                bannerAdView.loadAd(new AdRequest.Builder().build());
            }
        }
        else
            bannerAdView.setVisibility(View.GONE);
    }

    /**
     * Releases both banners and the Facebook interstitial; either view may be null.
     */
    public void onDestroy(AdView bannerAdView, com.facebook.ads.AdView fbAdView) {
        if (bannerAdView != null)
            bannerAdView.destroy();
        if (fbAdView != null)
            fbAdView.destroy();
        if (fbInterstitialAd != null)
            fbInterstitialAd.destroy();
        hideDialog();
        // The dialog was built on an activity that may be the one going away; it is not kept.
        dialog = null;
    }

    void hideDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Only the AdMob banner is paused, and a showing loading dialog is dismissed.
     */
    public void onPause(AdView bannerAdView, com.facebook.ads.AdView fbAdView) {
        if (bannerAdView != null)
            bannerAdView.pause();
        hideDialog();
    }

    /**
     * Resumes only the AdMob banner; the loading dialog is not brought back.
     */
    public void onResume(AdView bannerAdView, com.facebook.ads.AdView fbAdView) {
        if (bannerAdView != null)
            bannerAdView.resume();
    }

    /**
     * A status of 0 counts as no connection and hides the banners; any other value reloads the
     * active network's banner. Only the view for the active network is checked for null, and any
     * exception inside is printed and swallowed.
     */
    public void onNetworkChange(int connectivityStatusString, AdView bannerAdView, com.facebook.ads.AdView fbAdView, LinearLayout adLayout) {
        if (AppHelperController.getMyInstence().showFacebookAds) {
            if (fbAdView == null)
                return;
        } else {
            if (bannerAdView == null)
                return;
        }
        try {
            if (connectivityStatusString == 0) {
                bannerAdView.setVisibility(View.GONE);
                if (AppHelperController.getMyInstence().showFacebookAds)
                    fbAdView.setVisibility(View.GONE);
            } else {
                if (AppHelperController.getMyInstence().showFacebookAds) {
                    if (appInstalledOrNot()) {
                        adLayout.removeAllViews();
                        adLayout.addView(fbAdView);
                        fbAdView.loadAd();
                        fbAdView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A new AdMob request is made only when the banner is neither loading nor
                    // activated, so repeated reconnect events do not stack requests.
                    if (!bannerAdView.isLoading() && !bannerAdView.isActivated())
                        bannerAdView.loadAd(new AdRequest.Builder().build());
                    bannerAdView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets the AdMob interstitial unit from resources, then requests a load; a null interstitial
     * skips both steps.
     */
    public void initLoadInterstitialAd(Context context, com.google.android.gms.ads.InterstitialAd mInterstitialAd, AdRequest adRequest) {
        if (mInterstitialAd != null)
            mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_ad));
        loadInterstitialAd(context, mInterstitialAd, adRequest);
    }

    /**
     * Loads only with a non-null ad and request, and only when the ad is neither loading nor
     * already loaded.
     */
    private void loadInterstitialAd(Context context, com.google.android.gms.ads.InterstitialAd mInterstitialAd, AdRequest adRequest) {
        if (mInterstitialAd != null && adRequest != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded())
            mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows a loading dialog, loads a new interstitial from the active network and shows it as
     * soon as it loads, hiding the dialog on load or on error. Offline, nothing happens. In
     * Facebook mode with no Facebook app, the dialog is built but never shown and no ad is
     * requested.
     */
    public void displayInterstitialAd(final Context context) {
        try {
            if (NetworkUtil.checkIsConnected(context)) {
                    // A dialog from an earlier call is dismissed and dropped before a new one is
                    // built on the given context.
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        dialog = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(R.layout.layout_loading_dialog);
                    dialog = builder.create();
                    if (AppHelperController.getMyInstence().showFacebookAds) {
                        if (appInstalledOrNot()) {
                            if (dialog != null)
                                dialog.show();
                            // The previous Facebook interstitial is released before the field is
                            // overwritten.
                            if (fbInterstitialAd != null)
                                fbInterstitialAd.destroy();
                            fbInterstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.facebook_interstitial_ad));
                            fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    hideDialog();
                                    Log.e("interstitialAd", "onError: " + adError.getErrorMessage());
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // The time is stored on load, just before show, so the
                                    // one-minute gap in isShowInterstitialAd counts from here.
                                    SessionManager.setLong(AD_SHOW_TIME_KEY, new Date().getTime());
                                    Log.e("interstitialAd", "onAdLoaded");
                                    hideDialog();
                                    fbInterstitialAd.show();
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }
                            }).build());
                        }
                    } else {
                        if (dialog != null)
                            dialog.show();
                        // The AdMob interstitial is local to this call; the listener's reference
                        // is what lets it be shown on load.
                        final com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
                        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial_ad));
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                hideDialog();
                            }

                            @Override
                            public void onAdLoaded() {
                                SessionManager.setLong(AD_SHOW_TIME_KEY, new Date().getTime());
                                hideDialog();
                                mInterstitialAd.show();
                            }
                        });
                    }
            }
        } catch (Exception exception) {
            hideDialog();
            exception.printStackTrace();
        }
    }

    /**
     * Registers Constant.ADMOB_TEST_DEVICE_ID as an AdMob test device for all later requests.
     */
    public void setTestDeviceId() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(Constant.ADMOB_TEST_DEVICE_ID);
        RequestConfiguration configuration = new
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * True when the stored time is 0 or at least adShowTimeLimit has passed. Example: stored
     * 10,000 and now 75,000 gives 65,000 ms, at least 60,000, so true; now 50,000 gives 40,000, so
     * false.
     */
    public boolean isShowInterstitialAd() {
        return SessionManager.getLong(AD_SHOW_TIME_KEY) == 0 || new Date().getTime() - SessionManager.getLong(AD_SHOW_TIME_KEY) >= adShowTimeLimit;
    }
}
