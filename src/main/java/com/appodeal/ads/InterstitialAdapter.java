/*
 * Base for a network's interstitial: showAd receives the hosting activity, and onInterstitialShown
 * is an optional hook that is empty by default.
 */
package com.appodeal.ads;

import android.app.Activity;

public abstract class InterstitialAdapter<NetworkType extends AdNetwork> extends AdObject<InterstitialAd, NetworkType> {
    public InterstitialAdapter(NetworkType adNetwork) {
        super(adNetwork);
    }

    public abstract void showAd(Activity activity, InterstitialAd interstitialAd);

    /**
     * Runs once InterstitialActivity has laid itself out.
     */
    public void onInterstitialShown(InterstitialActivity interstitialActivity) {}
}
