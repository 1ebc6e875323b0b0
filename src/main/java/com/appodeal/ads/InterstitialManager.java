/*
 * Holds one FullscreenController for interstitials, created when the class loads. The controller
 * makes adapters through each network, makes requests from LoadParams, and shows ads through the
 * adapter.
 */
package com.appodeal.ads;

import android.app.Activity;

class InterstitialManager {
    private static final FullscreenController<InterstitialAdapter, InterstitialAd> controller =
            new FullscreenController<InterstitialAdapter, InterstitialAd>(new AdListener<InterstitialAdapter, InterstitialAd, Void>(), Appodeal.INTERSTITIAL, "interstitial") {
                @Override
                protected InterstitialAdapter createAd(AdNetwork adNetwork, AdInfo adInfo) {
                    // Each network builds its own adapter from the waterfall entry's AdInfo.
                    return adNetwork.createInterstitialAd(adInfo);
                }

                @Override
                protected InterstitialAd createRequest(LoadParams params) {
                    return new InterstitialAd(params);
                }

                @Override
                void showAd(Activity activity, InterstitialAd request, InterstitialAdapter adObject) {
                    adObject.showAd(activity, request);
                }
            };

    /**
     * Every caller gets the same controller instance, so load and show state is shared across the
     * SDK.
     */
    static FullscreenController<InterstitialAdapter, InterstitialAd> getController() {
        return controller;
    }
}
