/*
 * Collects the settings an AdRequest is built from. Each setter stores its value and returns the
 * builder, cast to the type the caller chooses, so chained calls keep the subclass type.
 */
package com.appodeal.ads;

abstract class AdRequestBuilder {
    private String adUnitId;
    private boolean rewarded;
    private boolean keepAds;
    private boolean preCache;

    public String getAdUnitId() {
        return adUnitId;
    }

    @SuppressWarnings("unchecked")
    public <T extends AdRequestBuilder> T setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // The cast is unchecked: choosing a T that is not this builder's class fails with
        // ClassCastException where the result is assigned.
        return (T) this;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    @SuppressWarnings("unchecked")
    public <T extends AdRequestBuilder> T setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
        return (T) this;
    }

    public boolean isKeepAds() {
        return keepAds;
    }

    @SuppressWarnings("unchecked")
    public <T extends AdRequestBuilder> T setKeepAds(boolean keepAds) {
        this.keepAds = keepAds;
        return (T) this;
    }

    public boolean isPreCache() {
        return preCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends AdRequestBuilder> T setPreCache(boolean preCache) {
        this.preCache = preCache;
        return (T) this;
    }
}
