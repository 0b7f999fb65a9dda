/*
 * Holds mutable static state that screens share: splash and ad settings, lists of ad unit ids, a
 * shared STATUS list, refresh flags and text values. Nothing here synchronizes access, and every
 * non-final value can be reassigned from anywhere.
 */
package com.elnoto.whatsappstatusaver.helpers;

import com.elnoto.whatsappstatusaver.models.STATUS;

import java.util.ArrayList;

public class Constant {

    public final static long SPLASH_TIME = 3000;

    public static String ADMOB_TEST_DEVICE_ID = "YOUR_ADMOB_TEST_DEVICE_ID";

    public static ArrayList<STATUS> list = new ArrayList<STATUS>();

    public static String adsApplicationId, splashAdsId;
    public static int adsDuration, splashAdsRatio = 2, rateUsRatio = 5;
    public static ArrayList<String> intersIDs = new ArrayList<>();
    public static ArrayList<String> bannerIDs = new ArrayList<>();

    public static boolean isBannerAds = false, isInterAds = false, isSplashAds = false, isRateUs = true;
    /**
     * Intent extra key under which GoTo stores and reads the Bundle passed between activities.
     */
    public static String EXTRA_BUNDLE = "EXTRA_BUNDLE";
    public static boolean refreshImages=false,refreshVideos=false,refreshDownloaded=false,downloadRefresh=false;
    public static String status_gallery_url="",shareText="";
}
