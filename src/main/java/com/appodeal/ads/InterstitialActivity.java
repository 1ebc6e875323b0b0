/*
 * Hands an interstitial and its adapter to a full-screen activity through static fields, because
 * an Intent cannot carry them. start() must run before the activity is created. onCreate lays out
 * the screen with a spinner and then lets the adapter draw, and back delegates closing to
 * AdViewHelper.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows an interstitial ad full screen; back closes it.
 */
public class InterstitialActivity extends Activity {
    /**
     * Static, so a second start() replaces the pair that an already open activity reads.
     */
    private static InterstitialAd interstitialAd;
    private static InterstitialAdapter interstitialAdapter;
    RelativeLayout rootLayout;
    ProgressBar progressBar;

    static void start(Activity activity, InterstitialAd ad, InterstitialAdapter adapter) {
        interstitialAd = ad;
        interstitialAdapter = adapter;
        activity.startActivity(new Intent(activity, InterstitialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdViewHelper.setupInterstitialLayout(this);
        AdViewHelper.addInterstitialSpinner(this);
        interstitialAdapter.onInterstitialShown(this);
    }

    @Override
    public void onBackPressed() {
        AdViewHelper.closeInterstitial(this, interstitialAd, interstitialAdapter);
    }
}
