package com.appodeal.ads;

import android.support.annotation.Nullable;

/**
 * Carries one controller's requests through loading, failing and closing, the same for every ad
 * type. What the app hears goes through the hooks at the end, which do nothing unless an ad type
 * overrides them with its callbacks.
 */
class AdListener<AdObjectType extends AdObject, AdRequestType extends AdRequest<AdObjectType>, CallbacksType> {
    private AdController<AdObjectType, AdRequestType, ?> controller;
    CallbacksType callbacks;

    void setController(AdController<AdObjectType, AdRequestType, ?> controller) {
        this.controller = controller;
    }

    void setCallbacks(CallbacksType callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The load of this ad starts: its stat gets its start time, and its own events come here.
     */
    void onAdReplaced(AdRequestType request, AdObjectType adObject) {
        request.markStarted(adObject.getAdStats());
        adObject.setListener(new AdCallback(request, adObject));
    }

    /**
     * The timeout fires after every load, so only an ad that is still processing has failed.
     */
    void onAdError(AdRequestType request, AdObjectType adObject, AdError error) {
        if (request.isProcessing(adObject)) {
            onAdFailed(request, adObject, adObject.getAdStats(), error);
        }
    }

    /**
     * Records the entry's result and goes on with the next entry, precache entries first.
     */
    void onAdFailed(AdRequestType request, @Nullable AdObjectType adObject, RewardedVideoNetwork stat, AdError error) {
        if (adObject != null) {
            request.removeProcessing(adObject);
            request.removeLoaded(adObject);
        }
        request.finishStat(stat, error);
        if (request.getTotalCount() > 0) {
            controller.processRequest(request, 0, request.hasShownAds(), false);
        } else {
            onStateChanged(true);
        }
    }

    /**
     * The load ended without an ad. With sent false nothing could be asked for at all, so it fails
     * whatever an earlier request holds.
     */
    void onStateChanged(boolean sent) {
        AdRequestType request = controller.getLastRequest();
        if (!sent || request == null || request.getCurrentAd() == null && !request.hasProcessingAds()) {
            if (request != null) {
                request.setLoading(false);
            }
            onFailedToLoad();
        }
    }

    void onCacheReady() {
        controller.getLastRequest().setLoading(true);
    }

    /**
     * The ad becomes the request's current ad unless the selector holds a better one, and takes
     * the target placements it beats. A precache ad's walk goes on with the main entries.
     */
    void onAdLoaded(AdRequestType request, AdObjectType adObject) {
        request.removeProcessing(adObject);
        adObject.setListener(new AdCallback(request, adObject));
        request.markSuccessful(adObject.getAdStats());
        request.setCurrentAd(request.selectAd(adObject));
        if (adObject.hasTargetPlacements()) {
            request.updateAdsByPlacement(adObject);
        }
        onAdCached(request, adObject);
        // A loaded precache ad leaves the main entries to be tried, which may beat it.
        if (adObject.isAvailable() && request.hasCache()) {
            controller.processRequest(request, 0, false, false);
        }
    }

    /**
     * The current ad is as good as the next entry, so it stays loaded.
     */
    void onAdReused(AdRequestType request, AdObjectType adObject) {
        onAdCached(request, adObject);
    }

    void onAdCached(AdRequestType request, AdObjectType adObject) {
        request.setLoaded(true);
        request.setLoading(false);
        onLoaded(adObject.isAvailable());
    }

    void onLoaded(boolean isPrecache) {
    }

    void onFailedToLoad() {
    }

    void onShown() {
    }

    void onFinished(AdObjectType adObject) {
    }

    void onClosed(boolean finished) {
    }

    void onExpired() {
    }

    /**
     * Hears one loading or loaded ad's own events.
     */
    private class AdCallback implements com.appodeal.ads.utils.AdListener {
        private final AdRequestType request;
        private final AdObjectType adObject;
        private boolean finished;

        AdCallback(AdRequestType request, AdObjectType adObject) {
            this.request = request;
            this.adObject = adObject;
        }

        @Override
        public void onLoaded(int result) {
            controller.onAdLoaded(request, adObject);
        }

        @Override
        public void onFailed(int result) {
            onAdError(request, adObject, AdError.NoFill);
        }

        @Override
        public void onExpired() {
            AdListener.this.onExpired();
        }

        @Override
        public void onClosed() {
            AdListener.this.onClosed(finished);
        }

        @Override
        public void onFinished() {
            finished = true;
            AdListener.this.onFinished(adObject);
        }
    }
}
