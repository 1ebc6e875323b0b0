package com.appodeal.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class InterstitialAd extends AdRequest<InterstitialAdapter> {
    public InterstitialAd(@Nullable AdRequestBuilder builder) {
        super(builder);
    }

    @Override
    boolean isValidAdUnit(@NonNull String adUnitId) {
        // As for video, only the debug placement counts as a valid ad unit.
        return adUnitId.equals("debug_interstitial");
    }
}
