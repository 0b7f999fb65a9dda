/*
 * Shows the splash layout and hands the splash and interstitial ad ids to AdHelperDef. After
 * Constant.SPLASH_TIME milliseconds it asks AdHelperDef to show the ad. AdHelperDef reports back
 * through the static listener that the ad closed or failed, and either callback leads to openMain.
 */
package com.elnoto.whatsappstatusaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.adhelper.AdHelperDef;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.interfaces.OnAdListener;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * The launcher: loads the splash interstitial and, when it closes or fails, opens the main screen
 * once and finishes.
 */
public class SplashActivity extends AppCompatActivity implements OnAdListener {

    private LinearLayout linearLayoutSplashProgress;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    /**
     * Guards openMain, since both ad callbacks lead to it and more than one may arrive.
     */
    private boolean mainOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        linearLayoutSplashProgress = findViewById(R.id.ll_splash_progress);
        avLoadingIndicatorView = findViewById(R.id.splash_loading_indicator);

        // AdHelperDef reads the ad unit ids from Constant.
        Constant.splashAdsId = getString(R.string.admob_splash_ad);
        // Cleared first so that a recreated splash screen does not add the interstitial id a
        // second time.
        Constant.intersIDs.clear();
        Constant.intersIDs.add(getString(R.string.admob_interstitial_ad));
        new AdHelperDef(this, linearLayoutSplashProgress, avLoadingIndicatorView);
        // Registers this screen to receive onAdMobClose and onAdMobFail.
        AdHelperDef.setListener(this);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper, so the ad is shown on the UI thread once the splash
                // delay has passed.
                AdHelperDef.show(SplashActivity.this, Constant.splashAdsRatio, linearLayoutSplashProgress, avLoadingIndicatorView);
            }
        }, Constant.SPLASH_TIME);
    }

    @Override
    public void onAdMobClose() {
        openMain();
    }

    @Override
    public void onAdMobFail(int errorCode) {
        openMain();
    }

    private void openMain() {
        if (mainOpened)
            return;
        mainOpened = true;
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
